/*
 * Decides, on each app start, which single promotional screen to open, if any, based on the
 * running package name and timestamps and flags in shared preferences. Package-name checks split
 * the app into a full set and a lite set, and a lite build counts as unpurchased while the full
 * app is not installed. showStartupPrompt runs its branches in a fixed order, so at most one
 * prompt opens per call. The upgrade prompt, when due, takes precedence over the one-time rating
 * and developer prompts. The upgrade prompt's spacing grows with the number of times it has been
 * shown.
 */
package com.caldazo.avengers.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.walkr.view.MoreAppsActivity;
import com.caldazo.avengers.activity.RatingActivity;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.UltimateActivity;

import app.settings.AppPrefs;
import app.system.AppUtils;
import res.DrawableRes;
import res.StringIds;

import java.util.concurrent.TimeUnit;

public class StartupHelper {
    public static boolean isMarvelFamily(Context context) {
        String packageName = context.getPackageName();
        // Exact, case-sensitive matches against four package names; any other package, including
        // the lite ones below, returns false.
        if (packageName.equals("com.example.marvel")) {
            return true;
        }
        if (packageName.equals("com.example.thor")) {
            return true;
        }
        if (packageName.equals("com.example.hawkeye")) {
            return true;
        }
        if (packageName.equals("com.example.game.booster.pro")) {
            return true;
        }
        return false;
    }

    public static boolean isLitePackageUnpurchased(Context context) {
        String packageName = context.getPackageName();
        if (packageName.equals("com.example.stark")) {
            // Each of the five lite package names returns true only when
            // AppUtils.isMarvelInstalled reports false; all other packages return false without
            // that check.
            return !AppUtils.isMarvelInstalled(context);
        } else if (packageName.equals("com.example.captain")) {
            return !AppUtils.isMarvelInstalled(context);
        } else if (packageName.equals("com.example.hulk")) {
            return !AppUtils.isMarvelInstalled(context);
        } else if (packageName.equals("com.example.game.booster.lite")) {
            return !AppUtils.isMarvelInstalled(context);
        } else if (packageName.equals("com.example.vision")) {
            return !AppUtils.isMarvelInstalled(context);
        }
        return false;
    }

    public static void showStartupPrompt(FragmentActivity activity) {
        // A stored value of 0 marks a first start; any later start reads the recorded install
        // time.
        long firstTime = PreferenceStore.INSTANCE.getLong("KEY_FIRST_STARTUP", 0);

        if (firstTime == 0) {
            // If this is the first startup, record the time
            PreferenceStore.INSTANCE.putLong("KEY_FIRST_STARTUP", System.currentTimeMillis());
            // Setting the upgrade last-show time at first start makes the first upgrade prompt
            // wait at least six hours after install, since the show count is then still 0.
            AppPrefs.getInstance().updateUltimateLastShowTime();
        } else if (isLitePackageUnpurchased(activity) && isTimeToShowUltimate()) {
            // Show the upgrade prompt
            AppPrefs.getInstance().updateUltimateLastShowTime();
            AppPrefs.getInstance().incrementUltimateShowCount();

            // The show time and count are already updated, so a destroyed activity still uses up
            // this prompt.
            if (!UiUtils.isActivityDestroyed(activity)) {
                final Intent intent = new Intent(activity, UltimateActivity.class);
                // The extras name the full package and the cover, icon and text resources the
                // upgrade screen displays.
                intent.putExtra("package_name", "com.example.marvel");
                intent.putExtra("cover_res_id", DrawableRes.COVER);
                intent.putExtra("icon_res_id", DrawableRes.ICON);
                intent.putExtra("title_res_id", StringIds.TITLE);
                intent.putExtra("subtitle_res_id", StringIds.SUBTITLE);
                intent.putExtra("content_res_id", StringIds.CONTENT);
                activity.startActivity(intent);
            }
        } else if (!PreferenceStore.INSTANCE.getBoolean("KEY_RATE_SHOWN", false) &&
            System.currentTimeMillis() - firstTime > TimeUnit.DAYS.toMillis(4)) {
            // If it has been more than 4 days since the first startup, show the rating prompt.
            PreferenceStore.INSTANCE.putBoolean("KEY_RATE_SHOWN", true);
            if (!UiUtils.isActivityDestroyed(activity)) {
                startRatingActivity(activity);
            }
        } else if (!PreferenceStore.INSTANCE.getBoolean("KEY_DEVELOPER_SHOWN", false) &&
            System.currentTimeMillis() - firstTime > TimeUnit.DAYS.toMillis(7)) {
            // If it has been more than 7 days since the first startup, show the developer prompt.
            PreferenceStore.INSTANCE.putBoolean("KEY_DEVELOPER_SHOWN", true);
            if (!UiUtils.isActivityDestroyed(activity)) {
                startDeveloperActivity(activity);
            }
        }
    }

    // The upgrade prompt waits longer the more often it has been shown
    private static boolean isTimeToShowUltimate() {
        long currentTime = System.currentTimeMillis();
        long lastShowTime = AppPrefs.getInstance().getUltimateLastShowTime();
        int showCount = AppPrefs.getInstance().getUltimateShowCount();
        // && binds tighter than ||, so exactly one clause applies per show count; e.g. with a
        // count of 2 and a last show two days ago, the three-day rule fails and this returns
        // false.
        return showCount == 0 && currentTime - lastShowTime > TimeUnit.HOURS.toMillis(6)
            || showCount == 1 && currentTime - lastShowTime > TimeUnit.DAYS.toMillis(1)
            || showCount >= 2 && currentTime - lastShowTime > TimeUnit.DAYS.toMillis(3);
    }

    public static void startDeveloperActivity(Activity activity) {
        // Public so screens other than showStartupPrompt can open the developer screen directly;
        // no preference flag is touched here.
        Intent intent = new Intent(activity, MoreAppsActivity.class);
        activity.startActivity(intent);
    }

    public static void startRatingActivity(Activity activity) {
        // Opens the rating screen without recording KEY_RATE_SHOWN, so direct calls do not affect
        // the startup prompt.
        Intent intent = new Intent(activity, RatingActivity.class);
        activity.startActivity(intent);
    }
}
