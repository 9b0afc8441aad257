package com.caldazo.avengers.floating.activity

import android.view.View
import com.caldazo.walkr.theme.ThemeSwitch

/**
 * Stores the CPU (0) or battery (1) temperature switch once a tap has toggled it.
 */
class TemperatureSwitchListener(private val switch: ThemeSwitch, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val key = if (type == 0) "temperature_enable_cpu" else "temperature_enable_battery"
        PreferenceHolder.preferences?.edit()?.putBoolean(key, switch.isChecked)?.apply()
    }
}
