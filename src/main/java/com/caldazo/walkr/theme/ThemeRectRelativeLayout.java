/*
 * Backs a RelativeLayout with a solid rounded rectangle whose top and bottom corner pairs have
 * separate radii. The color comes from ColorUtil.getIndexedColor for the color mode and pie index,
 * unless a fixed color is set, where -1024 means none. initAttributes reads all settings once, and
 * every setter and ThemeManager callback rebuilds the drawable through createBackground. When the
 * hasPressedState attribute is true, the background is a StateListDrawable that switches to
 * ColorUtil.getPressedColor while the view is pressed.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.DimenRes;

public class ThemeRectRelativeLayout extends RelativeLayout
        implements ThemeManager.ThemeListener {

    private int colorMode;
    /**
     * -1024 marks "no fixed color"; initAttributes also uses it as the attribute's default.
     */
    private int fixedColor = -1024;
    private int topRadius;
    private int bottomRadius;
    private int pieIndex = 0;
    private boolean hasPressedState;

    public ThemeRectRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        initAttributes(context, attrs);
    }

    private Drawable createBackground() {
        // The values are x/y pairs going clockwise from the top-left, so topRadius rounds both top
        // corners and bottomRadius both bottom corners.
        float[] r =
                new float[] {
                    topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius,
                            bottomRadius, bottomRadius
                };
        // No inner rect, so the shape is drawn solid.
        ShapeDrawable defaultDrawable = new ShapeDrawable(new RoundRectShape(r, null, null));
        if (fixedColor == -1024) {
            defaultDrawable.getPaint().setColor(ColorUtil.getIndexedColor(colorMode, pieIndex));
        } else {
            defaultDrawable.getPaint().setColor(fixedColor);
        }

        // Without the pressed-state flag, the plain ShapeDrawable is returned.
        if (!hasPressedState) return defaultDrawable;

        ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(r, null, null));
        // The pressed color always comes from the color mode and pie index, whether or not
        // fixedColor is set.
        pressedDrawable.getPaint().setColor(ColorUtil.getPressedColor(colorMode, pieIndex));
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the pressed entry has to be added first.
        background.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        background.addState(new int[] {}, defaultDrawable);
        return background;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.rectRelativeLayoutSet);
        colorMode = a.getInteger(AttrRes.rectRelativeLayoutColorMode, 0);
        // An absent fixed-color attribute yields -1024, which leaves the indexed theme color in
        // effect.
        fixedColor = a.getColor(AttrRes.rectRelativeLayoutFixedColor, -1024);
        topRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectRelativeLayoutCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        bottomRadius =
                a.getDimensionPixelOffset(
                        AttrRes.rectRelativeLayoutBottomCornerRadius,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        DimenRes.dimenBackgroundRound));
        // Read before createBackground runs, since it decides which drawable type is built.
        hasPressedState = a.getBoolean(AttrRes.rectRelativeLayoutHasPressedState, false);
        a.recycle();

        setBackground(createBackground());
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        setBackground(createBackground());
    }

    @Override
    public void onColorChanged(String color) {
        setBackground(createBackground());
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        setBackground(createBackground());
    }

    public void setFixedColor(int color) {
        this.fixedColor = color;
        setBackground(createBackground());
    }

    public void setPieIndex(int pieIndex) {
        this.pieIndex = pieIndex;
        setBackground(createBackground());
    }

    public void setRadius(int radius) {
        // Rebuilds only if either radius differs. Example: top 8 and bottom 8 with setRadius(8)
        // does nothing, while top 8 and bottom 0 sets both to 8 and rebuilds.
        if (topRadius != radius || bottomRadius != radius) {
            topRadius = radius;
            bottomRadius = radius;
            setBackground(createBackground());
        }
    }

    public void setTopRadius(int topRadius) {
        // An unchanged value skips the rebuild.
        if (this.topRadius != topRadius) {
            this.topRadius = topRadius;
            setBackground(createBackground());
        }
    }

    public void setBottomRadius(int bottomRadius) {
        if (this.bottomRadius != bottomRadius) {
            this.bottomRadius = bottomRadius;
            setBackground(createBackground());
        }
    }
}
