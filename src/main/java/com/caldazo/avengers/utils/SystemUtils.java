package com.caldazo.avengers.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

public class SystemUtils {

    /**
     * Runs the task on the shared thread pool, so tasks do not wait for each other.
     */
    public static <P> void executeAsync(AsyncTask<P, ?, ?> task, P[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The process's total PSS in bytes.
     */
    public static long getProcessMemory(Context context, ActivityManager.RunningAppProcessInfo info) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPss() * 1024L;
    }
}
