/*
 * Keeps the process's application object in a static field from the attach step on, and builds one
 * coroutine scope lazily for callers of getScope. onCreate runs in a fixed order: preferences
 * first, then the base onCreate, then seven floating windows handed to the shared
 * FloatingViewManager, and last the service start.
 */
package com.caldazo.avengers;

import android.content.Context;

import app.floatingview.FloatingMonitorWindow;
import app.floatingview.FloatingRamBoostWindow;
import app.floatingview.FloatingRamUsageWindow;
import app.settings.AppPrefs;
import base.BasePresenter;
import floating.FloatingBatLevelView;
import floating.FloatingBatTempView;
import floating.FloatingCpuTempView;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import floating.FloatingCpuUsageView;

import com.caldazo.avengers.service.MarvelService;
import com.caldazo.boat.manager.FloatingViewManager;

/**
 * The app: sets up the preferences before the base setup reads them, registers the floating
 * windows and starts the monitoring service. The two settings cards come from the concrete app.
 */
public abstract class MarvelApp extends BaseApplication {
    public static MarvelApp instance;
    private CoroutineScope scope;

    public abstract BasePresenter createPrimaryPresenter();

    public abstract BasePresenter createSecondaryPresenter();

    @Override
    protected void attachBaseContext(Context base) {
        // Set before super.attachBaseContext, so anything that reads MarvelApp.instance during the
        // base attach step already finds it.
        instance = this;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        AppPrefs.getInstance().initPreferences(this);
        super.onCreate();
        FloatingViewManager.INSTANCE.addFloating(new FloatingMonitorWindow());
        FloatingViewManager.INSTANCE.addFloating(new FloatingRamUsageWindow());
        FloatingViewManager.INSTANCE.addFloating(new FloatingRamBoostWindow());
        FloatingViewManager.INSTANCE.addFloating(new FloatingCpuTempView());
        FloatingViewManager.INSTANCE.addFloating(new FloatingCpuUsageView());
        FloatingViewManager.INSTANCE.addFloating(new FloatingBatTempView());
        FloatingViewManager.INSTANCE.addFloating(new FloatingBatLevelView());
        MarvelService.Companion.start(this);
    }

    public CoroutineScope getScope() {
        if (scope == null) {
            // SupervisorJob lets one failed child fail alone without cancelling the scope or its
            // siblings, and Dispatchers.Main runs launched work on the main thread; the scope is
            // built on the first call and the same one is returned afterwards.
            scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
        }
        return scope;
    }

    /** Ad stand-in: there is no ad context. */
    public Object getAdContext() {
        return null;
    }
}
