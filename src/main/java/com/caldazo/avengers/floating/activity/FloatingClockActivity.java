/*
 * Builds a settings screen for a floating clock. It sets up the shared base views, sets two
 * switches (seconds and date) from the current FloatingSettings values, gives each a click
 * listener, then completes setup through the base class. The key and floating class are both read
 * from the base activity's floating item.
 */
package com.caldazo.avengers.floating.activity;

import android.os.Bundle;

import app.floating.FloatingSettings;

import com.caldazo.avengers.R;
import com.caldazo.walkr.theme.ThemeSwitch;

public final class FloatingClockActivity extends FloatingBaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final String getKey() {
        return this.getFloatingItem().getKey();
    }

    @Override
    public final Class getFloatingClass() {
        return this.getFloatingItem().getFloatingClass();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_floating_clock;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initBaseViews();
        // The last argument tells the listener which setting the switch toggles.
        ThemeSwitch secondSwitch = this.findViewById(R.id.clock_second);
        // Each switch shows the stored setting before its click listener is attached, and
        // setChecked does not trigger a click listener.
        secondSwitch.setChecked(FloatingSettings.INSTANCE.isSecondShown());
        secondSwitch.setOnClickListener(new ToggleClickListener(secondSwitch, this, 0));
        ThemeSwitch dateSwitch = this.findViewById(R.id.clock_date);
        dateSwitch.setChecked(FloatingSettings.INSTANCE.isDateShown());
        dateSwitch.setOnClickListener(new ToggleClickListener(dateSwitch, this, 1));
        this.completeSetup();
    }
}
