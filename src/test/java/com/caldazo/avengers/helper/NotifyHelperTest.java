/*
 * Robolectric tests for the home-screen widgets that NotifyHelper refreshes. setUp fixes the clock
 * and clears NotifyHelper's last update time and the cached battery reading, then sets the CPU,
 * memory and battery values. Monitor places the chosen widget providers and settles their updates.
 * The tests check each widget's drawn value, its label and the screen its tap opens, and that a
 * later reading shows only after 30 seconds. Values are drawn onto bitmaps, so they are read back
 * from what Monitor.TextCanvas recorded per bitmap.
 */
package com.caldazo.avengers.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.caldazo.avengers.R;
import com.caldazo.avengers.activity.BatSaveActivity;
import com.caldazo.avengers.activity.CpuCoolActivity;
import com.caldazo.avengers.service.WidgetBat;
import com.caldazo.avengers.service.WidgetBatMini;
import com.caldazo.avengers.service.WidgetBatSmall;
import com.caldazo.avengers.service.WidgetCpu;
import com.caldazo.avengers.service.WidgetCpuMini;
import com.caldazo.avengers.service.WidgetCpuSmall;
import com.caldazo.avengers.service.WidgetMarvel;
import com.caldazo.avengers.service.WidgetRam;
import com.caldazo.avengers.service.WidgetRamMini;
import com.caldazo.avengers.service.WidgetRamSmall;
import com.caldazo.boat.activity.RamBoostActivity;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;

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
import java.util.List;

import start.Apps;
import start.Battery;
import start.Cpu;
import start.Monitor;

/**
 * The instrumented packages let the app's code in those packages follow the test's moved clock.
 */
@RunWith(RobolectricTestRunner.class)
// The app's own clock readings follow the device clock that the test moves.
@Config(shadows = {Apps.ShadowActivityManagerStandIn.class, Monitor.TextCanvas.class, Monitor.WidgetHost.class},
        instrumentedPackages = {"com.caldazo.avengers.service", "com.caldazo.avengers.helper", "com.caldazo.avengers.manager"})
public class NotifyHelperTest {
    private Application app;
    private final Monitor monitor = new Monitor();
    private Cpu cpu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fixes the clock and sets NotifyHelper's last update time to 0, so the first refresh is
        // never throttled and the 30 s test can measure from a known start.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        ReflectionHelpers.setStaticField(NotifyHelper.class, "lastUpdateTime", 0L);
        ReflectionHelpers.setStaticField(BatInfoManager.class, "batInfo", null);
        CpuInfoManager.INSTANCE.setCooled(false);
        // A new Cpu reading of 55 gives the value the CPU widgets show. The test keeps it, so the
        // throttle test can change it later.
        cpu = new Cpu();
        cpu.temp(55);
        new Apps().option("mem", "4G,1G");
        new Battery().send(app, "80,31,4000,none");
    }

    @After
    public void tearDown() {
        monitor.stopServices();
    }

    private View widget(Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Takes the first id placed for the provider and returns the view that AppWidgetManager's
        // shadow built for it.
        return shadowOf(manager).getViewFor(manager.getAppWidgetIds(new ComponentName(app, provider))[0]);
    }

    private static List<String> texts(View widget, int id) {
        // Looks up, by the bitmap inside the ImageView, the strings Monitor.TextCanvas recorded as
        // drawn on that bitmap.
        return Monitor.TextCanvas.texts.get(((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap());
    }

    /** The screen a tap on the view opens. */
    private String tap(View widget, int id) {
        // Returns the class of the next queued start and removes it from the queue, so each tap is
        // checked on its own.
        widget.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void placedWidgetShowsTheValuesAndItsTapOpensItsScreen() {
        monitor.option("widget", "WidgetCpu");
        monitor.afterStart(app);
        Monitor.settle();
        View widget = widget(WidgetCpu.class);
        assertEquals(List.of("CPU"), texts(widget, R.id.remote_chart_val));
        assertEquals(List.of("55"), texts(widget, R.id.remote_value));
        assertEquals(CpuCoolActivity.class.getName(), tap(widget, R.id.item_remote));
    }

    @Test
    public void everyWidgetShowsItsValueAndOpensItsScreen() {
        // Providers come in CPU, RAM, battery order, so i % 3 picks both value and screen. For
        // example, i = 4 is WidgetRamSmall, which gives values[1] = "75" and RamBoostActivity.
        Class<?>[] providers = {WidgetCpu.class, WidgetRam.class, WidgetBat.class, WidgetCpuSmall.class, WidgetRamSmall.class,
                WidgetBatSmall.class, WidgetCpuMini.class, WidgetRamMini.class, WidgetBatMini.class};
        String[] values = {"55", "75", "80"};
        String[] screens = {CpuCoolActivity.class.getName(), RamBoostActivity.class.getName(), BatSaveActivity.class.getName()};
        // WidgetMarvel is placed too, so its three values and avatars can be checked after the
        // loop against the same arrays.
        monitor.option("widget", "WidgetMarvel");
        for (Class<?> provider : providers) monitor.option("widget", provider.getSimpleName());
        monitor.afterStart(app);
        Monitor.settle();
        for (int i = 0; i < providers.length; i++) {
            View widget = widget(providers[i]);
            // The provider's name is the failure message, which shows which widget went wrong.
            assertEquals(providers[i].getSimpleName(), List.of(values[i % 3]), texts(widget, R.id.remote_value));
            assertEquals(providers[i].getSimpleName(), screens[i % 3], tap(widget, R.id.item_remote));
        }
        assertEquals(List.of("Memory"), texts(widget(WidgetRam.class), R.id.remote_chart_val));
        assertEquals(List.of("Battery"), texts(widget(WidgetBat.class), R.id.remote_chart_val));

        View marvel = widget(WidgetMarvel.class);
        int[] marvelValues = {R.id.remote_cpu_value, R.id.remote_ram_value, R.id.remote_battery_value};
        int[] avatars = {R.id.avatar_cpu, R.id.avatar_ram, R.id.avatar_battery};
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(values[i]), texts(marvel, marvelValues[i]));
            assertEquals(screens[i], tap(marvel, avatars[i]));
        }
    }

    @Test
    public void widgetsAreRebuiltAtMostEvery30Seconds() {
        // Clears services started by earlier steps, so only this test's starts remain.
        shadowOf(app).clearStartedServices();
        monitor.option("widget", "WidgetCpuMini");
        monitor.afterStart(app);
        Monitor.settle();
        cpu.temp(60);
        // 29 seconds after the first refresh is too soon, so the widget still shows 55 even though
        // the CPU now reads 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        NotifyHelper.updateWidgetIfNeed(app);
        Monitor.settle();
        assertEquals(List.of("55"), texts(widget(WidgetCpuMini.class), R.id.remote_value));
        // One more second brings the total to 30, and the next refresh then draws 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        NotifyHelper.updateWidgetIfNeed(app);
        Monitor.settle();
        assertEquals(List.of("60"), texts(widget(WidgetCpuMini.class), R.id.remote_value));
    }
}
