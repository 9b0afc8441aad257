/*
 * Tests the home screen's storage tab against a set-up device. The tab shows the scanned cache
 * total and one tile per app. The float button opens the ROM clean screen, and cleaning there
 * frees the cache and switches the tab to its cleaned rows. Without usage access, the tab shows an
 * access card, and the card, the clean card and the float button all lead to PermissionActivity.
 * Granting access starts a scan. The CleanManager singleton carries the scan state across screens,
 * so it is reset before and after every test. rows() describes the attached rows either as "name
 * size" or by their view type.
 */
package com.caldazo.avengers.fragment;

import static com.caldazo.avengers.manager.CleanManagerTest.await;
import static com.caldazo.avengers.manager.CleanManagerTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caldazo.avengers.activity.RomCleanActivity;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.manager.CleanManagerTest;
import com.caldazo.captain.HomeActivity;
import com.caldazo.captain.R;
import com.caldazo.walkr.view.PermissionActivity;
import com.caldazo.walkr.view.WRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import start.Storage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp", shadows = Storage.ShadowStorageStatsManagerStandIn.class)
public class MemCleanFragmentTest {
    /**
     * Filled by startOnStorageTab. The tests read the storage tab and the RAM tab from these
     * fields.
     */
    private HomeActivity home;
    private MemCleanFragment tab;
    private MemBoostFragment ramTab;

    /**
     * Runs both before and after each test, so CleanManager's shared state neither leaks in from
     * an earlier class nor out to a later one.
     */
    @Before
    @After
    public void setUp() throws Exception {
        CleanManagerTest.reset();
    }

