package com.caldazo.avengers.cleaner;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-app garbage by type. Every type holds the app-cache items of
 * com.caldazo.avengers.manager.CleanManager, keyed by package.
 */
public class CleanManager {

    public static class GarbageInfo {
        public String packageName;
        public long size;
    }

    /** Nothing to set up: the items come from the app-cache scan. */
    public void init(Context context) {
    }

    public Map<String, GarbageInfo> getGarbageMap(int type) {
        Map<String, GarbageInfo> map = new HashMap<>();
        for (com.caldazo.avengers.manager.CleanManager.CleanItem item
                : com.caldazo.avengers.manager.CleanManager.INSTANCE.getCleanItems()) {
            GarbageInfo info = new GarbageInfo();
            info.packageName = item.getPackageName();
            info.size = item.getSize();
            map.put(info.packageName, info);
        }
        return map;
    }

    public double getGarbageSize(int type) {
        return com.caldazo.avengers.manager.CleanManager.INSTANCE.getTotalSize();
    }
}
