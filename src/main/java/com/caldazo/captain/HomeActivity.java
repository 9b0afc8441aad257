/*
 * Home screen activity: it places a HomeFragment as the whole content view, refreshes widgets
 * through NotifyHelper on each start, and colors the navigation bar with the theme background
 * color.
 */
package com.caldazo.captain;

import android.os.Bundle;

import com.dot;
import com.caldazo.avengers.activity.BaseHomeActivity;
import com.caldazo.avengers.helper.NotifyHelper;
import com.caldazo.walkr.theme.ThemeManager;

import app.home.HomeFragment;

public final class HomeActivity extends BaseHomeActivity {
    @Override
    protected void initFragment() {
        // replace on android.R.id.content swaps out any fragment already there instead of adding a
        // second one on top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new HomeFragment())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dot.get(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotifyHelper.updateWidgetIfNeed(this);
    }

    @Override
    public int getNavigationBarColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }
}
