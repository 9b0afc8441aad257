package com.caldazo.avengers.activity;

import android.content.Context;
import android.os.Bundle;

import com.caldazo.avengers.config.AppConfig;
import com.caldazo.avengers.helper.StartupHelper;
import com.caldazo.walkr.base.ThemeActivity;

import app.settings.AppPrefs;
import common.app.base.util.ContextHelper;

/**
 * The home screen's base: remembers the screen a language change restarts into, lets the subclass
 * place its fragment, then shows the start-up prompt.
 */
public abstract class BaseHomeActivity extends ThemeActivity {

    protected abstract void initFragment();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the stored language to this screen's context, as BaseApplication does.
        super.attachBaseContext(newBase);
        ContextHelper.apply(this, AppConfig.getInstance().getThemeInfo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.getInstance().setTargetClass(getClass());
        initFragment();
        StartupHelper.showStartupPrompt(this);
    }
}
