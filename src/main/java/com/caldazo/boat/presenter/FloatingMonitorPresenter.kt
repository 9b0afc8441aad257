/*
 * Sets up the floating monitor entry for FloatingItemPresenter by giving its settings keys, the
 * FloatingSettings view-model LiveData and FloatingMonitorWindow as the window class. Each
 * LiveData getter looks up the view model again on every access. onBind fills the title,
 * description and icon, then fills two previews with fixed text values: a compact one with its
 * detail hidden and an expanded one with three item readings. applyColors paints the live floating
 * window's content view, when FloatingViewManager returns one, and both previews with one color
 * for backgrounds and one for text and icons.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.floatingview.FloatingMonitorWindow
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import settings.FloatingSettings
import model.ItemModel

class FloatingMonitorPresenter : FloatingItemPresenter() {
    /**
     * host.getViewModel runs on every read, so callers get the LiveData the view model holds at
     * that moment.
     */
    override val dockEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).monitorEnabled

    override val enableKey: String
        get() = "key_floating_monitor_enable"

    override val switchEnabled: MutableLiveData<Boolean>
        get() = host.getViewModel(FloatingSettings::class.java).monitorSwitch

    override val serviceClass: Class<*>
        get() = FloatingMonitorWindow::class.java

    override val colorKey: String
        get() = "key_floating_monitor_color"

    override val colorLiveData: MutableLiveData<String>
        get() = host.getViewModel(FloatingSettings::class.java).monitorColor

    override val dockKey: String
        get() = "key_floating_monitor_dock"

    /**
     * The base onBind runs first, then this type's title, description and icon are written over
     * the shared layout.
     */
    override fun onBind(model: ItemModel) {
        super.onBind(model)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.title).setText(R.string.floating_monitor_title)
        view.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.description).setText(R.string.floating_monitor_desc)
        view.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.icon).setImageResId(R.drawable.ic_monitor)
        // Compact preview: only the main value shows because detail is GONE.
        view.findViewById<View>(R.id.summary_container).apply {
            findViewById<View>(R.id.detail).visibility = View.GONE
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).text = "36"
        }

        // Expanded preview: detail is VISIBLE, showing the main value plus the three item values.
        view.findViewById<View>(R.id.anchor).apply {
            findViewById<View>(R.id.detail).visibility = View.VISIBLE
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).text = "30"
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item1_value).text = "70"
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item2_value).text = "36"
            findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item3_value).text = "75"
        }
    }


    override fun applyColors(color: Int, textColor: Int) {
        // When getContentView returns null, only the two in-list previews are recolored.
        val runningView = FloatingViewManager.getContentView(serviceClass)
        if (runningView != null) {
            applyColors(runningView, color, textColor)
        }
        applyColors(view.findViewById(R.id.summary_container), color, textColor)
        applyColors(view.findViewById(R.id.anchor), color, textColor)
    }

    /**
     * color goes to both backgrounds and textColor to every text, icon and the separator. Each
     * listed id must exist inside v, or the call on the null lookup result throws.
     */
    private fun applyColors(v: View, color: Int, textColor: Int) {
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_primary).setFixedColor(color)
        v.findViewById<com.caldazo.walkr.theme.ThemeRectRelativeLayout>(R.id.bg_secondary).setFixedColor(color)

        v.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.content).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.unit_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeRelativeLayout>(R.id.separator).setColor(textColor)

        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item1_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item1_unit).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item1_value).setColor(textColor)

        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item2_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item2_unit).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item2_value).setColor(textColor)

        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item3_icon).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeIcon>(R.id.item3_unit).setColor(textColor)
        v.findViewById<com.caldazo.walkr.theme.ThemeTextView>(R.id.item3_value).setColor(textColor)
    }
}
