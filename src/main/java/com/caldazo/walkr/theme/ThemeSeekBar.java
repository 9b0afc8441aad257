/*
 * Tints an AppCompatSeekBar's progress drawable with a theme color. The color comes from the color
 * mode through ColorUtil.getColor, unless a fixed color is set, where -1024 means none. The tint
 * is applied in the constructor and reapplied by each setter and ThemeManager callback.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.ThemeDefaults;

public class ThemeSeekBar extends AppCompatSeekBar implements ThemeManager.ThemeListener {

    private int colorMode;
    private int fixedColor;

    public ThemeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeDefaults.DEFAULT_STYLE_ATTR);
    }

    public ThemeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.seekBarSet);
        colorMode = a.getInteger(AttrRes.seekBarColorMode, 2);
        // An absent attribute yields -1024, which leaves the color-mode color in effect.
        fixedColor = a.getColor(AttrRes.viewFixedColor, -1024);
        a.recycle();

        ThemeManager.getInstance().addListener(this);

        updateColorFilter();
    }

    private void updateColorFilter() {
        int color = ColorUtil.getColor(colorMode);
        if (fixedColor != -1024) color = fixedColor;
        // MULTIPLY scales each channel of the drawable by the color, so light areas take on the
        // color and dark areas stay dark. Only the progress drawable is tinted, not the thumb.
        this.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        updateColorFilter();
    }

    @Override
    public void onColorChanged(String color) {
        updateColorFilter();
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        updateColorFilter();
    }

    public void setFixedColor(int color) {
        // Passing -1024 returns the bar to the color-mode color.
        this.fixedColor = color;
        updateColorFilter();
    }
}
