package com.caldazo.avengers.floating.activity

import android.view.View
import android.widget.TextView
import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.boat.manager.TempUnitManager

/**
 * Switches between °C and °F and rewrites the CPU (0) or battery (1) temperature and the reading.
 */
class TemperatureClickListener(private val activity: FloatingBaseActivity, private val textView: TextView, private val type: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        TempUnitManager.setCelsius(!TempUnitManager.isCelsius)
        val temperature = if (type == 0) TemperatureReader.cpuTemperature() else TemperatureReader.batteryTemperature()
        textView.text = FormatHelper.formatTemperature(temperature.toLong())
        activity.completeSetup()
    }
}
