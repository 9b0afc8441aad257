/*
 * Looks up the cache size of each package in a list, one query at a time on its own background
 * thread, and hands the collected map to a callback on the main thread. load resets the state and
 * calls queryNext, which posts the next package name to WorkerHandler. WorkerHandler starts a size
 * query whose PackageStatsObserver stores the result and calls queryNext again, so each query
 * begins only after the previous one has answered. When the list runs out, a DELIVER_RESULT
 * message posts the map to the main looper and quits the thread; cancel quits the thread early.
 */
package com.caldazo.avengers.helper;

import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.caldazo.avengers.MarvelApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.PackageStatsHelper;
import app.system.AppUtils;

public class CacheSizeLoader {
    /**
     * Maps package name to cache size in bytes; the callback receives this same map instance, not
     * a copy.
     */
    private final Map<String, Long> cacheSizes = new HashMap<>();
    private int nextIndex = 0;
    /**
     * Once set, handleMessage drops every later message, so no query or delivery follows a cancel.
     */
    private boolean cancelled = false;
    private final WorkerHandler worker;
    private final Handler mainHandler;
    private List<String> packageNames;

    private ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(Map<String, Long> cacheSizes);
    }

    public CacheSizeLoader() {
        HandlerThread thread = new HandlerThread(CacheSizeLoader.class.getName());
        // The thread is started before getLooper so that a looper exists for the handler.
        thread.start();
        worker = new WorkerHandler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private class PackageStatsObserver extends PackageStatsHelper.StatsCallback {
        private String pkgName;

        PackageStatsObserver(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public void onStatsResult(PackageStats stats, boolean success) {
            long cacheSize = 0;
            if (success) {
                // The cache alone, what a clean can free. A failed query stores 0.
                cacheSize = stats.cacheSize;
            }
            cacheSizes.put(pkgName, cacheSize);
            queryNext();
        }
    }

    private class WorkerHandler extends Handler {
        static final int QUERY_NEXT = 1000;
        static final int DELIVER_RESULT = 1001;

        WorkerHandler(Looper looper) {
            super(looper);
        }

        private void queryPackage(String pkgName) {
            AppUtils.queryPackageSize(MarvelApp.instance, pkgName, new PackageStatsObserver(pkgName));
        }

        private void deliverResult() {
            resultCallback.onResult(cacheSizes);
        }

        @Override
        public void handleMessage(Message msg) {
            if (cancelled) return;
            switch (msg.what) {
                case QUERY_NEXT:
                    String pkgName = (String) msg.obj;
                    queryPackage(pkgName);
                    break;
                case DELIVER_RESULT:
                    // The result is delivered on the main looper, not on the worker thread, which
                    // ends here: a loader serves one load.
                    mainHandler.post(this::deliverResult);
                    getLooper().quitSafely();
                    break;
                default:
                    break;
            }
        }
    }

    private void queryNext() {
        // With an empty list, the first call goes straight to DELIVER_RESULT, so the callback gets
        // an empty map.
        if (nextIndex < packageNames.size()) {
            Message msg = worker.obtainMessage(WorkerHandler.QUERY_NEXT);
            msg.obj = packageNames.get(nextIndex);
            worker.sendMessage(msg);

            // The index advances only after posting, so each name is queued once and in list
            // order.
            ++nextIndex;
        } else {
            Message msg = worker.obtainMessage(WorkerHandler.DELIVER_RESULT);
            worker.sendMessage(msg);
        }
    }

    public void cancel() {
        cancelled = true;
        worker.getLooper().quitSafely();
    }

    public void load(List<String> packageNames, ResultCallback resultCallback) {
        nextIndex = 0;
        this.packageNames = packageNames;
        this.resultCallback = resultCallback;
        this.cancelled = false;
        queryNext();
    }
}
