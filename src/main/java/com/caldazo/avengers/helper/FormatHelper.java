/*
 * Static helpers that turn raw device values into display text. They map battery health, plug and
 * status constants to localized labels, and format frequencies, byte counts, temperatures, minute
 * counts, positions and resolutions as strings. Localized text comes from the app resources
 * through MarvelApp.instance. The temperature helpers read the unit from TempUnitManager on each
 * call, so their output follows the current setting. The value -1000 marks a missing reading in
 * the byte and temperature formatters and prints as a dash.
 */
package com.caldazo.avengers.helper;

import android.os.BatteryManager;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.boat.manager.TempUnitManager;

import resources.DrawableRes;
import resources.StringIds;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FormatHelper {

    /**
     * Maps BatteryManager health constants. Any other value, including
     * BATTERY_HEALTH_UNKNOWN, gives battery_unknown.
     */
    public static String getHealthLabel(int health) {
        String batteryStr;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.health_over_voltage);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.health_cold);
                break;
            default:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.battery_unknown);
                break;
        }
        return batteryStr;
    }

    /**
     * Any plug value other than AC, USB or wireless, including 0 when running on battery, gives
     * plugged_none.
     */
    public static String getPluggedLabel(int plugged) {
        String batteryStr;
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.plugged_ac);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.plugged_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.plugged_wireless);
                break;
            default:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.plugged_none);
                break;
        }
        return batteryStr;
    }

    /**
     * BATTERY_STATUS_UNKNOWN and any unlisted value fall to battery_unknown.
     */
    public static String getStatusLabel(int status) {
        String batteryStr;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.status_charging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.status_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.status_not_charging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.status_full);
                break;
            default:
                batteryStr = MarvelApp.instance.getResources().getString(StringIds.battery_unknown);
                break;
        }
        return batteryStr;
    }

    public static String formatVoltage(long value) {
        // Appends the unit to the number unscaled, so 3850 gives "3850 mv".
        return value + " mv";
    }

    /**
     * Returns a drawable resource id chosen by the current unit; getTemperatureIcon returns the
     * same value.
     */
    public static int getTemperatureUnitRes() {
        if (TempUnitManager.INSTANCE.isCelsius()) {
            return DrawableRes.temp_celsius;
        } else {
            return DrawableRes.temp_fahrenheit;
        }
    }

    public static int getTemperatureIcon() {
        return getTemperatureUnitRes();
    }

    /**
     * Maps an API level to its release nickname. Levels outside 3 to 28 return the number as text,
     * so 29 gives "29".
     */
    public static String getAndroidVersionName(int api) {
        switch (api) {
            case 11:
            case 12:
            case 13:
                return "Honeycomb";
            case 14:
            case 15:
                return "Ice Cream Sandwich";
            case 16:
            case 17:
            case 18:
                return "Jelly Bean";
            case 19:
            case 20:
                return "Kitkat";
            case 21:
            case 22:
                return "Lollipop";
            case 23:
                return "Marshmallow";
            case 24:
            case 25:
                return "Nougat";
            case 26:
            case 27:
                return "Oreo";
            case 28:
                return "Pie";
            case 3:
                return "Cupcake";
            case 4:
                return "Donut";
            case 5:
            case 6:
            case 7:
                return "Eclair";
            case 8:
                return "Froyo";
            case 9:
            case 10:
                return "Gingerbread";
            default:
                return "" + api;
        }
    }

    /**
     * Groups entries by their formatted label rather than by raw value, so 1800000 and 1801000
     * both count under "1.80 GHz". The groups are then laid out on two lines. A null or empty list
     * gives "".
     */
    public static String summarizeFrequencies(List<Integer> list) {
        // 将频率按种类统计
        if (list == null || list.isEmpty()) {
            return "";
        }

        Map<String, Integer> map = new HashMap<>();
        for (Integer freq : list) {
            String freqStr = formatFrequency(freq);
            Integer count = map.get(freqStr);
            map.put(freqStr, (count == null) ? 1 : count + 1);
        }

        int half = (map.size() + 1) / 2; // 总共显示两列数据，这是第一列数据的行数
        int row = 0;
        StringBuilder sb = new StringBuilder();
        // The order follows HashMap iteration, not frequency. With three labels, half is 2: rows 0
        // and 1 form the first line joined by " , ", a newline follows, and row 2 ends the text,
        // for example "2 x 1.80 GHz , 4 x 1.20 GHz\n2 x 600 MHz".
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (row == half) {
                sb.append("\n"); // 结束第一列数据的输出
            }

            sb.append(entry.getValue()).append(" x ").append(entry.getKey());
            if (row != half - 1 && row != map.size() - 1) { // 不是第一列数据最后一行也不是所有数据最后一行时才输出分隔符
                sb.append(" , ");
            }

            ++row;
        }
        return sb.toString();
    }

    /**
     * The units imply a kHz input. Below 1,000,000 it prints whole MHz truncated, so 998400 gives
     * "998 MHz"; from there up it prints GHz with two decimals, so 1804800 gives "1.80 GHz".
     */
    public static String formatFrequency(long freq) {
        if (freq < 1000 * 1000) {
            return (freq / 1000) + " MHz";
        }

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(freq / (1000d * 1000d)) + " GHz";
    }

    /**
     * Uses the same thresholds and rounding as formatFrequency with one-letter units: 998400 gives
     * "998M".
     */
    public static String formatFrequencyShort(long freq) {
        if (freq < 1000 * 1000) {
            return (freq / 1000) + "M";
        }

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(freq / (1000d * 1000d)) + "G";
    }

    /**
     * getRawOffset excludes daylight saving, so only the zone's standard offset is subtracted; in
     * UTC+8 that is 28,800,000 ms.
     */
    public static long adjustForTimeZone(long stamp) {
        return stamp - TimeZone.getDefault().getRawOffset();
    }

    public static long toStorageTime(long stamp) {
        return adjustForTimeZone(stamp);
    }

    private static void appendTwoDigits(StringBuilder bd, int value) {
        // Only 0 to 9 get a leading zero; a negative value is appended without padding.
        if (value < 10) bd.append('0');
        bd.append(value);
    }

    /**
     * Splits a minute count into hours and minutes, so 485 gives "08:05". Hours do not wrap at 24,
     * so 1500 gives "25:00".
     */
    public static String formatHourMinute(int minutes) {

        int hour = (minutes / 60);
        int min = minutes - (60 * hour);

        StringBuilder mbuilder = new StringBuilder();
        appendTwoDigits(mbuilder, hour);
        mbuilder.append(':');
        appendTwoDigits(mbuilder, min);
        return mbuilder.toString();
    }

    public static String formatTime(int minutes) {
        return formatHourMinute(minutes);
    }

    /**
     * Minutes are truncated, so 119 gives "1min".
     */
    public static String formatDurationShort(int seconds) {

        if (seconds < 60) {
            return seconds + "s";
        } else {
            int min = seconds / 60;
            return min + "min";
        }
    }

    /**
     * 125 gives "2h 5m", with no padding.
     */
    public static String formatHoursMinutes(int minutes) {
        int hour = (minutes / 60);
        int min = minutes - (60 * hour);
        return hour + "h " + min + "m";
    }

    public static String formatPosition(int x, int y) {
        String position = MarvelApp.instance.getString(StringIds.position_unit);
        // The output has the form "X: 10 <unit>  |  Y: 20 <unit>", with two spaces on each side of
        // the bar.
        String result = "X: " + x + " " + position + "  |  ";
        result += "Y: " + y + " " + position;
        return result;
    }

    public static String formatResolution(int width, int height) {
        return width + " x " + height + " " + MarvelApp.instance.getString(StringIds.resolution_unit);
    }

    public static String formatWithSuffix(String value) {
        return value + " " + MarvelApp.instance.getString(StringIds.value_suffix);
    }

    public static String formatSize(long bytes) {
        return formatBytes(bytes);
    }

    public static String formatBytes(long bytes) {
        // -1000 prints "-"; every other value goes through the shared size formatter, so 5242880
        // gives "5.00 MB".
        if (bytes == -1000L) return "-";
        // This three-argument call resolves to the private double overload, so it does not loop
        // back to formatSize(long).
        return formatSize(bytes, "B", null);
    }

    /**
     * Fahrenheit is computed from the Celsius value and truncated toward zero, so 37 gives 98.6
     * and prints "98°F". The -1000 marker is checked before conversion, so it never becomes a
     * temperature.
     */
    public static String formatTemperature(long temp) {
        if (TempUnitManager.INSTANCE.isCelsius()) {
            if (temp == -1000L) return "-°C";
            return temp + "°C";
        } else {
            if (temp == -1000L) return "-°F";
            double r = temp;
            return ((long) (r * 1.8 + 32)) + "°F";
        }
    }

    public static String formatTemperature(int temp) {
        return formatTemperature((long) temp);
    }

    /**
     * Follows formatTemperature's conversion and marker handling but prints no unit, so 37 in
     * Fahrenheit mode gives "98".
     */
    public static String formatTemperatureValue(long temp) {
        if (TempUnitManager.INSTANCE.isCelsius()) {
            if (temp == -1000L) return "-";
            return String.valueOf(temp);
        } else {
            if (temp == -1000L) return "-";
            double r = temp;
            return String.valueOf((long) (r * 1.8 + 32));
        }
    }

    /**
     * Thresholds are strict, so exactly 1024 prints "1024 B" and 1536 prints "1.50 KB". Zero or
     * negative prints "0 K" plus the suffix.
     */
    private static String formatSize(double size, String suffix, DecimalFormat df) {
        // A null format means two decimals with DecimalFormat's default half-even rounding.
        if (df == null) {
            df = new DecimalFormat("0.00");
        }

        StringBuilder sb = new StringBuilder();
        if (size <= 0) {
            sb.append("0 K");
        } else if (size > 1073741824) {
            sb.append(df.format(size / 1073741824d)).append(" G");
        } else if (size > 1048576) {
            sb.append(df.format(size / 1048576d)).append(" M");
        } else if (size > 1024) {
            sb.append(df.format(size / 1024d)).append(" K");
        } else {
            // Values up to and including 1024 print as whole bytes with any fraction dropped, so
            // 512.7 gives "512 B".
            sb.append((int) size).append(" ");
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Uses the same thresholds as formatSize but adds no unit and has no zero case, so 0 gives "0"
     * and a negative value is cast to int.
     */
    public static String formatSizeValue(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size > 1073741824) {
            return df.format(size / 1073741824d);
        } else if (size > 1048576) {
            return df.format(size / 1048576d);
        } else if (size > 1024) {
            return df.format(size / 1024d);
        } else {
            return String.valueOf((int) size);
        }
    }

    /**
     * Meant to pair with formatSizeValue: 2048 gives "2.00" and "KB". Zero reports "KB" and
     * negatives report "B".
     */
    public static String getSizeUnit(double size) {
        if (size > 1073741824) {
            return "GB";
        } else if (size > 1048576) {
            return "MB";
        } else if (size > 1024) {
            return "KB";
        } else if (size == 0) {
            return "KB";
        } else {
            return "B";
        }
    }
}
