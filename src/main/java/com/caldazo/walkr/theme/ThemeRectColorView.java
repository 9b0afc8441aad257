/*
 * Fills a view with a solid rounded rectangle, set as a ShapeDrawable background, where each of
 * the four corners can have its own radius. The radii come from layout attributes in layers: a
 * shared corner radius and a bottom radius seed the corners, then per-corner attributes override
 * them. The drawable is rebuilt with ColorUtil.getColor for the color mode whenever the color mode
 * or the radii change, and when the ThemeManager reports a dark-mode or color change.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.DimenRes;

public class ThemeRectColorView extends View implements ThemeManager.ThemeListener {

    private int colorMode;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    public ThemeRectColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.rectViewSet);
        colorMode = a.getInteger(AttrRes.rectViewColorMode, 2);
        // When the attribute is absent, both seed radii fall back to the dimenBackgroundRound
        // resource.
        topLeftRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewBackgroundCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        bottomLeftRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewBottomCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        // The right corners copy the left values before the per-corner overrides, so any corner
        // left unset inherits the shared top or bottom radius. Example: corner radius 16, bottom
        // radius 8 and only topRight set to 4 give top-left 16, top-right 4, bottom-right 8 and
        // bottom-left 8.
        topRightRadius = topLeftRadius;
        bottomRightRadius = bottomLeftRadius;
        topLeftRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewTopLeftCornerRadius, topLeftRadius);
        bottomLeftRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewBottomLeftCornerRadius, bottomLeftRadius);
        topRightRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewTopRightCornerRadius, topRightRadius);
        bottomRightRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectViewBottomRightCornerRadius, bottomRightRadius);
        a.recycle();

        setBackgroundDrawable(createBackground());
    }

    private Drawable createBackground() {
        // RoundRectShape reads the radii as x/y pairs going clockwise from the top-left: top-left,
        // top-right, bottom-right, bottom-left.
        float[] radii = {
            topLeftRadius,
            topLeftRadius,
            topRightRadius,
            topRightRadius,
            bottomRightRadius,
            bottomRightRadius,
            bottomLeftRadius,
            bottomLeftRadius
        };
        // The second RectF argument is built from the view's size at the moment this method is
        // called.
        ShapeDrawable drawable =
                new ShapeDrawable(
                        new RoundRectShape(
                                radii, new RectF(0, 0, getWidth(), getHeight()), radii));
        drawable.getPaint().setColor(ColorUtil.getColor(colorMode));
        return drawable;
    }

    /**
     * The arguments run clockwise from the top-left, matching the radii array. Replacing the
     * background applies them at once.
     */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        topLeftRadius = topLeft;
        topRightRadius = topRight;
        bottomRightRadius = bottomRight;
        bottomLeftRadius = bottomLeft;
        setBackgroundDrawable(createBackground());
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        setBackgroundDrawable(createBackground());
    }

    @Override
    public void onColorChanged(String color) {
        setBackgroundDrawable(createBackground());
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        setBackgroundDrawable(createBackground());
    }
}
