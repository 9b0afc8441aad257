/*
 * Shows the battery temperature through setContent and the level as a whole number in an
 * expandable item. Both are filled from BatInfoManager at bind time and then updated by a listener
 * registered in onBind. onUnbind removes that same listener, so each bind needs a matching unbind
 * to keep listeners from piling up.
 */
package com.caldazo.boat.presenter

import com.caldazo.boat.R
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.avengers.helper.FormatHelper
import battery.BatInfo
import model.ItemModel

class BatTempPresenter : ExpandablePresenter() {
    private val batteryListener = object : BatInfoManager.BatInfoListener {
        override fun onBatInfoRefreshed(batInfo: BatInfo) {
        }

        // Only a change refreshes temperature and level; onBatInfoRefreshed leaves the shown values as
        // they are.
        override fun onBatInfoChanged(batInfo: BatInfo) {
            setContent(FormatHelper.formatTemperatureValue(batInfo.temperature.toLong()))
            // The level is scaled by 100 and truncated, so a level of 0.756 gives 75.6 and shows
            // as 75.
            view.findViewById<ThemeTextView>(R.id.level_text).text = (batInfo.level * 100).toInt().toString()
        }
    }

    override fun onBind(model: ItemModel) {
        super.onBind(model)
        setContent(FormatHelper.formatTemperatureValue(BatInfoManager.getBatInfo().temperature.toLong()))
        view.findViewById<ThemeTextView>(R.id.level_text).text = (BatInfoManager.getBatInfo().level * 100).toInt().toString()
        BatInfoManager.addListener(batteryListener)
    }

    override fun onUnbind() {
        BatInfoManager.removeListener(batteryListener)
    }
}
