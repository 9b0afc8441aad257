/*
 * Exercises the CPU-temperature row on HomeActivity's fourth page. Its enable switch shows and
 * removes the floating window and needs overlay permission. The row's colour choice and dock icon
 * change both the window and the saved preferences. The page's texts must also differ in colour
 * from what lies behind them in night mode. cpuTempRow builds a fresh home screen for each call.
 * tearDown removes the window and restores CpuInfoManager.root to the value held when the test
 * instance was made.
 */
package com.caldazo.boat.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caldazo.avengers.Screen;
import com.caldazo.boat.R;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.FloatingViewManager;
import com.caldazo.captain.HomeActivity;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.FloatingView;
import com.caldazo.walkr.view.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import floating.FloatingCpuTempView;
import start.Cpu;
import start.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp")
public class FloatingItemPresenterTest {
    /**
     * Read when the test instance is created, before any test body runs, so tearDown can put it
     * back.
     */
    private final File cpuRoot = CpuInfoManager.root;

    @After
    public void tearDown() {
        FloatingViewManager.INSTANCE.removeFloating(FloatingCpuTempView.class);
        CpuInfoManager.root = cpuRoot;
    }

    /** The hero-tools tab's last row, the CPU-temperature window's. */
    private static View cpuTempRow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(com.caldazo.captain.R.id.view_pager)).setCurrentItem(3, false);
        Screen.settle();
        // The seventh enable_switch on the screen belongs to this row, and its grandparent is the
        // whole row view.
        return (View) Screen.all(home.getWindow().getDecorView(), R.id.enable_switch).get(6).getParent().getParent();
    }

    private static int colour(View view) {
        // getCurrent resolves a state-list background to the drawable now shown. Any background
        // that is not a ShapeDrawable fails with a ClassCastException.
        return ((ShapeDrawable) view.getBackground().getCurrent()).getPaint().getColor();
    }

    @Test
    public void switchShowsTheWindowWithTheReadingColourAndDockApplyAndOffRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // Makes the CPU reading 47, which the window is expected to show.
        new Cpu().option("cpu-temp", "47");
        View row = cpuTempRow();

        Screen.click(row.findViewById(R.id.enable_switch));
        View window = FloatingViewManager.INSTANCE.getContentView(FloatingCpuTempView.class);
        assertEquals("47", ((TextView) window.findViewById(R.id.content)).getText().toString());
        assertTrue(window.isAttachedToWindow());
        assertTrue(PreferenceStore.INSTANCE.getBoolean("key_floating_cpu_temp_enable", false));

        Screen.click(row.findViewById(R.id.color_red));
        int red = row.getContext().getColor(R.color.floating_red);
        assertEquals(red, colour(window.findViewById(R.id.rect_outer)));
        // The red choice reaches the window and both previews inside the row, the anchor and the
        // summary.
        assertEquals(red, colour(row.findViewById(R.id.anchor).findViewById(R.id.rect_outer)));
        assertEquals(red, colour(row.findViewById(R.id.summary_container).findViewById(R.id.rect_outer)));
        // The stored value is the chosen colour view's resource name.
        assertEquals("color_red", PreferenceStore.INSTANCE.getString("key_floating_cpu_temp_color", ""));

        // Docked, the window snaps to the nearer edge (the left one from its default place).
        Screen.click(row.findViewById(R.id.dock_icon));
        // Two seconds let the dock snap finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PreferenceStore.INSTANCE.getBoolean("key_floating_cpu_temp_dock", false));
        FloatingView floating = FloatingViewManager.INSTANCE.getFloatingView(FloatingCpuTempView.class);
        assertEquals(0, floating.getLayoutParams().x);

        Screen.click(row.findViewById(R.id.enable_switch));
        assertNull(FloatingViewManager.INSTANCE.getContentView(FloatingCpuTempView.class));
        // The window view from the first click is detached after switching off, not merely hidden.
        assertFalse(window.isAttachedToWindow());
        // Reading with a default of true makes sure a stored false is what is returned.
        assertFalse(PreferenceStore.INSTANCE.getBoolean("key_floating_cpu_temp_enable", true));
    }

    @Test
    public void withoutOverlayPermissionTheSwitchIsRefusedAndThePermissionScreenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        View row = cpuTempRow();
        // The empty loop below drains activities started while the home screen was built, so the
        // next one read comes from the switch click.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        Screen.click(row.findViewById(R.id.enable_switch));
        assertEquals(app.getString(R.string.permission_overlay_hint), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // The permission screen gets the overlay settings action through its "permission_name"
        // extra.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getStringExtra("permission_name"));
        assertNull(FloatingViewManager.INSTANCE.getContentView(FloatingCpuTempView.class));
        assertFalse(PreferenceStore.INSTANCE.getBoolean("key_floating_cpu_temp_enable", false));
        // The settings part of the row stays hidden when the switch is refused.
        assertEquals(View.GONE, row.findViewById(R.id.settings_container).getVisibility());
    }

    @Test
    public void heroTabTextsStandOutFromTheColourBehindThemInDarkMode() throws Exception {
        Device device = new Device();
        // Night mode is turned on in preferences before the app starts, so the home screen is
        // built dark.
        device.option("pref", "KEY_NIGHT_MODE=b:true");
        device.beforeStart();
        View page = cpuTempRow();
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        assertReadable(page);
    }

    /**
     * Skips views that are not VISIBLE, with their subtrees. For each non-empty TextView it looks
     * on the view itself, then up its ancestors, for the first ColorDrawable or ShapeDrawable
     * background, passing over other drawable types. The text colour must not equal that colour.
     * When nothing is found, behind stays null and the check passes. Only exact equality is
     * tested, not how far apart the colours are.
     */
    private static void assertReadable(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            Integer behind = null;
            for (View v = view; behind == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                Drawable bg = v.getBackground() == null ? null : v.getBackground().getCurrent();
                if (bg instanceof ColorDrawable) behind = ((ColorDrawable) bg).getColor();
                if (bg instanceof ShapeDrawable) behind = ((ShapeDrawable) bg).getPaint().getColor();
            }
            assertNotEquals(((TextView) view).getText().toString(), behind, (Integer) ((TextView) view).getCurrentTextColor());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) assertReadable(((ViewGroup) view).getChildAt(i));
    }
}
