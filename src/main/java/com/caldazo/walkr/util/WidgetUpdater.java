/*
 * Pushes a RemoteViews layout to every widget of the given provider class and ignores any
 * exception, leaving the widget unchanged on failure.
 */
package com.caldazo.walkr.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public class WidgetUpdater {
  public static void updateWidget(Context context, RemoteViews views, Class<?> clazz) {
    try {
      AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, clazz), views);
    } catch (Exception ignored) {
    }
  }
}
