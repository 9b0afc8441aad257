/*
 * Binds an expandable item to the CPU temperature. It shows the primary icon and a curve whose
 * maximum point is 100. The text is filled once in a coroutine. After that, each temperature
 * callback updates the text and adds a curve point until unbind removes the listener.
 */
package com.caldazo.boat.presenter

import android.view.View
import app.floating.FloatingSettings
import com.caldazo.avengers.helper.FormatHelper
import model.ItemModel
import com.caldazo.boat.R
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import kotlinx.coroutines.launch

class CpuTempPresenter : ExpandablePresenter() {

    override fun bind(itemModel: ItemModel) {
        super.bind(itemModel)
        view.findViewById<ThemeIcon>(R.id.secondary_icon).visibility = View.GONE
        view.findViewById<ThemeIcon>(R.id.primary_icon).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.curve_view).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.curve_view).setMaxPoint(BigDecimal(100))
        // The first reading is launched on FloatingSettings.scope, so bind returns before the text
        // is set.
        FloatingSettings.scope.launch {
            setContent(FormatHelper.formatTemperatureValue(CpuInfoManager.getTemperature().toLong()))
        }

        CpuInfoManager.addListener(cpuListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
    }

    private val cpuListener = object : CpuInfoManager.CpuListener {
        override fun onTempUpdated(temp: Int) {
            setContent(FormatHelper.formatTemperatureValue(temp.toLong()))
            // A reading of 47 is both shown as formatted text and plotted as a secondary point
            // against the maximum of 100.
            view.findViewById<MathCurveView>(R.id.curve_view).addSecondaryPoint(BigDecimal(temp))
        }

        // Frequency updates do not affect this item.
        override fun onFreqsUpdated(freqCurs: List<Int>) {}
    }
}
