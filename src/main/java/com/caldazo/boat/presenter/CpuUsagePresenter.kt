/*
 * Binds an expandable item to CPU usage. It shows the secondary icon instead of the primary one
 * and a curve whose maximum point is 100. Usage is read once on bind. It is read again on each
 * frequency callback, because that listener carries no usage value. Each read sets the text and
 * adds a curve point.
 */
package com.caldazo.boat.presenter

import android.view.View
import app.floating.FloatingSettings
import model.ItemModel
import com.caldazo.boat.R
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import kotlinx.coroutines.launch

class CpuUsagePresenter : ExpandablePresenter() {

    override fun bind(itemModel: ItemModel) {
        super.bind(itemModel)
        view.findViewById<ThemeIcon>(R.id.secondary_icon).visibility = View.VISIBLE
        view.findViewById<ThemeIcon>(R.id.primary_icon).visibility = View.GONE
        view.findViewById<MathCurveView>(R.id.curve_view).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.curve_view).setMaxPoint(BigDecimal(100))
        FloatingSettings.scope.launch {
            setContent(CpuInfoManager.getUsage().toString())
        }

        CpuInfoManager.addListener(cpuListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
    }

    private val cpuListener = object : CpuInfoManager.CpuListener {
        // Temperature updates do not affect this item.
        override fun onTempUpdated(temp: Int) {}

        override fun onFreqsUpdated(freqCurs: List<Int>) {
            // Usage is re-read in a coroutine on FloatingSettings.scope, the same way as the first
            // read in bind.
            FloatingSettings.scope.launch {
                val cpuUsage = CpuInfoManager.getUsage()
                setContent(cpuUsage.toString())
                view.findViewById<MathCurveView>(R.id.curve_view).addSecondaryPoint(BigDecimal(cpuUsage))
            }
        }
    }
}
