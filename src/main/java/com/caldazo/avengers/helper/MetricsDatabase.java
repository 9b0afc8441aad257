/*
 * Stores sampled device metrics (CPU temperature, per-core CPU frequency, battery level and
 * temperature, available memory) and game boost launches in a local SQLite database, and reads
 * them back as chart-ready lists. Each table is keyed by sample time, and the history readers take
 * at most the 360 newest rows, newest first. They fold every eight rows into one averaged point,
 * so a full table yields at most 45 points. deleteOldRecords trims samples older than seven days
 * from the four metric tables. The frequency history is cached for ten seconds in two shared
 * fields guarded by the method's lock.
 */
package com.caldazo.avengers.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.caldazo.walkr.util.DbUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suppresses the lint warning raised when a getColumnIndex result, which can be -1, is passed
 * straight to a Cursor getter; every column read below uses that pattern.
 */
@SuppressLint("Range")
public class MetricsDatabase extends SQLiteOpenHelper {

    /**
     * Last computed frequency history, handed out as the same list instance to every caller within
     * the cache window, so callers must not modify it.
     */
    private List<CpuFreqEntry> cachedCpuFreq = null;
    /**
     * Wall-clock time at which cachedCpuFreq was built; 0 makes the first call always rebuild.
     */
    private long cachedCpuFreqTime = 0L;

    public MetricsDatabase(Context context) {
        super(context, "marvel_v2.db", null, 3);
    }

    /**
     * The cutoff is passed through FormatHelper.adjustForTimeZone before binding, so it is
     * compared on the same scale as the stored time values; game_boost rows are not trimmed here.
     */
    public void deleteOldRecords() {
        long sevenDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        String timeText = String.valueOf(FormatHelper.adjustForTimeZone(sevenDaysAgo));
        getWritableDatabase().delete("cpu_temp", "time < ?", new String[]{ timeText });
        getWritableDatabase().delete("cpu_ferq", "time < ?", new String[]{ timeText });
        getWritableDatabase().delete("battery", "time < ?", new String[]{ timeText });
        getWritableDatabase().delete("memory", "time < ?", new String[]{ timeText });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade path runs the same table creation as a fresh install and performs no other
        // migration step in this class.
        createAllTables(db);
    }

    private void createAllTables(SQLiteDatabase db) {
        createCpuTempTable(db);
        createCpuFreqTable(db);
        createBatteryTable(db);
        createMemoryTable(db);
        createGameBoostTable(db);
    }

    private void createCpuTempTable(SQLiteDatabase db) {
        DbUtils.createTable(db, "cpu_temp", "time INTEGER PRIMARY KEY, temp INTEGER, package TEXT ");
    }

    private void createCpuFreqTable(SQLiteDatabase db) {
        DbUtils.createTable(db, "cpu_ferq", "time INTEGER PRIMARY KEY, freq TEXT, package TEXT ");
    }

    private void createBatteryTable(SQLiteDatabase db) {
        DbUtils.createTable(db, "battery", "time INTEGER PRIMARY KEY, level INTEGER, temp INTEGER ");
    }

    private void createMemoryTable(SQLiteDatabase db) {
        DbUtils.createTable(db, "memory", "time INTEGER PRIMARY KEY, avail INTEGER ");
    }

    private void createGameBoostTable(SQLiteDatabase db) {
        DbUtils.createTable(db, "game_boost", "time INTEGER PRIMARY KEY, package TEXT ");
    }

