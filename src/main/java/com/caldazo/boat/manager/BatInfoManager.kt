package com.caldazo.boat.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import battery.BatInfo
import com.caldazo.avengers.MarvelApp

/**
 * Keeps the last battery reading. The first use registers a receiver for ACTION_BATTERY_CHANGED
 * with the app context and starts from the sticky broadcast; the receiver stays registered.
 */
object BatInfoManager {
    private val listeners = mutableListOf<BatInfoListener>()
    private var batInfo: BatInfo? = null

    interface BatInfoListener {
        fun onBatInfoChanged(info: BatInfo)
        fun onBatInfoRefreshed(info: BatInfo)
    }

    /**
     * Runs on the main thread. Every broadcast calls both callbacks of each listener, changed first.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val info = read(context, intent)
            batInfo = info
            listeners.forEach {
                it.onBatInfoChanged(info)
                it.onBatInfoRefreshed(info)
            }
        }
    }

    @Synchronized
    fun getBatInfo(): BatInfo {
        batInfo?.let { return it }
        val context = MarvelApp.instance.applicationContext
        // A missing sticky broadcast leaves every value unknown until the first one arrives.
        val intent = context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: Intent()
        return read(context, intent).also { batInfo = it }
    }

    fun addListener(listener: BatInfoListener) {
        getBatInfo()
        listeners.add(listener)
    }

    fun removeListener(listener: BatInfoListener) {
        listeners.remove(listener)
    }

    /**
     * Temperature comes in tenths of °C; the capacity is the charge counter (µAh) divided by the
     * level.
     */
    private fun read(context: Context, intent: Intent): BatInfo {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        val fraction = if (level >= 0 && scale > 0) level.toFloat() / scale else 0f
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val counter = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val capacity = if (counter > 0 && fraction > 0f) Math.round(counter / 1000f / fraction) else -1
        return BatInfo(
            fraction,
            intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -10000) / 10,
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
            intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY),
            intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0).toLong(),
            capacity,
            intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        )
    }
}
