/*
 * Checks that the more-apps screen lists six apps in a fixed order and that each item's download
 * button and whole item open a store page. The store page is an ACTION_VIEW intent with a market
 * details URI for that app.
 */
package com.caldazo.walkr.view;

import static com.caldazo.avengers.Screen.all;
import static com.caldazo.avengers.Screen.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldazo.captain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class MoreAppsActivityTest {

    @Test
    public void listsTheSixOtherAppsAndOpensTheirStorePages() {
        View screen = Robolectric.buildActivity(MoreAppsActivity.class).setup().get().getWindow().getDecorView();
        List<String> names = new ArrayList<>();
        for (View name : all(screen, R.id.app_name)) names.add(((TextView) name).getText().toString());
        assertEquals(Arrays.asList("Marvel", "Money Manager", "White Noise", "Flip Clock", "Blue Light Filter", "Baymax"), names);

        // Index 2 is the third item, White Noise, matching the package in the expected URI.
        click(all(screen, R.id.app_download).get(2));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.whitenoise.relax.night.sleep.pro", store.getDataString());
        // Tapping the sixth item's container, not only its button, opens that app's store page.
        click(all(screen, R.id.app_container).get(5));
        assertEquals("market://details?id=com.example.baymax", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
