/*
 * Runs a battery saver that switches system settings by mode and estimates how much runtime it
 * gains. The mode comes from BatSaveManager. Classic, long life and sleep use fixed values, while
 * custom reads its choices from PreferenceStore. Starting the saver copies the live settings into
 * "OLD_*" preference keys and then applies the mode's values, and stopping writes the copies back.
 * The persisted "KEY_SAVER_RUNNING" flag lets updateSaverState, startSaver and stopSaver back up
 * only while the saver is off and restore only while it is on. Sleep and custom modes act only
 * inside a window of minutes after midnight, which updateSaverState rechecks on each call.
 */
package com.caldazo.avengers.helper;

import android.content.Context;
import android.os.BatteryManager;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.walkr.util.PreferenceStore;

import java.util.Calendar;

import battery.BatInfo;
import app.system.SystemSettings;

public class ModeTimeHelper {

    /**
     * Bluetooth stays on under the saver only in custom mode with its preference set; every other
     * mode turns it off.
     */
    private static boolean isCustomBluetooth() {
        return BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_CUSTOM") && PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_BLUETOOTH", false);
    }

    private static boolean isCustomHaptic() {
        return BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_CUSTOM") && PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_HAPTIC", false);
    }

    /**
     * Classic keeps Wi-Fi on, long life and sleep turn it off, and any other mode uses the custom
     * preference, which defaults to off.
     */
    private static boolean isModeWifi() {
        String mode = BatSaveManager.INSTANCE.getSaverMode();
        if (mode.equals("SAVER_MODE_CLASSIC")) return true;
        if (mode.equals("SAVER_MODE_LONG_LIFE")) return false;
        if (mode.equals("SAVER_MODE_SLEEP")) return false;
        return PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_WIFI", false);

    }

    /**
     * Returns a brightness percent: 50 for classic, 20 for long life and sleep, and the custom
     * preference otherwise, which defaults to 20.
     */
    private static int getModeBrightness() {
        String mode = BatSaveManager.INSTANCE.getSaverMode();
        if (mode.equals("SAVER_MODE_CLASSIC")) return 50;
        if (mode.equals("SAVER_MODE_LONG_LIFE")) return 20;
        if (mode.equals("SAVER_MODE_SLEEP")) return 20;
        return PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_BRIGHT", 20);
    }

    /**
     * Every mode except custom mutes; custom mutes unless its preference is cleared.
     */
    private static boolean isModeMute() {
        if (!BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_CUSTOM")) return true;
        return PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_MUTE", true);
    }

    /**
     * Returns seconds, as passed to setScreenTimeoutSeconds: 30 for classic and 15 for the other
     * fixed modes, with custom defaulting to 15.
     */
    private static int getModeTimeout() {
        String mode = BatSaveManager.INSTANCE.getSaverMode();
        if (mode.equals("SAVER_MODE_CLASSIC")) return 30;
        if (mode.equals("SAVER_MODE_LONG_LIFE")) return 15;
        if (mode.equals("SAVER_MODE_SLEEP")) return 15;
        return PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_TIME_OUT", 15);
    }

    /**
     * Window bounds are minutes after midnight. Custom defaults to 0 to 0, which isInTimeRange
     * treats as all day. Sleep defaults to 1200 to 480, that is 20:00 to 08:00.
     */
    public static int getCustomBegin() {
        return PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_BEGIN", 0);
    }

    public static int getCustomEnd() {
        return PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_END", 0);
    }

    public static int getSleepBegin() {
        return PreferenceStore.INSTANCE.getInt("MODE_SLEEP_BEGIN", 20 * 60);
    }

    public static int getSleepEnd() {
        return PreferenceStore.INSTANCE.getInt("MODE_SLEEP_END", 8 * 60);
    }

    public static int getStartMinutes() {
        return getCustomBegin();
    }

    public static int getEndMinutes() {
        return getCustomEnd();
    }

    public static int getSleepBeginTime() {
        return getSleepBegin();
    }

    public static int getSleepEndTime() {
        return getSleepEnd();
    }

    private static void setSaverRunning(boolean running) {
        PreferenceStore.INSTANCE.putBoolean("KEY_SAVER_RUNNING", running);
    }

    private static boolean isSaverRunning() {
        return PreferenceStore.INSTANCE.getBoolean("KEY_SAVER_RUNNING", false);
    }

    /**
     * Handles only an enabled sleep or custom mode. Entering the window while the saver is off
     * backs up and applies; leaving it while the saver is on restores. Repeated calls in the same
     * state change nothing.
     */
    public static void updateSaverState() {
        if (!BatSaveManager.INSTANCE.isEnabled()) {
            return;
        }

        boolean isSleep = BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_SLEEP");
        boolean isCustom = BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_CUSTOM");

        if (!isSleep && !isCustom) {
            return;
        }

        boolean inRange = (isSleep && isInTimeRange(
                ModeTimeHelper.getSleepBegin(),
                ModeTimeHelper.getSleepEnd())) || (isCustom && isInTimeRange(
                ModeTimeHelper.getCustomBegin(),
                ModeTimeHelper.getCustomEnd()));

        if (inRange) {
            if (ModeTimeHelper.isSaverRunning()) {
                return;
            }

            ModeTimeHelper.setSaverRunning(true);
            // Backup must come before apply, or it would capture the saver's own values and
            // restore would bring them back.
            ModeTimeHelper.backupSettings();
            ModeTimeHelper.applySaverSettings();
            return;
        } else {
            if (!ModeTimeHelper.isSaverRunning()) {
                return;
            }

            ModeTimeHelper.setSaverRunning(false);
            ModeTimeHelper.restoreSettings();
            return;
        }
    }

    /**
     * Starts the saver of the current mode when it is enabled. Sleep and custom follow their
     * window; classic and long life apply at once.
     */
    public static void startSaver() {
        if (!BatSaveManager.INSTANCE.isEnabled()) {
            return;
        }
        String mode = BatSaveManager.INSTANCE.getSaverMode();
        if (mode.equals("SAVER_MODE_SLEEP") || mode.equals("SAVER_MODE_CUSTOM")) {
            updateSaverState();
        } else if (!isSaverRunning()) {
            backupSettings();
            applySaverSettings();
        }
    }

    /**
     * Restores the backed-up settings, only when the saver is running (so a backup exists).
     */
    public static void stopSaver() {
        if (!isSaverRunning()) {
            return;
        }
        setSaverRunning(false);
        restoreSettings();
    }

    /**
     * The number of minutes in a day. It is a float so that the sleep-window scaling in
     * getPowerSaving divides in floating point.
     */
    private static final float SLEEP_MIN_ALL = 24 * 60;

    // 按备份的原始设置估算续航
    private static int estimateSavedRuntime(float batteryCapacity) {
        Context con = MarvelApp.instance.getApplicationContext();
        float power = 0;

        // 对蓝牙的考虑
        Boolean curBluetooth = PreferenceStore.INSTANCE.getBoolean("OLD_BLUETOOTH", SystemSettings.isBluetoothEnabled(con));
        // Bluetooth always adds a term: 108.6 when on and 68.6 when off.
        if (curBluetooth) {
            power += 108.6f;
        } else {
            power += 68.6f;
        }

        // 对GPS的考虑
        Boolean curGps = SystemSettings.isGpsEnabled(con);
        if (curGps) power += 154.6f;

        // 对移动网络、WiFi的考虑
        boolean isAirPlaneMode = SystemSettings.isAirplaneModeOn(con);
        // Airplane mode replaces the sync, Wi-Fi and mobile data terms with a flat 32.2.
        if (isAirPlaneMode) {
            power += 32.2f;
        } else {

            // 对同步状态下的考虑
            boolean curAutoSyncMode = SystemSettings.isAutoSyncOn();
            if (curAutoSyncMode) power += 200;

            // 对WiFi方面的考虑
            Boolean curWifiActive = PreferenceStore.INSTANCE.getBoolean("OLD_WIFI", SystemSettings.isWifiEnabled(con));
            if (curWifiActive) power += 84.5f;

            // 对移动网络的考虑
            Boolean curMobileNetworkActive = SystemSettings.isMobileDataEnabled(con);
            if (curMobileNetworkActive) power += 102;

        }

        // 对亮度的考虑
        int curBright = PreferenceStore.INSTANCE.getInt("OLD_BRIGHTNESS", SystemSettings.getScreenBrightnessPercent(con));
        float brightPercent = (float) curBright / 100;
        // 50% brightness adds 414 × 0.5 × 0.25 = 51.75.
        power += 414 * brightPercent * 0.25;

        float apOnPowerAvg = 1400f;
        float apOnKeepLightAvg = 150.6f;

        // Runtime is 1400 / (150.6 + 0.35 × power) × (1 + 0.15 × capacity) × level × 240, rounded.
        // Take Bluetooth off, nothing else on and 50% brightness: power is 68.6 + 51.75 = 120.35,
        // the denominator is 192.72 and the ratio is 7.264. With capacity 0 and level 1, that
        // gives round(7.264 × 240) = 1743.
        return Math.round(apOnPowerAvg / (apOnKeepLightAvg + (float) (power * 0.35)) * (1 + 0.15f * batteryCapacity) * BatInfoManager.INSTANCE.getBatInfo().getLevel() * (3600 / 15f));
    }

    public static int getPowerSaving(float batteryCapacity) {

        // A negative difference is clamped to 0, so the saving never shows as a loss.
        int savedRuntime = Math.max(0, estimateSaverRuntime(batteryCapacity) - estimateSavedRuntime(batteryCapacity));

        if (BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_SLEEP")) {  // 睡眠模式下按睡眠时长占全天的比例折算
            // Scales by the window's share of the day, counted forward from its begin across
            // midnight: the defaults give (480 − 1200 + 1440) / 1440 = 0.5, 22:00 to 06:00 gives
            // 480 / 1440.
            return (int) (savedRuntime * ((getSleepEnd() - getSleepBegin() + 24 * 60) % (24 * 60) / SLEEP_MIN_ALL));
        }

        return savedRuntime;

    }

    /**
     * Base minutes depend on the plug type: 120 for AC and 240 for USB or wireless. The base is
     * scaled by 1 − level and rounded, and -1 is returned when unplugged. A level of 0.25 on AC
     * gives round(120 × 0.75) = 90.
     */
    public static int getChargeMinutes() {

        BatInfo batInfo = BatInfoManager.INSTANCE.getBatInfo();
        int chargeRunTime = 0;    // 充电时间
        if (batInfo.getPlugged() == BatteryManager.BATTERY_PLUGGED_AC) {
            // AC
            chargeRunTime = 120;    // 充电时间初定为2小时
        } else if (batInfo.getPlugged() == BatteryManager.BATTERY_PLUGGED_USB) {
            // USB
            chargeRunTime = 240;    // 充电时间初定为4小时
        } else if (batInfo.getPlugged() == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            chargeRunTime = 240;
        } else {
            return -1;
        }
        chargeRunTime = Math.round(chargeRunTime * (1 - batInfo.getLevel()));
        return chargeRunTime;
    }

    // 按当前设置估算续航
    public static int estimateCurrentRuntime(float batteryCapacity) {

        Context con = MarvelApp.instance.getApplicationContext();
        float power = 0;

        // 对蓝牙的考虑
        Boolean curBluetooth = SystemSettings.isBluetoothEnabled(con);
        if (curBluetooth) {
            power += 108.6f;
        } else {
            power += 68.6f;
        }

        // 对GPS的考虑
        Boolean curGps = SystemSettings.isGpsEnabled(con);
        if (curGps) power += 154.6f;

        // 对移动网络、WiFi的考虑
        boolean isAirPlaneMode = SystemSettings.isAirplaneModeOn(con);
        if (isAirPlaneMode) {
            power += 32.2f;
        } else {
            // 对同步状态下的考虑
            boolean curAutoSyncMode = SystemSettings.isAutoSyncOn();
            if (curAutoSyncMode) power += 200;

            // 对WiFi方面的考虑
            Boolean curWifiActive = SystemSettings.isWifiEnabled(con);
            if (curWifiActive) power += 84.5f;

            // 对移动网络的考虑
            Boolean curMobileNetworkActive = SystemSettings.isMobileDataEnabled(con);
            if (curMobileNetworkActive) power += 102;

        }

        // 对亮度的考虑
        // 这里假设自动模式下的屏幕亮度为33%
        float brightPercent = 0.33f;
        boolean autoBrightness = SystemSettings.isAutoBrightnessOn(con);
        // Manual brightness replaces the assumed 33%. estimateSavedRuntime reads the backed-up
        // brightness whether or not auto mode was on.
        if (!autoBrightness) {
            int curBright = SystemSettings.getScreenBrightnessPercent(con);
            brightPercent = (float) curBright / 100;
        }
        power += 414 * brightPercent * 0.25;
        float apOnPowerAvg = 1400f;
        float apOnKeepLightAvg = 150.6f;
        return Math.round(apOnPowerAvg / (apOnKeepLightAvg + (float) (power * 0.35)) * (1 + 0.15f * batteryCapacity) * BatInfoManager.INSTANCE.getBatInfo().getLevel() * (3600 / 15f));
    }

    // 按省电模式的设置估算续航
    private static int estimateSaverRuntime(float batteryCapacity) {
        Context con = MarvelApp.instance.getApplicationContext();
        float power = 0;

        // 对蓝牙的考虑
        Boolean curBluetooth = ModeTimeHelper.isCustomBluetooth();
        if (curBluetooth) {
            power += 108.6f;
        } else {
            power += 68.6f;
        }

        // 对GPS的考虑
        Boolean curGps = SystemSettings.isGpsEnabled(con);
        if (curGps) power += 154.6f;

        // 对移动网络、WiFi的考虑
        boolean isAirPlaneMode = SystemSettings.isAirplaneModeOn(con);
        if (isAirPlaneMode) {
            power += 32.2f;
        } else {

            // 对同步状态下的考虑
            boolean curAutoSyncMode = SystemSettings.isAutoSyncOn();
            if (curAutoSyncMode) power += 200;

            // 对WiFi方面的考虑
            Boolean curWifiActive = ModeTimeHelper.isModeWifi();
            if (curWifiActive) power += 84.5f;

            // 对移动网络的考虑
            Boolean curMobileNetworkActive = SystemSettings.isMobileDataEnabled(con);
            if (curMobileNetworkActive) power += 102;
        }

        // 对亮度的考虑
        int curBright = ModeTimeHelper.getModeBrightness();
        float brightPercent = (float) curBright / 100;
        power += 414 * brightPercent * 0.25;

        float apOnPowerAvg = 1400f;
        float apOnKeepLightAvg = 150.6f;
        return Math.round(apOnPowerAvg / (apOnKeepLightAvg + (float) (power * 0.35)) * (1 + 0.15f * batteryCapacity) * BatInfoManager.INSTANCE.getBatInfo().getLevel() * (3600 / 15f));
    }

    /**
     * Builds today's calendars at the given hours and minutes; both bounds are exclusive.
     */
    private static boolean isInTimeRange(int minuteBegin, int minuteEnd) {

        if (minuteBegin == minuteEnd) {
            // 时间范围无效，直接当做时间无限
            return true;
        }

        // 当前时间
        Calendar now = Calendar.getInstance();
        // 开始时间
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.HOUR_OF_DAY, minuteBegin / 60);
        begin.set(Calendar.MINUTE, minuteBegin - 60 * (minuteBegin / 60));
        // 结束时间
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, minuteEnd / 60);
        end.set(Calendar.MINUTE, minuteEnd - 60 * (minuteEnd / 60));
        // 结束时间在开始时间之前的话表示跨天
        if (end.before(begin)) {
            if (now.before(end)) {
                begin.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                end.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        if (now.after(begin) && now.before(end)) {
            return true;
        }
        return false;
    }

    /**
     * Keys missing from the backup fall back to the defaults shown here. Streams are always
     * unmuted, because backupSettings does not record the mute state.
     */
    public static void restoreSettings() {
        Context con = MarvelApp.instance.getApplicationContext();
        PreferenceStore pref = PreferenceStore.INSTANCE;
        SystemSettings.setWifiEnabled(con, pref.getBoolean("OLD_WIFI", false));
        SystemSettings.setBluetoothEnabled(con, pref.getBoolean("OLD_BLUETOOTH", false));
        SystemSettings.setHapticFeedbackEnabled(con, pref.getBoolean("OLD_HAPTIC_VIBRATE", false));
        SystemSettings.setSoundEffectsEnabled(con, pref.getBoolean("OLD_HAPTIC_SOUND", false));
        SystemSettings.setAutoBrightnessEnabled(con, pref.getBoolean("OLD_BRIGHTNESS_AUTO", false));
        SystemSettings.setScreenBrightnessPercent(con, pref.getInt("OLD_BRIGHTNESS", 50));
        SystemSettings.setScreenTimeoutSeconds(con, pref.getInt("OLD_TIME_OUT", 60));
        SystemSettings.setRingVolumePercent(con, pref.getInt("OLD_RING_VOLUME", 50));
        SystemSettings.setStreamsMuted(con, false);
    }

    /**
     * Records eight values: Wi-Fi, Bluetooth, haptic feedback, sound effects, auto brightness,
     * brightness, timeout and ring volume. estimateSavedRuntime and restoreSettings read them
     * later.
     */
    public static void backupSettings() {
        Context con = MarvelApp.instance.getApplicationContext();
        PreferenceStore pref = PreferenceStore.INSTANCE;

        pref.putBoolean("OLD_WIFI", SystemSettings.isWifiEnabled(con));
        pref.putBoolean("OLD_BLUETOOTH", SystemSettings.isBluetoothEnabled(con));
        pref.putBoolean("OLD_HAPTIC_VIBRATE", SystemSettings.isHapticFeedbackOn(con));
        pref.putBoolean("OLD_HAPTIC_SOUND", SystemSettings.isSoundEffectsOn(con));
        pref.putBoolean("OLD_BRIGHTNESS_AUTO", SystemSettings.isAutoBrightnessOn(con));
        pref.putInt("OLD_BRIGHTNESS", SystemSettings.getScreenBrightnessPercent(con));
        pref.putInt("OLD_TIME_OUT", SystemSettings.getScreenTimeoutSeconds(con));
        pref.putInt("OLD_RING_VOLUME", SystemSettings.getRingVolumePercent(con));
    }

    /**
     * Re-checks the enabled state and the window by itself and clears the running flag when it
     * declines, so updateSaverState's earlier true becomes false again in that case.
     */
    public static void applySaverSettings() {
        if (!BatSaveManager.INSTANCE.isEnabled()) {
            setSaverRunning(false);
            return;
        }

        if (BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_SLEEP")) {
            if (!isInTimeRange(getSleepBegin(), getSleepEnd())) {
                setSaverRunning(false);
                return;
            }
        }

        if (BatSaveManager.INSTANCE.getSaverMode().equals("SAVER_MODE_CUSTOM")) {
            if (!isInTimeRange(getCustomBegin(), getCustomEnd())) {
                setSaverRunning(false);
                return;
            }
        }

        setSaverRunning(true);

        Context con = MarvelApp.instance.getApplicationContext();
        SystemSettings.setWifiEnabled(con, isModeWifi());
        SystemSettings.setBluetoothEnabled(con, isCustomBluetooth());
        SystemSettings.setHapticFeedbackEnabled(con, isCustomHaptic());
        // Sound effects follow the custom haptic choice, the same as haptic feedback.
        SystemSettings.setSoundEffectsEnabled(con, isCustomHaptic());
        // Auto brightness is turned off so that the mode's fixed percent takes effect.
        SystemSettings.setAutoBrightnessEnabled(con, false);
        SystemSettings.setScreenBrightnessPercent(con, getModeBrightness());
        SystemSettings.setScreenTimeoutSeconds(con, getModeTimeout());
        SystemSettings.setStreamsMuted(con, isModeMute());
    }
}
