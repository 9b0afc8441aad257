/*
 * Reports whether the app holds usage access, settings write, overlay and Bluetooth connect
 * access, and whether a usage-access screen can be opened. The write-settings, overlay and
 * Bluetooth checks return true below the API level that brought in their permission.
 * isPermissionDenied joins the overlay check to a toast and a launch of PermissionActivity.
 */
package com.caldazo.walkr.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.caldazo.walkr.view.PermissionActivity;

/**
 * Checks for the special permissions the app asks for through the settings screens.
 */
public class PermissionUtil {

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, so a default or ignored mode for this uid and package reads as
        // no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        return hasUsageAccess(context);
    }

    /** True when a usage-access settings screen exists to ask in. */
    public static boolean canRequestUsageAccess(Context context) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canWriteSettings(Context context) {
        // The version check also keeps Settings.System.canWrite, which exists from API 23, from
        // being called on older systems.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasBluetoothPermission(Context context) {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older systems pass.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the overlay permission, shows hintRes and opens its settings screen, then returns
     * true.
     */
    public static boolean isPermissionDenied(Context context, int hintRes) {
        if (canDrawOverlays(context)) return false;
        Toast.makeText(context, hintRes, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, PermissionActivity.class);
        // The extra holds the overlay settings action string, which PermissionActivity reads under
        // the key permission_name.
        intent.putExtra("permission_name", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
