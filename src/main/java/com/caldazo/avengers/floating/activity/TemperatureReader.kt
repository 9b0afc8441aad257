package com.caldazo.avengers.floating.activity

import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.boat.manager.TempUnitManager
import kotlinx.coroutines.runBlocking

/**
 * Readings for the floating item screens, taken at once on the calling thread. Temperatures are
 * in °C, -1000 when unknown.
 */
object TemperatureReader {
    fun cpuTemperature(): Int = runBlocking { CpuInfoManager.getTemperature() }

    fun batteryTemperature(): Int = BatInfoManager.getBatInfo().temperature

    fun isCelsius(): Boolean = TempUnitManager.isCelsius

    /**
     * The reading shown for a floating item key, a temperature in the chosen unit; null for a key
     * without one (CPU usage needs 0.5 s of sampling, so it has none).
     */
    fun readValue(key: String): Any? = when (key) {
        "key_floating_cpu_temp" -> FormatHelper.formatTemperatureValue(cpuTemperature().toLong())
        "key_floating_battery_temp" -> FormatHelper.formatTemperatureValue(batteryTemperature().toLong())
        "key_floating_bat_level" -> (BatInfoManager.getBatInfo().level * 100).toInt()
        "key_floating_ram_usage", "key_floating_monitor" -> MemInfoManager.getMemPercent()
        else -> null
    }
}
