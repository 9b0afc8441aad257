/*
 * Robolectric tests for the settings cards on the home screen. all(screen, R.id.settingSwitch)
 * returns the switches in layout order, and the clicks use index 0 for notifications, 1 for the
 * temperature warning and 2 for the unit. The first test changes each setting, including a CPU
 * level entered in an InputDialog that refuses values outside 30 to 80. It then starts a new home
 * activity to check that every setting was stored and is shown again. The second test drives the
 * notification switch against the monitor's status notification.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.Screen.all;
import static com.caldazo.avengers.Screen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caldazo.avengers.Screen;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.captain.HomeActivity;
import com.caldazo.captain.R;
import com.caldazo.walkr.util.PreferenceStore;

import input.InputDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import start.Monitor;

/** The RAM tab's settings cards: notification switch, temperature warning, °C/°F. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp")
public class WarningPresenterTest {

    private static void enter(String value) {
        // The cast assumes the newest dialog is the input dialog the card click opened.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.setInputText(value);
        // The positive button checks the input: a refused value leaves the dialog open and shows a
        // toast.
        click(dialog.findViewById(R.id.dialog_positive));
    }

    /** The unit is kept in memory for the process. */
    @After
    public void celsiusAgain() {
        TempUnitManager.INSTANCE.setCelsius(true);
    }

    @Test
    public void settingsAreSavedAndShownAgainAfterARestart() throws Exception {
        View screen = Screen.startHome().getWindow().getDecorView();
        List<View> switches = all(screen, R.id.settingSwitch);
        click(switches.get(1));
        assertTrue(PreferenceStore.INSTANCE.getBoolean("KEY_WARNING_SWITCH", false));
        click(screen.findViewById(R.id.warning_cpu_level));
        // 29 and 81 are each one step outside the range, and an empty entry is refused as well.
        for (String refused : new String[]{"29", "81", ""}) {
            // Resetting the toasts makes each round read only its own toast.
            ShadowToast.reset();
            enter(refused);
            assertEquals("Enter a value from 30 to 80", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // 80, the upper bound, is accepted and closes the dialog.
        enter("80");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The 10-minute choice is stored in milliseconds: 10 × 60 × 1000 = 600,000.
        click(screen.findViewById(R.id.warning_duration_10));
        // The third switch turns on Fahrenheit, which is why the values below read in °F.
        click(switches.get(2));

        View again = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        switches = all(again, R.id.settingSwitch);
        assertTrue(((CompoundButton) switches.get(1)).isChecked());
        assertTrue(((CompoundButton) switches.get(2)).isChecked());
        // 80°C shows as 176°F: 80 × 9/5 + 32 = 176.
        assertEquals("176°F", ((TextView) again.findViewById(R.id.warning_cpu_level_value)).getText().toString());
        // The battery level was not edited, and 113°F is (113 − 32) × 5/9 = 45°C.
        assertEquals("113°F", ((TextView) again.findViewById(R.id.warning_bat_level_value)).getText().toString());
        assertEquals(10 * 60 * 1000, PreferenceStore.INSTANCE.getInt("KEY_WARNING_DURATION", 0));
    }

    @Test
    public void notificationSwitchStopsAndStartsTheStatusNotification() throws Exception {
        View screen = Screen.startHome().getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();
        Monitor monitor = new Monitor();
        monitor.afterStart(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Once afterStart has started the monitor, exactly one status notification is posted.
        assertEquals(1, notifications.getActiveNotifications().length);

        View notify = all(screen, R.id.settingSwitch).get(0);
        click(notify);
        // monitor.show runs after each click so the service acts on the stored switch before the
        // count.
        monitor.show(app);
        assertFalse(PreferenceStore.INSTANCE.getBoolean("KEY_NOTIFY_SWITCH", true));
        assertEquals(0, notifications.getActiveNotifications().length);
        click(notify);
        monitor.show(app);
        assertEquals(1, notifications.getActiveNotifications().length);
    }
}
