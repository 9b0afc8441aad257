/*
 * Checks how CpuInfoManager picks a CPU temperature from thermal zone files and how a recent cool
 * lowers that reading. zone writes sysfs-style files under a temporary root, and read points
 * CpuInfoManager.root at that root. read then re-adds the listener and runs the main looper, so
 * the listener's onTempUpdated stores the delivered value in temp. Because the manager is a
 * singleton, tearDown detaches the listener and clears the cooled flag.
 */
package com.caldazo.boat.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldazo.walkr.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoManagerTest {
    /**
     * Fresh temporary directory per test instance; files go under sys/class/thermal/<zone>/temp
     * within it.
     */
    private final File root = RuntimeEnvironment.getTempDirectory().create("cpu").toFile();
    private int temp;
    private final CpuInfoManager.CpuListener listener = new CpuInfoManager.CpuListener() {
        @Override
        public void onTempUpdated(int t) {
            temp = t;
        }

        @Override
        public void onFreqsUpdated(List<Integer> freqs) {
        }
    };

    @After
    public void tearDown() {
        CpuInfoManager.INSTANCE.removeListener(listener);
        CpuInfoManager.INSTANCE.setCooled(false);
    }

    private void zone(String zone, String value) throws IOException {
        File file = new File(root, "sys/class/thermal/" + zone + "/temp");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), value.getBytes());
    }

    /** The reading the listener gets, polled at once. */
    private int read() {
        CpuInfoManager.root = root;
        // Removing first keeps the listener from being added twice across several read calls.
        CpuInfoManager.INSTANCE.removeListener(listener);
        CpuInfoManager.INSTANCE.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        return temp;
    }

    @Test
    public void readsTheFirstZoneByNumberWithAPositiveValue() throws IOException {
        // With no zone files at all, the listener receives -1000.
        assertEquals(-1000, read());
        zone("thermal_zone10", "30000");
        zone("thermal_zone2", "0");
        zone("thermal_zone3", "x");
        // Zones are taken by number (2, 3, 10), not by name, where "thermal_zone10" would sort
        // before "thermal_zone2". Zone 2 reads 0 and zone 3 does not parse, so zone 10's 30000
        // millidegrees give 30.
        assertEquals(30, read());
        // Values under 1000 are whole degrees.
        zone("thermal_zone9", "45");
        // Zone 9 comes before zone 10 by number, and its value of 45 is used as it stands.
        assertEquals(45, read());
    }

    @Test
    public void aRecentCoolLowersTheReading() throws IOException {
        zone("thermal_zone0", "80000");
        CpuInfoManager.INSTANCE.setCooled(true);
        PreferenceStore.INSTANCE.putLong("KEY_LAST_COOL_TIME", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
        // Cooled 5 minutes ago, the 80 reading is lowered to 64, which is 80 % of it.
        assertEquals(64, read());
        PreferenceStore.INSTANCE.putLong("KEY_LAST_COOL_TIME", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11));
        // At 11 minutes the lowering has ended, so the raw 80 comes back.
        assertEquals(80, read());
        PreferenceStore.INSTANCE.putLong("KEY_LAST_COOL_TIME", System.currentTimeMillis());
        CpuInfoManager.INSTANCE.setCooled(false);
        // A cool time of just now does nothing while the cooled flag is off.
        assertEquals(80, read());
    }
}
