/*
 * Robolectric tests for MarvelService. setUp pins the device clock, sets a 55°C CPU, 4G of memory
 * with 1G free and a battery broadcast, and empties the four sample tables. Monitor starts the
 * service, and settle lets its pending work finish. The tests then read the status notification
 * with id 100 and the table rows ordered by time. They check the notification text and its tap
 * target, leaving and re-entering the foreground with the notification switch, the gap between
 * stored samples, and the removal of rows older than a week.
 */
package com.caldazo.avengers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.DBManager;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.captain.HomeActivity;
import com.caldazo.walkr.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import start.Apps;
import start.Battery;
import start.Cpu;
import start.Monitor;

@RunWith(RobolectricTestRunner.class)
// The app's own clock readings follow the device clock that the test moves.
@Config(shadows = {Apps.ShadowActivityManagerStandIn.class, Monitor.TextCanvas.class, Monitor.WidgetHost.class},
        instrumentedPackages = {"com.caldazo.avengers.service", "com.caldazo.avengers.helper", "com.caldazo.avengers.manager"})
public class MarvelServiceTest {
    // Sample times and the week cutoff are both computed from this fixed instant.
    private static final long NOW = 1_700_000_000_000L;
    private Application app;
    private Monitor monitor;
    private Cpu cpu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(NOW);
        monitor = new Monitor();
        cpu = new Cpu();
        cpu.temp(55);
        // With 4G total and 1G free the notification shows MEM 75%, (4 − 1) / 4, and the memory
        // table stores 1 << 30 = 1,073,741,824.
        new Apps().option("mem", "4G,1G");
        // Clearing the static battery info makes the broadcast below the first reading.
        ReflectionHelpers.setStaticField(BatInfoManager.class, "batInfo", null);
        CpuInfoManager.INSTANCE.setCooled(false);
        new Battery().send(app, "80,31,4000,none");
        // The database outlives each test, so rows from earlier tests are cleared before any row
        // checks.
        for (String table : new String[]{"cpu_temp", "cpu_ferq", "memory", "battery"}) db().delete(table, null, null);
    }

    @After
    public void tearDown() {
        // The managers are objects: the service's listeners must not outlive the test.
        monitor.stopServices();
    }

    private static SQLiteDatabase db() {
        return DBManager.INSTANCE.getHelper().getWritableDatabase();
    }

    private Notification notification() {
        // Returns null when nothing is posted under id 100.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
    }

    private void runFor(Duration time) {
        // Advancing the main looper fires the service's readings scheduled within that span;
        // settle then finishes the work they start.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Monitor.settle();
    }

    @Test
    public void appStartsTheServiceWhoseNotificationShowsTheReadings() throws Exception {
        monitor.afterStart(app);
        Monitor.settle();
        assertEquals("Captain Monitor", notification().extras.getString(Notification.EXTRA_TITLE));
        // The text shows 55°C from setUp, 75% memory, and the broadcast's 31°C.
        assertEquals("CPU 55°C | MEM 75% | BAT 31°C", notification().extras.getString(Notification.EXTRA_TEXT));

        cpu.temp(61);
        new Battery().send(app, "80,35,4000,none");
        // Three seconds is enough for the next reading to pick up both new values.
        runFor(Duration.ofSeconds(3));
        assertEquals("CPU 61°C | MEM 75% | BAT 35°C", notification().extras.getString(Notification.EXTRA_TEXT));

        notification().contentIntent.send();
        // Sending the content intent records a started activity, and resolving it names the home
        // activity class.
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void notificationSwitchOffLeavesTheForegroundAndOnComesBack() {
        monitor.afterStart(app);
        Monitor.settle();
        PreferenceStore.INSTANCE.putBoolean("KEY_NOTIFY_SWITCH", false);
        // Starting the service again makes it re-read the switch; runServices delivers that start.
        MarvelService.Companion.start(app);
        monitor.runServices(app);
        Monitor.settle();
        assertNull(notification());

        PreferenceStore.INSTANCE.putBoolean("KEY_NOTIFY_SWITCH", true);
        MarvelService.Companion.start(app);
        monitor.runServices(app);
        Monitor.settle();
        assertEquals("CPU 55°C | MEM 75% | BAT 31°C", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    private static String rows(String table, String columns) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db().query(table, columns.split(","), null, null, null, null, "time")) {
            while (cursor.moveToNext()) {
                // Rows are joined by spaces and columns by commas; for example, the battery row
                // gives 80,31.
                out.append(out.length() == 0 ? "" : " ");
                for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(cursor.getString(i));
            }
        }
        return out.toString();
    }

    @Test
    public void samplesLandInTheDatabaseAtMostEveryFourMinutes() {
        monitor.afterStart(app);
        // The broadcast is sent again after start, while the service is running.
        new Battery().send(app, "80,31,4000,none");
        Monitor.settle();
        assertEquals("55", rows("cpu_temp", "temp"));
        assertEquals(String.valueOf(1L << 30), rows("memory", "avail"));
        // The level is stored as a percent.
        assertEquals("80,31", rows("battery", "level,temp"));
        // The cpu_ferq table also gets one row at start, counted rather than compared by value.
        assertEquals(1, DBManager.INSTANCE.getHelper().getReadableDatabase().compileStatement("select count(*) from cpu_ferq").simpleQueryForLong());

        cpu.temp(60);
        // Three minutes is under the four-minute gap, so no second CPU row appears; by five
        // minutes in total the 60°C sample is stored.
        runFor(Duration.ofMinutes(3));
        assertEquals("55", rows("cpu_temp", "temp"));
        runFor(Duration.ofMinutes(2));
        assertEquals("55 60", rows("cpu_temp", "temp"));
    }

    @Test
    public void rowsOlderThanAWeekAreRemovedOnceADay() {
        ContentValues old = new ContentValues();
        // Times pass through adjustForTimeZone to match the stored time values; 8 days is 8 ×
        // 86,400,000 = 691,200,000 ms back.
        old.put("time", FormatHelper.adjustForTimeZone(NOW - 8 * 86_400_000L));
        old.put("temp", 70);
        db().insert("cpu_temp", null, old);
        old.put("time", FormatHelper.adjustForTimeZone(NOW - 6 * 86_400_000L));
        old.put("temp", 65);
        db().insert("cpu_temp", null, old);
        monitor.afterStart(app);
        Monitor.settle();
        // By the time the service has started, the 8-day-old row is gone, the 6-day-old 65
        // remains, and the new 55 sample sorts after it.
        assertEquals("65 55", rows("cpu_temp", "temp"));

        old.put("time", FormatHelper.adjustForTimeZone(NOW - 9 * 86_400_000L));
        db().insert("cpu_temp", null, old);
        runFor(Duration.ofMinutes(5));
        // The 9-day-old row survives because the cleanup already ran at start and no day has
        // passed; the second 55 is the sample taken at five minutes.
        assertEquals("65 65 55 55", rows("cpu_temp", "temp"));
    }
}
