/*
 * View drawing a solid circle inside a translucent ring of the same base colour. updateBackground
 * stacks two ovals in a LayerDrawable and insets the top one by padding on every side. It runs
 * from each setter and on colour change, but not on dark-mode change or at construction.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

public class ThemeCirclePaddingView extends View implements ThemeManager.ThemeListener {

    private int colorMode;
    /**
     * The value -1024 means no fixed colour; the colour then comes from colorMode.
     */
    private int fixedColor = -1024;
    private int padding;

    public ThemeCirclePaddingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Drawable createCircle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private void updateBackground() {
        int initColor = ColorUtil.getColor(colorMode);
        initColor = fixedColor != -1024 ? fixedColor : initColor;
        // The ring takes the base colour passed through ColorUtil.adjustAlpha with factor 0.3.
        int ringColor = ColorUtil.adjustAlpha(initColor, 0.3f);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                createCircle(ringColor), createCircle(initColor)
        });
        // Layer 1 is the solid circle. On a 40 px view with padding 6 it spans 28 px, leaving a 6
        // px ring of layer 0 around it.
        layers.setLayerInset(1, padding, padding, padding, padding);
        setBackgroundDrawable(layers);
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
        // do nothing
    }

    @Override
    public void onColorChanged(String color) {
        updateBackground();
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        updateBackground();
    }

    public void setFixedColor(int fixedColor) {
        this.fixedColor = fixedColor;
        updateBackground();
    }

    /**
     * This single-argument overload only sets the ring thickness; it does not change the view's
     * own content padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        updateBackground();
    }
}
