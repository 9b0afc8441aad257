/*
 * Singleton that reads and writes app settings in PreferenceStore.INSTANCE under fixed string
 * keys: chosen language, the last show time and show count for "ultimate", and the notification
 * switch. It also holds two values only in memory: an editing flag and a target class.
 * initPreferences hands the store a fixed name and the context. setEditing posts a begin or end
 * analytics event on the default EventBus.
 */
package app.settings;

import android.content.Context;

import model.AnalyticsEvent;
import com.caldazo.avengers.MarvelApp;
import com.caldazo.walkr.util.LanguageUtil;
import com.caldazo.walkr.util.PreferenceStore;

import de.greenrobot.event.EventBus;

public class AppPrefs {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppPrefs instance = new AppPrefs();
    /**
     * Kept only in memory; it is not written to PreferenceStore, so it resets to false on each
     * process start.
     */
    private boolean editing;

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Only stored and returned here; no other method of this class reads it.
     */
    private Class<?> targetClass;

    public static AppPrefs getInstance() {
        return instance;
    }

    public String getLanguage() {
        String lang = LanguageUtil.language;
        // Builds the default used when nothing is stored: "zh-cn" and "zh-tw" (any case) are kept,
        // anything else becomes "en", e.g. "fr" yields "en". A stored value always wins over this
        // default.
        if (!(lang.equalsIgnoreCase("zh-cn") || lang.equalsIgnoreCase("zh-tw")))
            lang = "en";
        return PreferenceStore.INSTANCE.getString("KEY_PREFERENCE_LANGUAGE", lang);
    }

    public void setLanguage(String language) {
        PreferenceStore.INSTANCE.putString("KEY_PREFERENCE_LANGUAGE", language);
    }

    public long getUltimateLastShowTime() {
        // Returns 0 when no show time has ever been recorded.
        return PreferenceStore.INSTANCE.getLong("KEY_ULTIMATE_LAST_SHOW_TIME", 0);
    }

    public void updateUltimateLastShowTime() {
        PreferenceStore.INSTANCE.putLong("KEY_ULTIMATE_LAST_SHOW_TIME", System.currentTimeMillis());
    }

    public void incrementUltimateShowCount() {
        // Reads the count (0 when absent) and writes it back plus one, so the first call stores 1.
        PreferenceStore.INSTANCE.putInt("KEY_ULTIMATE_SHOW_COUNT", getUltimateShowCount() + 1);
    }

    public int getUltimateShowCount() {
        return PreferenceStore.INSTANCE.getInt("KEY_ULTIMATE_SHOW_COUNT", 0);
    }

    public void initPreferences(Context context) {
        PreferenceStore.INSTANCE.init("com.example.marvel", context);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * notBooster is true for every package except the two booster packages, so the switch defaults
     * to on everywhere else and off there.
     */
    public boolean isNotifySwitchOn() {
        boolean notBooster = !MarvelApp.instance.getPackageName().equals("com.example.game.booster.pro");
        notBooster &= !MarvelApp.instance.getPackageName().equals("com.example.game.booster.lite");
        return PreferenceStore.INSTANCE.getBoolean("KEY_NOTIFY_SWITCH", notBooster);
    }

    public void setEditing(boolean editing) {
        // Posts an event on every call, even when the value does not change: true posts the begin
        // event, false posts the end event.
        this.editing = editing;
        if (editing)
            EventBus.getDefault().post(new AnalyticsEvent("game_boost_edit_begin"));
        else
            EventBus.getDefault().post(new AnalyticsEvent("game_boost_edit_end"));
    }
}
