/*
 * These Robolectric tests cover the CPU cooler screen. An Apps helper sets up installed apps with
 * matching running processes, and a Cpu object sets the temperature reading. start waits for the
 * first reading and the app list, which both come from a background thread. The tests then check
 * the temperature text, the unit image and the list rows, the cooling run after a button tap, and
 * polling in Fahrenheit. tearDown resets the cooled flag and the temperature unit on their
 * singletons so the next test starts uncooled and in Celsius.
 */
package com.caldazo.avengers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.avengers.R;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.WRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import entity.AppItem;
import start.Apps;
import start.Cpu;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Apps.ShadowActivityManagerStandIn.class)
public class CpuCoolActivityTest {
    /**
     * Set by start and needed by tearDown.
     */
    private ActivityController<CpuCoolActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        CpuInfoManager.INSTANCE.setCooled(false);
        TempUnitManager.INSTANCE.setCelsius(true);
    }

    private CpuCoolActivity start(Cpu cpu, String... apps) {
        Apps device = new Apps();
        for (String app : apps) {
            device.option("app", app);
            // Each app also gets a running process under the package part before the colon, so
            // "com.example.game:Game" gives "com.example.game".
            device.option("process", app.split(":")[0]);
        }
        device.afterStart(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(CpuCoolActivity.class).setup();
        // The list is ready when it holds one row per app plus one more row, so two apps give
        // three items.
        CpuCoolActivity activity = controller.get();
        // The first reading and the app list come from a background thread.
        idleUntil(() -> text(activity, R.id.temperature).length() > 0
                && adapter(activity).getItemCount() == apps.length + 1);
        return activity;
    }

    /**
     * Alternates 10 ms of looper time with 10 ms of real sleep, so both posted work and background
     * threads make progress. It stops after 500 rounds, about 5 s, without failing and leaves the
     * caller's asserts to report.
     */
    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String text(CpuCoolActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(CpuCoolActivity activity, int id) {
        // Images are compared by the resource id the shown drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static WRecyclerView.HeaderFooterAdapter adapter(CpuCoolActivity activity) {
        return (WRecyclerView.HeaderFooterAdapter) ((WRecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * Each row is its view type, followed by the label when its data is an AppItem. The rows are
     * sorted so the check does not depend on row order.
     */
    private static List<String> rows(CpuCoolActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            Object data = adapter(activity).getModel(i).data;
            rows.add(adapter(activity).getItemViewType(i) + (data instanceof AppItem ? " " + ((AppItem) data).label : ""));
        }
        rows.sort(null);
        return rows;
    }

    @Test
    public void showsTheTemperatureAndTheRunningApps() {
        Cpu cpu = new Cpu();
        cpu.temp(55);
        CpuCoolActivity activity = start(cpu, "com.example.game:Game", "com.example.chat:Chat");

        assertEquals("55", text(activity, R.id.temperature));
        assertEquals(R.drawable.point_celsius, image(activity, R.id.unit));
        // Both app rows share one view type, and the extra row has another type.
        assertEquals(Arrays.asList("1036 Chat", "1036 Game", "666006"), rows(activity));
    }

    @Test
    public void firstTapKillsTheAppsAndCoolsSecondTapCloses() {
        Cpu cpu = new Cpu();
        cpu.temp(70);
        CpuCoolActivity activity = start(cpu, "com.example.game:Game");
        Application app = RuntimeEnvironment.getApplication();
        View button = activity.findViewById(R.id.button_cool);

        button.performClick();
        assertFalse(button.isEnabled());
        // The tap kills the processes immediately, so no running process is left.
        assertTrue(app.getSystemService(ActivityManager.class).getRunningAppProcesses().isEmpty());
        // The last cool time is stored as a wall-clock timestamp and must be under a minute old.
        assertTrue(System.currentTimeMillis() - PreferenceStore.INSTANCE.getLong("KEY_LAST_COOL_TIME", 0) < 60_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dot_view).getVisibility());
        // The spinning ring and the centre icon show while it cools.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_view).getVisibility());
        assertTrue(activity.findViewById(R.id.root_view).getBackground() instanceof GradientDrawable);
        assertEquals(R.drawable.ic_cpu, image(activity, R.id.center_image));

        // Readings during and after the 7.5 s animation leave the result text alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000));
        // After cooling, the temperature slot holds the cpu_low text and the unit image is hidden.
        assertEquals(activity.getString(R.string.cpu_low), text(activity, R.id.temperature));
        assertEquals(View.GONE, activity.findViewById(R.id.unit).getVisibility());
        assertEquals(R.drawable.ic_cpu_cool, image(activity, R.id.center_image));
        // The app rows are replaced by a single row of another view type.
        assertEquals(Arrays.asList("1004", "666006"), rows(activity));
        assertTrue(button.isEnabled());

        button.performClick();
        // The second tap closes the screen instead of cooling again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noReadingShowsADashAndFahrenheitIsConverted() {
        TempUnitManager.INSTANCE.setCelsius(false);
        Cpu cpu = new Cpu();
        CpuCoolActivity activity = start(cpu);

        assertEquals("-", text(activity, R.id.temperature));
        assertEquals(R.drawable.point_farenheit, image(activity, R.id.unit));

        // The screen polls while resumed.
        cpu.temp(55);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000));
        // 55 °C converts to 55 * 9 / 5 + 32 = 131 °F.
        assertEquals("131", text(activity, R.id.temperature));
    }
}
