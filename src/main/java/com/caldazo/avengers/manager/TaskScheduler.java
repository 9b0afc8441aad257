package com.caldazo.avengers.manager;

import android.os.Looper;

/**
 * Given the managers' shared looper; it has no work of its own in this build.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void setLooper(Looper looper) {
    }
}
