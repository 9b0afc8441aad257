package com.caldazo.boat.presenter

import com.caldazo.boat.R
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.walkr.theme.ThemeTextView
import format.SizeFormatter
import info.BatInfo
import model.ItemModel

class BatteryPresenter2 : ExpandablePresenter() {
    private val batteryListener = object : BatInfoManager.BatInfoListener {
        override fun onBatInfoUpdated(batInfo: BatInfo) {
        }

        // Only a change refreshes capacity and level; onBatInfoUpdated leaves the shown values as
        // they are.
        override fun onBatInfoChanged(batInfo: BatInfo) {
            setContent(SizeFormatter.format(batInfo.capacity))
            view.findViewById<ThemeTextView>(R.id.level_text).text = batInfo.level.toString()
        }
    }

    override fun onBind(model: ItemModel) {
        super.onBind(model)
        setContent(SizeFormatter.format(BatInfoManager.getCurrentInfo().capacity))
        view.findViewById<ThemeTextView>(R.id.level_text).text = BatInfoManager.getCurrentInfo().level.toString()
        // Registered after the first fill, so the view already shows current values before any
        // callback; removed again in onUnbind.
        BatInfoManager.addListener(batteryListener)
    }

    override fun onUnbind() {
        BatInfoManager.removeListener(batteryListener)
    }
}
