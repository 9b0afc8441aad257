/*
 * Shows a throttled temperature warning when a reading reaches a user-set threshold. showWarning
 * reads the enable switch, the threshold and the minimum gap from PreferenceStore through the four
 * getters. A static timestamp shared by every call keeps shown warnings at least that gap apart.
 * Mode 0 selects the CPU threshold, label and icon, and any other mode selects the battery ones.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.util.UiUtils;

import res.DrawableRes;
import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

public final class WarningManager {
    public static final WarningManager instance = new WarningManager();

    /**
     * Static and process-wide. It is set only after a warning passes every check, so suppressed
     * calls do not restart the gap.
     */
    private static long lastWarningTime = 0;

    private WarningManager() {
    }

    public final void showWarning(int value, int mode) {
        boolean isEnabled = isWarningEnabled();
        if (!isEnabled) return;

        long now = System.currentTimeMillis();
        long duration = getWarningDuration();
        // Example with the 300000 ms default: a call 120000 ms after the last shown warning
        // returns here, while one 300000 ms or more after it goes on.
        if (now - lastWarningTime < duration) return;

        // Mode 0 checks the CPU threshold, any other mode the battery threshold
        int level;
        if (mode == 0) {
            level = getCpuWarningLevel();
        } else {
            level = getBatteryWarningLevel();
        }

        // The threshold is inclusive: with the default 45, a value of 45 warns and 44 does not.
        if (value < level) return;

        lastWarningTime = System.currentTimeMillis();

        Context context = MarvelApp.instance.getApplicationContext();
        View view = UiUtils.inflateFromContext(context, LayoutRes.warningToast);

        TextView valueView = view.findViewById(ViewIds.warningValue);
        TextView typeView = view.findViewById(ViewIds.warningType);
        ThemeIcon iconView = view.findViewById(ViewIds.warningIcon);
        ThemeIcon iconSubView = view.findViewById(ViewIds.warningTypeIcon);

        valueView.setText(String.valueOf(value));
        iconView.setImageResId(FormatHelper.getTemperatureUnitRes());
        int typeRes;
        if (mode == 0) {
            typeRes = StringIds.cpuWarning;
            typeView.setText(typeRes);
            iconSubView.setImageResId(DrawableRes.icWarningCpu);
        } else {
            typeRes = StringIds.batteryWarning;
            typeView.setText(typeRes);
            iconSubView.setImageResId(DrawableRes.icWarningBattery);
        }
        // Two toasts are raised: a plain text toast with the label and the formatted temperature,
        // then the inflated custom view passed to UiUtils.showToast.
        Toast.makeText(context, context.getResources().getString(typeRes) + ": " + FormatHelper.formatTemperature(value), Toast.LENGTH_LONG).show();
        UiUtils.showToast(context, view, Toast.LENGTH_LONG);
    }

    /**
     * Warnings stay off until the switch key has been stored as true.
     */
    public final boolean isWarningEnabled() {
        return PreferenceStore.INSTANCE.getBoolean("KEY_WARNING_SWITCH", false);
    }

    public final int getCpuWarningLevel() {
        return PreferenceStore.INSTANCE.getInt("KEY_WARNING_CPU", 45);
    }

    public final int getBatteryWarningLevel() {
        return PreferenceStore.INSTANCE.getInt("KEY_WARNING_BAT", 45);
    }

    /**
     * The gap is in milliseconds, compared against differences of System.currentTimeMillis; the
     * 300000 default is five minutes.
     */
    public final int getWarningDuration() {
        return PreferenceStore.INSTANCE.getInt("KEY_WARNING_DURATION", 300000);
    }
}
