/*
 * Tests the whitelist from end to end. The home screen's Whitelist entry opens WhistListActivity,
 * and ticking an app there saves its package in the "KEY_CLEAN_WHITELIST" string set. A new
 * instance of the screen shows the box still ticked. The RAM boost screen marks only that app once
 * both apps have recent usage events. Unticking clears the set again.
 */
package com.caldazo.avengers.activity;

import static com.caldazo.avengers.Screen.click;
import static com.caldazo.avengers.Screen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.caldazo.avengers.Screen;
import com.caldazo.captain.R;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import start.Apps;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp")
public class WhistListActivityTest {

    /**
     * Finds the view showing the label and returns its direct parent. The tests expect that parent
     * to be the row holding the app_check box or the app_whitelisted mark.
     */
    private static View row(View screen, String label) {
        return (View) withText(screen, label).getParent();
    }

    /**
     * Builds a new WhistListActivity on each call, so a second call shows the ticks as read back
     * from the saved preferences rather than from the first screen's state.
     */
    private static CompoundButton whitelistBox() {
        View screen = Robolectric.buildActivity(WhistListActivity.class).setup().get().getWindow().getDecorView();
        Screen.settle();
        return row(screen, "Game").findViewById(R.id.app_check);
    }

    @Test
    public void whitelistedAppIsMarkedOnTheRamBoostScreen() throws Exception {
        View home = Screen.startHome().getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();
        Apps.install(app, "com.example.game", "Game");
        Apps.install(app, "com.example.chess", "Chess");
        click(withText(home, "Whitelist"));
        // The click only queues the start, so the test checks the started component and builds the
        // screen itself with whitelistBox.
        assertEquals(WhistListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Ticks Game on a first screen, which must store exactly its package and nothing for
        // Chess.
        click(whitelistBox());
        assertEquals(Collections.singleton("com.example.game"), PreferenceStore.INSTANCE.getStringSet("KEY_CLEAN_WHITELIST"));
        // The second screen is kept so that the final click below unticks the box on a screen that
        // was opened already ticked.
        CompoundButton box = whitelistBox();
        assertTrue(box.isChecked());

        // Both apps were in use a second ago, and the last boost is an hour past.
        PreferenceStore.INSTANCE.putLong("KEY_LAST_BOOST_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        // Gives both packages a resumed event stamped now, so the boost screen has both apps to
        // list and only the whitelist mark differs between the two rows.
        for (String pkg : new String[]{"com.example.game", "com.example.chess"}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        }
        // Advances the main looper by one second and runs the tasks that fall due before the boost
        // screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View boost = Robolectric.buildActivity(RamBoostActivity.class).setup().get().getWindow().getDecorView();
        Screen.settle();
        assertEquals(View.VISIBLE, row(boost, "Game").findViewById(R.id.app_whitelisted).getVisibility());
        assertEquals(View.GONE, row(boost, "Chess").findViewById(R.id.app_whitelisted).getVisibility());

        // Unticking must remove the package, which leaves the saved set empty rather than missing.
        click(box);
        assertTrue(PreferenceStore.INSTANCE.getStringSet("KEY_CLEAN_WHITELIST").isEmpty());
    }
}
