/*
 * Holds the temperature unit choice, read once from preferences with Celsius as the default.
 * setCelsius saves each new value and calls every registered listener synchronously, even when the
 * value is unchanged.
 */
package com.caldazo.boat.manager

import com.caldazo.walkr.util.PreferenceStore

object TempUnitManager {
    private val listeners = mutableListOf<TempUnitListener>()
    var isCelsius = PreferenceStore.getBoolean("key_temp_celsius", true)
        private set

    interface TempUnitListener {
        fun onCelsiusChanged(celsius: Boolean)
    }

    fun addListener(listener: TempUnitListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TempUnitListener) {
        listeners.remove(listener)
    }

    fun setCelsius(value: Boolean) {
        isCelsius = value
        PreferenceStore.putBoolean("key_temp_celsius", value)
        listeners.forEach { it.onCelsiusChanged(value) }
    }
}
