package com.caldazo.boat.manager

import android.os.Handler
import android.os.Looper
import app.floating.FloatingSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * CPU temperature, per-core frequencies and usage, read from the thermal zones, cpufreq and
 * /proc/stat. Listeners are called on the main thread; polling runs only while listeners exist.
 */
object CpuInfoManager {
    /**
     * Every path read here hangs on this root, so a stand-in device tree can take its place.
     */
    @JvmField
    var root = File("/")

    private val listeners = linkedSetOf<CpuListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var cooled = false

    interface CpuListener {
        fun onTempUpdated(temp: Int)
        fun onFreqsUpdated(freqs: List<Int>)
    }

    private val poll = object : Runnable {
        override fun run() {
            val temp = currentTemperature()
            val freqs = readFreqs()
            listeners.toList().forEach { it.onTempUpdated(temp) }
            listeners.toList().forEach { it.onFreqsUpdated(freqs) }
            if (listeners.isNotEmpty()) {
                handler.postDelayed(this, 3_000)
            }
        }
    }

    fun addListener(listener: CpuListener) {
        // A new listener gets an immediate reading; the polling goes on from there.
        if (listeners.add(listener)) {
            handler.removeCallbacks(poll)
            handler.post(poll)
        }
    }

    fun removeListener(listener: CpuListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            handler.removeCallbacks(poll)
        }
    }

    fun setCooled(cooled: Boolean) {
        this.cooled = cooled
    }

    /**
     * In °C; -1000 when no thermal zone is readable.
     */
    suspend fun getTemperature(): Int = withContext(Dispatchers.IO) { currentTemperature() }

    /**
     * Same value as getTemperature (°C).
     */
    suspend fun getCpuTemperature(): Int = getTemperature()

    /**
     * Percent of CPU time not idle over 0.5 s; 0 when /proc/stat is unreadable.
     */
    suspend fun getUsage(): Int = withContext(Dispatchers.IO) {
        val first = readStat() ?: return@withContext 0
        delay(500)
        val second = readStat() ?: return@withContext 0
        val total = second[1] - first[1]
        val idle = second[0] - first[0]
        if (total <= 0) 0 else ((total - idle) * 100 / total).toInt()
    }

    /**
     * After a cool, the reading is scaled by the cool factor until the cool is no longer recent.
     */
    private fun currentTemperature(): Int {
        val temp = readTemperature()
        if (temp == -1000 || !cooled || FloatingSettings.isCoolDue()) {
            return temp
        }
        return (temp * FloatingSettings.getCoolFactor()).toInt()
    }

    /**
     * The first zone, by number, with a positive value. Values of 1000 and more are millidegrees.
     */
    private fun readTemperature(): Int {
        val zones = File(root, "sys/class/thermal").listFiles { file -> file.name.startsWith("thermal_zone") }
            ?: return -1000
        for (zone in zones.sortedBy { it.name.removePrefix("thermal_zone").toIntOrNull() ?: Int.MAX_VALUE }) {
            val value = readLong(File(zone, "temp")) ?: continue
            if (value > 0) {
                return (if (value >= 1000) value / 1000 else value).toInt()
            }
        }
        return -1000
    }

    /**
     * scaling_cur_freq (kHz) of each core, by core number; cores without a readable value are
     * left out.
     */
    private fun readFreqs(): List<Int> {
        val cores = File(root, "sys/devices/system/cpu").listFiles { file -> file.name.matches(Regex("cpu\\d+")) }
            ?: return emptyList()
        return cores.sortedBy { it.name.removePrefix("cpu").toInt() }
            .mapNotNull { readLong(File(it, "cpufreq/scaling_cur_freq"))?.toInt() }
    }

    /**
     * Idle (idle + iowait) and total jiffies from the first line of /proc/stat.
     */
    private fun readStat(): LongArray? {
        val line = try {
            File(root, "proc/stat").bufferedReader().use { it.readLine() }
        } catch (e: Exception) {
            null
        } ?: return null
        val fields = line.trim().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
        if (fields.size < 4) {
            return null
        }
        val idle = fields[3] + (fields.getOrNull(4) ?: 0)
        return longArrayOf(idle, fields.take(8).sum())
    }

    private fun readLong(file: File): Long? = try {
        file.readText().trim().toLongOrNull()
    } catch (e: Exception) {
        null
    }
}
