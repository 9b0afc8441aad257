/*
 * Builds a notification from the given title, text, icons and tap intent, always on one fixed
 * channel id. On Android 8 and later it first registers that channel, named by the title, so the
 * channel id given to the builder resolves. Below Android 8 no channel is made.
 */
package com.caldazo.walkr.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {
  /**
   * Every notification built here shares this id, so they all fall under one channel's user
   * settings.
   */
  private static final String CHANNEL_ID = "marvel_status";

  /**
   * On Android 8 and later the notification goes to a low-importance channel, created here on
   * every call (creating an existing channel only updates its name).
   */
  public static Notification createNotification(Context context, String text, String title, PendingIntent intent,
                                                Bitmap largeIcon, int smallIcon, boolean ongoing) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
    }
    return new NotificationCompat.Builder(context, CHANNEL_ID)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(intent)
        .setLargeIcon(largeIcon)
        .setSmallIcon(smallIcon)
        .setOngoing(ongoing)
        .build();
  }
}
