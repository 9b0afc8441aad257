package com.caldazo.avengers.config;

import android.content.Context;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.theme.ThemeInfo;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Read straight from the preferences file, as PreferenceStore is not set up this early. */
    public ThemeInfo getThemeInfo() {
        ThemeInfo info = BaseApplication.getInstance().createThemeInfo();
        info.language = BaseApplication.getInstance()
                .getSharedPreferences("com.example.marvel", Context.MODE_PRIVATE)
                .getString("KEY_PREFERENCE_LANGUAGE", null);
        return info;
    }
}
