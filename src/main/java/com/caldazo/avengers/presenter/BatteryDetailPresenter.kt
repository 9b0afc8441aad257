/*
 * Builds a battery detail card: the title, then one inflated row per InfoItem showing its title,
 * value and icon. Rows whose icon matches a known battery field keep their value TextView in a
 * field, so later updates rewrite just those views. Battery changes and temperature-unit switches
 * arrive through two listeners that are added at the end of onBind, once the rows exist, and
 * removed in onUnbind.
 */
package com.caldazo.avengers.presenter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.TempUnitManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.util.ViewUtils
import base.BasePresenter
import model.InfoItem
import battery.BatInfo
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import item.ItemModel

class BatteryDetailPresenter : BasePresenter(), TempUnitManager.TempUnitListener {

    /**
     * Each reference stays null until onBind meets a row with the matching icon, and the callbacks
     * use safe calls, so a missing row is simply not updated. If two items share an icon, the last
     * one bound wins.
     */
    private var healthText: TextView? = null
    private var technologyText: TextView? = null
    private var voltageText: TextView? = null
    private var temperatureText: TextView? = null
    private var capacityText: TextView? = null
    private var levelText: TextView? = null

    private val batteryListener = object : BatInfoManager.BatInfoListener {
        @SuppressLint("SetTextI18n")
        override fun onBatInfoChanged(batInfo: BatInfo) {
            healthText?.text = FormatHelper.formatHealth(batInfo.getHealth())
            technologyText?.text = FormatHelper.formatTechnology(batInfo.getTechnology())
            voltageText?.text = FormatHelper.formatVoltage(batInfo.getVoltage())
            temperatureText?.text = FormatHelper.formatTemperature(batInfo.getTemperature())
            // Capacity is written with toString alone, without the formatting the other fields
            // get.
            capacityText?.text = batInfo.getCapacity().toString()
            // Level is scaled by 100 and truncated, so 0.573 shows as "57" and 0.999 as "99". The
            // percent sign comes from the unitPercent view made visible in onBind.
            levelText?.text = "" + (batInfo.getLevel() * 100).toInt()
        }

        override fun onBatInfoRefreshed(batInfo: BatInfo) {
        }
    }

    override fun onCelsiusChanged(celsius: Boolean) {
        // The callback carries only the flag, so the temperature is re-read from the manager's
        // latest snapshot.
        temperatureText?.text = FormatHelper.formatTemperature(BatInfoManager.getBatInfo().getTemperature())
    }

    override fun onBind(model: ItemModel) {
        binder.child(IdRes.infoTitle).text(model.title as String)

        val container = binder.child(IdRes.infoContainer).group()
        (model.items as List<*>).forEach {
            it as InfoItem
            val view = ViewUtils.inflate(container, LayoutRes.itemDeviceInfo)
            view.findViewById<TextView>(IdRes.infoName).text = it.title
            val textView = view.findViewById<TextView>(IdRes.infoValue)
            textView.text = it.value
            view.findViewById<ThemeIcon>(IdRes.infoIcon).setImageResId(it.icon)
            container.addView(view)
            // Rows whose icon matches none of these branches keep the static value from the model
            // and are never refreshed.
            when (it.icon) {
                DrawableRes.icHealth -> healthText = textView
                DrawableRes.icTechnology -> technologyText = textView
                DrawableRes.icVoltage -> voltageText = textView
                // Only the temperature row shows the temperature-unit icon.
                DrawableRes.icTemperature -> {
                    (view.findViewById<View>(IdRes.unitIcon) as ThemeIcon).apply {
                        visibility = View.VISIBLE
                        setImageResId(FormatHelper.getTempUnitIcon())
                    }
                    temperatureText = textView
                }
                DrawableRes.icCapacity -> capacityText = textView
                DrawableRes.icLevel -> {
                    view.findViewById<View>(IdRes.unitPercent).visibility = View.VISIBLE
                    levelText = textView
                }
            }
        }
        // onBind does not read the current battery state, so matched rows show the model's values
        // until the first change callback.
        TempUnitManager.addListener(this)
        BatInfoManager.addListener(batteryListener)
    }

    override fun onUnbind() {
        TempUnitManager.removeListener(this)
        BatInfoManager.removeListener(batteryListener)
    }
}
