/*
 * Robolectric tests for the startup prompts. The first test records a first-run age through
 * FirstRun, starts the home activity, and reads the next activity started on the application to
 * see which prompt opened, if any. It walks the age through the rating and more-apps windows and
 * checks that the rating screen does not open again. The second test checks the lite-package
 * purchase check, then calls StartupHelper.showStartupPrompt directly with stored timestamps to
 * test the upgrade screen's back-off. Preference keys carry over between calls, so each step
 * depends on what the earlier ones stored.
 */
package com.caldazo.avengers.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.avengers.activity.RatingActivity;
import com.caldazo.captain.HomeActivity;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.MoreAppsActivity;
import com.caldazo.walkr.view.UltimateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import start.Apps;
import start.FirstRun;

@RunWith(RobolectricTestRunner.class)
public class StartupHelperTest {

    /** A lite package's home screen. */
    public static class LiteHome extends FragmentActivity {
        @Override
        public String getPackageName() {
            // This is the same package name the lite ContextWrapper below reports, so prompts
            // shown from this activity take the unpurchased-lite path.
            return "com.example.captain";
        }
    }

    /** Starts the home screen with the first run that long ago (none when negative); the screen it opens. */
    private static Intent startHome(String firstRun) {
        Application app = RuntimeEnvironment.getApplication();
        FirstRun part = new FirstRun();
        // A null argument sets no option and leaves FirstRun's own default in place.
        if (firstRun != null) part.option("first-run", firstRun);
        part.afterStart(app);
        // setup() takes the activity through create, start and resume, so any prompt it launches
        // is recorded before the next line reads it.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // getNextStartedActivity consumes the oldest recorded start, so each call sees only starts
        // not yet read; null means no screen was opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static long ago(long hours) {
        // Gives the wall-clock time that many hours back; for example, 6 h is now minus 21,600,000
        // ms.
        return System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours);
    }

    @Test
    public void datedPromptsOpenTheirScreensOnce() {
        // With no age given, nothing opens, yet the first-startup time still gets stored.
        assertNull(startHome(null));
        assertNotEquals(0, PreferenceStore.INSTANCE.getLong("KEY_FIRST_STARTUP", 0));
        assertNull(startHome("3"));

        // At age 5 the rating screen opens, finishes itself during setup, and starts a store
        // intent for the captain package.
        Intent rating = startHome("5");
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(RatingActivity.class, rating).setup().get().isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.caldazo.captain", store.getDataString());
        // Age 6 opens nothing, because the rating prompt has already opened once.
        assertNull(startHome("6"));

        // Age 8 brings the more-apps screen, and by age 30 nothing is left to show.
        assertEquals(MoreAppsActivity.class.getName(), startHome("8").getComponent().getClassName());
        assertNull(startHome("30"));
    }

    @Test
    public void purchaseCheckGatesTheUpgradeScreenWithItsBackOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's own package is not the lite one, so the check is false.
        assertFalse(StartupHelper.isLitePackageUnpurchased(app));
        ContextWrapper lite = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.captain";
            }
        };
        assertTrue(StartupHelper.isLitePackageUnpurchased(lite));

        // Shown after 6 hours, then after a day, then every 3 days.
        LiteHome home = Robolectric.buildActivity(LiteHome.class).setup().get();
        // The first startup is 720 hours back, well past the dated prompts.
        PreferenceStore.INSTANCE.putLong("KEY_FIRST_STARTUP", ago(24 * 30));
        // Each pair is hours since the last upgrade screen and whether it opens now. The pairs
        // must run in order because each opening lengthens the next wait: 7 h is enough at first,
        // the next needs over 24 h, and from then on over 72 h, as the repeated 73 h pair checks.
        long[][] waits = {{5, 0}, {7, 1}, {23, 0}, {25, 1}, {71, 0}, {73, 1}, {73, 1}};
        for (long[] wait : waits) {
            PreferenceStore.INSTANCE.putLong("KEY_ULTIMATE_LAST_SHOW_TIME", ago(wait[0]));
            // Marking the rate and developer prompts as shown each round leaves the upgrade screen
            // as the only candidate.
            PreferenceStore.INSTANCE.putBoolean("KEY_RATE_SHOWN", true);
            PreferenceStore.INSTANCE.putBoolean("KEY_DEVELOPER_SHOWN", true);
            StartupHelper.showStartupPrompt(home);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals("after " + wait[0] + " h", wait[1] == 1, next != null);
            if (next != null) {
                assertEquals(UltimateActivity.class.getName(), next.getComponent().getClassName());
                // The upgrade intent names, as an extra, the package it points to.
                assertEquals("com.example.marvel", next.getStringExtra("package_name"));
            }
        }

        // Once that package is installed the lite check turns false, so the check depends on it
        // being installed.
        Apps.install(app, "com.example.marvel", "Marvel");
        assertFalse(StartupHelper.isLitePackageUnpurchased(lite));
    }
}
