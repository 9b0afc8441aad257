/*
 * Robolectric tests for the screen that lists apps' caches. The first test sets up two apps'
 * storage, waits for the background load, and checks three things: the rows come largest first,
 * the toolbar title matches the intent extra, and the header shows the sum. The second test sets
 * up no storage and checks for an empty list and a zero total. The text helpers flatten the
 * visible TextViews in tree order, so each row's name and size come out as two strings in a row.
 */
package com.caldazo.avengers.activity;

import static com.caldazo.avengers.manager.CleanManagerTest.await;
import static com.caldazo.avengers.manager.CleanManagerTest.storage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.captain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.Storage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Storage.ShadowStorageStatsManagerStandIn.class)
public class RomCleanAppInfoActivityTest {

    /**
     * Walks the view tree depth first and collects only TextViews that are shown. isShown needs
     * every ancestor to be visible as well, so rows hidden inside a hidden container are skipped.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /**
     * Joins the header's value and unit with a space, giving for example "23.00" + " " + "MB" =
     * "23.00 MB".
     */
    private static String total(RomCleanAppInfoActivity screen) {
        return ((TextView) screen.findViewById(R.id.size_text)).getText() + " " + ((TextView) screen.findViewById(R.id.unit_text)).getText();
    }

    @Test
    public void listsTheDevicesAppCachesLargestFirstUnderTheTotal() throws Exception {
        // The listing shows 20.00 MB for com.example.game, so only the first figure of its entry
        // reaches the row.
        storage("cache=com.example.chat:3M", "cache=com.example.game:20M,5M");

        RomCleanAppInfoActivity screen = Robolectric.buildActivity(RomCleanAppInfoActivity.class,
                new Intent().putExtra("garbage_type", 6)).setup().get();
        View list = screen.findViewById(R.id.recycler_view);
        // Four strings mean two rows of name and size, so the wait ends once the background load
        // has bound both apps.
        await(() -> texts(list).size() == 4);
        assertEquals(List.of("com.example.game", "20.00 MB", "com.example.chat", "3.00 MB"), texts(list));
        assertEquals("Other files", texts(screen.findViewById(R.id.toolbar)).get(0));
        // The header is the sum of the rows: 20 MB + 3 MB = 23.00 MB.
        assertEquals("23.00 MB", total(screen));
    }

    @Test
    public void noCachesShowZeroAndNoRows() throws Exception {
        RomCleanAppInfoActivity screen = Robolectric.buildActivity(RomCleanAppInfoActivity.class).setup().get();
        // The list is loaded in the background; an empty one leaves the rows as they are.
        Thread.sleep(500);
        // Runs whatever the background load posted to the main thread before the test reads the
        // list and the header.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), texts(screen.findViewById(R.id.recycler_view)));
        assertEquals("0 KB", total(screen));
    }
}
