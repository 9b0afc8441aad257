/*
 * This Robolectric test checks adding a game to boosting and removing it again. It opens the home
 * screen, installs an app and taps the "Game boost" entry. It then builds the add sheet twice to
 * toggle the game's row and checks DBManager after each toggle. Because each sheet is newly built,
 * the second sheet shows the state that was stored rather than the view that was just toggled.
 */
package com.caldazo.avengers.activity;

import static com.caldazo.avengers.Screen.click;
import static com.caldazo.avengers.Screen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.Screen;
import com.caldazo.avengers.manager.DBManager;
import com.caldazo.captain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Apps;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp")
public class GameAddActivityTest {

    /** The game's row in a newly opened sheet. */
    private static View gameRow() {
        // Screen.settle runs the main looper until the coroutine worker threads are quiet, so the
        // app list has loaded before the row is searched.
        View sheet = Robolectric.buildActivity(GameAddActivity.class).setup().get().getWindow().getDecorView();
        Screen.settle();
        // The row is the parent of the label. withText returns null when no visible "Game" text
        // exists, and that null would throw here.
        return (View) withText(sheet, "Game").getParent();
    }

    private static String button(View row) {
        return ((TextView) row.findViewById(R.id.boost_text)).getText().toString();
    }

    @Test
    public void gameAddedInTheSheetShowsAsBoosted() throws Exception {
        View home = Screen.startHome().getWindow().getDecorView();
        Apps.install(RuntimeEnvironment.getApplication(), "com.example.game", "Game");
        click(withText(home, "Game boost"));
        // The tap only requests GameAddActivity, so gameRow builds that activity itself.
        assertEquals(GameAddActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        View row = gameRow();
        assertEquals("Add", button(row));
        click(row.findViewById(R.id.boost_button));
        assertEquals("Remove", button(row));
        assertTrue(DBManager.INSTANCE.isBoostApp("com.example.game"));

        row = gameRow();
        assertEquals("Remove", button(row));
        click(row.findViewById(R.id.boost_button));
        assertEquals("Add", button(row));
        assertFalse(DBManager.INSTANCE.isBoostApp("com.example.game"));
    }
}
