/*
 * Static helpers for Android view code: zero-padding numbers, converting dp to pixels, drawing a
 * drawable into a bitmap, inflating layouts, and checking activity lifecycle and night mode.
 * inflateFromContext and the two inflateInGroup methods cast the inflated result to the caller's
 * view type without a check. The methods keep no state, and the only call between them is
 * inflateInGroup delegating to inflateInGroupWithAttach with attach set to false.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class UiUtils {
  public static String padZero(int num) {
    // Only values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
    return (num < 10 ? "0" : "") + num;
  }

  public static int dpToPx(float dp, Context context) {
    // Adding 0.5 before the int cast rounds positive results to the nearest pixel, so 2dp at
    // density 2.75 gives 5.5 + 0.5 = 6.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  public static Bitmap drawableToBitmap(Drawable drawable) {
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    drawable.setBounds(0, 0, w, h);

    // Opaque drawables get RGB_565, which has no alpha channel, and anything else keeps alpha with
    // ARGB_8888; createBitmap throws when an intrinsic size is not positive.
    Bitmap bitmap = Bitmap.createBitmap(w, h,
        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

    Canvas canvas = new Canvas(bitmap);
    drawable.draw(canvas);

    return bitmap;
  }

  public static <T extends View> T inflateFromContext(Context context, int id) {
    return (T) (LayoutInflater.from(context).inflate(id, null));
  }

  public static <T extends View> T inflateInGroup(ViewGroup group, int id) {
    return inflateInGroupWithAttach(group, id, false);
  }

  public static <T extends View> T inflateInGroupWithAttach(ViewGroup group, int id, boolean attachRoot) {
    // When attachRoot is true, the inflater returns the group itself rather than the inflated
    // view, so T must match the group's type.
    return (T) (LayoutInflater.from(group.getContext()).inflate(id, group, attachRoot));
  }

  public static boolean isActivityDestroyed(FragmentActivity activity) {
    return activity.isFinishing() || activity.isDestroyed();
  }

  public static boolean isDarkMode(Context context) {
    // Masking keeps only the night bits, and an undefined night mode falls through to false.
    switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
      case Configuration.UI_MODE_NIGHT_YES:
        return true;
      case Configuration.UI_MODE_NIGHT_NO:
      default:
        return false;
    }
  }

  public static void showToast(Context context, View view, int duration) {
    Toast toast = new Toast(context);
    toast.setView(view);
    toast.setDuration(duration);
    toast.show();
  }
}
