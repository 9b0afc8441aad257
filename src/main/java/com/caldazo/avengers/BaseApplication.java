/*
 * Application subclass that holds process-wide state: a static instance set during
 * attachBaseContext, a top activity and a service that other code sets, and four managers built in
 * onCreate. TaskManager, AppManager, MemoryManager and TaskScheduler all receive the looper of one
 * background-priority HandlerThread, while CleanManager is only given init(this). AppConfig's
 * theme info is applied to the context when it is attached, and again whenever a configuration
 * change brings a different language, after the custom font is refreshed.
 */
package com.caldazo.avengers;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import common.app.base.util.ContextHelper;

import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.config.AppConfig;
import app.settings.SupportedLanguageCheck;
import com.caldazo.avengers.manager.AppManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.TaskManager;
import com.caldazo.avengers.manager.TaskScheduler;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.avengers.theme.ThemeInfo;
import com.caldazo.walkr.theme.ThemeManager;

public class BaseApplication extends Application {
    /**
     * Null until setTopActivity is called; nothing in this class clears it.
     */
    private FragmentActivity topActivity;
    /**
     * Null until setService is called.
     */
    private MarvelService service;
    private AppManager appManager;
    private TaskManager taskManager;
    private MemoryManager monitorManager;
    private CleanManager cleanManager;
    /**
     * Assigned in attachBaseContext, so getInstance returns null until that has run.
     */
    @SuppressLint({"CI_StaticFieldLeak", "StaticFieldLeak"})
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run during attachBaseContext, before other classes are loaded,
        // so that classes in secondary dex files can be found on platforms without built-in
        // multidex support.
        MultiDex.install(this);
        instance = this;
        // Applies AppConfig's theme info to this context at attach time; onConfigurationChanged
        // repeats this when the language changes.
        ContextHelper.apply(this, AppConfig.getInstance().getThemeInfo());
    }
    
    /**
     * Returns a new ThemeInfo on every call, as createThemeInfo does; RamBoostActivity passes one
     * to its AdPresenter.
     */
    public ThemeInfo createInfo() {
        return new ThemeInfo();
    }

    public CleanManager getCleanManager() {
        return cleanManager;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public FragmentActivity getTopActivity() {
        return topActivity;
    }

    public MarvelService getService() {
        return service;
    }

    public MemoryManager getMonitorManager() {
        return monitorManager;
    }

    public ThemeInfo createThemeInfo() {
        return new ThemeInfo();
    }

    public void setTopActivity(FragmentActivity activity) {
        topActivity = activity;
    }

    public void setService(MarvelService service) {
        this.service = service;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = ContextHelper.getLanguage(newConfig);
        // Compared case-insensitively with the language cached in ContextHelper, so a change that
        // keeps the same language, such as a rotation, skips the font refresh and the theme
        // reapply.
        if (!language.equalsIgnoreCase(ContextHelper.language)) {
            // The cache is updated first, so the next configuration change is compared against
            // this language.
            ContextHelper.language = language;
            ThemeManager.getInstance().refreshCustomFont();
            ContextHelper.apply(this, AppConfig.getInstance().getThemeInfo());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeManager.getInstance().init(new SupportedLanguageCheck(), this);
        // All managers share one background looper
        HandlerThread handlerThread = new HandlerThread("manager_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so it
        // must come after start().
        Looper looper = handlerThread.getLooper();
        taskManager = new TaskManager();
        taskManager.setLooper(looper);
        taskManager.start();
        // AppManager and MemoryManager take the application context; each gets the shared looper
        // before its start call.
        appManager = new AppManager(getApplicationContext());
        appManager.setLooper(looper);
        appManager.start();
        monitorManager = new MemoryManager(getApplicationContext());
        monitorManager.setLooper(looper);
        monitorManager.start();
        cleanManager = new CleanManager();
        cleanManager.init(this);
        // TaskScheduler is a singleton and gets the same looper, but no start call here.
        TaskScheduler.getInstance().setLooper(looper);
    }
}
