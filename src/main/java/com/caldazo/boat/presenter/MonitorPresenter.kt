/*
 * Binds a summary item. The main content shows the CPU temperature, item1 the memory percent,
 * item2 the battery temperature and item3 the battery level as a percent. All four are filled once
 * in a coroutine on bind. After that, three listeners registered in bind and removed in unbind
 * each refresh their own fields.
 */
package com.caldazo.boat.presenter

import android.view.View
import battery.BatInfo
import app.floating.FloatingSettings
import com.caldazo.avengers.helper.FormatHelper
import model.ItemModel
import com.caldazo.boat.R
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.theme.ThemeTextView
import kotlinx.coroutines.launch

class MonitorPresenter : ExpandablePresenter() {

    override fun bind(itemModel: ItemModel) {
        super.bind(itemModel)
        FloatingSettings.scope.launch {

            setContent(FormatHelper.formatTemperatureValue(CpuInfoManager.getTemperature().toLong()))
            view.findViewById<ThemeTextView>(R.id.item1_value)
                .setText(MemInfoManager.getMemPercent().toString())
            view.findViewById<ThemeTextView>(R.id.item3_value)
                .setText((BatInfoManager.getBatInfo().level * 100).toInt().toString())
            view.findViewById<ThemeTextView>(R.id.item2_value)
                .setText(FormatHelper.formatTemperatureValue(BatInfoManager.getBatInfo().temperature.toLong()))
        }
        CpuInfoManager.addListener(cpuListener)
        MemInfoManager.addListener(memListener)
        BatInfoManager.addListener(batListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
        MemInfoManager.removeListener(memListener)
        BatInfoManager.removeListener(batListener)
    }

    private val cpuListener = object : CpuInfoManager.CpuListener {
        override fun onTempUpdated(temp: Int) {
            setContent(FormatHelper.formatTemperatureValue(temp.toLong()))
        }

        // Frequency updates do not affect this item.
        override fun onFreqsUpdated(freqCurs: List<Int>) {}
    }

    private val memListener = object : MemInfoManager.MemListener {
        // The avail argument is not used; the percent is re-read from MemInfoManager inside a
        // coroutine.
        override fun onAvailRamChanged(avail: Long) {
            FloatingSettings.scope.launch {
                view.findViewById<ThemeTextView>(R.id.item1_value).text =
                    MemInfoManager.getMemPercent().toString()
            }
        }
    }

    private val batListener = object : BatInfoManager.BatInfoListener {
        // Both fields are read again from BatInfoManager.getBatInfo() instead of from the batInfo
        // argument, using the same level and temperature formatting as bind.
        override fun onBatInfoRefreshed(batInfo: BatInfo) {
            view.findViewById<ThemeTextView>(R.id.item3_value).text =
                (BatInfoManager.getBatInfo().level * 100).toInt().toString()
            view.findViewById<ThemeTextView>(R.id.item2_value).text =
                FormatHelper.formatTemperatureValue(BatInfoManager.getBatInfo().temperature.toLong())
        }

        // Only onBatInfoRefreshed refreshes the fields.
        override fun onBatInfoChanged(batInfo: BatInfo) {}
    }
}
