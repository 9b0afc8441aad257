package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Looper;

/**
 * Started on the managers' shared looper; it has no work of its own in this build.
 */
public class AppManager {
    public AppManager(Context context) {
    }

    public void setLooper(Looper looper) {
    }

    public void start() {
    }
}
