package com.caldazo.boat.manager

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.caldazo.avengers.MarvelApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Memory readings from ActivityManager.MemoryInfo. While listeners exist the free memory is read
 * every 3 s, and a change is reported to them on the main thread.
 */
object MemInfoManager {
    private const val POLL_INTERVAL = 3000L
    private val listeners = mutableListOf<MemListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var lastAvail = -1L

    interface MemListener {
        fun onAvailRamChanged(availRam: Long)
    }

    private val poll = object : Runnable {
        override fun run() {
            notifyListeners(false)
            handler.postDelayed(this, POLL_INTERVAL)
        }
    }

    private fun readMemoryInfo(): ActivityManager.MemoryInfo {
        val activityManager = MarvelApp.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    fun getTotalMemory(): Long = readMemoryInfo().totalMem

    fun getAvailMemory(): Long = readMemoryInfo().availMem

    fun getUsedMemory(): Long {
        val memoryInfo = readMemoryInfo()
        return memoryInfo.totalMem - memoryInfo.availMem
    }

    /**
     * Used memory in percent of the total; 0 when the total is unknown.
     */
    fun getMemPercent(): Int {
        val memoryInfo = readMemoryInfo()
        if (memoryInfo.totalMem <= 0) return 0
        return ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem).toInt()
    }

    /**
     * Re-reads the free memory and tells the listeners; without force only when it changed.
     */
    suspend fun updateMemoryInfo(force: Boolean) = withContext(Dispatchers.Main) {
        notifyListeners(force)
    }

    private fun notifyListeners(force: Boolean) {
        val avail = getAvailMemory()
        if (!force && avail == lastAvail) return
        lastAvail = avail
        listeners.toList().forEach { it.onAvailRamChanged(avail) }
    }

    /**
     * The first listener starts the polling. Call on the main thread.
     */
    fun addListener(listener: MemListener) {
        listeners.add(listener)
        if (listeners.size == 1) {
            lastAvail = -1L
            handler.post(poll)
        }
    }

    /**
     * The last listener removed stops the polling.
     */
    fun removeListener(listener: MemListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            handler.removeCallbacks(poll)
        }
    }
}
