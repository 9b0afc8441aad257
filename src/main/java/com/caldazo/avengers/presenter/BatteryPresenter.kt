/*
 * Shows battery health, technology, voltage, temperature, capacity and level in fixed views of the
 * bound layout. onBind fills them at once from the manager's current snapshot and sets the
 * temperature-unit icon. After that, the battery listener repeats the same six writes on every
 * change, and a unit switch redraws only the icon and the temperature. Both listeners are added in
 * onBind and removed in onUnbind.
 */
package com.caldazo.avengers.presenter

import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.TempUnitManager
import com.caldazo.walkr.theme.ThemeIcon
import base.BasePresenter
import battery.BatInfo
import res.IdRes
import model.ItemModel

class BatteryPresenter : BasePresenter(), TempUnitManager.TempUnitListener {

    private val batteryListener = object : BatInfoManager.BatInfoListener {
        override fun onBatInfoChanged(batInfo: BatInfo) {
            binder.id(IdRes.batteryHealth).text(FormatHelper.getHealthLabel(batInfo.getHealth()))
            binder.id(IdRes.batteryTechnology).text(batInfo.getTechnology())
            binder.id(IdRes.batteryVoltage).text(FormatHelper.formatVoltage(batInfo.getVoltage()))
            binder.id(IdRes.batteryTemperature).text(FormatHelper.formatTemperature(batInfo.getTemperature()))
            binder.id(IdRes.batteryCapacity).text(FormatHelper.formatWithSuffix(batInfo.getCapacity().toString()))
            // Scaling by 100 and truncating turns 0.426 into "42".
            binder.id(IdRes.batteryLevel).text("" + (batInfo.getLevel() * 100).toInt())
        }

        override fun onBatInfoRefreshed(batInfo: BatInfo) {
        }
    }

    /**
     * A unit switch redraws the unit icon and formats the temperature again from the snapshot.
     */
    override fun onCelsiusChanged(celsius: Boolean) {
        rootView.findViewById<ThemeIcon>(IdRes.batteryUnitIcon).setImageResId(FormatHelper.getTemperatureUnitRes())
        binder.id(IdRes.batteryTemperature).text(FormatHelper.formatTemperature(BatInfoManager.getBatInfo().temperature))
    }

    override fun onBind(model: ItemModel) {
        // The unit listener is added before the initial fill, while the battery listener is added
        // last, after every view already holds a value.
        TempUnitManager.addListener(this)
        BatInfoManager.getBatInfo().run {
            binder.id(IdRes.batteryHealth).text(FormatHelper.getHealthLabel(getHealth()))
            binder.id(IdRes.batteryTechnology).text(getTechnology())
            binder.id(IdRes.batteryVoltage).text(FormatHelper.formatVoltage(getVoltage()))
            binder.id(IdRes.batteryTemperature).text(FormatHelper.formatTemperature(getTemperature()))
            binder.id(IdRes.batteryCapacity).text(FormatHelper.formatWithSuffix(getCapacity().toString()))
            binder.id(IdRes.batteryLevel).text("" + (getLevel() * 100).toInt())
        }
        // Sets the icon for the unit in effect at bind time; later switches are handled by
        // onCelsiusChanged.
        rootView.findViewById<ThemeIcon>(IdRes.batteryUnitIcon).setImageResId(FormatHelper.getTemperatureUnitRes())
        BatInfoManager.addListener(batteryListener)
    }

    override fun onUnbind() {
        TempUnitManager.removeListener(this)
        BatInfoManager.removeListener(batteryListener)
    }
}
