/*
 * Relative layout whose background is a rectangle rounded on one horizontal edge only, filled with
 * a theme colour and casting a shadow. Direction 0 rounds the bottom corners and leaves the shadow
 * margin at the bottom. Any other direction rounds the top corners and leaves the margin at the
 * top. The constructor registers with ThemeManager and reads attributes without building a
 * background. The background is built on each size change and each theme event.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.ColorRes;
import v1.DimenRes;

public class ThemeCornerShadowLayout extends RelativeLayout implements ThemeManager.ThemeListener {
    private int cornerRadius;
    private int shadowRadius;
    /**
     * The value -1 marks the shadow colour as unset; getShadowColor then picks one from resources.
     */
    private int shadowColor;
    private int colorMode;
    private int direction;

    public ThemeCornerShadowLayout(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    public ThemeCornerShadowLayout(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attribute);
    }

    private void updateBackground() {
        setBackgroundDrawable(createBackground());
    }

    private int getShadowColor() {
        if (shadowColor != -1) {
            return shadowColor;
        }

        // Without an explicit colour, direction 0 uses a single corner shadow colour. Other
        // directions choose a dark or light variant according to ThemeManager's dark mode.
        if (direction == 0) {
            return getContext().getResources().getColor(ColorRes.corner_shadow);
        } else {
            if (ThemeManager.getInstance().isDarkMode()) {
                return getContext().getResources().getColor(ColorRes.corner_shadow_dark);
            } else {
                return getContext().getResources().getColor(ColorRes.corner_shadow_light);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attribute) {
        TypedArray typedArray = context.obtainStyledAttributes(attribute, AttrRes.ThemeCornerShadowLayout);

        cornerRadius = typedArray.getDimensionPixelSize(AttrRes.ThemeCornerShadowLayout_cornerRadius,
                context.getResources().getDimensionPixelOffset(DimenRes.corner_radius));
        colorMode = typedArray.getInteger(AttrRes.ThemeCornerShadowLayout_colorMode, 0);
        // With no attribute set, direction defaults to 1, which rounds the top corners.
        direction = typedArray.getInteger(AttrRes.ThemeCornerShadowLayout_cornerDirection, 1);
        shadowColor = typedArray.getColor(AttrRes.ThemeCornerShadowLayout_shadowColor, -1);

        typedArray.recycle();

        // Shadow radius comes only from the dimension resource; no attribute sets it.
        shadowRadius = context.getResources().getDimensionPixelOffset(DimenRes.shadow_radius);
    }

    private Drawable createBackground() {
        float[] radii;
        // RoundRectShape radii are four x/y pairs clockwise from top-left. Direction 0 therefore
        // rounds bottom-right and bottom-left, and the other direction rounds top-left and
        // top-right.
        if (direction == 0) {
            radii = new float[]{0F, 0F, 0F, 0F, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        } else {
            radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0F, 0F, 0F, 0F};
        }
        RoundRectShape rr = new RoundRectShape(radii, new RectF(0F, 0F, getWidth(), getHeight() - shadowRadius), radii);
        ShadowShapeDrawable bg = new ShadowShapeDrawable(rr);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{}, bg);
        return bg;
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
        updateBackground();
    }

    @Override
    public void onColorChanged(String color) {
        updateBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    private class ShadowShapeDrawable extends ShapeDrawable {

        private ShadowShapeDrawable(Shape shape) {
            super(shape);
            // Before Android P, hardware rendering does not draw shadow layers on shapes, so the
            // whole view is switched to a software layer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setLayerType(ThemeCornerShadowLayout.LAYER_TYPE_SOFTWARE, null);
            }
            getPaint().setColor(ColorUtil.getColor(colorMode));
            // Fill and shadow colours are fixed when the drawable is built, so a theme change
            // needs a new drawable.
            getPaint().setShadowLayer(shadowRadius, 0, 0, getShadowColor());
            getPaint().setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            // Bounds are reset on every draw. A view 100 px high with shadowRadius 8 gets vertical
            // bounds 0–92 for direction 0, leaving the bottom 8 px for the shadow, or 8–100
            // otherwise.
            if (direction == 0) {
                setBounds(0, 0, getWidth(), getHeight() - shadowRadius);
            } else {
                setBounds(0, shadowRadius, getWidth(), getHeight());
            }
            super.draw(canvas);
        }
    }
}
