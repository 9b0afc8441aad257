/*
 * These Robolectric tests drive the battery saver screen through its recycler rows. A Battery
 * helper applies device options after the application starts and can later deliver a new reading
 * through step. setUp resets shared managers and tearDown destroys the activity and restores
 * Celsius, because these singletons outlive a single test. The tests cover the battery card and
 * system toggles, choosing modes with and without settings access, the sleep time picker, and the
 * custom mode's switches and dialogs.
 */
package com.caldazo.avengers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.ModeTimeHelperTest;
import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.Battery;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class BatSaveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Battery device = new Battery();
    /**
     * Set by start. tearDown uses it, so every test must call start.
     */
    private ActivityController<BatSaveActivity> controller;

    @Before
    public void setUp() {
        // Manager state left by an earlier test would otherwise change what this screen shows or
        // saves.
        ModeTimeHelperTest.resetManagers();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The first test switches this singleton to Fahrenheit, so it is set back here.
        TempUnitManager.INSTANCE.setCelsius(true);
    }

    /**
     * Each option is split at its first "=" only, so "write-settings=yes" becomes
     * option("write-settings", "yes"). An option without "=" throws
     * ArrayIndexOutOfBoundsException. idle() runs the work the activity posted before the list is
     * returned.
     */
    private View start(String... options) {
        for (String option : options) {
            String[] kv = option.split("=", 2);
            device.option(kv[0], kv[1]);
        }
        device.afterStart(app);
        controller = Robolectric.buildActivity(BatSaveActivity.class).setup();
        idle();
        return controller.get().findViewById(R.id.recycler_view);
    }

    /** Rows: battery, charging, classic, long life, sleep, custom, toggles. */
    private static View row(View list, int position) {
        // Returns null, which throws here, for a row that is not laid out. The tall screen set in
        // @Config gives room for the rows the tests read.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog is fetched once and then each id is clicked in turn, such as a choice followed by
     * the positive button. All ids must therefore belong to that one dialog.
     */
    private static void clickInDialog(int... ids) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) click(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void batteryScreenShowsTheDeviceBatteryAndSettingsAndFollowsNewBroadcasts() {
        View list = start("battery=37,31.5,3900,usb,3333", "system-settings=wifi:on,bluetooth:on,brightness:80,timeout:90,volume:100");
        View card = row(list, 0);
        assertEquals("37", text(card, R.id.batteryLevel));
        assertEquals("31°C", text(card, R.id.batteryTemperature));
        assertEquals("3900 mv", text(card, R.id.batteryVoltage));
        // 1233210 µAh at 37% is 3332.999 mAh, rounded.
        assertEquals("3333 mAh", text(card, R.id.batteryCapacity));
        assertEquals("Li-ion", text(card, R.id.batteryTechnology));
        assertEquals("Charge counter (µAh)", text(row(list, 1), R.id.chargeCounterLabel));
        assertEquals("1233210", text(row(list, 1), R.id.chargeCounterValue));
        View toggles = row(list, 6);
        assertEquals("On", text(toggles, R.id.wifiState));
        assertEquals("On", text(toggles, R.id.bluetoothState));
        assertEquals("80", text(toggles, R.id.brightnessValue));
        assertEquals("1m30s", text(toggles, R.id.timeoutValue));
        assertEquals("100%", text(toggles, R.id.volumeValue));

        // Delivers a new battery state. idle() lets the screen's update run on the main looper
        // before the card is read again.
        device.step(app, "battery:20,38,3700,none");
        idle();
        assertEquals("20", text(card, R.id.batteryLevel));
        assertEquals("3700 mv", text(card, R.id.batteryVoltage));
        // A unit change formats the current temperature again (38 °C is 100.4 °F).
        TempUnitManager.INSTANCE.setCelsius(false);
        assertEquals("100°F", text(card, R.id.batteryTemperature));
    }

    @Test
    public void choosingAModeWithAccessSwitchesTheSaverOnWithTheModesSettings() {
        View list = start("write-settings=yes", "bluetooth-connect=yes", "system-settings=wifi:on,bluetooth:on,brightness:80,timeout:60,volume:50");
        // Row 3 is long life, by the row order above. Write and Bluetooth access are granted, so
        // the mode is applied at once.
        click(row(list, 3), R.id.mode_item);
        assertTrue(BatSaveManager.INSTANCE.isEnabled());
        assertEquals("SAVER_MODE_LONG_LIFE", BatSaveManager.INSTANCE.getMode());
        ModeTimeHelperTest.assertSettings(false, 51, 15, true);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Switching modes keeps the saver on with the new mode's values.
        click(row(list, 2), R.id.mode_item);
        assertTrue(BatSaveManager.INSTANCE.isEnabled());
        assertEquals("SAVER_MODE_CLASSIC", BatSaveManager.INSTANCE.getMode());
        ModeTimeHelperTest.assertSettings(true, 128, 30, true);
    }

    @Test
    public void choosingAModeWithoutAccessOpensThePermissionScreen() {
        View list = start("write-settings=no", "system-settings=wifi:on");
        click(row(list, 3), R.id.mode_item);
        // Without write access the tap opens a dialog, and its positive button leads to the
        // permission screen.
        clickInDialog(R.id.dialog_positive);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getStringExtra("permission_name"));
        assertFalse(BatSaveManager.INSTANCE.isEnabled());
        // Wi-Fi is still on, which shows that no setting was changed.
        assertTrue(((WifiManager) app.getSystemService(WifiManager.class)).isWifiEnabled());
    }

    @Test
    public void aPickedSleepTimeIsShownOnItsRowAndSaved() {
        View sleep = row(start(), 4);
        click(sleep, R.id.sleep_begin_container);
        // The picker is a DialogFragment found by its tag, and it holds a TimePickerDialog.
        DialogFragment picker = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("StartTimePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(23, 5);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("23:05", text(sleep, R.id.sleep_begin_time));
        // The time is stored as minutes since midnight: 23 * 60 + 5 = 1385.
        assertEquals(23 * 60 + 5, PreferenceStore.INSTANCE.getInt("MODE_SLEEP_BEGIN", 0));
    }

    @Test
    public void customModeSwitchesAndDialogsSaveTheirValues() {
        View custom = row(start(), 5);
        click(custom, R.id.wifi_switch);
        click(custom, R.id.sound_switch);
        // Each read passes the opposite of the expected value as its default, so each assert
        // passes only if the preference was actually written.
        assertTrue(PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_WIFI", false));
        assertFalse(PreferenceStore.INSTANCE.getBoolean("MODE_CUSTOM_MUTE", true));

        click(custom, R.id.brightness_item);
        clickInDialog(R.id.brightness_40, R.id.dialog_positive);
        assertEquals("40", text(custom, R.id.brightness_text));
        assertEquals(40, PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_BRIGHT", 0));

        click(custom, R.id.timeout_item);
        clickInDialog(R.id.timeout_300, R.id.dialog_positive);
        assertEquals(300, PreferenceStore.INSTANCE.getInt("MODE_CUSTOM_TIME_OUT", 0));
        // A stored 300 is shown as "5min".
        assertEquals("5min", text(custom, R.id.timeout_text));
    }
}
