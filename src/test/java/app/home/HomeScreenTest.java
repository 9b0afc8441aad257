package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.captain.CaptainApplication;
import com.caldazo.captain.HomeActivity;
import com.caldazo.captain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import start.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeScreenTest {

    private HomeActivity startHome(String... prefs) throws Exception {
        Device device = new Device();
        for (String pref : prefs) device.option("pref", pref);
        device.beforeStart();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String firstText(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void appStartsIntoTheHomeScreenWithItsTabs() throws Exception {
        HomeActivity home = startHome();
        assertSame(CaptainApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertSame(RuntimeEnvironment.getApplication(), MarvelApp.instance);

        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("RAM", firstText(home.findViewById(R.id.toolbar)));
        assertEquals("RAM", ((TextView) home.findViewById(R.id.tab_title_selected)).getText().toString());
        // The light green theme by default: selected tab in the theme colour, text dark.
        assertEquals(home.getColor(R.color.theme_green), color(home.getWindow().getDecorView(), R.id.tab_title_selected));
        assertEquals(home.getColor(R.color.sub_text_day), color(home.getWindow().getDecorView(), R.id.tab_title_normal));

        // The toolbar cross-fades to the selected tab's own title.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hero", firstText(home.findViewById(R.id.toolbar)));
    }

    @Test
    public void savedThemeAndDarkModeColourTheHomeScreen() throws Exception {
        HomeActivity home = startHome("KEY_THEME=theme_red", "KEY_NIGHT_MODE=b:true");
        assertEquals(home.getColor(R.color.theme_red), color(home.getWindow().getDecorView(), R.id.tab_title_selected));
        assertEquals(home.getColor(R.color.sub_text_night), color(home.getWindow().getDecorView(), R.id.tab_title_normal));
    }
}
