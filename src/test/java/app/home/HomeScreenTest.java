/*
 * These Robolectric tests launch the home activity with saved preferences and then inspect its
 * real view tree. They check the tab count, the toolbar and tab titles, the text colours for the
 * default theme and for a saved theme with dark mode, the indicator drawn under the selected tab,
 * and the toolbar title after paging. startHome stores the preferences through Device.beforeStart
 * before it builds the activity, so they are in place when the activity is created.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
import java.util.ArrayList;
import java.util.List;

import start.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeScreenTest {

    /**
     * Each string is passed to Device as a "pref" option, such as "KEY_THEME=theme_red". setup()
     * takes the activity through create, start and resume before get() returns it.
     */
    private HomeActivity startHome(String... prefs) throws Exception {
        Device device = new Device();
        for (String pref : prefs) device.option("pref", pref);
        device.beforeStart();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Searches depth first, children in index order, and returns the text of the first visible
     * TextView. A hidden view hides its whole subtree, and null means no text was found. This is
     * how the toolbar's title is read.
     */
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

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void appStartsIntoTheHomeScreenWithItsTabs() throws Exception {
        HomeActivity home = startHome();
        assertSame(CaptainApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertSame(RuntimeEnvironment.getApplication(), MarvelApp.instance);

        ViewPager pager = home.findViewById(R.id.view_pager);
        // Four pages, with the RAM page selected first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("RAM", firstText(home.findViewById(R.id.toolbar)));
        assertEquals("RAM", ((TextView) home.findViewById(R.id.tab_title_selected)).getText().toString());
        // The light green theme by default: selected tab in the theme colour, text dark.
        assertEquals(home.getColor(R.color.theme_green), color(home.getWindow().getDecorView(), R.id.tab_title_selected));
        assertEquals(home.getColor(R.color.sub_text_day), color(home.getWindow().getDecorView(), R.id.tab_title_normal));

        // The tab strip draws its 24x3 dp indicator in the theme colour under the selected tab.
        ViewGroup strip = home.findViewById(R.id.top_tab);
        // Records each round rect painted in the theme green. The 1x1 bitmap is only a drawing
        // target, because the overridden method never draws.
        List<RectF> drawn = new ArrayList<>();
        ((View) strip.getParent()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                if (paint.getColor() == home.getColor(R.color.theme_green)) drawn.add(new RectF(rect));
            }
        });
        View ram = strip.getChildAt(0);
        float dp = home.getResources().getDisplayMetrics().density;
        // Centres the 24 dp indicator on the first tab. For example, at density 2 a 200 px tab at
        // left 0 gives left = (200 - 48) / 2 = 76 and right = 124.
        float left = ram.getLeft() + (ram.getWidth() - 24 * dp) / 2;
        // RectF equality is exact, so these bounds must match what the strip draws. The bottom
        // edge sits on the strip's bottom.
        assertTrue(drawn.contains(new RectF(left, strip.getHeight() - 3 * dp, left + 24 * dp, strip.getHeight())));

        // The toolbar cross-fades to the selected tab's own title.
        pager.setCurrentItem(3);
        // Advances the main looper one second so the posted cross-fade steps run before the
        // toolbar is read.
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
