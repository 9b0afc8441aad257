package com.caldazo.avengers.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

/**
 * Started on the managers' shared looper; it has no periodic work of its own in this build.
 */
public class MemoryManager {
    private static boolean boostFlag;

    public MemoryManager(Context context) {
    }

    public void setLooper(Looper looper) {
    }

    public void start() {
    }

    /** Marks that a boost has just been done. */
    public static void setBoostFlag(boolean flag) {
        boostFlag = flag;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
