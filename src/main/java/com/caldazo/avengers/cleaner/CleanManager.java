package com.caldazo.avengers.cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;

import java.util.HashMap;
import java.util.Map;

import app.system.AppUtils;
import stats.PackageStatsHelper;

/**
 * Per-app garbage by type, read from the device: every type holds the installed apps' caches,
 * keyed by package.
 */
public class CleanManager {

    public static class GarbageInfo {
        public String packageName;
        public long size;
    }

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    /** The apps with a cache; the sizes are queried one after another, on the caller's thread. */
    public Map<String, GarbageInfo> getGarbageMap(int type) {
        final Map<String, GarbageInfo> map = new HashMap<>();
        for (final ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            AppUtils.queryPackageSize(context, app.packageName, new PackageStatsHelper.StatsCallback() {
                @Override
                public void onStatsResult(PackageStats stats, boolean succeeded) {
                    if (!succeeded || stats.cacheSize <= 0) return;
                    GarbageInfo info = new GarbageInfo();
                    info.packageName = app.packageName;
                    info.size = stats.cacheSize;
                    map.put(info.packageName, info);
                }
            });
        }
        return map;
    }

    public double getGarbageSize(int type) {
        long size = 0;
        for (GarbageInfo info : getGarbageMap(type).values()) size += info.size;
        return size;
    }
}
