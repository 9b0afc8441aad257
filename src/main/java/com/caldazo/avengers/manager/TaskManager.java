package com.caldazo.avengers.manager;

import android.os.Looper;

/**
 * Started on the managers' shared looper; it has no work of its own in this build.
 */
public class TaskManager {
    public void setLooper(Looper looper) {
    }

    public void start() {
    }
}
