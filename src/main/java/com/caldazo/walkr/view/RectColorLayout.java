/*
 * A RelativeLayout whose background is a solid colored round rectangle, with topRadius on the top
 * corners and bottomRadius on the bottom ones.
 */
package com.caldazo.walkr.view;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.RelativeLayout;

public class RectColorLayout extends RelativeLayout {
    private int bottomRadius;
    private int color;
    private int topRadius;

    private Drawable createBackground() {
        // RoundRectShape reads radii as x,y pairs clockwise from the top-left corner, so the first
        // four values round the top corners and the last four the bottom.
        float[] radii = {this.topRadius, this.topRadius, this.topRadius, this.topRadius, this.bottomRadius, this.bottomRadius, this.bottomRadius, this.bottomRadius};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, new RectF(0.0F, 0.0F, getWidth(), getHeight()), radii));
        shapeDrawable.getPaint().setColor(this.color);
        return shapeDrawable;
    }

    public void setColor(int color) {
        this.color = color;
        // The background is rebuilt only here, using the width and height the view has at this
        // moment.
        setBackgroundDrawable(createBackground());
    }

    protected RectColorLayout() {
        super(null);
    }
}
