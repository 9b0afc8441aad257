/*
 * Throttled refresh of home-screen widgets. A call returns at once unless 30 seconds have passed
 * since the last accepted call; otherwise it launches a coroutine on the main dispatcher through
 * MarvelApp's scope. Inside, each widget kind is gated by its own boolean preference, which
 * defaults to false. For each enabled widget it reads the CPU, memory or battery values it needs,
 * builds RemoteViews through RemoteViewHelper and pushes them with WidgetUpdater under that
 * widget's class. The only shared state is the last-update timestamp held in this object.
 */
package com.caldazo.avengers.helper

import android.content.Context
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.service.WidgetBat
import com.caldazo.avengers.service.WidgetBatMini
import com.caldazo.avengers.service.WidgetBatSmall
import com.caldazo.avengers.service.WidgetCpu
import com.caldazo.avengers.service.WidgetCpuMini
import com.caldazo.avengers.service.WidgetCpuSmall
import com.caldazo.avengers.service.WidgetMarvel
import com.caldazo.avengers.service.WidgetRam
import com.caldazo.avengers.service.WidgetRamMini
import com.caldazo.avengers.service.WidgetRamSmall
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.WidgetUpdater
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object NotifyHelper {
    /**
     * Held only in memory, so it starts at 0 after each process start and the first call passes
     * the throttle.
     */
    private var lastUpdateTime = 0L

    @JvmStatic
    fun updateWidgetIfNeed(context: Context) {
        val now = System.currentTimeMillis()
        // Example: a call 12,000 ms after the last accepted one sees 12,000 < 30,000 and is
        // dropped; one at 31,000 ms proceeds.
        if (now - lastUpdateTime < 30 * 1000L) return // 至少 30 秒才更新一次
        // Stamped before the coroutine runs, so calls within the next 30 seconds are dropped even
        // while this refresh is still pending.
        lastUpdateTime = now
        // Update remote view
        MarvelApp.instance.getScope().launch(Dispatchers.Main) {
            // Each block is independent, so several widgets may refresh in one pass, and each
            // block re-reads its own sensor values rather than sharing them.
            if (PreferenceStore.getBoolean("KEY_WIDGET_MARVEL", false)) {
                val cpuInfo = CpuInfoManager.getCpuTemperature()
                val memInfo = MemInfoManager.getMemPercent()
                // Only the level field of the battery info is passed to the combined widget.
                val batInfo = BatInfoManager.getBatInfo().level
                val views = RemoteViewHelper.buildRemoteMarvel(context, cpuInfo, memInfo, batInfo)
                WidgetUpdater.updateWidget(context, views, WidgetMarvel::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_CPU", false)) {
                val cpuInfo = CpuInfoManager.getCpuTemperature()
                val views = RemoteViewHelper.buildRemoteCpu(context, cpuInfo)
                WidgetUpdater.updateWidget(context, views, WidgetCpu::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_RAM", false)) {
                val memInfo = MemInfoManager.getMemPercent()
                // The RAM widget also gets total memory alongside the usage percentage.
                val totalRamSize = MemInfoManager.getTotalMemory()
                val views = RemoteViewHelper.buildRemoteRam(context, memInfo, totalRamSize)
                WidgetUpdater.updateWidget(context, views, WidgetRam::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_BAT", false)) {
                // Battery widgets are built from the context alone, with no values read here.
                val views = RemoteViewHelper.buildRemoteBat(context)
                WidgetUpdater.updateWidget(context, views, WidgetBat::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_CPU_SMALL", false)) {
                val cpuInfo = CpuInfoManager.getCpuTemperature()
                val views = RemoteViewHelper.buildRemoteCpuSmall(context, cpuInfo)
                WidgetUpdater.updateWidget(context, views, WidgetCpuSmall::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_RAM_SMALL", false)) {
                val memInfo = MemInfoManager.getMemPercent()
                val views = RemoteViewHelper.buildRemoteRamSmall(context, memInfo)
                WidgetUpdater.updateWidget(context, views, WidgetRamSmall::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_BAT_SMALL", false)) {
                val views = RemoteViewHelper.buildRemoteBatSmall(context)
                WidgetUpdater.updateWidget(context, views, WidgetBatSmall::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_CPU_MINI", false)) {
                val cpuInfo = CpuInfoManager.getCpuTemperature()
                val views = RemoteViewHelper.buildRemoteCpuMini(context, cpuInfo)
                WidgetUpdater.updateWidget(context, views, WidgetCpuMini::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_RAM_MINI", false)) {
                val memInfo = MemInfoManager.getMemPercent()
                val views = RemoteViewHelper.buildRemoteRamMini(context, memInfo)
                WidgetUpdater.updateWidget(context, views, WidgetRamMini::class.java)
            }
            if (PreferenceStore.getBoolean("KEY_WIDGET_BAT_MINI", false)) {
                val views = RemoteViewHelper.buildRemoteBatMini(context)
                WidgetUpdater.updateWidget(context, views, WidgetBatMini::class.java)
            }
        }
    }
}