    /** The home screen on its storage tab. */
    private void startOnStorageTab() {
        // Switches the pager to page 1 without animation, which makes the storage tab the current
        // page.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Keeps both tabs, because the RAM tab's clean card must follow the same scan.
        for (Fragment f : home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof MemCleanFragment) tab = (MemCleanFragment) f;
            if (f instanceof MemBoostFragment) ramTab = (MemBoostFragment) f;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows by type, the app tiles as "name size". */
    private List<String> rows() {
        // Lets posted updates reach the list first. Only attached children are read, so rows
        // scrolled out of the tall window are not included. Rows without appName are listed by
        // their view type number.
        shadowOf(Looper.getMainLooper()).idle();
        WRecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.appName);
            rows.add(name == null ? String.valueOf(list.getChildViewHolder(row).getItemViewType())
                    : name.getText() + " " + ((TextView) row.findViewById(R.id.appSize)).getText());
        }
        return rows;
    }

    /**
     * Reads a TextView's text from the storage tab's own view, not the RAM tab's.
     */
    private String text(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void storageTabShowsTheScannedTotalAndTheApps() throws Exception {
        storage("cache=com.example.game:20M,5M", "cache=com.example.chat:3M");
        startOnStorageTab();
        // The two app rows come largest first, 20L << 20 = 20971520 bytes before 3L << 20, each as
        // formatBytes shows it.
        List<String> rows = List.of("1050", "1052", "com.example.game " + FormatHelper.formatBytes(20L << 20),
                "com.example.chat " + FormatHelper.formatBytes(3L << 20), "666006");
        // Waits for the background scan, then checks again on a fresh read.
        await(() -> rows().equals(rows));
        assertEquals(rows, rows());
        // The total is 20 MB + 3 MB = 23L << 20 bytes, split into the value and unit that
        // FormatHelper gives.
        assertEquals(FormatHelper.formatSizeValue(23L << 20) + " " + FormatHelper.getSizeUnit(23L << 20),
                text(R.id.clean_total_value) + " " + text(R.id.clean_total_unit));
        // The RAM tab's clean card, not built again, follows the scan too.
        assertEquals(text(R.id.clean_total_value), ((TextView) ramTab.getView().findViewById(R.id.clean_total_value)).getText().toString());
        // The first app-size slot holds the largest app, 20 MB.
        assertEquals(FormatHelper.formatSize(20L << 20), text(R.id.clean_app_size_1));

        // A tile offers the app's details.
        ((View) tab.getView().findViewById(R.id.appName).getParent()).performClick();
        // Tapping a tile opens a dialog, and its positive button must start the system app-details
        // screen with a "package:" URI for that app.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.game", details.getDataString());
    }

    @Test
    public void floatButtonOpensTheRomCleanWhoseCleanFreesTheCache() throws Exception {
        storage("cache=com.example.game:20M,5M", "cache=com.example.chat:3M");
        startOnStorageTab();
        // Waits for SCANNED first, so the ROM clean screen opens with the scan's results.
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.SCANNED);
        tab.getView().findViewById(R.id.float_button).performClick();
        // The start is only queued, so the test builds RomCleanActivity from the queued intent.
        RomCleanActivity rom = Robolectric.buildActivity(RomCleanActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(FormatHelper.formatSizeValue(23L << 20), ((TextView) rom.findViewById(R.id.size_text)).getText().toString());
        WRecyclerView apps = rom.findViewById(R.id.recycler_view);
        // Child 1 is the second row, the smaller app at 3 MB, with the larger app above it.
        assertEquals("com.example.chat " + FormatHelper.formatSize(3L << 20), ((TextView) apps.getChildAt(1).findViewById(R.id.name)).getText()
                + " " + ((TextView) apps.getChildAt(1).findViewById(R.id.size)).getText());

        rom.findViewById(R.id.clean_button).performClick();
        // Cleaning must close the screen at once. The freeing runs in the background until
        // CLEANED, and cleanedSize must then equal the full 23 MB.
        assertTrue(rom.isFinishing());
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.CLEANED);
        assertEquals(23L << 20, CleanManager.INSTANCE.getCleanedSize());
        // After cleaning, the app tiles give way to a cleaned row, and clean_size and clean_state
        // both report the 23 MB.
        List<String> rows = List.of("1050", "1052", "1053", "666006");
        await(() -> rows().equals(rows));
        assertEquals(rows, rows());
        assertEquals(FormatHelper.formatSize(23L << 20), text(R.id.clean_size));
        assertEquals("Cleaned " + FormatHelper.formatSize(23L << 20), text(R.id.clean_state));
    }

    @Test
    public void withoutUsageAccessTheTabAsksAndTheGrantLeadsToAScan() throws Exception {
        // Denies usage access, so no scan may start and the state stays INIT. The tab instead
        // shows the access card as row 2.
        Storage storage = storage("cache=com.example.game:20M", "usage-access=no");
        startOnStorageTab();
        assertEquals(List.of("1050", "1052", "1054", "666006"), rows());
        assertEquals(CleanManager.State.INIT, CleanManager.INSTANCE.getState());

        // The usage-access card opens the permission screen, which opens the settings screen.
        WRecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Row 2 is the usage-access card. Its click queues PermissionActivity, and that screen
        // must in turn ask for the usage-access settings screen for a result.
        list.getChildAt(2).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permission).getNextStartedActivityForResult().intent.getAction());

        // The clean card and the float button (after a dialog) lead there too.
        list.getChildAt(0).performClick();
        // The clean card, row 0, must queue the same permission screen.
        assertEquals(ask.getComponent(), shadowOf(home).getNextStartedActivity().getComponent());
        tab.getView().findViewById(R.id.float_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The float button's dialog queues two starts. They are compared as a set, so their order
        // does not matter; Set.of would throw if both had the same class name.
        assertEquals(Set.of(PermissionActivity.class.getName(), RomCleanActivity.class.getName()), Set.of(
                shadowOf(home).getNextStartedActivity().getComponent().getClassName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName()));

        // Granting access must start the scan on its own and close the permission screen that was
        // waiting for it.
        storage.step(RuntimeEnvironment.getApplication(), "grant-usage-access");
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.SCANNED);
        assertTrue(permission.isFinishing());
        List<String> rows = List.of("1050", "1052", "com.example.game " + FormatHelper.formatBytes(20L << 20), "666006");
        await(() -> rows().equals(rows));
        assertEquals(rows, rows());
    }
}
