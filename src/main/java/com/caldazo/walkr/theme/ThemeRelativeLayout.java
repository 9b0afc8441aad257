/*
 * Gives a RelativeLayout a flat background color that follows the theme. An explicit color from
 * the viewColor attribute or setColor wins; otherwise ColorUtil.getIndexedColor for the color mode
 * and pie index is used. Every setter and ThemeManager callback recomputes the color through
 * getBackgroundColor.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;

public class ThemeRelativeLayout extends RelativeLayout implements ThemeManager.ThemeListener {

    private int colorMode;
    private int color;
    private int pieIndex = 0;

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.viewSet);
        colorMode = a.getInteger(AttrRes.viewColorMode, 0);
        // An absent attribute gives -1024, the marker for "no explicit color".
        color = a.getColor(AttrRes.viewColor, -1024);
        a.recycle();

        ThemeManager.getInstance().addListener(this);

        setBackgroundColor(getBackgroundColor());
    }

    private int getBackgroundColor() {
        // Passing -1024 to setColor hands the background back to the theme color.
        if (color != -1024) {
            return color;
        } else {
            return ColorUtil.getIndexedColor(colorMode, pieIndex);
        }
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        setBackgroundColor(getBackgroundColor());
    }

    @Override
    public void onColorChanged(String color) {
        setBackgroundColor(getBackgroundColor());
    }

    public void setColorMode(int mode) {
        this.colorMode = mode;
        setBackgroundColor(getBackgroundColor());
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(getBackgroundColor());
    }

    /**
     * The index only matters while no explicit color is set.
     */
    public void setPieIndex(int pieIndex) {
        this.pieIndex = pieIndex;
        setBackgroundColor(getBackgroundColor());
    }
}
