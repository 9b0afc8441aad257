/*
 * Relative layout with an oval background in a theme palette colour, optionally drawn in a pressed
 * colour while touched. Every change of colour mode, fixed colour, pie index or theme calls
 * createBackground afresh and installs the result. The constructor registers with ThemeManager
 * before reading attributes, so theme events can arrive at any later time.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;

public class ThemeCircleLayout extends RelativeLayout implements ThemeManager.ThemeListener {

    private int colorMode;
    private boolean hasPressedState;
    /**
     * The value -1024 means no fixed colour; createBackground then uses the palette colour for
     * colorMode and pieIndex.
     */
    private int fixedColor;
    private int pieIndex = 0;

    public ThemeCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.ThemeCircleLayout);
        // With no attribute set, colour mode defaults to 1.
        colorMode = a.getInteger(AttrRes.ThemeCircleLayout_colorMode, 1);
        hasPressedState = a.getBoolean(AttrRes.ThemeCircleLayout_hasPressedState, false);
        fixedColor = a.getColor(AttrRes.ThemeCircleLayout_fixedColor, -1024);
        a.recycle();

        setBackgroundDrawable(createBackground());
    }

    private Drawable createBackground() {
        OvalShape self = new OvalShape();
        // The view may still be unmeasured here. ShapeDrawable resizes its shape to its own bounds
        // when they are set, so this initial size is replaced at layout.
        self.resize(getWidth(), getHeight());
        ShapeDrawable bg = new ShapeDrawable(self);
        bg.getPaint().setColor(fixedColor == -1024 ? ColorUtil.getPieColor(colorMode, pieIndex) : fixedColor);

        if (!hasPressedState) {
            return bg;
        }

        // Both drawables share one OvalShape. The pressed drawable ignores fixedColor and always
        // takes the palette's pressed colour.
        ShapeDrawable pressedDrawable = new ShapeDrawable(self);
        pressedDrawable.getPaint().setColor(ColorUtil.getPressedPieColor(colorMode, pieIndex));
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must precede the
        // empty catch-all set.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{}, bg);
        return stateDrawable;
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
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

    public void setFixedColor(int color) {
        fixedColor = color;
        setBackgroundDrawable(createBackground());
    }

    public void setPieIndex(int index) {
        pieIndex = index;
        setBackgroundDrawable(createBackground());
    }
}