    public List<CpuTempEntry> getCpuTempHistory() {
        List<CpuTempEntry> result = new ArrayList<>();
        // Rows arrive newest first and are capped at 360, so only the latest samples are
        // considered.
        Cursor cursor = getReadableDatabase().query("cpu_temp", null, null, null, null, null, "time DESC", String.valueOf(360));
        List<BigDecimal> buffer = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // A group's point takes the time of its eighth row, which under descending order is
            // the oldest of the eight; up to seven leftover rows at the end are read but produce
            // no point.
            int temp = cursor.getInt(cursor.getColumnIndex("temp"));
            // Every eight samples are averaged into one point
            if (buffer.size() >= 7) {
                buffer.add(BigDecimal.valueOf(temp));
                BigDecimal sum = BigDecimal.ZERO;
                for (BigDecimal e : buffer) {
                    sum = sum.add(e);
                }
                // Integer division rounding down, e.g. eight readings summing to 325 give 40.625,
                // stored as 40.
                BigDecimal avgTemp = sum.divide(BigDecimal.valueOf(buffer.size()), 0, RoundingMode.DOWN);
                result.add(new CpuTempEntry(time, avgTemp.intValue(), ""));
                buffer.clear();
            } else {
                buffer.add(BigDecimal.valueOf(temp));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Synchronized so the cache fields are checked and rebuilt by one caller at a time; a second
     * caller within ten seconds gets the same list without touching the database.
     */
    public synchronized List<CpuFreqEntry> getCpuFreqHistory() {
        long curTime = System.currentTimeMillis();
        // The cached result is reused for up to ten seconds
        if (curTime - cachedCpuFreqTime > 10 * 1000) {
            cachedCpuFreq = null;
        }
        if (cachedCpuFreq != null) {
            return cachedCpuFreq;
        }
        // The timestamp and empty list are set before the rows are read, and the list is filled in
        // place below, which is the instance later callers receive.
        cachedCpuFreqTime = curTime;
        cachedCpuFreq = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("cpu_ferq", null, null, null, null, null, "time DESC", String.valueOf(360));
        List<List<BigDecimal>> buffer = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            String freqsText = cursor.getString(cursor.getColumnIndex("freq"));
            // The freq column holds comma-separated integers, one per core; Integer.parseInt
            // throws NumberFormatException on any other token, including the empty token from an
            // empty string.
            String[] freqArray = freqsText.split(",");
            List<BigDecimal> freqs = new ArrayList<>();
            for (String freq : freqArray) {
                freqs.add(BigDecimal.valueOf(Integer.parseInt(freq)));
            }
            // Every eight samples are averaged per core into one point
            if (buffer.size() >= 7) {
                buffer.add(freqs);
                List<BigDecimal> sums = new ArrayList<>();
                // The number of per-core sums is taken from the first buffered row of the group.
                for (int i=0;i<buffer.get(0).size();i++) {
                    sums.add(BigDecimal.ZERO);
                }
                for (List<BigDecimal> line : buffer) {
                    for (int j=0;j<line.size();j++) {
                        sums.set(j, sums.get(j).add(line.get(j)));
                    }
                }
                for (int j=0;j<sums.size();j++) {
                    // Each core's sum is divided to two decimals and then truncated by intValue,
                    // e.g. a core sum of 9,000,005 over eight rows gives 1125000.62, reported as
                    // 1125000.
                    sums.set(j, sums.get(j).divide(BigDecimal.valueOf(buffer.size()), 2, RoundingMode.DOWN));
                }
                List<Integer> result = new ArrayList<>();
                for (BigDecimal bd : sums) {
                    result.add(bd.intValue());
                }
                cachedCpuFreq.add(new CpuFreqEntry(time, result, ""));
                buffer.clear();
            } else {
                buffer.add(freqs);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return cachedCpuFreq;
    }

    public List<BatteryEntry> getBatteryHistory() {
        List<BatteryEntry> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("battery", null, null, null, null, null, "time DESC", String.valueOf(360));
        List<BigDecimal> tempBuffer = new ArrayList<>();
        List<BigDecimal> levelBuffer = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            int temp = cursor.getInt(cursor.getColumnIndex("temp"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            // Both buffers always grow and clear together, so checking tempBuffer's size also
            // covers levelBuffer.
            if (tempBuffer.size() >= 7) {
                tempBuffer.add(BigDecimal.valueOf(temp));
                levelBuffer.add(BigDecimal.valueOf(level));
                BigDecimal tempSum = BigDecimal.ZERO;
                for (BigDecimal e : tempBuffer) {
                    tempSum = tempSum.add(e);
                }
                BigDecimal avgTemp = tempSum.divide(BigDecimal.valueOf(tempBuffer.size()), 0, RoundingMode.DOWN);
                BigDecimal levelSum = BigDecimal.ZERO;
                for (BigDecimal e : levelBuffer) {
                    levelSum = levelSum.add(e);
                }
                BigDecimal avgLevel = levelSum.divide(BigDecimal.valueOf(levelBuffer.size()), 0, RoundingMode.DOWN);
                // The newest point keeps the latest level instead of the average
                if (result.isEmpty()) {
                    // Index 0 is the first row read in this group, which under descending order is
                    // the newest level in the table; later points use the rounded-down average.
                    result.add(new BatteryEntry(time, levelBuffer.get(0).intValue(), avgTemp.intValue()));
                } else {
                    result.add(new BatteryEntry(time, avgLevel.intValue(), avgTemp.intValue()));
                }
                tempBuffer.clear();
                levelBuffer.clear();
            } else {
                tempBuffer.add(BigDecimal.valueOf(temp));
                levelBuffer.add(BigDecimal.valueOf(level));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<MemoryEntry> getMemoryHistory() {
        List<MemoryEntry> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("memory", null, null, null, null, null, "time DESC", String.valueOf(360));
        List<BigDecimal> buffer = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            long avail = cursor.getLong(cursor.getColumnIndex("avail"));
            if (buffer.size() >= 7) {
                buffer.add(BigDecimal.valueOf(avail));
                BigDecimal sum = BigDecimal.ZERO;
                for (BigDecimal e : buffer) {
                    sum = sum.add(e);
                }
                // Averaged like the other readers, but kept as long and returned via longValue so
                // large memory figures are not narrowed to int.
                BigDecimal avgAvail = sum.divide(BigDecimal.valueOf(buffer.size()), 0, RoundingMode.DOWN);
                result.add(new MemoryEntry(time, avgAvail.longValue()));
                buffer.clear();
            } else {
                buffer.add(BigDecimal.valueOf(avail));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<GameBoostEntry> getGameBoostHistory(int minutes) {
        List<GameBoostEntry> result = new ArrayList<>();
        // Newest rows come first, so the limit keeps the latest entries; minutes is used only as
        // the row count.
        Cursor cursor = getReadableDatabase().query("game_boost", null, null, null, null, null, "time DESC", String.valueOf(minutes));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            // Only time and package are filled here; label and icon stay null for the caller to
            // resolve.
            result.add(new GameBoostEntry(time, packageName));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<Integer> getRecentCpuTemps(int minutes) {
        // Returns raw readings, newest first, with no grouping or averaging; minutes again acts
        // only as the row limit.
        Cursor cursor = getReadableDatabase().query("cpu_temp", null, null, null, null, null, "time DESC", String.valueOf(minutes));
        List<Integer> result = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursor.getInt(cursor.getColumnIndex("temp")));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public static class CpuTempEntry {
        public int temp;

        /**
         * Only the temperature is kept; the time and package arguments are not stored.
         */
        CpuTempEntry(long time, int temp, String packageName) {
            this.temp = temp;
        }
    }

    public static class CpuFreqEntry {
        public List<Integer> freqs;

        public CpuFreqEntry(long time, List<Integer> freqs, String packageName) {
            this.freqs = freqs;
        }
    }

    public static class BatteryEntry {
        public int temp;
        public int level;

        public BatteryEntry(long time, int level, int temp) {
            this.temp = temp;
            this.level = level;
        }
    }

    public static class MemoryEntry {
        public long avail;

        public MemoryEntry(long time, long avail) {
            this.avail = avail;
        }
    }

    public static class GameBoostEntry {
        public String packageName;
        public String label;
        public Drawable icon;

        /**
         * label and icon are left null by this constructor.
         */
        public GameBoostEntry(long time, String packageName) {
            this.packageName = packageName;
        }
    }
}
