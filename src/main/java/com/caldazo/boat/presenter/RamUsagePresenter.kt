/*
 * Extends ExpandablePresenter to show used RAM as a whole-number percentage. bind runs the base
 * bind first, computes an initial value in FloatingSettings.scope and registers memoryListener.
 * Each change notice reads total and available memory again, updates the text and appends the used
 * bytes to the curve. unbind removes the listener.
 */
package com.caldazo.boat.presenter

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import app.floating.FloatingSettings
import com.caldazo.boat.R
import com.caldazo.boat.activity.RamBoostActivity
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import kotlinx.coroutines.launch
import model.ItemModel

class RamUsagePresenter : ExpandablePresenter() {

    private val memoryListener = object : MemInfoManager.MemListener {
        // The availRam argument is not used; both totals are read again from MemInfoManager.
        override fun onAvailRamChanged(availRam: Long) {
            FloatingSettings.scope.launch {
                val total = MemInfoManager.getTotalMemory()
                val avail = MemInfoManager.getAvailMemory()
                val usedMem = total - avail
                // For example total 8000 and avail 3360 give used 4640, 4640 / 8000 * 100 = 58.0,
                // so the text is "58".
                setContent((usedMem * 1f / total * 100).toInt().toString())
                // Only the first update shows the curve and fixes its maximum at total memory;
                // later updates just append points.
                if (view.findViewById<MathCurveView>(R.id.curve_view).visibility != View.VISIBLE) {
                    view.findViewById<MathCurveView>(R.id.curve_view).visibility = View.VISIBLE
                    view.findViewById<MathCurveView>(R.id.curve_view).setMaxPoint(BigDecimal(total))
                }
                view.findViewById<MathCurveView>(R.id.curve_view).addSecondaryPoint(BigDecimal(usedMem))
            }
        }
    }

    override fun bind(model: ItemModel) {
        // Must come first because the base bind assigns the text view that setContent writes to.
        super.bind(model)
        view.findViewById<ThemeIcon>(R.id.percent_icon).visibility = View.VISIBLE
        view.findViewById<ThemeIcon>(R.id.unit_icon).visibility = View.GONE

        FloatingSettings.scope.launch {
            val totalMem = MemInfoManager.getTotalMemory()
            val availMem = MemInfoManager.getAvailMemory()
            setContent(((totalMem - availMem) * 1f / totalMem * 100).toInt().toString())
        }

        MemInfoManager.addListener(memoryListener)

        view.findViewById<RelativeLayout>(R.id.boost_container).setOnClickListener { view ->
            val intent = Intent(host.context, RamBoostActivity::class.java)
            // NEW_TASK with CLEAR_TASK starts the activity in a fresh task and clears any
            // activities already in that task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            host.context.startActivity(intent)
        }
    }

    override fun unbind() {
        MemInfoManager.removeListener(memoryListener)
    }
}
