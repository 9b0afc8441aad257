/*
 * Sets up the settings item for the floating battery-temperature view. It gives
 * FloatingItemPresenter this view's FloatingSettings LiveData, its preference keys and the
 * FloatingBatTempView class. The item holds two copies of the floating layout. summary_container
 * shows only the compact value, while anchor shows the detail with temperature and level
 * placeholders; anchor is also where the base class reads the screen position when showing the
 * window. applyColors recolors the live window if present and both copies, so each copy must
 * contain every ID that applyTempColors looks up.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import floating.FloatingBatTempView
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import settings.FloatingSettings
import model.ItemModel

class FloatingBatTempPresenter : FloatingItemPresenter() {
    override val dockEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).batTempFloatingEnabled
        }
    override val enableKey: String
        get() {
            return "key_floating_bat_temp_enable"
        }
    override val switchEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).batTempSwitch
        }
    override val serviceClass: Class<*>
        get() {
            return FloatingBatTempView::class.java
        }

    override fun onBind(model: ItemModel) {
        super.onBind(model)

        view.findViewById<ThemeTextView>(R.id.item_title).setText(R.string.floating_bat_temp_title)
        view.findViewById<ThemeTextView>(R.id.item_content).setText(R.string.floating_bat_temp_content)
        view.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.ic_battery)
        // The summary copy hides its detail, so only the content value stays visible there.
        view.findViewById<View>(R.id.summary_container).findViewById<View>(R.id.detail).visibility = View.GONE
        view.findViewById<View>(R.id.summary_container).findViewById<ThemeTextView>(R.id.content).text = "36"
        // The anchor copy keeps its detail visible and also gets the level placeholder.
        view.findViewById<View>(R.id.anchor).findViewById<View>(R.id.detail).visibility = View.VISIBLE
        view.findViewById<View>(R.id.anchor).findViewById<ThemeTextView>(R.id.content).text = "36"
        view.findViewById<View>(R.id.anchor).findViewById<ThemeTextView>(R.id.level_text).text = "75"
    }

    override val colorKey: String
        get() {
            return "key_floating_bat_temp_color"
        }
    override val colorLiveData: MutableLiveData<String>
        get() {
            return host.viewModel(FloatingSettings::class.java).batTempColor
        }
    override val dockKey: String
        get() {
            return "key_floating_bat_temp_dock"
        }

    override fun applyColors(color: Int, textColor: Int) {
        val floatView = FloatingViewManager.getContentView(serviceClass)
        if (floatView != null) {
            applyTempColors(floatView, color, textColor)
        }
        // Each copy carries its own set of the same IDs, so each root is searched separately. A
        // search from view alone would stop at the first match found.
        applyTempColors(view.findViewById(R.id.summary_container), color, textColor)
        applyTempColors(view.findViewById(R.id.anchor), color, textColor)
    }

    private fun applyTempColors(root: View, color: Int, textColor: Int) {
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_outer).setFixedColor(color)
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_inner).setFixedColor(color)
        root.findViewById<ThemeTextView>(R.id.content).setColor(textColor)
        root.findViewById<ThemeIcon>(R.id.primary_icon).setColor(textColor)
        root.findViewById<ThemeRelativeLayout>(R.id.color_frame).setColor(textColor)
        root.findViewById<ThemeIcon>(R.id.secondary_icon).setColor(textColor)
        root.findViewById<ThemeTextView>(R.id.level_text).setColor(textColor)
    }
}
