/*
 * Tests the RAM tab of the home screen. The test finds MemBoostFragment among the view pager's
 * child fragments and rebuilds its list. It then checks the row types in order and that the float
 * button hides on a scroll down and comes back on a scroll up. After repeated long scrolls it
 * checks that the whitelist and warning titles each appear once. count searches the whole view
 * tree, so a card that added its rows twice would be caught.
 */
package com.caldazo.avengers.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldazo.captain.HomeActivity;
import com.caldazo.captain.R;
import com.caldazo.walkr.view.WRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class MemBoostFragmentTest {

    /**
     * Counts every TextView in the tree whose text equals the given string, whether it is shown or
     * not. For example, a card that bound its rows twice would count 2 for its title.
     */
    private static int count(View view, String text) {
        int n = view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
    }

    @Test
    public void ramTabListsItsCardsAndFadesTheFloatButtonOnScroll() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MemBoostFragment ram = null;
        // The tabs sit inside the first top-level fragment, so the test searches that fragment's
        // child fragments for the RAM tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof MemBoostFragment) ram = (MemBoostFragment) f;
        }
        // Built again, every row is unbound before it is bound anew (its presenters register on the bus).
        ram.refreshData();
        shadowOf(Looper.getMainLooper()).idle();

        WRecyclerView list = ram.getView().findViewById(R.id.recycler_view);
        List<Integer> types = new ArrayList<>();
        // Records the adapter's view types for all items, including those not on screen, so the
        // card order is checked over the whole list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        assertEquals(Arrays.asList(2000, 1032, 1050, 1030, 1031, 1039, 666006), types);

        View button = ram.getView().findViewById(R.id.float_button);
        list.scrollBy(0, 30);
        // Scrolling 30 px down must leave the float button INVISIBLE once 400 ms of main-looper
        // time have passed. Scrolling back 30 px must make it VISIBLE again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, button.getVisibility());
        list.scrollBy(0, -30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, button.getVisibility());

        // Rows scrolled off and back are bound again, and each card keeps its rows once.
        for (int i = 0; i < 3; i++) {
            // Scrolls 2000 px down and back three times. This forces rows off screen and then
            // binds them again, so any card that adds rows on each bind would pile up duplicates.
            list.scrollBy(0, 2000);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollBy(0, -2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.scrollBy(0, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the last scroll down, each title must be found once, counting views that are bound
        // but hidden.
        assertEquals(1, count(list, home.getString(R.string.whitelist_title)));
        assertEquals(1, count(list, home.getString(R.string.warning_name)));
    }
}
