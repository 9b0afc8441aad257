package com.caldazo.avengers.manager

import android.content.pm.PackageManager
import app.floating.FloatingSettings
import app.system.AppUtils
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.CacheSizeLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.StringIds
import java.io.File

/**
 * Scans the installed apps' sizes with CacheSizeLoader and cleans their caches. An app's cache is
 * the "cache" folder in its ApplicationInfo.dataDir; clean deletes the files there that this
 * process may delete and reports the bytes of the files it deleted. Listeners are called on the
 * main thread.
 */
object CleanManager {

    enum class State { INIT, SCANNING, SCANNED, CLEANING, CLEANED }

    /** labelRes names the app when it is no longer installed. */
    class CleanItem(val packageName: String, val size: Long, val labelRes: Int)

    interface CleanListener {
        fun onScanned(size: Long) {}
        fun onCleaned(size: Long)
    }

    private val listeners = mutableListOf<CleanListener>()
    private var state = State.INIT
    private var items: List<CleanItem> = emptyList()
    private var totalSize = 0L
    private var cleanedSize = 0L

    fun getState() = state

    fun getTotalSize() = totalSize

    fun getCleanItems() = items

    fun getCleanedSize() = cleanedSize

    /** While nothing was scanned yet, a listener starts the scan once usage access allows it. */
    fun addListener(listener: CleanListener) {
        listeners.add(listener)
        if (state == State.INIT && !AppUtils.needsUsageStatsPermission(MarvelApp.instance)) {
            scan()
        }
    }

    fun removeListener(listener: CleanListener) {
        listeners.remove(listener)
    }

    /** Items are the apps with a cache, sorted by size, largest first. */
    fun scan() {
        if (state == State.SCANNING || state == State.CLEANING) return
        state = State.SCANNING
        val packages = MarvelApp.instance.packageManager.getInstalledApplications(0).map { it.packageName }
        CacheSizeLoader().load(packages) { sizes ->
            items = sizes.filter { it.value > 0 }.map { CleanItem(it.key, it.value, StringIds.garbage_default_title) }
                .sortedByDescending { it.size }
            totalSize = items.sumOf { it.size }
            state = State.SCANNED
            listeners.toList().forEach { it.onScanned(totalSize) }
        }
    }

    /** Cleans the scanned items; the list is empty afterwards. */
    fun clean() {
        if (state != State.SCANNED) return
        state = State.CLEANING
        val cleaning = items
        MarvelApp.instance.scope.launch {
            val freed = withContext(Dispatchers.IO) { cleaning.sumOf { deleteCache(it.packageName) } }
            items = emptyList()
            totalSize = 0L
            cleanedSize = freed
            state = State.CLEANED
            FloatingSettings.setLastCleanSize(freed)
            FloatingSettings.recordCleanTime()
            listeners.toList().forEach { it.onCleaned(freed) }
        }
    }

    private fun deleteCache(packageName: String): Long {
        val dataDir = try {
            MarvelApp.instance.packageManager.getApplicationInfo(packageName, 0).dataDir
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return 0L
        return deleteFiles(File(dataDir, "cache"))
    }

    /** Deletes what is under dir and returns the length of the files deleted. */
    private fun deleteFiles(dir: File): Long = dir.listFiles()?.sumOf { file ->
        if (file.isDirectory) {
            deleteFiles(file).also { file.delete() }
        } else {
            val length = file.length()
            if (file.delete()) length else 0L
        }
    } ?: 0L
}
