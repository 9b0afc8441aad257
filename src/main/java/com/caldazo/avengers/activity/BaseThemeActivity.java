package com.caldazo.avengers.activity;

import android.os.Bundle;

import com.caldazo.walkr.base.ThemeActivity;

/**
 * A ThemeActivity whose subclass names the theme; it is set before the views are created.
 */
public abstract class BaseThemeActivity extends ThemeActivity {

    public abstract int getThemeId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
    }
}
