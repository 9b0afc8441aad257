/*
 * Robolectric tests for the tools tab of the home screen. toolsTab moves the view pager to its
 * third page and returns the decor view, and clicks then go through the Screen helpers. One test
 * checks that picking a theme and then a dark-mode option saves each in PreferenceStore and
 * recolours the open screen at once. The others check that choosing a language saves it and
 * restarts the home activity in a cleared task with translated texts, and that a stored language
 * with a region applies on start.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.Screen.click;
import static com.caldazo.avengers.Screen.startHome;
import static com.caldazo.avengers.Screen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caldazo.avengers.Screen;
import com.caldazo.captain.HomeActivity;
import com.caldazo.captain.R;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.settings.AppPrefs;
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp")
public class ToolsPresenterTest {

    private static View toolsTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Screen.settle();
        return home.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void themeAndDarkModeAreSavedAndRecolourTheHomeScreen() throws Exception {
        HomeActivity home = startHome();
        View screen = toolsTab(home);
        click(screen.findViewById(R.id.theme_blue));
        assertEquals("theme_blue", PreferenceStore.INSTANCE.getString("KEY_THEME", ""));
        // The selected tab title takes the theme colour at once, without restarting the activity.
        assertEquals(home.getColor(R.color.theme_blue), ((TextView) screen.findViewById(R.id.tab_title_selected)).getCurrentTextColor());

        click(withText(screen, "Dark mode"));
        // The latest dialog is the dark-mode chooser just opened; its radio buttons are clicked
        // one after another below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.radioDark));
        assertTrue(PreferenceStore.INSTANCE.getBoolean("KEY_NIGHT_MODE", false));
        assertEquals(home.getColor(R.color.text_night), withText(screen, "Game boost").getCurrentTextColor());
        // As the system: the device here is in light mode.
        click(dialog.findViewById(R.id.radioAuto));
        // Following the system sets its own key, and since the device is light the text gets the
        // day colour.
        assertTrue(PreferenceStore.INSTANCE.getBoolean("KEY_NIGHT_MODE_BY_SYSTEM", false));
        assertEquals(home.getColor(R.color.text_day), withText(screen, "Game boost").getCurrentTextColor());
    }

    @Test
    public void languageChangeRestartsIntoTheHomeScreenInThatLanguage() throws Exception {
        View screen = toolsTab(startHome());
        click(withText(screen, "Language"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking a language name only selects it; the choice is applied by the positive button.
        click(withText(dialog.getWindow().getDecorView(), "Français"));
        click(dialog.findViewById(R.id.dialog_positive));
        assertEquals("fr", AppPrefs.getInstance().getLanguage());

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restarted home screen replace the old task rather
        // than stack on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Building from the restart intent shows that the new language is picked up when the
        // activity starts.
        View again = Robolectric.buildActivity(HomeActivity.class, restart).setup().get().getWindow().getDecorView();
        assertEquals("Mémoire", text(again, R.id.tab_title_selected));
        assertNotNull(withText(again, "Boost de jeux"));
    }

    @Test
    public void storedLanguageWithARegionAppliesAtStart() throws Exception {
        // The argument stores a language preference that includes a region before the home screen
        // starts.
        View screen = startHome("KEY_PREFERENCE_LANGUAGE=zh-cn").getWindow().getDecorView();
        assertEquals("内存", text(screen, R.id.tab_title_selected));
        assertNotNull(withText(screen, "白名单"));
    }
}
