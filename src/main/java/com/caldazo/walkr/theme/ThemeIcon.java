/*
 * An image view that registers with ThemeManager when it is built and reapplies its colour filter
 * whenever its image, its colour choice or the theme changes. Once a fixed colour is set, it takes
 * precedence over the colour mode until setColorMode clears it.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.caldazo.walkr.util.ColorUtil;

/**
 * An image tinted with a colour mode of the theme (7, the icon colour, by default) or with a
 * fixed colour, tinted again when the theme changes.
 */
public class ThemeIcon extends AppCompatImageView implements ThemeManager.ThemeListener {
    private int colorMode = 7;
    private Integer fixedColor;

    public ThemeIcon(Context context) {
        this(context, null);
    }

    public ThemeIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        // Math.max turns a negative defStyleAttr into 0.
        super(context, attrs, Math.max(defStyleAttr, 0));
        // Registration comes before the first tint, so any theme change after construction reaches
        // this view.
        ThemeManager.getInstance().addListener(this);
        applyTint();
    }

    public void setImageResId(int resId) {
        setImageResource(resId);
        applyTint();
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        // Clearing fixedColor is what lets the mode take effect again; setColor on its own leaves
        // the stored mode in place for later.
        this.fixedColor = null;
        applyTint();
    }

    public void setColor(int color) {
        this.fixedColor = color;
        applyTint();
    }

    private void applyTint() {
        // An unknown mode falls through in ColorUtil.getColor and gives the background colour.
        setColorFilter(fixedColor != null ? fixedColor : ColorUtil.getColor(colorMode));
    }

    @Override
    public void onDarkModeChanged(boolean isNight) {
        applyTint();
    }

    @Override
    public void onColorChanged(String themeName) {
        applyTint();
    }
}
