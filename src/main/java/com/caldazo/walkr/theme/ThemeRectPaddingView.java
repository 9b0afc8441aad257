/*
 * Paints a rounded background in two layers: a translucent outer shape, and a solid shape of the
 * same color inset by padding on every side, giving a tinted ring around a filled core. The color
 * comes from the color mode unless a fixed color is set. The constructor builds no background;
 * updateBackground runs only from the setters and from onColorChanged.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

public class ThemeRectPaddingView extends View implements ThemeManager.ThemeListener {

    private int colorMode;
    private int padding;
    private int radius;
    private int fixedColor = -1024;

    public ThemeRectPaddingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Drawable createRoundDrawable(int color) {
        float[] r = {radius, radius, radius, radius, radius, radius, radius, radius};
        // With no inner rectangle, the shape is filled solid.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(r, null, r));
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private void updateBackground() {
        int color = ColorUtil.getColor(colorMode);
        // -1024 means no fixed color is set
        if (fixedColor != -1024) color = fixedColor;
        // Layer 0 is drawn first, so the inset layer 1 covers its middle and only a padding-wide
        // border of the translucent color shows. Example: a 40 px view with padding 4 shows a 32
        // px solid core inside a 4 px ring.
        LayerDrawable drawable = new LayerDrawable(new Drawable[] {
                createRoundDrawable(ColorUtil.adjustAlpha(color, 0.3f)),
                createRoundDrawable(color)
        });
        drawable.setLayerInset(1, padding, padding, padding, padding);
        setBackgroundDrawable(drawable);
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        // No use
    }

    @Override
    public void onColorChanged(String color) {
        updateBackground();
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        updateBackground();
    }

    /**
     * This overloads rather than overrides View's four-argument setPadding. It changes only the
     * inset of the inner layer, not the view's content padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        updateBackground();
    }

    public void setFixedColor(int color) {
        this.fixedColor = color;
        updateBackground();
    }
}
