/*
 * View whose whole background is one theme palette colour. The constructor registers with
 * ThemeManager and sets the colour from ColorUtil.getColor(colorMode). Every later update, from
 * theme callbacks or setters, uses ColorUtil.getPieColor(colorMode, pieIndex) instead, so pieIndex
 * takes effect only from the first such update.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;

public class ThemeColorView extends View implements ThemeManager.ThemeListener {

    private int colorMode;
    private int pieIndex = 0;

    public ThemeColorView(Context context) {
        this(context, null);
    }

    public ThemeColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.ThemeColorView);
        // The attribute here is named colorModel, and the mode defaults to 2.
        colorMode = a.getInteger(AttrRes.ThemeColorView_colorModel, 2);
        a.recycle();

        setBackgroundColor(ColorUtil.getColor(colorMode));
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
        setBackgroundColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }

    @Override
    public void onColorChanged(String color) {
        setBackgroundColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        setBackgroundColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }

    public void setPieIndex(int index) {
        this.pieIndex = index;
        setBackgroundColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }
}
