/*
 * Sets up other apps' storage and the usage-access setting for a run, as one part of the device
 * that Start drives. option stores the sizes and the access choice and marks the part as used.
 * afterStart, which runs once the application exists, registers a usage-access settings screen,
 * sets the app-op, ensures a primary storage volume, tracks the resumed activity and writes files
 * of the requested sizes into each package's data folder. step grants access and replies to the
 * resumed activity, show prints the access state and cache sizes after each screen, and the nested
 * shadow answers storage queries by measuring the same folders.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Installed apps' storage and the usage-access setting.
 * Options: --cache=PACKAGE:SIZE[,DATA] (the app's cache files and its other data files; the app is
 * installed if --app did not), --usage-access=no. Step: grant-usage-access (on the usage-access
 * settings screen, access is turned on and the user goes back).
 */
public class Storage implements Device.Part {
    /**
     * Package to {cache bytes, data bytes}, kept in option order so show lists packages the same
     * way; a repeated package replaces the earlier entry, and without ",DATA" the data size is 0.
     */
    private final Map<String, long[]> caches = new LinkedHashMap<>();
    /**
     * On by default; only the value "no" turns it off, and any other value turns it on.
     */
    private boolean usageAccess = true;
    /**
     * Set by any option taken here; without one, afterStart and show do nothing, so runs without
     * these options are unchanged.
     */
    private boolean shown;
    /**
     * Null until an activity resumes; grant-usage-access replies to whichever activity resumed
     * last.
     */
    private Activity resumed;

    @Override
    public boolean option(String key, String value) {
        switch (key) {
            case "cache":
                // The package name ends at the first ':', and the sizes follow it.
                String[] p = value.split(":");
                String[] sizes = p[1].split(",");
                caches.put(p[0], new long[]{Device.size(sizes[0]), sizes.length > 1 ? Device.size(sizes[1]) : 0});
                break;
            case "usage-access":
                usageAccess = !value.equals("no");
                break;
            default:
                return false;
        }
        shown = true;
        return true;
    }

    @Override
    public void afterStart(Application app) {
        if (!shown) return;
        // The settings screen where usage access is given.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccessSettings");
        // Registers an activity in another package that matches the usage-access intent, so
        // Start.follow resolves it and prints it as started outside the app instead of failing to
        // find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // Applied now, because the app-op can only be set once the application exists.
        setUsageAccess(app, usageAccess);
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Adds a primary volume at the files folder only when none is reported.
        if (storage.getStorageVolumes().isEmpty()) shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", app.getFilesDir(), "Internal storage",
                Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only resumes are tracked, and they keep the field pointing at the activity in front.
            public void onActivityResumed(Activity activity) {
                resumed = activity;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        for (Map.Entry<String, long[]> e : caches.entrySet()) {
            String pkg = e.getKey();
            // A package the package manager does not know is installed first, with its name passed
            // for both arguments.
            if (shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg) == null) Apps.install(app, pkg, pkg);
            ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo;
            // A folder named after the package, beside this app's own data folder, so the sizes
            // read back are exactly the files written here.
            info.dataDir = new File(app.getDataDir().getParentFile(), pkg).getPath();
            // Cache goes under cache/ and data under files/, both inside the data folder, so cache
            // 1000 and data 200 give cacheBytes 1000 and dataBytes 1200.
            write(new File(info.dataDir, "cache/cache.bin"), e.getValue()[0]);
            write(new File(info.dataDir, "files/data.bin"), e.getValue()[1]);
        }
    }

    public static void setUsageAccess(Application app, boolean allowed) {
        // Set for this process's uid and the app's package, the same pair usageAccess checks;
        // false gives MODE_IGNORED.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static void write(File file, long size) {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly that length without writing any content, growing or
            // cutting any file already there.
            out.setLength(size);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean step(Application app, String step) {
        if (!step.equals("grant-usage-access")) return false;
        setUsageAccess(app, true);
        // As if the user returned from the settings screen: the resumed activity gets RESULT_OK
        // with no data as the reply to a start with the usage-access action.
        shadowOf(resumed).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_OK, null);
        return true;
    }

    @Override
    public void show(Application app) {
        if (!shown) return;
        // Reads the live app-op, so the line reflects grant-usage-access as well as the option.
        StringBuilder line = new StringBuilder("-- device storage: usage access " + (usageAccess(app) ? "on" : "off") + "; cache:");
        for (String pkg : caches.keySet()) {
            // Measured afresh each time, so files the app deletes show as a smaller size.
            line.append(' ').append(pkg).append(' ').append(size(cacheDir(pkg)));
        }
        System.out.println(line);
    }

    private static boolean usageAccess(Application app) {
        return ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    private static File cacheDir(String pkg) {
        try {
            return new File(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).dataDir, "cache");
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives a path instead of an exception, so show still prints a
            // line.
            return new File("");
        }
    }

    /** The bytes of the files under a file or folder. */
    public static long size(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain file, a missing path or an unreadable folder; a plain file
        // counts its length, and anything else counts 0.
        if (files == null) return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File f : files) size += size(f);
        return size;
    }

    /** An app's storage as Android counts it: its data folder, of which its cache folder. */
    @Implements(StorageStatsManager.class)
    public static class ShadowStorageStatsManagerStandIn extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForPackage(UUID uuid, String pkg, UserHandle user) throws PackageManager.NameNotFoundException {
            String dataDir = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).dataDir;
            StorageStats stats = new StorageStats();
            // dataBytes covers the whole data folder, cache included, while cacheBytes covers only
            // its cache folder.
            stats.dataBytes = dataDir == null ? 0 : size(new File(dataDir));
            stats.cacheBytes = dataDir == null ? 0 : size(new File(dataDir, "cache"));
            return stats;
        }
    }
}
