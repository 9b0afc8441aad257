/*
 * Base activity that colors the system bars from ThemeManager. updateSystemBars runs at creation
 * and again on every dark-mode change, once onCreate has registered the activity as a theme
 * listener.
 */
package com.caldazo.walkr.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.NavigationBarUtil;
import com.caldazo.walkr.util.StatusBarUtil;

public abstract class ThemeActivity extends FragmentActivity implements ThemeManager.ThemeListener {

    public int getNavigationBarColor() {
        return ThemeManager.getInstance().getBarColor();
    }

    public int getStatusBarColor() {
        return ThemeManager.getInstance().getBarColor();
    }

    /**
     * Returning false makes updateSystemBars use the getter colors in light mode without ever
     * asking for light icons.
     */
    public boolean usesThemeStatusBar() {
        return true;
    }

    public void updateSystemBars() {
        int navigationBarColor;
        int statusBarColor;
        // In this dark-mode branch both bars get dark icons and their getter colors.
        if (ThemeManager.getInstance().isDarkMode()) {
            NavigationBarUtil.setDarkIcons(this);
            NavigationBarUtil.setColor(this, getNavigationBarColor());
            StatusBarUtil.setDarkIcons(this);
            statusBarColor = getStatusBarColor();
        } else {
            // For each bar, setLightIcons is called only when usesThemeStatusBar is true; if that
            // call returns false, the bar falls back to the theme dark color instead of its getter
            // color.
            navigationBarColor = !usesThemeStatusBar() || NavigationBarUtil.setLightIcons(this)
                    ? getNavigationBarColor()
                    : ThemeManager.getInstance().getThemeDarkColor();
            NavigationBarUtil.setColor(this, navigationBarColor);
            if (!usesThemeStatusBar() || StatusBarUtil.setLightIcons(this)) {
                statusBarColor = getStatusBarColor();
            } else {
                statusBarColor = ThemeManager.getInstance().getThemeDarkColor();
            }
        }
        StatusBarUtil.setColor(this, statusBarColor);
    }

    @Override
    public void onColorChanged(String backTheme) {
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        updateSystemBars();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().addListener(this);
        updateSystemBars();
    }
}
