/*
 * Runs a foreground service that listens to CPU, memory and battery managers, writes throttled
 * samples of their readings to database tables and keeps an ongoing notification showing current
 * values. Each manager callback may raise a warning or refresh the notification right away, then
 * launches the database write in the service's own coroutine scope. The write methods share the
 * last-save timestamps, which limit each table to one row per four minutes. onCreate posts the
 * foreground notification before registering the listeners. onDestroy unregisters the same
 * listener objects and then cancels the scope.
 */
package com.caldazo.avengers.service

import android.app.Notification
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import battery.BatInfo
import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.avengers.helper.ModeTimeHelper
import com.caldazo.avengers.helper.NotifyHelper
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.avengers.manager.DBManager
import com.caldazo.avengers.manager.WarningManager
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.util.LocaleUtil
import com.caldazo.walkr.util.NotificationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.DrawableRes
import resources.StringIds
import app.settings.AppPrefs

class MarvelService : Service() {

    /**
     * SupervisorJob keeps one failed save or notification coroutine from cancelling the others,
     * and IO is the default dispatcher for launched work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each bind gets a new LocalBinder with no members, so a bound client gets a connection but no
     * methods to call.
     */
    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after starting, so this runs before anything else.
        startForegroundNotification()
        // These listener objects are fields, so the same instances reach removeListener in
        // onDestroy.
        CpuInfoManager.addListener(cpuListener)
        BatInfoManager.addListener(batteryListener)
        MemInfoManager.addListener(memoryListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        CpuInfoManager.removeListener(cpuListener)
        BatInfoManager.removeListener(batteryListener)
        MemInfoManager.removeListener(memoryListener)
        // Queued writes and notification updates end with the service.
        scope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start posts the basic notification again. updateNotification then replaces it with
        // the live-values version or removes it, depending on the notify setting.
        startForegroundNotification()
        updateNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    private val cpuListener = object : CpuInfoManager.CpuListener {
        override fun onFreqsUpdated(frequencies: List<Int>) {
            // Frequency updates are only stored, with no warning or notification refresh.
            scope.launch {
                saveCpuFreq(frequencies)
            }
        }

        override fun onTempUpdated(temp: Int) {
            // The second argument is 0 here and 1 in the battery listener, so showWarning gets a
            // different value for each source of the temperature.
            WarningManager.instance.showWarning(temp, 0)
            NotifyHelper.updateWidgetIfNeed(applicationContext)
            // This returns at once, because updateNotification only launches a coroutine.
            updateNotification()
            scope.launch {
                saveCpuTemp(temp)
            }
        }
    }

    private val memoryListener = object : MemInfoManager.MemListener {
        override fun onAvailRamChanged(availRam: Long) {
            scope.launch {
                saveMemInfo(availRam)
            }
        }
    }

    private val batteryListener = object : BatInfoManager.BatInfoListener {
        override fun onBatInfoChanged(batteryInfo: BatInfo) {
            // Battery changes raise the warning check and update the saver state on the calling
            // thread, before the database write is queued.
            WarningManager.instance.showWarning(batteryInfo.temperature, 1)
            ModeTimeHelper.updateSaverState()
            scope.launch {
                saveBatInfo(batteryInfo)
            }
        }

        // This callback only refreshes the notification. Samples are saved from onBatInfoChanged.
        override fun onBatInfoRefreshed(batteryInfo: BatInfo) {
            updateNotification()
        }
    }

    // Times of the last database writes, used to store at most one sample every four minutes.
    private var lastTempSaveTime = 0L
    private var lastFreqSaveTime = 0L
    private var lastMemSaveTime = 0L
    private var lastBatSaveTime = 0L
    /**
     * Time of the last deleteOldRecords() call, not of a sample write.
     */
    private var lastCleanupTime = 0L


    private suspend fun saveCpuTemp(temp: Int) {
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // The limit is 4 * 60 * 1000 = 240,000 ms. Because the stamps start at 0, the first
            // sample after creation is always written. The check and the update are one step, so
            // two saves running at once write one sample.
            synchronized(this@MarvelService) {
                if (now - lastTempSaveTime < 4 * 60 * 1000) {
                    return@withContext
                }
                lastTempSaveTime = now
            }
            val contentValues = ContentValues().apply {
                // The stored time is what toStorageTime returns for the current moment, not the
                // raw current millis.
                put("time", FormatHelper.toStorageTime(System.currentTimeMillis()))
                put("temp", temp)
                put("package", "")
            }
            val dbManager = DBManager.instance
            dbManager.getHelper().writableDatabase.insert("cpu_temp", null, contentValues)
            // Cleanup is tried only when a temperature row is written. Since lastCleanupTime
            // starts at 0, the first write prunes old records, and later writes prune at most once
            // per 86,400,000 ms.
            if (now - lastCleanupTime > 24 * 60 * 60 * 1000) {
                lastCleanupTime = now
                dbManager.getHelper().deleteOldRecords()
            }
        }
    }

