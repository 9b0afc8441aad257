/*
 * Colors a SwitchCompat from ThemeManager state: the caption text color, the checked thumb and
 * track from the theme color and its dark variant, and unchecked colors that differ between dark
 * and light mode. updateTint builds all of these, and it runs in the constructor and on each
 * ThemeManager callback.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import compat.ViewTints;

/**
 * A switch whose checked thumb and track follow the theme colors. Its unchecked colors and its
 * caption's color depend on dark mode.
 */
public class ThemeSwitch extends SwitchCompat implements ThemeManager.ThemeListener {

    public ThemeSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.switchStyle);
    }

    public ThemeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ThemeManager.getInstance().addListener(this);

        updateTint();
    }

    private void updateTint() {
        setTextColor(ThemeManager.getInstance().getTextColor());
        int thumbOff, trackOff;
        if (ThemeManager.getInstance().isDarkMode()) {
            // In dark mode the unchecked thumb reuses the theme's divider color; the other
            // unchecked colors are fixed ARGB constants.
            thumbOff = ThemeManager.getInstance().getDividerColor();
            trackOff = 0x4C_99_99_99;
        } else {
            thumbOff = 0xFF_F1_F1_F1;
            trackOff = 0xFF_C6_C5_C5;
        }

        // A ColorStateList uses the first state set that matches, and the empty set matches every
        // state, so the checked entry must come first.
        ViewTints.setTint(
                getThumbDrawable(),
                new ColorStateList(
                        new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}},
                        new int[] {ThemeManager.getInstance().getThemeColor(), thumbOff}));
        // The track uses the theme's dark color when checked, so it stands apart from the thumb.
        ViewTints.setTint(
                getTrackDrawable(),
                new ColorStateList(
                        new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}},
                        new int[] {ThemeManager.getInstance().getThemeDarkColor(), trackOff}));
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        updateTint();
    }

    @Override
    public void onColorChanged(String color) {
        updateTint();
    }
}
