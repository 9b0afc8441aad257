/*
 * Robolectric tests for the CleanManager singleton. storage() lays out per-app cache and other
 * data, and adding a listener starts a scan when usage access is granted. await polls the
 * manager's state while idling the main looper, and events records each listener callback so sizes
 * and call counts can be checked. The tests also check the bytes a clean frees, what it leaves
 * behind, and whether repeated scans leave worker threads running. The singleton keeps its state,
 * items, sizes and listeners across tests, so reset() writes them back by reflection before and
 * after each test.
 */
package com.caldazo.avengers.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.caldazo.avengers.helper.CacheSizeLoader;

import app.floating.FloatingSettings;
import start.Storage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Storage.ShadowStorageStatsManagerStandIn.class)
public class CleanManagerTest {

    /** CleanManager is an object, so its state outlives a test: set it back. */
    public static void reset() throws Exception {
        set("state", CleanManager.State.INIT);
        set("items", Collections.emptyList());
        set("totalSize", 0L);
        set("cleanedSize", 0L);
        // The list is cleared in place rather than replaced, so the manager keeps its own list
        // object.
        Field listeners = CleanManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(CleanManager.INSTANCE)).clear();
    }

    private static void set(String name, Object value) throws Exception {
        // A renamed or missing field fails here with NoSuchFieldException.
        Field field = CleanManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(CleanManager.INSTANCE, value);
    }

    /** Scans and cleans end on other threads: runs the main thread until done (or 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // This runs at most 1000 rounds of 10 ms, and the condition is checked before each sleep,
        // so an already-true condition returns at once. On timeout it returns silently and the
        // assertion that follows fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling the main looper runs callbacks posted from worker threads, which is what
            // moves the state and fills events.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Storage storage(String... options) {
        Storage storage = new Storage();
        for (String option : options) {
            // Each option is split at its first '=', so the value may itself contain '='; an
            // option with no '=' throws ArrayIndexOutOfBoundsException on kv[1].
            String[] kv = option.split("=", 2);
            storage.option(kv[0], kv[1]);
        }
        // afterStart applies the collected options to the running application.
        storage.afterStart(RuntimeEnvironment.getApplication());
        return storage;
    }

    private static File dataDir(String pkg) throws Exception {
        // Returns the package's data directory, under which the cache and files folders are
        // checked.
        return new File(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).dataDir);
    }

    private final List<String> events = new ArrayList<>();
    private final CleanManager.CleanListener listener = new CleanManager.CleanListener() {
        @Override
        public void onScanned(long size) {
            events.add("scanned " + size);
        }

        @Override
        public void onCleaned(long size) {
            events.add("cleaned " + size);
        }
    };

    private static long workerThreads() {
        // Counts live threads named after CacheSizeLoader's class name, which shows whether scans
        // leave workers behind.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(CacheSizeLoader.class.getName())).count();
    }

    /**
     * Because this runs before and after every test, a failing test does not leak singleton state
     * into the next one.
     */
    @Before
    @After
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void scanCountsOnlyTheCacheOfAppsThatHaveOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // In each option the first size is the app's cache and the second its other data; the
        // game's 5M ends up in its files folder, as the clean test checks.
        storage("cache=com.example.game:20M,5M", "cache=com.example.chat:3M", "cache=com.example.empty:0,1M");
        // Nothing else calls scan before the wait, so the scan here is started by adding the
        // listener.
        CleanManager.INSTANCE.addListener(listener);
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.SCANNED);

        List<String> found = new ArrayList<>();
        for (CleanManager.CleanItem item : CleanManager.INSTANCE.getCleanItems()) found.add(item.getPackageName() + " " + item.getSize());
        // The app data beside the cache is not counted, and an app without cache is left out.
        assertEquals(List.of("com.example.game " + (20L << 20), "com.example.chat " + (3L << 20)), found);
        // The total is 23 << 20 = 24,117,248 bytes: the sum of the two listed caches only.
        assertEquals(23L << 20, CleanManager.INSTANCE.getTotalSize());
        assertEquals(List.of("scanned " + (23L << 20)), events);

        // Scanning again leaves no thread of its own behind.
        long workers = workerThreads();
        for (int i = 0; i < 2; i++) {
            CleanManager.INSTANCE.scan();
            await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.SCANNED);
        }
        // Each scan reports once to the same listener, including the first one started by
        // addListener, which makes three events.
        assertEquals(List.of("scanned " + (23L << 20), "scanned " + (23L << 20), "scanned " + (23L << 20)), events);
        // Workers may still be running after SCANNED, so the count is awaited before it is
        // asserted.
        await(() -> workerThreads() <= workers);
        assertTrue(workerThreads() <= workers);

        // Without usage access no listener starts a scan.
        reset();
        Storage.setUsageAccess(app, false);
        CleanManager.INSTANCE.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The state stays INIT even after idling, so no scan ran.
        assertEquals(CleanManager.State.INIT, CleanManager.INSTANCE.getState());
    }

    @Test
    public void cleanReportsTheBytesOfTheFilesItDeleted() throws Exception {
        storage("cache=com.example.game:20M,5M", "cache=com.example.chat:3M");
        // A 1000-byte file two levels deep in the game's cache checks that nested files are
        // counted and deleted.
        File nested = new File(dataDir("com.example.game"), "cache/images/a.bin");
        nested.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(nested)) {
            out.write(new byte[1000]);
        }
        CleanManager.INSTANCE.addListener(listener);
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.SCANNED);
        // The chat app's cache goes before the clean, so the clean frees only the game's.
        assertTrue(new File(dataDir("com.example.chat"), "cache/cache.bin").delete());

        CleanManager.INSTANCE.clean();
        await(() -> CleanManager.INSTANCE.getState() == CleanManager.State.CLEANED);

        // The freed bytes are the 20,971,520 cache bytes plus the nested 1000-byte file,
        // 20,972,520 in all; the chat cache was already deleted and adds nothing.
        long freed = (20L << 20) + 1000;
        assertEquals(freed, CleanManager.INSTANCE.getCleanedSize());
        assertEquals("cleaned " + freed, events.get(events.size() - 1));
        // The same size is also stored in FloatingSettings.
        assertEquals(freed, FloatingSettings.INSTANCE.getLastCleanSize());
        assertEquals(0, Storage.size(new File(dataDir("com.example.game"), "cache")));
        // The 5M files folder survives, since only the cache folder is emptied.
        assertEquals(5L << 20, Storage.size(new File(dataDir("com.example.game"), "files")));
        // After a clean, the item list is empty and the total is zero.
        assertTrue(CleanManager.INSTANCE.getCleanItems().isEmpty());
        assertEquals(0, CleanManager.INSTANCE.getTotalSize());
    }
}
