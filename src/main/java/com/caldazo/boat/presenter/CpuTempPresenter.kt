package com.caldazo.boat.presenter

import android.view.View
import app.floating.FloatingSettings
import format.SizeFormatter
import item.ItemModel
import com.caldazo.boat.R
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import kotlinx.coroutines.launch

class CpuTempPresenter : ExpandablePresenter() {

    override fun bind(itemModel: ItemModel) {
        super.bind(itemModel)
        // The icon visibility is the reverse of CpuUsagePresenter.
        view.findViewById<ThemeIcon>(R.id.b0).visibility = View.GONE
        view.findViewById<ThemeIcon>(R.id.a0).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.u).visibility = View.VISIBLE
        // The curve scale tops out at 100.
        view.findViewById<MathCurveView>(R.id.u).setMaxPoint(BigDecimal(100))
        // The first value is set from a coroutine. Later values arrive through cpuListener, which
        // is registered right after.
        FloatingSettings.scope.launch {
            setContent(SizeFormatter.format(CpuInfoManager.getTemp()))
        }

        CpuInfoManager.addListener(cpuListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
    }

    private val cpuListener = object : CpuInfoManager.CpuListener {
        override fun onTempUpdated(temp: Int) {
            setContent(SizeFormatter.format(temp))
            // Only live updates add curve points. The value set in bind changes the text only.
            view.findViewById<MathCurveView>(R.id.u).addSecondaryPoint(BigDecimal(temp))
        }

        override fun onFreqsUpdated(freqCurs: List<Int>) {}
    }
}
