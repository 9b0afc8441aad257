package com.caldazo.walkr.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LocaleUtil {

    /**
     * Restarts into target, so that every screen is built again with the new locale.
     */
    public static void applyLocale(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The app label in the current locale.
     */
    public static String getLocalizedName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * res must be a bitmap resource; other drawables decode to null.
     */
    public static Bitmap loadBitmap(Context context, int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }
}
