/*
 * Reads and writes device settings for sound, screen, radios and sync, converting between the
 * platform's raw units and percents or seconds. Many getters and setters first check
 * PermissionUtil.canWriteSettings. When it is denied, or a lookup throws, they fall back to a
 * fixed default: 50 for brightness, and 0 or false elsewhere. Radio state comes from the platform
 * managers, with mobile data read through reflection on ConnectivityManager's internals. Most
 * failures are logged with printStackTrace and swallowed rather than thrown. No state is kept
 * between calls.
 */
package app.system;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.caldazo.walkr.util.PermissionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper class for system settings.
 */
public class SystemSettings {

    /**
     * Returns the ring volume as a percent of the ring stream's maximum, or 0 when no AudioManager
     * is available.
     */
    public static int getRingVolumePercent(Context context) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            // Both values come from the ring stream. For example, max 7 and volume 3 give 300 / 7
            // = 42.9, rounded to 43, which setRingVolumePercent turns back into 3.
            int max = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
            int val = mgr.getStreamVolume(AudioManager.STREAM_RING);
            return Math.round(val * 100f / max);
        } else {
            return 0;
        }
    }

    public static int getScreenBrightnessPercent(Context context) {
        // Although this only reads, it requires write-settings permission. Without it, or on a
        // read failure, the mid value 50 is returned instead of the real brightness.
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // SCREEN_BRIGHTNESS ranges over 0 to 255. For example, 128 gives 50.19, which is
                // rounded to 50.
                float percent = brightness * 100f / 255f;
                return Math.round(percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 50;
    }

    public static int getScreenTimeoutSeconds(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                // The setting is stored in milliseconds, and integer division drops the remainder,
                // so 30000 gives 30 and 1500 gives 1. Returns 0 without permission or on failure.
                return timeout / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static boolean isAirplaneModeOn(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                ContentResolver cr = context.getContentResolver();
                // Below API 17 the flag is in Settings.System, later in Settings.Global. The
                // default 0 makes a missing entry read as off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
                } else {
                    return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isAutoBrightnessOn(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // True only for the automatic mode constant. Manual mode or a missing entry, which
                // defaults to 0, gives false.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isBluetoothEnabled(Context context) {
        try {
            // Any failure, such as getDefaultAdapter returning null on a device without Bluetooth,
            // ends in the catch and gives false.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return mBluetoothAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    public static boolean isGpsEnabled(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any exception, including one from a null LocationManager, is logged and gives false.
            return locationManager.isProviderEnabled("gps");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isSoundEffectsOn(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Only the value 1 counts as on. A missing entry defaults to 0 and reads as off.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isHapticFeedbackOn(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Same rule as sound effects: only 1 is on, and a missing entry reads as off.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reflection reads the private mService field, which holds the service object behind
            // ConnectivityManager, and then calls its getMobileDataEnabled method. setAccessible
            // lets the non-public members be used. If the field or method is absent on a platform
            // version, the exception is caught and the result is false.
            Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            return (Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isAutoRotateOn(Context context) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Only 1 means rotation follows the accelerometer. A missing entry or no
                // permission gives false.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isAutoSyncOn() {
        // Reads the device-wide master sync switch, which needs no Context. Nothing is caught
        // here.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isWifiManagerEnabled(Context context) {
        try {
            // The application context is used for the WifiManager lookup, which Android lint
            // requires because getting it from other contexts can leak them on older versions.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        // Delegates unchanged to isWifiManagerEnabled.
        return isWifiManagerEnabled(context);
    }

    public static void openPowerUsageSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service, start the screen.
        // On a device without this screen the error is only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openWifiSettings(Context context) {
        // Same pattern as openPowerUsageSettings: a new task so any context works, and a missing
        // Wi-Fi settings screen is only logged.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setRingVolumePercent(Context context, int percent) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            int max = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);

            // Multiplying before dividing keeps precision. For example, 43% with max 7 gives 301 /
            // 100 = 3.01, rounded to 3. Flags 0 means no volume UI is shown.
            percent = percent * max;
            try {
                // Math.round rounds half up, so 50% with max 7 gives 350 / 100 = 3.5, which
                // becomes 4.
                mgr.setStreamVolume(AudioManager.STREAM_RING, Math.round(percent / 100f), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setScreenBrightnessPercent(Context context, int percent) {
        // Without write permission the call does nothing and reports no error. The same holds for
        // each setter below that checks canWriteSettings.
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Percent maps to 0 to 255, rounded, so 50 gives 128, which reads back as 50: a
                // backed-up percent is restored to the same percent, and round trips do not drift.
                int brightness = Math.round(percent * 2.55f);
                // At the top of the range, 100 gives 255.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setScreenTimeoutSeconds(Context context, int seconds) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Seconds are stored as milliseconds, so 30 becomes 30000, which
                // getScreenTimeoutSeconds turns back into 30.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAutoBrightnessEnabled(Context context, boolean state) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // true selects automatic mode and false selects manual, the two values that
                // isAutoBrightnessOn tells apart.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,  state ?
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static void setBluetoothEnabled(Context context, boolean enable) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so there is nothing to switch.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (PermissionUtil.hasBluetoothPermission(context)) {
            // enable or disable is called only when the state differs, so a repeated request does
            // nothing. The adapter changes state asynchronously, so isBluetoothEnabled may not
            // show the change right after this returns. Without the Bluetooth permission nothing
            // happens.
            if (enable && !mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            } else if (!enable && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
    }

    public static void setSoundEffectsEnabled(Context context, boolean state) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Written as 1 or 0, matching the == 1 test in isSoundEffectsOn.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,  state ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setHapticFeedbackEnabled(Context context, boolean state) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Written as 1 or 0, matching the == 1 test in isHapticFeedbackOn.
                Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED,  state ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setStreamsMuted(Context context, boolean state) {
        try {
            // The AudioManager lookup is inside the try, so a null manager is caught and logged
            // like any other failure.
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // All four streams change together. A failure is logged, and the streams after it are
            // left as they were.
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, state);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, state);
            audioManager.setStreamMute(AudioManager.STREAM_RING, state);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoRotateEnabled(Context context, boolean state) {
        if (PermissionUtil.canWriteSettings(context)) {
            try {
                // Written as 1 or 0, matching the == 1 test in isAutoRotateOn.
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,  state ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setWifiManagerEnabled(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Nothing is caught here, so a failure reaches the caller. isWifiManagerEnabled catches its
        // failures instead.
        wifiManager.setWifiEnabled(enabled);
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        // Delegates unchanged to setWifiManagerEnabled, so its failures reach the caller too.
        setWifiManagerEnabled(context, enabled);
    }

}
