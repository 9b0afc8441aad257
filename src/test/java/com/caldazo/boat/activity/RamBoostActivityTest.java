/*
 * Drives the RAM-boost screen under Robolectric on a fake device set up by Apps. The tests check
 * the figures shown before, during and after a boost, the analytics value posted when the boost
 * ends, and that the home screen's float button opens the screen. Each test opens the screen
 * through start, which applies Apps options, lets Apps install packages and usage events, builds
 * the activity and idles the main looper. Because setUp pauses the Choreographer, time moves only
 * through idle. setUp and tearDown register and unregister with EventBus around each test, so
 * onEvent collects "boost_complete" values into boosts for that test alone.
 */
package com.caldazo.boat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.boat.manager.MemInfoManager;
import com.caldazo.captain.HomeActivity;
import com.caldazo.walkr.util.AppHelper;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import boat.R;
import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import start.Apps;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp", shadows = Apps.ShadowActivityManagerStandIn.class)
public class RamBoostActivityTest {
    /**
     * Values of "boost_complete" analytics events in arrival order, filled by onEvent while this
     * instance is registered.
     */
    private final List<Object> boosts = new ArrayList<>();

    @Before
    public void setUp() {
        // Frames wait for the clock (set before the app starts), so the 5 s animation can be seen part way.
        ShadowChoreographer.setPaused(true);
        // Hands AppHelper an empty cached app list before and after each test, so a list cached in
        // another test does not carry over.
        AppHelper.INSTANCE.cacheAppInfos(new ArrayList<>());
        // EventBus delivers AnalyticsEvent posts to onEvent only while registered; tearDown
        // unregisters so later tests do not add to this list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppHelper.INSTANCE.cacheAppInfos(new ArrayList<>());
        ShadowChoreographer.setPaused(false);
    }

    /**
     * EventBus finds this handler by its onEvent name and AnalyticsEvent parameter; every other
     * event name is dropped.
     */
    public void onEvent(AnalyticsEvent event) {
        if (event.name.equals("boost_complete")) boosts.add(event.value);
    }

    /**
     * Options are "key=value" split at the first '=' only, so a value may itself hold '='. A bare
     * key such as "no-apps" gets "" as its value. new Apps() first resets the shared memory and
     * process state to 4 GB total and 2 GB free.
     */
    static RamBoostActivity start(Intent intent, String... options) {
        Apps device = new Apps();
        for (String option : options) {
            String[] kv = option.split("=", 2);
            device.option(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // afterStart must run before the activity is built, so the installed apps and usage events
        // exist when the screen first reads them.
        device.afterStart(RuntimeEnvironment.getApplication());
        RamBoostActivity activity = Robolectric.buildActivity(RamBoostActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due, including the paused
     * Choreographer's animation frames.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts shown in the list. */
    static List<String> rows(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees add
        // nothing. Shown TextViews are collected depth-first in child order.
        if (!view.isShown()) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void firstTapKillsAndCountsTheUsedMemoryDownSecondTapCloses() {
        // With mem=4G,1G, 4 GB total minus 1 GB free leaves 3 GB in use, shown as "3.00 GB". The
        // game process carries 300 MB of PSS that a kill can free.
        RamBoostActivity activity = start(null, "mem=4G,1G", "app=com.example.game:Game", "process=com.example.game:300M");
        View list = activity.findViewById(R.id.recycler_view);
        View button = activity.findViewById(R.id.button_clean);
        assertEquals("3.00 GB", text(activity, R.id.percent) + " " + text(activity, R.id.unit));
        assertTrue(rows(list).contains("Game"));

        button.performClick();
        // The animation's first frame comes with the next frame time.
        idle(100);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(am.getRunningAppProcesses().isEmpty());
        // Killing the game process adds its 300 MB to the 1 GB free: 1024 + 300 = 1324 MB, written
        // here as 1324L << 20 bytes.
        assertEquals(1324L << 20, MemInfoManager.INSTANCE.getAvailMemory());
        assertFalse(button.isEnabled());
        // The spinning ring and the centre icon show while it boosts.
        assertTrue(activity.findViewById(R.id.boost_rotate).getBackground() instanceof GradientDrawable);
        assertTrue(((ImageView) activity.findViewById(R.id.boost_icon)).getDrawable() != null);

        // About 2.1 s into the 5 s animation, the count has fallen from 3.00 but not yet to 1.5.
        idle(2000);
        double left = Double.parseDouble(text(activity, R.id.percent));
        assertTrue("counted down to " + left, left > 1.5 && left < 2.0);
        assertTrue(PreferenceStore.INSTANCE.getLong("KEY_LAST_BOOST_TIME", 0) > 0);

        // The total of 5.6 s is past the animation's end, so the screen shows its result state.
        idle(3500);
        assertEquals("Boosted", text(activity, R.id.percent));
        assertEquals(View.GONE, activity.findViewById(R.id.unit).getVisibility());
        // The result row reports the 3.00 GB that was in use before the boost, not the 300 MB the
        // kill freed.
        assertEquals("[Memory freed, 3.00GB]", rows(list).toString());
        // The analytics value is that same amount in bytes: 3L << 30 = 3221225472.
        assertEquals("[" + (3L << 30) + "]", boosts.toString());
        assertTrue(button.isEnabled());

        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sizeExtraEmptyAppListAndNothingToFree() {
        // The extra of 500L << 20 bytes replaces the default 2 GB in use as the figure shown,
        // giving "500.00 MB".
        Intent intent = new Intent().putExtra("ram_boost_size", 500L << 20);
        // no-apps strips even this app's own launcher entry, so the list is empty and the screen
        // says memory is fine.
        RamBoostActivity activity = start(intent, "no-apps");
        assertEquals("500.00 MB", text(activity, R.id.percent) + " " + text(activity, R.id.unit));
        assertEquals("[Memory is fine, no need to boost]", rows(activity.findViewById(R.id.recycler_view)).toString());

        // No extra and no memory in use: the result row says there was nothing to free.
        activity = start(null, "mem=4G,4G");
        activity.findViewById(R.id.button_clean).performClick();
        idle(100);
        // The first idle brings the animation's first frame and the second passes its 5 s end.
        idle(5500);
        assertEquals("[Memory is already optimized]", rows(activity.findViewById(R.id.recycler_view)).toString());
    }

    @Test
    public void ramTabFloatButtonOpensTheBoost() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
        home.findViewById(com.caldazo.captain.R.id.float_button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RamBoostActivity.class.getName(), next.getComponent().getClassName());
        // The flags are checked for exact equality, so an extra flag would fail this test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
