package com.caldazo.boat.presenter

import com.caldazo.boat.R
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import base.BasePresenter
import battery.BatInfo
import kotlin.math.max
import model.ItemModel

class BatteryPresenter : BasePresenter() {

    private var topRadius = 0
    private var fullHeight = 0

    private val batListener = BatInfoObserver()

    private inner class BatInfoObserver : BatInfoManager.BatInfoListener {
        override fun onBatInfoChanged(batInfo: BatInfo) {
            updateBatteryLevel(batInfo)
        }

        override fun onBatInfoRefreshed(batInfo: BatInfo) {
            // No-op
        }
    }

    private fun updateBatteryLevel(batInfo: BatInfo) {
        val lp = view.findViewById<ThemeRectRelativeLayout>(R.id.battery_level).layoutParams
        // The height scales with the level but never drops below the corner radius. For example,
        // fullHeight 200 at level 0.5 gives 100, and level 0.01 gives 2, which is then clamped up to
        // topRadius.
        lp.height = max((fullHeight * batInfo.level).toInt(), topRadius)
        view.findViewById<ThemeRectRelativeLayout>(R.id.battery_level).layoutParams = lp
        view.findViewById<ThemeTextView>(R.id.content).text = (batInfo.level * 100).toInt().toString()
        // The top corners are rounded only from level 0.67 (67%) upward. Below that the bar's top is
        // square.
        if (batInfo.level < 0.67f) {
            view.findViewById<ThemeRectRelativeLayout>(R.id.battery_level).setTopRadius(0)
        } else {
            view.findViewById<ThemeRectRelativeLayout>(R.id.battery_level).setTopRadius(topRadius)
        }

    }

    override fun bind(model: ItemModel) {
        // Both dimensions must be read before the first updateBatteryLevel call, which uses them.
        fullHeight = host.resources().getDimensionPixelOffset(R.dimen.battery_height)
        topRadius = host.resources().getDimensionPixelOffset(R.dimen.battery_radius)

        updateBatteryLevel(BatInfoManager.getBatInfo())
        // This is paired with removeListener in unbind, so updates stop once the row is unbound.
        BatInfoManager.addListener(batListener)

    }

    override fun unbind() {
        BatInfoManager.removeListener(batListener)
    }
}
