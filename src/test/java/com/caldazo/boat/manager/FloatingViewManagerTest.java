/*
 * Tests floating windows shown through the FloatingViewManager singleton. The tests cover how a
 * dragged window saves its place in PreferenceStore, returns there when shown again and fades when
 * left alone. They also cover how a docked window snaps to an edge and stays inside the screen,
 * including after an orientation change, and what the battery, monitor and RAM-boost windows show
 * or start. show asks for the window at 0, 0, idles and returns the manager's view. drag feeds it
 * a down, move and up sequence. tearDown removes all four window classes so no window outlives its
 * test.
 */
package com.caldazo.boat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.caldazo.avengers.helper.ModeTimeHelperTest;
import com.caldazo.boat.R;
import com.caldazo.boat.activity.RamBoostActivity;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.FloatingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import app.floatingview.FloatingMonitorWindow;
import app.floatingview.FloatingRamBoostWindow;
import floating.FloatingBatTempView;
import floating.FloatingCpuTempView;
import start.Apps;
import start.Battery;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp", shadows = Apps.ShadowActivityManagerStandIn.class)
public class FloatingViewManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FloatingViewManager.INSTANCE.removeFloating(FloatingCpuTempView.class);
        FloatingViewManager.INSTANCE.removeFloating(FloatingRamBoostWindow.class);
        FloatingViewManager.INSTANCE.removeFloating(FloatingBatTempView.class);
        FloatingViewManager.INSTANCE.removeFloating(FloatingMonitorWindow.class);
    }

    private static String text(FloatingView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The 100 ms idle lets the window's posted setup run before its view is read.
     */
    private static FloatingView show(Class<?> window) {
        FloatingViewManager.INSTANCE.showFloating(window, 0, 0);
        idle(100);
        return FloatingViewManager.INSTANCE.getFloatingView(window);
    }

    /** Drags the window by its top-left corner to x, y and lets it settle. */
    private static void drag(FloatingView view, int x, int y) {
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    action == MotionEvent.ACTION_DOWN ? 0 : x, action == MotionEvent.ACTION_DOWN ? 0 : y, 0));
            // The short idles between events and the 1500 ms at the end let the manager save the
            // place and any snap animation finish before the caller asserts.
            idle(50);
        }
        idle(1500);
    }

    @Test
    public void draggedWindowSavesItsPlaceComesBackThereAndFades() {
        FloatingView view = show(FloatingCpuTempView.class);
        drag(view, 200, 600);
        // The dropped place is stored under the window's key_floating_cpu_temp_x and _y keys.
        assertEquals(200, PreferenceStore.INSTANCE.getInt("key_floating_cpu_temp_x", 0));
        assertEquals(600, PreferenceStore.INSTANCE.getInt("key_floating_cpu_temp_y", 0));

        FloatingViewManager.INSTANCE.removeFloating(FloatingCpuTempView.class);
        view = show(FloatingCpuTempView.class);
        // Shown again after removal, the window takes its stored place instead of the 0, 0 passed
        // to show.
        assertEquals(200, view.getLayoutParams().x);
        assertEquals(600, view.getLayoutParams().y);
        // After 6 s without touch, the content fades to half opacity.
        idle(6000);
        assertEquals(0.5f, view.getContentView().getAlpha(), 0.01f);
    }

    @Test
    public void dockedWindowSnapsToTheNearerEdgeAndKeepsItInBounds() {
        // Set before showing, so the window comes up docked.
        PreferenceStore.INSTANCE.putBoolean("key_floating_cpu_temp_dock", true);
        FloatingView view = show(FloatingCpuTempView.class);
        // The detail panel closes by itself first, which narrows the window.
        idle(3000);
        drag(view, 300, 500);
        int right = app.getResources().getDisplayMetrics().widthPixels - view.getWidth();
        // Dropped at x = 300, the window snaps to the right edge, the screen width minus its own
        // width, and that x is what gets saved.
        assertEquals(right, view.getLayoutParams().x);
        assertEquals(right, PreferenceStore.INSTANCE.getInt("key_floating_cpu_temp_x", 0));
        drag(view, 10, 5000);
        assertEquals(0, view.getLayoutParams().x);
        // x = 10 snaps left to 0, and y = 5000 past the bottom is held at screen height minus
        // window height.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels - view.getHeight(), view.getLayoutParams().y);
    }

    @Test
    public void windowShownInLandscapeStaysOnTheScreenTurnedToPortrait() {
        RuntimeEnvironment.setQualifiers("+land");
        FloatingView view = show(FloatingCpuTempView.class);
        RuntimeEnvironment.setQualifiers("+port");
        // Delivers the portrait configuration to the view as the system would on rotation, so its
        // bounds follow the new display size.
        view.dispatchConfigurationChanged(app.getResources().getConfiguration());
        idle(3000);
        drag(view, 5000, 5000);
        // A drag far past the corner ends at the bottom-right within the portrait bounds.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - view.getWidth(), view.getLayoutParams().x);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels - view.getHeight(), view.getLayoutParams().y);
    }

    @Test
    public void batteryTemperatureWindowShowsTheBatteryTemperature() {
        ModeTimeHelperTest.resetManagers();
        Battery battery = new Battery();
        battery.option("battery", "35,40,3800,none,5000");
        battery.afterStart(app);
        assertEquals("40", text(show(FloatingBatTempView.class), R.id.content));
    }

    @Test
    public void monitorWindowShowsTheMemoryInUseInPercent() {
        // The monitor reads Apps' static memory with no afterStart needed: 3 of 4 GB in use shows
        // as 75 percent.
        new Apps().option("mem", "4G,1G");
        FloatingView view = show(FloatingMonitorWindow.class);
        assertEquals("75", text(view, R.id.item1_value));
    }

    @Test
    public void ramBoostWindowOpensTheBoostScreen() {
        show(FloatingRamBoostWindow.class).getContentView().performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RamBoostActivity.class.getName(), started.getComponent().getClassName());
        // Only CLEAR_TASK is required here; other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
