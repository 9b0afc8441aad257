/*
 * Sets up the floating RAM usage entry for FloatingItemPresenter with its keys, FloatingSettings
 * LiveData and FloatingRamUsageWindow. onBind fills two previews. Both show a percent icon in
 * place of the unit icon. The expanded one also passes its curve view to bindCurve. applyColors
 * recolors the running window, when present, and both previews, and also sets the curve's
 * secondary color from textColor.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.floatingview.FloatingRamUsageWindow
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.math.MathCurveView
import settings.FloatingSettings
import model.ItemModel

class FloatingRamUsagePresenter : FloatingItemPresenter() {
    override val dockEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).ramUsageEnabled

    override val enableKey: String
        get() = "key_floating_ram_usage_enable"

    override val switchEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).ramUsageSwitch

    override val serviceClass: Class<*>
        get() = FloatingRamUsageWindow::class.java

    override val colorKey: String
        get() = "key_floating_ram_usage_color"

    override val colorLiveData: MutableLiveData<String>
        get() = host.getViewModel(FloatingSettings::class.java).ramUsageColor

    override val dockKey: String
        get() = "key_floating_ram_usage_dock"

    override fun onBind(model: ItemModel) {
        super.onBind(model)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.title).setText(R.string.floating_ram_usage_title)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.description).setText(R.string.floating_ram_usage_desc)
        view.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.icon).setImageResId(R.drawable.ic_ram)
        // Compact preview: detail hidden, value shown with the percent icon instead of the unit
        // icon.
        view.findViewById<View>(R.id.summary_container).apply {
            findViewById<View>(R.id.detail).visibility = View.GONE
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).text = "58"
            findViewById<View>(R.id.unit_icon).visibility = View.GONE
            findViewById<View>(R.id.percent_icon).visibility = View.VISIBLE
        }

        // Expanded preview has the same value and icons plus the visible detail and its curve.
        view.findViewById<View>(R.id.anchor).apply {
            findViewById<View>(R.id.detail).visibility = View.VISIBLE
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).text = "58"
            findViewById<View>(R.id.unit_icon).visibility = View.GONE
            findViewById<View>(R.id.percent_icon).visibility = View.VISIBLE
            bindCurve(findViewById(R.id.curve_view))
        }
    }


    /**
     * When no content view is returned for serviceClass, only the in-list previews change.
     */
    override fun applyColors(color: Int, textColor: Int) {
        val runningView = FloatingViewManager.getContentView(serviceClass)
        if (runningView != null) {
            applyColors(runningView, color, textColor)
        }
        applyColors(view.findViewById(R.id.summary_container), color, textColor)
        applyColors(view.findViewById(R.id.anchor), color, textColor)
    }

    /**
     * This recolors more views than the RAM boost version does: the value, three icons and the
     * curve line, so each of these ids must exist in v.
     */
    private fun applyColors(v: View, color: Int, textColor: Int) {
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_primary).setFixedColor(color)
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_secondary).setFixedColor(color)
        v.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.percent_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.trend_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.main_icon).setColor(textColor)
        v.findViewById<MathCurveView>(R.id.curve_view).setSecondaryColor(textColor)
    }
}
