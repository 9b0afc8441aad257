/*
 * These Robolectric tests cover the RAM boost screen, with memory, apps, processes and a whitelist
 * set through Apps and its activity manager shadow. setUp pauses Choreographer frames so
 * animations advance only with looper time, and makes AsyncTasks run on the calling thread. It
 * also subscribes to EventBus to collect boost_complete values, and tearDown undoes the
 * subscription and the frame pause. The tests check the listed apps and whitelist mark, the
 * countdown and the result after a boost, and the no-need row, including the skip after a recent
 * boost.
 */
package com.caldazo.avengers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.floating.FloatingSettings;

import common.app.res.R;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import start.Apps;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp", shadows = Apps.ShadowActivityManagerStandIn.class)
public class RamBoostActivityTest {
    /**
     * Values of each boost_complete event, in posting order.
     */
    private final List<Object> boosts = new ArrayList<>();

    @Before
    public void setUp() {
        // Frames wait for the clock; the clearing task runs at once.
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShadowChoreographer.setPaused(false);
    }

    public void onEvent(AnalyticsEvent event) {
        if (event.name.equals("boost_complete")) boosts.add(event.value);
    }

    /**
     * Each option is split at its first "=", so "app=com.example.game:Game" becomes option("app",
     * "com.example.game:Game").
     */
    private static RamBoostActivity start(String... options) {
        Apps device = new Apps();
        for (String option : options) {
            String[] kv = option.split("=", 2);
            device.option(kv[0], kv[1]);
        }
        device.afterStart(RuntimeEnvironment.getApplication());
        // The processes' apps were used a moment before the screen opens.
        idle(1000);
        RamBoostActivity activity = Robolectric.buildActivity(RamBoostActivity.class).setup().get();
        // 100 ms lets the work posted during creation run before the screen is read.
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(RamBoostActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts shown in the list, sorted (the recent apps come in no set order). */
    private static List<String> rows(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        texts.sort(null);
        return texts;
    }

    @Test
    public void listsRecentAppsMarkingTheWhitelistedAndBoosts() {
        RamBoostActivity activity = start("mem=4G,1G", "app=com.example.game:Game", "app=com.example.mail:Mail",
                "process=com.example.game:300M", "process=com.example.mail:200M", "whitelist=com.example.mail");
        View list = activity.findViewById(R.id.recycler_view);
        View button = activity.findViewById(R.id.boost_button);
        // Without the size extra the screen offers the total memory.
        assertEquals("4.00 GB", text(activity, R.id.size_text) + " " + text(activity, R.id.unit_text));
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Only children with an app name count. Each is paired with every text shown in it, so
            // the whitelisted app carries an extra label.
            if (row.findViewById(R.id.app_name) != null) marks.add(text(row, R.id.app_name) + " " + rows(row));
        }
        marks.sort(null);
        assertEquals("[Game [Game], Mail [Mail, Whitelisted]]", marks.toString());

        button.performClick();
        // The animation's first frame comes with the next frame time.
        idle(100);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // After the tap and one frame, no running process remains.
        assertTrue(am.getRunningAppProcesses().isEmpty());
        assertTrue(activity.findViewById(R.id.rotate_view).getBackground() instanceof GradientDrawable);
        assertTrue(((ImageView) activity.findViewById(R.id.boost_icon)).getDrawable() != null);
        idle(2000);
        double left = Double.parseDouble(text(activity, R.id.size_text));
        // Two seconds into the animation the size text is a plain number. The bounds allow for
        // frame timing.
        assertTrue("counted down to " + left, left > 2.0 && left < 2.6);
        // Boosting records the boost time, so another boost is not yet due.
        assertFalse(FloatingSettings.INSTANCE.isBoostDue());

        idle(3500);
        assertEquals("Boosted", text(activity, R.id.size_text));
        assertEquals("[4.00GB, Memory freed]", rows(list).toString());
        // 4L << 30 is 4294967296 bytes, the same 4 GB that is shown.
        assertEquals("[" + (4L << 30) + "]", boosts.toString());

        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRecentAppsShowsTheNoNeedRow() {
        RamBoostActivity activity = start("mem=4G,1G");
        assertEquals("[Memory is fine, no need to boost]", rows(activity.findViewById(R.id.recycler_view)).toString());

        // Within 5 minutes of a boost the recent apps are not read again.
        FloatingSettings.INSTANCE.recordBoostTime();
        // Apps and processes are set up again, but the recent boost time keeps them off the list.
        activity = start("app=com.example.game:Game", "process=com.example.game:300M");
        assertEquals("[Memory is fine, no need to boost]", rows(activity.findViewById(R.id.recycler_view)).toString());
    }
}
