/*
 * Shows the detail screen for one floating item, taking the title icon, text and subtext from
 * floatingItem, while getFloatingClass and getKey return that item's class and key. For the CPU
 * and battery temperature keys it reveals a temperature panel and formats the current reading in
 * Celsius or Fahrenheit. It also wires a unit toggle and an enable switch, passing index 0 for CPU
 * and 1 for battery. Every other key hides the panel. Finally, row0 to row4 and the info button
 * get click listeners numbered 0 to 5, and the content is filled from TemperatureReader.readValue
 * with the item's key.
 */
package com.caldazo.avengers.floating.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.caldazo.avengers.R
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeSwitch
import com.caldazo.walkr.theme.ThemeTextView

class FloatingDetailActivity : FloatingBaseActivity() {

    companion object {
        const val defaultValue = 0
    }

    override fun getFloatingClass(): Class<*> {
        return floatingItem.floatingClass
    }

    override fun getKey(): String {
        return floatingItem.key
    }

    override fun getLayoutId() = R.layout.floating_detail_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ThemeIcon>(R.id.title_icon).setImageResId(floatingItem.icon)
        findViewById<ThemeTextView>(R.id.title_text).setText(floatingItem.title)
        findViewById<ThemeTextView>(R.id.title_subtext).setText(floatingItem.content)
        // Index 5 goes to the info button; the rows below use 0 to 4.
        findViewById<View>(R.id.info_setting).setOnClickListener(FloatingDetailClickListener(this, 5))

        // -1000 marks a temperature that could not be read
        if (floatingItem.key == "key_floating_cpu_temp") {
            findViewById<View>(R.id.floating_detail_temp).visibility = View.VISIBLE
            val tempTextView = findViewById<TextView>(R.id.floating_detail_temp_value)
            val temperature = TemperatureReader.cpuTemperature()
            // Fahrenheit is computed as C × 1.8 + 32, and toLong drops the fraction: 37 gives
            // 98.6, shown as 98°F.
            tempTextView.text = if (TemperatureReader.isCelsius()) {
                "${if (temperature == -1000) "-" else temperature.toString()}°C"
            } else {
                "${if (temperature == -1000) "-" else (temperature * 1.8 + 32).toLong()}°F"
            }
            findViewById<View>(R.id.floating_detail_temp_unit).setOnClickListener(TemperatureClickListener(this, tempTextView, 0))
            val switch = findViewById<ThemeSwitch>(R.id.floating_detail_temp_switch)
            // A null preferences object or a missing key leaves the switch off.
            switch.setChecked(PreferenceHolder.preferences?.getBoolean("temperature_enable_cpu", false) ?: false)
            // The switch gets an on-click listener rather than a checked-change listener; its
            // index 0 matches the 0 given to the unit listener above.
            switch.setOnClickListener(TemperatureSwitchListener(switch, 0))
        } else if (floatingItem.key == "key_floating_battery_temp") {
            findViewById<View>(R.id.floating_detail_temp).visibility = View.VISIBLE
            val tempTextView = findViewById<TextView>(R.id.floating_detail_temp_value)
            // Same steps as the CPU branch; only the reader call, the preference key and index 1
            // differ.
            val temperature = TemperatureReader.batteryTemperature()
            tempTextView.text = if (TemperatureReader.isCelsius()) {
                "${if (temperature == -1000) "-" else temperature.toString()}°C"
            } else {
                "${if (temperature == -1000) "-" else (temperature * 1.8 + 32).toLong()}°F"
            }
            findViewById<View>(R.id.floating_detail_temp_unit).setOnClickListener(TemperatureClickListener(this, tempTextView, 1))
            val switch = findViewById<ThemeSwitch>(R.id.floating_detail_temp_switch)
            switch.setChecked(PreferenceHolder.preferences?.getBoolean("temperature_enable_battery", false) ?: false)
            switch.setOnClickListener(TemperatureSwitchListener(switch, 1))
        } else {
            // GONE rather than INVISIBLE, so the hidden panel takes no space for other items.
            findViewById<View>(R.id.floating_detail_temp).visibility = View.GONE
        }
        row2.value.setOnClickListener(FloatingDetailClickListener(this, 2))
        row3.value.setOnClickListener(FloatingDetailClickListener(this, 3))
        row4.value.setOnClickListener(FloatingDetailClickListener(this, 4))
        row0.value.setOnClickListener(FloatingDetailClickListener(this, 0))
        row1.value.setOnClickListener(FloatingDetailClickListener(this, 1))
        // The key from getKey selects which value TemperatureReader.readValue supplies for the
        // content.
        setContent(TemperatureReader.readValue(getKey()))
    }

}
