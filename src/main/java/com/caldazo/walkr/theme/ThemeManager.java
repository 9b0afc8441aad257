/*
 * Holds the app's current theme state as a process-wide singleton: a theme name, a dark-mode flag,
 * a custom-font flag and the colors resolved from them. Colors are looked up through a ThemeSource
 * and cached in fields, so the getters are plain reads. init must run first; the refresh methods
 * re-read the source, recompute the cached colors and then notify registered listeners. Listeners
 * are held by weak references, so views can register in their constructors without the manager
 * keeping them alive. ThemeResources is a source backed by Android color resources and the saved
 * theme settings, and it reaches its Context through this same singleton.
 */
package com.caldazo.walkr.theme;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import app.settings.theme.ThemeSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import res.ColorRes;

public class ThemeManager {

    /**
     * Supplies every value the manager caches: methods taking isNight pick a day or night variant,
     * and methods taking a theme name pick that theme's variant.
     */
    public interface ThemeSource {
        int resolveStatusBarColor(boolean isNight);

        int resolveBackgroundColor(boolean isNight);

        int resolveThemeColor(String themeName);

        int resolveThemeDarkColor(String themeName);

        int resolveTextColor(boolean isNight);

        int resolveIconColor(boolean isNight);

        int resolveSubTextColor(boolean isNight);

        int resolveTintColor(boolean isNight);

        boolean isSystemDarkMode();

        int resolveThemeAccentColor(String themeName);

        int resolveDividerColor(boolean isNight);

        boolean isCustomFontEnabled();

        String getSavedThemeName();
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM creates the
     * instance lazily and once, without explicit locking.
     */
    private static class ThemeManagerHolder {
        @SuppressLint({"CI_StaticFieldLeak", "StaticFieldLeak"})
        private static final ThemeManager instance = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return ThemeManagerHolder.instance;
    }

    /**
     * Set by init; ThemeResources reads it back to resolve colors, so it stays null until init
     * runs.
     */
    private Context context;
    /**
     * Cleared references are skipped when listeners are notified but are not removed from the
     * list.
     */
    private List<WeakReference<ThemeListener>> listeners;

    private boolean darkMode;
    private String themeName;
    private boolean customFont;

    /**
     * All color fields are zero until init. applyDarkMode fills the text, sub-text, divider,
     * background, icon, tint and bar colors; applyThemeName fills the theme, dark theme and accent
     * colors.
     */
    private int textColor;
    private int subTextColor;
    private int dividerColor;
    private int backgroundColor;
    private int iconColor;
    private int accentColor;
    private int themeColor;
    private int themeDarkColor;
    private int tintColor;
    private int barColor;

    private ThemeSource source;

    private ThemeManager() {
        listeners = new ArrayList<>();
    }

    /**
     * Recomputes only the colors that depend on night mode; the theme colors keep their values.
     */
    private void applyDarkMode(boolean enable) {
        darkMode = enable;
        textColor = source.resolveTextColor(enable);
        subTextColor = source.resolveSubTextColor(enable);
        dividerColor = source.resolveDividerColor(enable);
        iconColor = source.resolveIconColor(enable);
        tintColor = source.resolveTintColor(enable);
        backgroundColor = source.resolveBackgroundColor(enable);
        barColor = source.resolveStatusBarColor(enable);
    }

