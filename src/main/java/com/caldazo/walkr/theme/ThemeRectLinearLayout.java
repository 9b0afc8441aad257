/*
 * Gives a LinearLayout a solid rounded-rectangle background, with one radius for both top corners
 * and another for both bottom corners, colored by ColorUtil.getColor for its color mode.
 * initAttributes reads the radii and the color mode once from attributes. The ThemeManager
 * callbacks rebuild the drawable so its color follows dark-mode and theme-color changes.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.DimenRes;

public class ThemeRectLinearLayout extends LinearLayout implements ThemeManager.ThemeListener {

    private int colorMode;
    private int topRadius;
    private int bottomRadius;

    public ThemeRectLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        initAttributes(context, attrs);
    }

    private Drawable createBackground() {
        // The values are x/y pairs going clockwise from the top-left: the first four round the two
        // top corners, the last four the bottom-right and bottom-left corners.
        float[] r =
                new float[] {
                    topRadius, topRadius, topRadius, topRadius,
                    bottomRadius, bottomRadius, bottomRadius, bottomRadius
                };
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(r, rectF, r));
        shapeDrawable.getPaint().setColor(ColorUtil.getColor(colorMode));

        return shapeDrawable;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, AttrRes.rectLinearLayoutSet);
        // Color mode 0 is used when the attribute is absent.
        colorMode = a.getInteger(AttrRes.rectLinearLayoutColorMode, 0);
        // Each radius falls back to the shared dimenBackgroundRound resource when its own
        // attribute is missing.
        topRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectLinearLayoutCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        bottomRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectLinearLayoutBottomCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        a.recycle();

        setBackgroundDrawable(createBackground());
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        // The drawable is rebuilt rather than recolored, so the new ColorUtil color is picked up.
        setBackgroundDrawable(createBackground());
    }

    @Override
    public void onColorChanged(String color) {
        setBackgroundDrawable(createBackground());
    }
}
