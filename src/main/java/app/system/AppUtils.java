/*
 * Collects static helpers for app-level tasks: opening an app's settings or uninstall screen,
 * measuring a package's storage, listing recently used third-party apps, classifying games and
 * prompting for usage access. Package size goes through queryPackageSize, which uses
 * StorageStatsManager when Android 8.0+ and usage access allow it; otherwise it makes a reflective
 * call to the hidden getPackageSizeInfo and, if that fails, estimates from the APK file. Every
 * path hands its result to the same callback. getRecentAppPackages likewise uses usage events when
 * access is granted and running processes otherwise. requestUsageAccess shows its dialog only when
 * needsUsageStatsPermission passes. No state is kept between calls.
 */
package app.system;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import stats.PackageStatsHelper;

import dialog.ConfirmDialog;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.walkr.util.PermissionUtil;
import com.caldazo.walkr.view.PermissionActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.floating.FloatingSettings;
import com.caldazo.walkr.util.AppHelper;
import res.StringIds;
import res.DimenIds;

public class AppUtils {

    /**
     * 打开系统应用详情界面
     */
    public static void openAppDetails(Context context, String packageName) {
        // The "package:" URI selects which app's details page opens. Nothing is caught, so a
        // failed start reaches the caller.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        // ACTION_DELETE with the package URI asks the system to show its uninstall confirmation.
        // This returns at once, before the user chooses, and tells the caller nothing about the
        // outcome.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * Queries the storage size of a package and reports it to the callback.
     * Uses StorageStatsManager on Android 8.0+ when usage access is granted,
     * otherwise the hidden PackageManager.getPackageSizeInfo API.
     */
    public static void queryPackageSize(Context context, String packageName, PackageStatsHelper.StatsCallback callback) {
        // Both conditions are needed: StorageStatsManager exists only from API 26, and its
        // per-package queries need usage access. On this path the callback runs on the calling
        // thread before this returns. On the reflective path it is handed to the system instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PermissionUtil.hasUsageStatsPermission(context)) {
            queryPackageSizeWithStorage(context, packageName, callback);
        } else {
            queryPackageSizeLegacy(context, packageName, callback);
        }
    }