    /**
     * Recomputes only the three colors that depend on the theme name.
     */
    private void applyThemeName(String name) {
        themeName = name;
        themeColor = source.resolveThemeColor(name);
        themeDarkColor = source.resolveThemeDarkColor(name);
        accentColor = source.resolveThemeAccentColor(name);
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public void addListener(ThemeListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public Context getContext() {
        return context;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getThemeDarkColor() {
        return themeDarkColor;
    }

    public int getBarColor() {
        return barColor;
    }

    /**
     * Returns the theme resource id declared for the application in its manifest, not a value
     * derived from themeName.
     */
    public int getCurrentThemeId() {
        return context.getApplicationInfo().theme;
    }

    /**
     * The context is stored before any color lookup because ThemeResources fetches it from this
     * singleton, and refreshCustomFont needs source already set. The theme name is applied before
     * dark mode. Unlike the refresh methods, init notifies no listener.
     */
    public void init(ThemeSource source, Context context) {
        this.source = source;
        this.context = context;
        refreshCustomFont();
        applyThemeName(source.getSavedThemeName());
        applyDarkMode(source.isSystemDarkMode());
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isCustomFont() {
        return customFont;
    }

    /**
     * Only the flag changes and no listener is told, so views pick the value up when they are
     * built, as ThemeTextView does in its constructor.
     */
    public void refreshCustomFont() {
        this.customFont = source.isCustomFontEnabled();
    }

    /**
     * The colors are recomputed before any listener runs, so a listener that calls the getters
     * sees the new values.
     */
    public void refreshDarkMode() {
        boolean isNight = source.isSystemDarkMode();
        applyDarkMode(isNight);
        for (WeakReference<ThemeListener> listener : listeners) {
            ThemeListener themeListener = listener.get();
            if (themeListener == null) {
                continue;
            }
            themeListener.onDarkModeChanged(isNight);
        }
    }

    /**
     * As with dark mode, the cached theme colors are updated before each live listener receives
     * the new name.
     */
    public void refreshThemeName() {
        String themeName = source.getSavedThemeName();
        applyThemeName(themeName);
        for (WeakReference<ThemeListener> listener : listeners) {
            ThemeListener themeListener = listener.get();
            if (themeListener == null) {
                continue;
            }
            themeListener.onColorChanged(themeName);
        }
    }

    /**
     * Both callbacks run after the cached colors are updated, on the thread that called the
     * refresh method.
     */
    public interface ThemeListener {
        void onDarkModeChanged(boolean isNight);

        void onColorChanged(String themeName);
    }

    public static class ThemeResources implements ThemeSource {
        @Override
        public int resolveStatusBarColor(boolean isNight) {
            // Each resolver looks up the Context at call time, so it works only after init has
            // stored one.
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.status_bar_night : ColorRes.status_bar_day);
        }

        @Override
        public int resolveBackgroundColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.background_night : ColorRes.background_day);
        }

        @Override
        public int resolveThemeColor(String themeName) {
            Context context = ThemeManager.getInstance().getContext();
            int colorRes;
            // Any name not listed here, as well as theme_green itself, resolves to the green
            // color. A null name throws NullPointerException from the String switch.
            switch (themeName) {
                case "theme_red":
                    colorRes = ColorRes.theme_red;
                    break;
                case "theme_cyan":
                    colorRes = ColorRes.theme_cyan;
                    break;
                case "theme_blue":
                    colorRes = ColorRes.theme_blue;
                    break;
                case "theme_yellow":
                    colorRes = ColorRes.theme_yellow;
                    break;
                case "theme_green":
                default:
                    colorRes = ColorRes.theme_green;
                    break;
            }
            return ContextCompat.getColor(context, colorRes);
        }

        @Override
        public int resolveThemeDarkColor(String themeName) {
            Context context = ThemeManager.getInstance().getContext();
            int colorRes;
            switch (themeName) {
                case "theme_red":
                    colorRes = ColorRes.theme_red_dark;
                    break;
                case "theme_cyan":
                    colorRes = ColorRes.theme_cyan_dark;
                    break;
                case "theme_blue":
                    colorRes = ColorRes.theme_blue_dark;
                    break;
                case "theme_yellow":
                    colorRes = ColorRes.theme_yellow_dark;
                    break;
                case "theme_green":
                default:
                    colorRes = ColorRes.theme_green_dark;
                    break;
            }
            return ContextCompat.getColor(context, colorRes);
        }

        @Override
        public int resolveTextColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.text_night : ColorRes.text_day);
        }

        @Override
        public int resolveIconColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.icon_night : ColorRes.icon_day);
        }

        @Override
        public int resolveSubTextColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.sub_text_night : ColorRes.sub_text_day);
        }

        @Override
        public int resolveTintColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.tint_night : ColorRes.tint_day);
        }

        @Override
        public boolean isSystemDarkMode() {
            return ThemeSettings.INSTANCE.isNightMode();
        }

        @Override
        public int resolveThemeAccentColor(String themeName) {
            Context context = ThemeManager.getInstance().getContext();
            int colorRes;
            switch (themeName) {
                case "theme_red":
                    colorRes = ColorRes.theme_red_accent;
                    break;
                case "theme_cyan":
                    colorRes = ColorRes.theme_cyan_accent;
                    break;
                case "theme_blue":
                    colorRes = ColorRes.theme_blue_accent;
                    break;
                case "theme_yellow":
                    colorRes = ColorRes.theme_yellow_accent;
                    break;
                case "theme_green":
                default:
                    colorRes = ColorRes.theme_green_accent;
                    break;
            }
            return ContextCompat.getColor(context, colorRes);
        }

        @Override
        public int resolveDividerColor(boolean isNight) {
            Context context = ThemeManager.getInstance().getContext();
            return ContextCompat.getColor(context, isNight ? ColorRes.divider_night : ColorRes.divider_day);
        }

        @Override
        public boolean isCustomFontEnabled() {
            // Reports the custom font as enabled in every case, so isCustomFont is true after init
            // with this source.
            return true;
        }

        @Override
        public String getSavedThemeName() {
            // Passes theme_green, the same name that the switch statements above treat as their
            // default.
            return ThemeSettings.INSTANCE.getTheme("theme_green");
        }
    }
}
