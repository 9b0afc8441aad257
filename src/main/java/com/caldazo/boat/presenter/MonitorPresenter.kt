package com.caldazo.boat.presenter

import android.view.View
import battery.BatInfo
import app.floating.FloatingSettings
import format.SizeFormatter
import item.ItemModel
import com.caldazo.boat.R
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.theme.ThemeTextView
import kotlinx.coroutines.launch

class MonitorPresenter : ExpandablePresenter() {

    override fun bind(itemModel: ItemModel) {
        super.bind(itemModel)
        // One coroutine fills all four fields at bind. Live updates then come from the three
        // listeners registered below, and unbind removes each of them.
        FloatingSettings.scope.launch {

            setContent(SizeFormatter.format(CpuInfoManager.getTemp()))
            view.findViewById<ThemeTextView>(R.id.P)
                .setText(MemInfoManager.getAvailRam().toString())
            view.findViewById<ThemeTextView>(R.id.N)
                .setText(BatInfoManager.getBatInfo().level.toString())
            view.findViewById<ThemeTextView>(R.id.O)
                .setText(SizeFormatter.format(BatInfoManager.getBatInfo().temperature))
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
            // Only CPU temperature is shown here; frequency updates are ignored.
            setContent(SizeFormatter.format(temp))
        }

        override fun onFreqsUpdated(freqCurs: List<Int>) {}
    }

    private val memListener = object : MemInfoManager.MemListener {
        // The avail argument is ignored. The value is re-read from MemInfoManager inside a
        // coroutine.
        override fun onMemUpdated(avail: Long) {
            FloatingSettings.scope.launch {
                view.findViewById<ThemeTextView>(R.id.P).text =
                    (MemInfoManager.getAvailRam()).toString()
            }
        }
    }

    private val batListener = object : BatInfoManager.BatInfoListener {
        // The batInfo argument is ignored. Level and temperature are re-read from BatInfoManager
        // on the calling thread.
        override fun onBatteryUpdated(batInfo: BatInfo) {
            view.findViewById<ThemeTextView>(R.id.N).text =
                BatInfoManager.getBatInfo().level.toString()
            view.findViewById<ThemeTextView>(R.id.O).text =
                SizeFormatter.format(BatInfoManager.getBatInfo().temperature)
        }

        // Only onBatteryUpdated refreshes the fields.
        override fun onBatteryChanged(batInfo: BatInfo) {}
    }
}