    private suspend fun saveMemInfo(availRam: Long) {
        withContext(Dispatchers.IO) {
            // This uses the same 240,000 ms window. With a save at time 0, a sample at 100,000 ms
            // is dropped and one at 240,000 ms is written.
            if (System.currentTimeMillis() - lastMemSaveTime < 4 * 60 * 1000) {
                return@withContext
            }
            lastMemSaveTime = System.currentTimeMillis()
            val contentValues = ContentValues().apply {
                put("time", FormatHelper.toStorageTime(System.currentTimeMillis()))
                put("avail", availRam)
            }
            DBManager.instance.getHelper().writableDatabase.insert("memory", null, contentValues)
        }
    }

    private suspend fun saveCpuFreq(freqList: List<Int>) {
        withContext(Dispatchers.IO) {
            if (System.currentTimeMillis() - lastFreqSaveTime < 4 * 60 * 1000) {
                return@withContext
            }
            lastFreqSaveTime = System.currentTimeMillis()
            // A comma follows each value, so [1800, 2400] is stored as "1800,2400," with a
            // trailing comma.
            val freqs = StringBuilder()
            for (freq in freqList) {
                freqs.append(freq).append(",")
            }
            val contentValues = ContentValues().apply {
                put("time", FormatHelper.toStorageTime(System.currentTimeMillis()))
                put("freq", freqs.toString())
                put("package", "")
            }
            // Rows go to the table named "cpu_ferq", and any reader of frequencies must use that
            // exact name.
            DBManager.instance.getHelper().writableDatabase.insert("cpu_ferq", null, contentValues)
        }
    }

    private suspend fun saveBatInfo(batteryInfo: BatInfo) {
        withContext(Dispatchers.IO) {
            if (System.currentTimeMillis() - lastBatSaveTime < 4 * 60 * 1000) {
                return@withContext
            }
            lastBatSaveTime = System.currentTimeMillis()
            val contentValues = ContentValues().apply {
                put("time", FormatHelper.toStorageTime(System.currentTimeMillis()))
                // The level is multiplied by 100 and truncated, so a level of 0.456 is stored as
                // 45.
                put("level", (batteryInfo.level * 100).toInt())
                put("temp", batteryInfo.temperature)
            }
            DBManager.instance.getHelper().writableDatabase.insert("battery", null, contentValues)
        }
    }

    private fun startForegroundNotification() {
        val name = LocaleUtil.getLocalizedName(applicationContext)
        val title = "$name ${getString(StringIds.titleSuffix)}"
        val notification = NotificationUtil.createNotification(
            applicationContext, name, title, RemoteViewHelper.getActionPendingIntent(
                applicationContext, "CPU_OPEN_MARVEL"
            ), LocaleUtil.loadBitmap(applicationContext, DrawableRes.largeIcon),
            DrawableRes.smallIcon, true
        )
        try {
            // Id 100 is also used in updateNotification, so later updates replace this
            // notification instead of adding one. If startForeground throws, the service stops
            // itself.
            startForeground(100, notification)
        } catch (e: Exception) {
            stopSelf()
        }
    }

    private fun updateNotification() {
        // stopForeground and startForeground are called on the main dispatcher, while
        // buildNotification moves the reads of current values to IO.
        scope.launch(Dispatchers.Main) {
            if (!AppPrefs.getInstance().isNotifySwitchOn) {
                // Only the notification is removed here. The service keeps running and its
                // listeners stay registered.
                stopForeground(true)
            } else {
                try {
                    val notification = buildNotification()
                    startForeground(100, notification)
                } catch (e: Exception) {
                    stopSelf()
                }
            }
        }
    }

    /**
     * Unlike the startup notification, which shows only the localized name, the text here joins
     * CPU temperature, memory percent and battery temperature with " | " separators.
     */
    private suspend fun buildNotification(): Notification = withContext(Dispatchers.IO) {
        val name = LocaleUtil.getLocalizedName(applicationContext)
        val title = "$name ${getString(StringIds.titleSuffix)}"
        val cpuText = "${getString(StringIds.cpuLabel)} ${FormatHelper.formatTemperature(CpuInfoManager.getTemperature())}" +
            " | ${getString(StringIds.memLabel)} ${MemInfoManager.getMemPercent()}%" +
            " | ${getString(StringIds.batLabel)} ${FormatHelper.formatTemperature(BatInfoManager.getBatInfo().temperature)}"
        NotificationUtil.createNotification(
            applicationContext, cpuText, title, RemoteViewHelper.getActionPendingIntent(
                applicationContext, "CPU_OPEN_MARVEL"
            ), LocaleUtil.loadBitmap(applicationContext, DrawableRes.largeIcon),
            DrawableRes.smallIcon, true
        )
    }

    inner class LocalBinder : Binder() {

    }

    companion object {
        fun start(context: Context) {
            // From API 26 on, the service must be started with startForegroundService, which
            // relies on onCreate calling startForeground. Older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, MarvelService::class.java))
            } else {
                context.startService(Intent(context, MarvelService::class.java))
            }
        }
    }
}
