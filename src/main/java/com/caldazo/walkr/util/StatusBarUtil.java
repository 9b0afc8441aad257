/*
 * Sets the status bar's icon tint, colour and translucency on an activity's window, and reads the
 * status bar height from the system dimension resource. The icon methods change the decor view's
 * system UI flags with bit masks, so any other flags already set stay as they are.
 */
package com.caldazo.walkr.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Colour and icon tint of the status bar.
 */
public class StatusBarUtil {

    public static void setDarkIcons(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clearing the light-status-bar flag gives the icons their default light tint.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** False below API 23, where the icons cannot be made dark on a light bar. */
    public static boolean setLightIcons(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static void setColor(Activity activity, int color) {
        // The window must draw system bar backgrounds, or the colour set next does not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, so the height falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
