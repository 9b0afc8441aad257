/*
 * Robolectric tests for three floating-tool screens, each checking that a choice made on the
 * screen is saved and read back. The clock screen's switches go to PreferenceStore. The detail
 * screen shows the CPU temperature, switches between Celsius and Fahrenheit, and stores its switch
 * in the "com.example.marvel" preferences. The crosshair sheet shows and hides the overlay through
 * FloatingWindowManager, stores style and colour, and after a restart opens the overlay with the
 * saved look. The tests change static state: the CPU root, the temperature unit and the overlay
 * view. tearDown puts all three back so that later tests start the same way.
 */
package com.caldazo.avengers.floating.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldazo.avengers.R;
import com.caldazo.avengers.Screen;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.theme.ThemeSwitch;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import start.Cpu;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatingScreensTest {
    /**
     * Captured when each test instance is created, before any test changes the static CPU root, so
     * tearDown can put it back.
     */
    private final File cpuRoot = CpuInfoManager.root;

    @After
    public void tearDown() throws Exception {
        // Restores the three kinds of static state the tests change: the CPU root, the Celsius
        // setting, and a crosshair overlay still held by FloatingWindowManager.
        CpuInfoManager.root = cpuRoot;
        TempUnitManager.INSTANCE.setCelsius(true);
        dropCrosshair();
    }

    /** Hides the crosshair overlay and forgets it, as a restart does. */
    private static void dropCrosshair() throws Exception {
        // Hides the overlay only if it is shown. The static field is then cleared by reflection,
        // and set(null, null) works because the field is static, so no instance is needed. The
        // next sheet must then build a new overlay view from the saved preferences.
        if (FloatingWindowManager.INSTANCE.isShown()) FloatingWindowManager.INSTANCE.hide();
        Field view = FloatingWindowManager.class.getDeclaredField("floatingSniperView");
        view.setAccessible(true);
        view.set(null, null);
    }

    /**
     * The named preferences file in which the detail and crosshair screens are expected to keep
     * their switch, style and colour.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.marvel", Context.MODE_PRIVATE);
    }

    @Test
    public void clockSwitchesAreSavedAndShownAgain() {
        // Tapping the date switch must save true for "clock_date" and leave "clock_second" false.
        FloatingClockActivity clock = Robolectric.setupActivity(FloatingClockActivity.class);
        Screen.click(clock.findViewById(R.id.clock_date));
        assertTrue(PreferenceStore.INSTANCE.getBoolean("clock_date", false));
        assertFalse(PreferenceStore.INSTANCE.getBoolean("clock_second", false));

        // A second instance of the screen has to rebuild both switches from what was saved.
        clock = Robolectric.setupActivity(FloatingClockActivity.class);
        assertTrue(((ThemeSwitch) clock.findViewById(R.id.clock_date)).isChecked());
        assertFalse(((ThemeSwitch) clock.findViewById(R.id.clock_second)).isChecked());
    }

    @Test
    public void detailShowsTheCpuTemperatureTogglesItsUnitAndSavesTheSwitch() {
        // Sets the CPU temperature that the detail screen reads, here 40 degrees Celsius.
        new Cpu().option("cpu-temp", "40");
        FloatingDetailActivity detail = Robolectric.setupActivity(FloatingDetailActivity.class);
        TextView temp = detail.findViewById(R.id.floating_detail_temp_value);
        assertEquals("40°C", temp.getText().toString());
        assertEquals("40", ((TextView) detail.findViewById(R.id.floating_detail_content)).getText().toString());

        Screen.click(detail.findViewById(R.id.floating_detail_temp_unit));
        // The unit toggle converts the same reading: 40 × 9 / 5 + 32 = 104, shown as "104°F" and
        // as "104" in the content.
        assertEquals("104°F", temp.getText().toString());
        assertEquals("104", ((TextView) detail.findViewById(R.id.floating_detail_content)).getText().toString());
        // The toggle also saves Fahrenheit by storing false under "key_temp_celsius". tearDown
        // sets the manager back to Celsius.
        assertFalse(PreferenceStore.INSTANCE.getBoolean("key_temp_celsius", true));
        Screen.click(detail.findViewById(R.id.floating_detail_temp_switch));
        assertTrue(prefs().getBoolean("temperature_enable_cpu", false));

        // Another item without a temperature hides the block.
        Intent ramBoost = new Intent(RuntimeEnvironment.getApplication(), FloatingDetailActivity.class).putExtra("key", "key_floating_ram_boost");
        // Opening the detail screen for the RAM boost item, which has no temperature, must hide
        // the temperature block and show "-" as its content.
        detail = Robolectric.buildActivity(FloatingDetailActivity.class, ramBoost).setup().get();
        assertFalse(detail.findViewById(R.id.floating_detail_temp).isShown());
        assertEquals("-", ((TextView) detail.findViewById(R.id.floating_detail_content)).getText().toString());
    }

    @Test
    public void crosshairChoicesAreSavedAndTheSwitchShowsTheOverlay() throws Exception {
        // Allows overlays, so the switch shows the crosshair instead of asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingCrosshairActivity sheet = Robolectric.setupActivity(FloatingCrosshairActivity.class);
        // The first click adds the overlay to the window and the second click detaches it. The
        // manager keeps the same view, which getFloatingSniperView still returns.
        Screen.click(sheet.findViewById(R.id.floating_crosshair_switch));
        assertTrue(FloatingWindowManager.INSTANCE.isShown());
        assertTrue(FloatingWindowManager.INSTANCE.getFloatingSniperView().isAttachedToWindow());
        Screen.click(sheet.findViewById(R.id.floating_crosshair_switch));
        assertFalse(FloatingWindowManager.INSTANCE.getFloatingSniperView().isAttachedToWindow());

        // The third style button is saved as 2 under "key_sniper_style".
        Screen.click(sheet.findViewById(R.id.crosshair_style_3));
        View colour = sheet.findViewById(R.id.crosshair_color_2);
        Screen.click(colour);
        ((SeekBar) sheet.findViewById(R.id.seek_bar_alpha)).setProgress(40);
        ((SeekBar) sheet.findViewById(R.id.seek_bar_scale)).setProgress(100);
        // Reads the colour from the swatch's own drawable, so the test checks the saved value
        // without hard-coding a colour.
        int red = ((ShapeDrawable) colour.getBackground()).getPaint().getColor();
        assertEquals(2, prefs().getInt("key_sniper_style", 0));
        assertEquals(red, prefs().getInt("key_sniper_color", 0));

        // Opened again after a restart, the overlay takes the saved choices.
        dropCrosshair();
        // After dropCrosshair, the new sheet builds a fresh overlay, and its icon, tint, alpha and
        // size must all come from the saved choices.
        sheet = Robolectric.setupActivity(FloatingCrosshairActivity.class);
        View overlay = FloatingWindowManager.INSTANCE.getFloatingSniperView();
        ImageView icon = overlay.findViewById(R.id.floating_crosshair_icon);
        assertEquals(R.drawable.icon_alien2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        // An alpha bar progress of 40 gives an overlay alpha of 40 / 100 = 0.4.
        assertEquals(0.4f, overlay.getAlpha(), 0.001f);
        // With the scale bar at 100, the icon's width must equal the manager's sniper size.
        assertEquals(FloatingWindowManager.INSTANCE.getSniperSize(), icon.getLayoutParams().width);
        assertEquals(100, ((SeekBar) sheet.findViewById(R.id.seek_bar_scale)).getProgress());
    }

    /**
     * The test never grants the overlay permission, so the switch must stay off, show no overlay,
     * show the hint toast and open PermissionActivity with the overlay settings action as
     * "permission_name".
     */
    @Test
    public void withoutOverlayPermissionTheCrosshairSwitchOpensThePermissionScreen() {
        FloatingCrosshairActivity sheet = Robolectric.setupActivity(FloatingCrosshairActivity.class);
        ThemeSwitch crosshair = sheet.findViewById(R.id.floating_crosshair_switch);
        Screen.click(crosshair);
        assertFalse(crosshair.isChecked());
        assertFalse(FloatingWindowManager.INSTANCE.isShown());
        assertEquals(sheet.getString(R.string.permission_overlay_hint), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(sheet).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getStringExtra("permission_name"));
    }
}
