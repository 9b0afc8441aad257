/*
 * Sets up the settings item for the floating battery-level view. Its getters point the shared
 * FloatingItemPresenter logic at this view's FloatingSettings LiveData, its preference keys and
 * the FloatingBatLevelView class. onBind lets the base class wire the switch, color pickers and
 * dock toggle first. It then fills the item with fixed preview text and a bar sized to 70% of the
 * floating bar height. applyColors paints the same element IDs in the live floating window, when
 * one exists, and in the in-item preview.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import floating.FloatingBatLevelView
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import settings.FloatingSettings
import model.ItemModel

class FloatingBatLevelPresenter : FloatingItemPresenter() {
    /**
     * The view model is looked up through host on each access. The base class observes this value
     * and writes to it to drive the dock icon and the window's move direction.
     */
    override val dockEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).batLevelFloatingEnabled
        }
    override val enableKey: String
        get() {
            return "key_floating_bat_level_enable"
        }
    override val switchEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).batLevelSwitch
        }
    override val serviceClass: Class<*>
        get() {
            return FloatingBatLevelView::class.java
        }
    override val colorKey: String
        get() {
            return "key_floating_bat_level_color"
        }
    override val colorLiveData: MutableLiveData<String>
        get() {
            return host.viewModel(FloatingSettings::class.java).batLevelColor
        }
    override val dockKey: String
        get() {
            return "key_floating_bat_level_dock"
        }

    override fun onBind(model: ItemModel) {
        super.onBind(model)

        view.findViewById<ThemeTextView>(R.id.item_title).setText(R.string.floating_bat_level_title)
        view.findViewById<ThemeTextView>(R.id.item_content).setText(R.string.floating_bat_level_content)
        view.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.ic_battery)
        view.findViewById<ThemeTextView>(R.id.content).text = "75"

        val height = host.resources().getDimensionPixelOffset(R.dimen.floating_bar_height)
        val barFill = view.findViewById<View>(R.id.battery_level)
        val layoutParams = barFill.layoutParams
        // With a floating_bar_height of 40 px the fill gets (40 * 0.7).toInt() = 28 px. This is a
        // fixed preview height and is not tied to battery data.
        layoutParams.height = (height.toDouble() * 0.7).toInt()
        barFill.layoutParams = layoutParams
    }

    override fun applyColors(color: Int, textColor: Int) {
        // When getContentView gives null, only the in-item preview below is recolored.
        val floatView = FloatingViewManager.getContentView(serviceClass)
        if (floatView != null) {
            applyLevelColors(floatView, color, textColor)
        }
        applyLevelColors(view, color, textColor)
    }

    private fun applyLevelColors(root: View, color: Int, textColor: Int) {
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_outer).setFixedColor(color)
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_inner).setFixedColor(color)
        root.findViewById<ThemeRectRelativeLayout>(R.id.battery_level).setFixedColor(color)
        root.findViewById<ThemeTextView>(R.id.content).setColor(textColor)
    }
}
