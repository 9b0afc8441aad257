/*
 * Simulates the device's battery and several system settings for a Robolectric-run app, then
 * prints them back. option() only stores values, and afterStart() applies them once the app
 * exists. afterStart() sets the write-settings app-op and the Bluetooth permission, then the
 * settings, and sends the battery broadcast last. Steps resend the battery through send(), which
 * also records the value so that show() prints the latest one. The shown flag, raised by any
 * option or step of this part, is the only thing that makes show() print.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The battery (the sticky ACTION_BATTERY_CHANGED broadcast), the app's write-settings access and the
 * system settings the battery saver reads and changes.
 * Options: --battery=LEVEL,TEMP,MV,PLUG[,MAH] (percent, °C, mV, none|ac|usb|wireless, full capacity),
 * --write-settings=yes|no, --system-settings=wifi:on,bluetooth:off,brightness:PERCENT,timeout:SECONDS,volume:PERCENT,
 * --bluetooth-connect=yes|no (whether the app holds BLUETOOTH_CONNECT; no by default).
 * Step battery:LEVEL,TEMP,MV,PLUG[,MAH] sends a new broadcast.
 */
public class Battery implements Device.Part {
    /**
     * The position of a plug name in this array is the EXTRA_PLUGGED value sent, matching
     * BatteryManager's AC, USB and WIRELESS constants, so "usb" gives 2 and "none" gives 0; a name
     * not listed gives -1 from indexOf.
     */
    private static final String[] PLUGS = {"none", "ac", "usb", "", "wireless"};
    /**
     * Last battery string given or sent, comma-separated as in the option; while it is null,
     * afterStart sends no broadcast and show prints none.
     */
    private String battery;
    /**
     * Full capacity in mAh, kept across sends that omit the fifth field; it stays 0 until one
     * gives it, which makes the charge counter 0.
     */
    private int capacity;
    /**
     * Null leaves the app-op untouched; otherwise "no" gives false and any other value gives true.
     */
    private Boolean writeSettings;
    /**
     * Only the exact value "yes" grants the permission.
     */
    private boolean bluetoothConnect;
    // A device always has these; brightness and timeout are unset in Robolectric otherwise.
    private final Map<String, String> settings = new LinkedHashMap<>(Map.of("brightness", "50", "timeout", "30"));
    /**
     * Raised by any option or step of this part; show() prints nothing while it is false.
     */
    private boolean shown;

    @Override
    public boolean option(String key, String value) {
        switch (key) {
            case "battery":
                battery = value;
                break;
            case "write-settings":
                writeSettings = !value.equals("no");
                break;
            case "bluetooth-connect":
                bluetoothConnect = value.equals("yes");
                break;
            case "system-settings":
                // Each entry is NAME:VALUE and replaces a default or earlier entry of the same
                // name; names are not checked here, so an unknown one only throws later in
                // afterStart.
                for (String setting : value.split(",")) {
                    String[] kv = setting.split(":");
                    settings.put(kv[0], kv[1]);
                }
                break;
            default:
                return false;
        }
        shown = true;
        return true;
    }

    @Override
    public void afterStart(Application app) {
        if (writeSettings != null) {
            // MODE_ALLOWED for true, MODE_ERRORED for false, set for this app's own uid and
            // package.
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                    Process.myUid(), app.getPackageName(), writeSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        }
        if (bluetoothConnect) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ContentResolver resolver = app.getContentResolver();
        for (Map.Entry<String, String> e : settings.entrySet()) {
            // Only the value "on" counts as on, so any other value turns wifi or bluetooth off;
            // the numeric settings ignore this flag.
            boolean on = e.getValue().equals("on");
            switch (e.getKey()) {
                case "wifi":
                    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
                    break;
                case "bluetooth":
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                    break;
                case "brightness":
                    // Percent is scaled to the 0–255 brightness range and rounded: 50 gives 127.5,
                    // which rounds to 128.
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(Integer.parseInt(e.getValue()) * 2.55f));
                    break;
                case "timeout":
                    // Seconds become the milliseconds the setting stores: 30 gives 30000.
                    Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(e.getValue()) * 1000);
                    break;
                case "volume":
                    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    // Percent of the ring stream's maximum, rounded down by integer division: 50
                    // with a maximum of 7 gives 350 / 100 = 3; the flags argument is 0.
                    audio.setStreamVolume(AudioManager.STREAM_RING, Integer.parseInt(e.getValue()) * audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 100, 0);
                    break;
                default:
                    throw new IllegalArgumentException("unknown system setting " + e.getKey());
            }
        }
        // Sent after the settings and permissions are in place; without a battery option no
        // broadcast is sent.
        if (battery != null) send(app, battery);
    }

    @Override
    public boolean step(Application app, String step) {
        // Steps not starting with battery: are left for the other parts; the rest of the step is
        // the same LEVEL,TEMP,MV,PLUG[,MAH] string that the option takes.
        if (!step.startsWith("battery:")) return false;
        send(app, step.substring("battery:".length()));
        shown = true;
        return true;
    }

    /** Sends the sticky battery broadcast; the charge counter (µAh) follows the last capacity given and the level. */
    public void send(Application app, String value) {
        // The fields are level percent, temperature in °C, voltage in mV, plug name and an
        // optional capacity in mAh; fewer than four fields throws when indexed.
        String[] v = value.split(",");
        battery = value;
        int level = Integer.parseInt(v[0]);
        int plugged = Arrays.asList(PLUGS).indexOf(v[3]);
        // SCALE 100 makes LEVEL a percent, and the temperature goes in tenths of a degree, so 31.5
        // becomes 315. Status is discharging when unplugged, full when plugged at 100, and
        // charging otherwise.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Math.round(Float.parseFloat(v[1]) * 10))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.parseInt(v[2]))
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Only a fifth field updates the capacity; later sends without it reuse the last one.
        if (v.length > 4) capacity = Integer.parseInt(v[4]);
        // mAh × 10 × percent gives µAh: 4000 mAh at 50% gives 4000 × 10 × 50 = 2,000,000 µAh, half
        // of the full 4,000,000 µAh.
        int counter = capacity * 10 * level;
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Both the int and the long forms are set, so either getter returns the counter; the
        // capacity property mirrors the level percent.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, counter);
        shadowOf(manager).setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, counter);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        // The broadcast is sticky, so a receiver registered later still gets the last battery
        // state.
        app.sendStickyBroadcast(intent);
    }

    @Override
    public void show(Application app) {
        if (!shown) return;
        ContentResolver resolver = app.getContentResolver();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        String[] v = battery == null ? null : battery.split(",");
        System.out.println("-- device battery " + (v == null ? "none" : v[0] + "% " + v[1] + "°C " + v[2] + " mV plugged " + v[3]
                + (capacity > 0 ? " " + capacity + " mAh" : "")) + "; write settings " + (Settings.System.canWrite(app) ? "granted" : "denied"));
        // Defaults print when a value is unset: brightness -1/255, and timeout -1000 / 1000 = -1s.
        System.out.println("-- device settings: wifi " + onOff(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled())
                + ", bluetooth " + onOff(BluetoothAdapter.getDefaultAdapter().isEnabled())
                + ", brightness " + Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1) + "/255"
                + ", auto brightness " + onOff(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1)
                + ", timeout " + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1000) / 1000 + "s"
                + ", volume " + audio.getStreamVolume(AudioManager.STREAM_RING) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_RING)
                + (audio.isStreamMute(AudioManager.STREAM_RING) ? " muted" : "")
                + ", haptic " + onOff(Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1)
                + ", sound effects " + onOff(Settings.System.getInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED, 0) == 1));
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