    /**
     * Uses StorageStatsManager to sum app + data bytes over all storage volumes into codeSize and
     * cache bytes into cacheSize. The data size is reported as 0.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void queryPackageSizeWithStorage(Context context, String packageName, PackageStatsHelper.StatsCallback callback) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        // Stats are queried for the calling process's own user.
        UserHandle userHandle = Process.myUserHandle();
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

        // Create a legacy PackageStats and populate it from StorageStatsManager
        PackageStats packageStats = new PackageStats(packageName);
        // The totals start at zero and are only added to, so volumes that fail leave them
        // unchanged.
        packageStats.codeSize = 0;
        packageStats.cacheSize = 0;
        packageStats.dataSize = 0;

        for (StorageVolume storageVolume : storageVolumes) {
            try {
                String uuidStr = storageVolume.getUuid();
                // A null UUID is taken as primary internal storage, which the platform addresses
                // as UUID_DEFAULT; any other string must parse as a UUID. A string that fails to
                // parse, or a query that throws, is logged and that volume is skipped. The sums
                // therefore cover only the volumes that answered.
                UUID uuid = (uuidStr == null)
                        ? StorageManager.UUID_DEFAULT
                        : UUID.fromString(uuidStr);
                StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, packageName, userHandle);
                // For example, 40 MB of app bytes and 10 MB of data bytes add 50 MB to codeSize
                // for that volume.
                long codeSize = stats.getAppBytes() + stats.getDataBytes();
                packageStats.codeSize += codeSize;
                packageStats.cacheSize += stats.getCacheBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The result is always reported as a success, even when every volume was skipped and
            // all sizes are still zero.
            callback.onStatsResult(packageStats, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the package size through the hidden PackageManager.getPackageSizeInfo API via reflection.
     */
    private static void queryPackageSizeLegacy(final Context context, String packageName, PackageStatsHelper.StatsCallback callback) {
        PackageManager pm = context.getPackageManager();
        try {
            Class<?> cls = pm.getClass();
            // myUserId is static, so the pm argument to invoke is ignored. The returned user id is
            // passed on to the hidden method.
            int userId = (Integer) UserHandle.class.getDeclaredMethod("myUserId").invoke(pm);
            // The lookup uses the runtime class of pm and needs the exact parameter list (String,
            // int, IPackageStatsObserver). Any mismatch throws and lands in the fallback below.
            Method getPackageSizeInfo = cls.getDeclaredMethod(
                    "getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
            // The callback is passed to the system as the observer, so on success this method
            // never calls it itself.
            getPackageSizeInfo.invoke(pm, packageName, userId, callback);
        } catch (Exception e) {
            // Fallback: estimate from APK file size only
            try {
                // Reached when any reflective step throws.
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                File apkFile = new File(appInfo.sourceDir);
                // Only the file at sourceDir is measured. File.length returns 0 when the file
                // cannot be read, so the estimate can be 0 and still be reported as a success.
                long apkSize = apkFile.length();
                PackageStats stats = new PackageStats(appInfo.packageName);
                stats.codeSize = apkSize;
                stats.cacheSize = 0;
                stats.dataSize = 0;
                callback.onStatsResult(stats, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    // When the fallback fails too, for example with NameNotFoundException for an
                    // uninstalled package, the callback gets null stats and false. Callers must
                    // check the flag before reading the stats.
                    callback.onStatsResult(null, false);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    public static int getStatusBarHeight() {
        // Reads a dimension resource of the app rather than measuring the window, and
        // getDimensionPixelOffset truncates it to whole pixels.
        return MarvelApp.instance.getResources().getDimensionPixelOffset(DimenIds.statusBarHeight);
    }

    /**
     * Returns the non-system packages other than this app that had usage events in the last hour
     * (requires usage access), or the running processes when usage access is unavailable.
     *
     * @param context context
     * @return packages list
     */
    public static List<String> getRecentAppPackages(Context context) {
        // A set keeps each package once, however many events or processes name it. The returned
        // list copies it in no defined order.
        Set<String> allApps = new HashSet<>();
        // When a boost is not due, no lookup happens and an empty list comes back.
        if (!FloatingSettings.INSTANCE.isBoostDue()) {
            return new ArrayList<>(allApps);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && PermissionUtil.hasUsageStatsPermission(context)) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            UsageEvents usageEvents;
            try {
                // 1000 * 3600 is 3,600,000 ms, so the window is the last hour up to now. A failed
                // query gives an empty list rather than an error.
                usageEvents = usageStatsManager.queryEvents(time - 1000 * 3600, time);
            } catch (Exception e) {
                return new ArrayList<>(allApps);
            }
            if (usageEvents == null) {
                return new ArrayList<>(allApps);
            }
            PackageManager pckMgr = context.getPackageManager();
            // One Event object is reused. getNextEvent overwrites it on each pass, so its fields
            // are read only within that pass.
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.getNextEvent(event)) {
                if (event.getPackageName() == null) {
                    continue;
                }
                if(event.getPackageName().equals(context.getPackageName())) {
                    continue;
                }

                try {
                    ApplicationInfo appInfo = pckMgr.getApplicationInfo(event.getPackageName(), PackageManager.GET_META_DATA);
                    // System apps are skipped. A package that no longer resolves throws, and the
                    // catch below skips it.
                    if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    appInfo.loadIcon(pckMgr);
                    allApps.add(event.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Fallback when usage access is missing or the API level is below 5.1.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = AppHelper.INSTANCE.runningProcesses(context);
            PackageManager pckMgr = context.getPackageManager();
            if (appProcesses == null || appProcesses.isEmpty()) {
                return new ArrayList<>(allApps);
            }
            for (int i = 0; i < appProcesses.size(); i++) {
                // Process names are compared with the package name as they are, so only a process
                // named exactly like this app is left out.
                if (!appProcesses.get(i).processName.equals(context.getPackageName())) {
                    try {
                        ApplicationInfo appInfo = pckMgr.getApplicationInfo(appProcesses.get(i).processName, PackageManager.GET_META_DATA);
                        if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This line sits after the try, so a process name that fails the lookup is
                    // still added. Only a name that resolves to a system app is left out.
                    allApps.add(appProcesses.get(i).processName);
                }
            }
        }

        return new ArrayList<>(allApps);
    }

    public static boolean isGameApp(String packageName) {
        try {
            PackageManager pm = MarvelApp.instance.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 only the declared category decides, and FLAG_IS_GAME is not
                // consulted.
                return appInfo.category == ApplicationInfo.CATEGORY_GAME;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Below API 21 no check applies, so the method falls through to false, as it does for a
        // package that is not found.
        return false;
    }

    /** Returns true on Android 5.1+ when usage access is not granted but can be requested. */
    public static boolean needsUsageStatsFallback(Context context) {
        // Differs from needsUsageStatsPermission only in the API floor: on 5.1 to 9 this can be
        // true while that one is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && !PermissionUtil.hasUsageStatsPermission(context)
                && PermissionUtil.canRequestUsageAccess(context);
    }

    /** Returns true on Android 10+ when usage access is not granted but can be requested. */
    public static boolean needsUsageStatsPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !PermissionUtil.hasUsageStatsPermission(context)
                && PermissionUtil.canRequestUsageAccess(context);
    }

    /**
     * Shows a confirm dialog explaining usage access and opens
     * the PermissionActivity on confirm. Uses usageAccessTitle / usageAccessMessage.
     *
     * @return true if the dialog was shown, false otherwise.
     */
    public static boolean requestUsageAccess(Context context, ConfirmDialog.ConfirmDialogCallback callback) {
        // The dialog depends on the Android 10+ check, so on older versions this returns false
        // even when access is missing.
        if (!needsUsageStatsPermission(context)) return false;

        ConfirmDialog dialog = new ConfirmDialog(context, true, true);
        dialog.setTitle(StringIds.usageAccessTitle);
        dialog.setMessage(StringIds.usageAccessMessage);
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm() {
                // PermissionActivity receives the usage-access settings action in the
                // permission_name extra.
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.putExtra("permission_name", Settings.ACTION_USAGE_ACCESS_SETTINGS);
                context.startActivity(intent);
                // The dialog is dismissed after the activity start is requested, and then the
                // caller's callback runs. A null callback is allowed for both buttons.
                dialog.dismiss();
                if (callback != null) callback.onConfirm();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if (callback != null) callback.onCancel();
            }
        });
        dialog.show();
        return true;
    }

    public static boolean isMarvelInstalled(Context context) {
        try {
            // A package lookup with no flags serves as the presence test. Any exception, not only
            // NameNotFoundException, counts as not installed.
            context.getPackageManager().getApplicationInfo("com.example.marvel", 0);
            return true;
        } catch (Exception e) {
            // not installed
        }
        return false;
    }

}
