package com.caldazo.walkr.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Colour and icon tint of the navigation bar.
 */
public class NavigationBarUtil {

    public static void setDarkIcons(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /** False below API 26, where the icons cannot be made dark on a light bar. */
    public static boolean setLightIcons(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        return true;
    }

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
