/*
 * Helpers for leaving the app: one opens an app's store listing and the other wraps an intent so
 * that an activity can be launched later.
 */
package com.caldazo.walkr.util;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {

    /**
     * Opens the store page of pkg; without a store app the web page is opened instead.
     */
    public static void openMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, with its flags, is reused with the web address. If nothing handles
            // that either, ActivityNotFoundException reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    public static PendingIntent getActivityPendingIntent(Context context, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent, and
        // FLAG_IMMUTABLE stops receivers from changing it.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
