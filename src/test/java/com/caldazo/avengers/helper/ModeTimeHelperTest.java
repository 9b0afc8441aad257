/*
 * Robolectric tests for the battery saver's modes as applied by BatSaveManager and ModeTimeHelper.
 * The tests set up the device's settings and a saver mode with its time window, which is stored as
 * minutes after midnight. They check the Wi-Fi, brightness, screen timeout and ring mute that the
 * mode applies, and the exact values put back when it stops. resetManagers and assertSettings are
 * public static, so other test classes can use them.
 */
package com.caldazo.avengers.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentResolver;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import start.Battery;

@RunWith(RobolectricTestRunner.class)
public class ModeTimeHelperTest {

    @Before
    public void setUp() {
        resetManagers();
    }

    /** Clears what the managers keep from earlier tests: their listeners and the last battery reading. */
    public static void resetManagers() {
        // Empties the static "listeners" list of each of the three managers and clears the last
        // battery reading. Without this, listeners registered by earlier tests would still receive
        // this test's changes.
        for (Class<?> type : new Class<?>[]{BatSaveManager.class, BatInfoManager.class, TempUnitManager.class}) {
            ReflectionHelpers.<List<?>>getStaticField(type, "listeners").clear();
        }
        ReflectionHelpers.setStaticField(BatInfoManager.class, "batInfo", null);
    }

    /** The device's Wi-Fi, raw brightness (0..255), timeout in seconds and ring mute. */
    public static void assertSettings(boolean wifi, int brightness, int timeout, boolean muted) {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        assertEquals(wifi, app.getSystemService(WifiManager.class).isWifiEnabled());
        // Both settings read -1 when missing, which no asserted value matches.
        assertEquals(brightness, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // The timeout is stored in milliseconds, so 15 seconds must read 15000.
        assertEquals(timeout * 1000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(muted, app.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_RING));
    }

    private static void device(String settings) {
        // Applies the given system settings to the device, in the same way the app's start-up
        // does.
        Battery device = new Battery();
        device.option("system-settings", settings);
        device.afterStart(RuntimeEnvironment.getApplication());
    }

    /** A time of day, as minutes after midnight, this many minutes from now. */
    private static int fromNow(int minutes) {
        Calendar now = Calendar.getInstance();
        // Adding 1440 before the modulo keeps negative offsets in range. At 01:00, fromNow(-120) =
        // (60 - 120 + 1440) % 1440 = 1380, which is 23:00. At 23:30, fromNow(60) = (1410 + 60 +
        // 1440) % 1440 = 30.
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes + 1440) % 1440;
    }

    @Test
    public void switchingToAModeOutsideItsWindowRestoresTheSettingsExactly() {
        device("wifi:on,brightness:50,timeout:60,volume:50");
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The ring volume starts at 3. The long-life mode mutes the ring, so the restore can be
        // checked against this value.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        BatSaveManager.INSTANCE.setMode("SAVER_MODE_LONG_LIFE");
        BatSaveManager.INSTANCE.setEnabled(true);
        // Long-life mode turns Wi-Fi off, sets brightness to 51, sets a 15 s timeout and mutes the
        // ring.
        assertSettings(false, 51, 15, true);

        PreferenceStore.INSTANCE.putInt("MODE_CUSTOM_BEGIN", fromNow(60));
        PreferenceStore.INSTANCE.putInt("MODE_CUSTOM_END", fromNow(120));
        // The custom window opens an hour from now, so switching to it must undo long-life and put
        // back the settings saved before it.
        BatSaveManager.INSTANCE.setMode("SAVER_MODE_CUSTOM");
        // Brightness 128 (50%) and volume 3 of 7 come back as they were, not a step lower.
        assertSettings(true, 128, 60, false);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Equal bounds mean always: the changed window applies the custom values at once.
        PreferenceStore.INSTANCE.putInt("MODE_CUSTOM_END", fromNow(60));
        // With begin equal to end the window covers the whole day, so re-reading the mode applies
        // the custom values, the same as long-life.
        BatSaveManager.INSTANCE.notifyChanged();
        assertSettings(false, 51, 15, true);
    }

    @Test
    public void theSaverTouchesNothingWhileOffOrOutsideItsWindow() {
        // A brightness of 80 is stored as 204 out of 255, and every step below must leave it at
        // 204.
        device("wifi:on,brightness:80,timeout:60");
        // Off: starting applies nothing, and stopping restores no defaults without a backup.
        ModeTimeHelper.startSaver();
        ModeTimeHelper.stopSaver();
        assertSettings(true, 204, 60, false);

        PreferenceStore.INSTANCE.putInt("MODE_SLEEP_BEGIN", fromNow(-120));
        PreferenceStore.INSTANCE.putInt("MODE_SLEEP_END", fromNow(-60));
        // The sleep window ended an hour ago, so enabling the mode applies nothing and does not
        // mark the saver as running.
        BatSaveManager.INSTANCE.setMode("SAVER_MODE_SLEEP");
        BatSaveManager.INSTANCE.setEnabled(true);
        assertSettings(true, 204, 60, false);
        assertFalse(PreferenceStore.INSTANCE.getBoolean("KEY_SAVER_RUNNING", false));
        // Disabling the saver must restore nothing either.
        BatSaveManager.INSTANCE.setEnabled(false);
        assertSettings(true, 204, 60, false);
    }
}
