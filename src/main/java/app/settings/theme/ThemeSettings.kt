/*
 * Stores the night-mode flags and theme name in PreferenceStore.
 */
package app.settings.theme

import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.UiUtils

object ThemeSettings {
    /**
     * Night mode is off unless KEY_NIGHT_MODE is true; then it is on, or follows the system dark
     * mode when the by-system flag is also set. Example: both flags true with a light system gives
     * false.
     */
    fun isNightMode(): Boolean {
        return if (PreferenceStore.getBoolean("KEY_NIGHT_MODE", false)) {
            if (PreferenceStore.getBoolean("KEY_NIGHT_MODE_BY_SYSTEM", false)) {
                UiUtils.isDarkMode(ThemeManager.getInstance().context)
            } else {
                true
            }
        } else {
            false
        }
    }

    fun setNightMode(nightMode: Boolean,bySystem: Boolean) {
        PreferenceStore.putBoolean("KEY_NIGHT_MODE", nightMode)
        PreferenceStore.putBoolean("KEY_NIGHT_MODE_BY_SYSTEM", bySystem)
    }

    fun isSystemNightMode(): Boolean {
        return PreferenceStore.getBoolean("KEY_NIGHT_MODE_BY_SYSTEM", false)
    }

    fun setTheme(theme: String) {
        PreferenceStore.putString("KEY_THEME", theme)
    }

    @Suppress("SameParameterValue")
    fun getTheme(def: String): String {
        return PreferenceStore.getString("KEY_THEME", def)
    }
}
