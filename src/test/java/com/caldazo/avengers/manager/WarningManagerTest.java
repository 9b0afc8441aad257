/*
 * Robolectric tests for WarningManager's temperature toasts. Each warning shows a plain text toast
 * followed by a custom toast whose value view holds the temperature, and toasts() turns both into
 * strings. Two tests reach the warning through the monitor service, from a CPU reading or a
 * battery broadcast. The other calls showWarning directly with a temperature and a kind (0 gives
 * the CPU text, 1 the battery text) to test the switch, the thresholds and the repeat interval.
 * setUp pins the device clock, clears the static last-warning time, the cached battery info and
 * the cooled flag, and turns the switch on, so each test starts unwarned.
 */
package com.caldazo.avengers.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import res.ViewIds;
import start.Apps;
import start.Battery;
import start.Cpu;
import start.Monitor;

@RunWith(RobolectricTestRunner.class)
// The app's own clock readings follow the device clock that the test moves.
@Config(shadows = {Apps.ShadowActivityManagerStandIn.class, Monitor.TextCanvas.class, Monitor.WidgetHost.class},
        instrumentedPackages = {"com.caldazo.avengers.service", "com.caldazo.avengers.helper", "com.caldazo.avengers.manager"})
public class WarningManagerTest {
    private Application app;
    private final Monitor monitor = new Monitor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With a fixed wall clock, intervals seen by the instrumented app packages move only
        // through advanceBy.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        // lastWarningTime is static; setting it to zero lets each test's first warning pass the
        // repeat check.
        ReflectionHelpers.setStaticField(WarningManager.class, "lastWarningTime", 0L);
        ReflectionHelpers.setStaticField(BatInfoManager.class, "batInfo", null);
        CpuInfoManager.INSTANCE.setCooled(false);
        PreferenceStore.INSTANCE.putBoolean("KEY_WARNING_SWITCH", true);
    }

    @After
    public void tearDown() {
        // Stops the services that afterStart started.
        monitor.stopServices();
    }

    /** The shown toasts: a text toast's text, a custom one's value. */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // A text toast has no custom view, so its text is read from the shadow's private
            // field; the custom toast's value comes from its warningValue view.
            texts.add(toast.getView() == null ? ReflectionHelpers.getField(shadowOf(toast), "text").toString()
                    : ((TextView) toast.getView().findViewById(ViewIds.warningValue)).getText().toString());
        }
        return texts;
    }

    @Test
    public void hotCpuReadByTheServiceShowsTheWarningToasts() {
        new Cpu().temp(50);
        monitor.afterStart(app);
        Monitor.settle();
        // At 50°C the CPU is above its 45°C threshold, so both toasts appear, text first.
        assertEquals(List.of("CPU temperature high: 50°C", "50"), toasts());
    }

    @Test
    public void warningNeedsTheSwitchTheThresholdAndTheRepeatInterval() {
        WarningManager warnings = WarningManager.instance;
        // 44 is one below the CPU threshold, so nothing shows.
        warnings.showWarning(44, 0);
        assertEquals(List.of(), toasts());
        // The threshold itself warns.
        warnings.showWarning(45, 0);
        assertEquals(List.of("CPU temperature high: 45°C", "45"), toasts());
        // Four minutes after the last warning is still inside the repeat interval, so 60°C is
        // ignored.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        warnings.showWarning(60, 0);
        assertEquals(2, toasts().size());

        // At five minutes the interval has passed, as the battery warning below shows, so here
        // only the switch being off stops the toast.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        PreferenceStore.INSTANCE.putBoolean("KEY_WARNING_SWITCH", false);
        warnings.showWarning(60, 0);
        assertEquals(2, toasts().size());

        // The battery has its own threshold.
        PreferenceStore.INSTANCE.putBoolean("KEY_WARNING_SWITCH", true);
        PreferenceStore.INSTANCE.putInt("KEY_WARNING_BAT", 40);
        // 40 equals the stored battery threshold, so its two toasts follow the earlier CPU pair.
        warnings.showWarning(40, 1);
        assertEquals(List.of("CPU temperature high: 45°C", "45", "Battery temperature high: 40°C", "40"), toasts());
    }

    @Test
    public void hotBatteryBroadcastShowsTheBatteryWarning() {
        new Cpu().temp(30);
        monitor.afterStart(app);
        Monitor.settle();
        // In the broadcast spec the second field is the battery temperature, 47 here, which is
        // over the threshold while the CPU at 30 is not.
        new Battery().send(app, "50,47,4000,none");
        Monitor.settle();
        assertEquals(List.of("Battery temperature high: 47°C", "47"), toasts());
    }
}
