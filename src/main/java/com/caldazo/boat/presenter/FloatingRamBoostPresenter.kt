/*
 * Sets up the floating RAM boost entry for FloatingItemPresenter with its own keys,
 * FloatingSettings LiveData and FloatingRamBoostWindow. onBind sets only the title, description
 * and icon. applyColors recolors the running window's content view when there is one, and then the
 * item view as a whole.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.floatingview.FloatingRamBoostWindow
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import settings.FloatingSettings
import model.ItemModel

class FloatingRamBoostPresenter : FloatingItemPresenter() {
    override val dockEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).ramBoostEnabled

    override val enableKey: String
        get() = "key_floating_ram_boost_enable"

    override val switchEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).ramBoostSwitch

    override val serviceClass: Class<*>
        get() = FloatingRamBoostWindow::class.java

    override val colorKey: String
        get() = "key_floating_ram_boost_color"

    override val colorLiveData: MutableLiveData<String>
        get() = host.getViewModel(FloatingSettings::class.java).ramBoostColor

    override val dockKey: String
        get() = "key_floating_ram_boost_dock"

    override fun onBind(model: ItemModel) {
        super.onBind(model)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.title).setText(R.string.floating_ram_boost_title)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.description).setText(R.string.floating_ram_boost_desc)
        view.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.icon).setImageResId(R.drawable.ic_ram)
    }


    /**
     * Unlike the monitor and RAM usage entries, the whole item view is passed rather than separate
     * preview containers.
     */
    override fun applyColors(color: Int, textColor: Int) {
        val runningView = FloatingViewManager.getContentView(serviceClass)
        if (runningView != null) {
            applyColors(runningView, color, textColor)
        }
        applyColors(view, color, textColor)
    }

    /**
     * color fills both backgrounds and textColor tints only main_icon; all three ids must resolve
     * inside v.
     */
    private fun applyColors(v: View, color: Int, textColor: Int) {
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_primary).setFixedColor(color)
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_secondary).setFixedColor(color)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.main_icon).setColor(textColor)
    }
}
