/*
 * Maps colour modes to ThemeManager colours on each call, derives pressed and faded variants from
 * them, and caches typefaces loaded from assets. Colours are not cached, so a theme switch shows
 * up in the very next request. The index arguments of the pie, indexed and pressed helpers are
 * accepted but do not change the result.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.caldazo.walkr.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours of the current theme by colour mode: 0 background, 1 divider, 2 theme, 3 theme dark,
 * 4 bar, 5 text, 6 sub-text, 7 icon, 8 accent, 9 tint.
 */
public class ColorUtil {
    /**
     * Keyed by asset path. A failed load is stored as DEFAULT, so it is not tried again.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static int getColor(int mode) {
        ThemeManager theme = ThemeManager.getInstance();
        // Mode 0 and any number outside 1 to 9 fall to the background colour.
        switch (mode) {
            case 1:
                return theme.getDividerColor();
            case 2:
                return theme.getThemeColor();
            case 3:
                return theme.getThemeDarkColor();
            case 4:
                return theme.getBarColor();
            case 5:
                return theme.getTextColor();
            case 6:
                return theme.getSubTextColor();
            case 7:
                return theme.getIconColor();
            case 8:
                return theme.getAccentColor();
            case 9:
                return theme.getTintColor();
            default:
                return theme.getBackgroundColor();
        }
    }

    public static int getThemeColor(int mode) {
        return getColor(mode);
    }

    public static int getPieColor(int mode, int index) {
        return getColor(mode);
    }

    public static int getIndexedColor(int mode, int index) {
        return getPieColor(mode, index);
    }

    /** A darker shade of the mode's colour, for the pressed state. */
    public static int getPressedColor(int mode, int index) {
        float[] hsv = new float[3];
        int color = getPieColor(mode, index);
        Color.colorToHSV(color, hsv);
        // Only brightness is scaled, while hue, saturation and alpha stay the same; for example, a
        // value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int adjustAlpha(int color, float factor) {
        // Only alpha changes: an alpha of 200 with a factor of 0.5 gives 100, rounded to the
        // nearest whole number.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Cached; the default typeface when the asset is missing. */
    public static Typeface getTypeface(Context context, String asset) {
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            try {
                // createFromAsset throws a RuntimeException for a missing or unreadable asset, and
                // that case falls back to DEFAULT.
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(asset, typeface);
        }
        return typeface;
    }
}
