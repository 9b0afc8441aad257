package com.caldazo.avengers.manager

import com.caldazo.avengers.helper.ModeTimeHelper
import com.caldazo.walkr.util.PreferenceStore

/**
 * The battery saver's switch and mode, kept in preferences. Mode strings are SAVER_MODE_CLASSIC,
 * SAVER_MODE_LONG_LIFE, SAVER_MODE_SLEEP and SAVER_MODE_CUSTOM.
 */
object BatSaveManager {
    @JvmField
    val instance = this

    private val listeners = mutableListOf<BatSaveListener>()

    interface BatSaveListener {
        fun onEnabledChanged(enabled: Boolean)
        fun onModeChanged(mode: String)
        fun onSettingsChanged()
        fun onModeCleared()
    }

    fun getMode(): String = PreferenceStore.getString("KEY_SAVER_MODE", "SAVER_MODE_CLASSIC")

    fun getSaverMode(): String = getMode()

    /**
     * While the saver is on, the old mode's settings are restored before the new mode starts.
     */
    fun setMode(mode: String) {
        PreferenceStore.putString("KEY_SAVER_MODE", mode)
        listeners.forEach { it.onModeChanged(mode) }
        if (isEnabled()) {
            ModeTimeHelper.stopSaver()
            ModeTimeHelper.startSaver()
        }
    }

    fun isEnabled(): Boolean = PreferenceStore.getBoolean("KEY_SAVER_ENABLED", false)

    fun setEnabled(enabled: Boolean) {
        PreferenceStore.putBoolean("KEY_SAVER_ENABLED", enabled)
        listeners.forEach { it.onEnabledChanged(enabled) }
        if (enabled) {
            ModeTimeHelper.startSaver()
        } else {
            ModeTimeHelper.stopSaver()
        }
    }

    /**
     * Called after a saver setting was changed; the schedule is checked again.
     */
    fun notifyChanged() {
        listeners.forEach { it.onSettingsChanged() }
        ModeTimeHelper.updateSaverState()
    }

    fun addListener(listener: BatSaveListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BatSaveListener) {
        listeners.remove(listener)
    }
}
