/*
 * Sets up the settings item for the floating CPU-temperature view. It gives FloatingItemPresenter
 * this view's FloatingSettings LiveData, its preference keys and the FloatingCpuTempView class.
 * The layout is repeated under summary_container and anchor, and both show placeholder temperature
 * text with the primary icon but not the secondary one. Only anchor shows its detail, and its
 * curve is filled by bindCurve with random points. applyColors recolors the live window when
 * present and both copies, including the curve's secondary line.
 */
package com.caldazo.boat.presenter

import android.view.View
import androidx.lifecycle.MutableLiveData
import floating.FloatingCpuTempView
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeRoundImage
import com.caldazo.walkr.theme.ThemeTextView
import settings.FloatingSettings
import model.ItemModel

class FloatingCpuTempPresenter : FloatingItemPresenter() {
    override val dockEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).cpuTempFloatingEnabled
        }
    override val enableKey: String
        get() {
            return "key_floating_cpu_temp_enable"
        }
    override val switchEnabled: MutableLiveData<Boolean>
        get() {
            return host.viewModel(FloatingSettings::class.java).cpuTempSwitch
        }
    override val serviceClass: Class<*>
        get() {
            return FloatingCpuTempView::class.java
        }
    override val colorKey: String
        get() {
            return "key_floating_cpu_temp_color"
        }
    override val colorLiveData: MutableLiveData<String>
        get() {
            return host.viewModel(FloatingSettings::class.java).cpuTempColor
        }
    override val dockKey: String
        get() {
            return "key_floating_cpu_temp_dock"
        }

    override fun onBind(model: ItemModel) {
        super.onBind(model)

        view.findViewById<ThemeTextView>(R.id.item_title).setText(R.string.floating_cpu_temp_title)
        view.findViewById<ThemeTextView>(R.id.item_content).setText(R.string.floating_cpu_temp_content)
        view.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(R.drawable.ic_cpu)
        // The summary copy hides its detail and keeps only the value with the primary icon. The
        // secondary icon is hidden in both copies.
        view.findViewById<View>(R.id.summary_container).findViewById<View>(R.id.detail).visibility = View.GONE
        view.findViewById<View>(R.id.summary_container).findViewById<ThemeTextView>(R.id.content).text = "36"
        view.findViewById<View>(R.id.summary_container).findViewById<View>(R.id.primary_icon).visibility = View.VISIBLE
        view.findViewById<View>(R.id.summary_container).findViewById<View>(R.id.secondary_icon).visibility = View.GONE
        view.findViewById<View>(R.id.anchor).findViewById<View>(R.id.detail).visibility = View.VISIBLE
        view.findViewById<View>(R.id.anchor).findViewById<ThemeTextView>(R.id.content).text = "36"
        view.findViewById<View>(R.id.anchor).findViewById<View>(R.id.primary_icon).visibility = View.VISIBLE
        view.findViewById<View>(R.id.anchor).findViewById<View>(R.id.secondary_icon).visibility = View.GONE

        // Build test data
        val graphView = view.findViewById<View>(R.id.anchor).findViewById<MathCurveView>(R.id.curve_view)
        // Only the anchor copy's curve gets points here. The summary copy's curve stays empty but
        // still has its secondary color set by applyCpuColors.
        bindCurve(graphView)
    }

    override fun applyColors(color: Int, textColor: Int) {
        val floatView = FloatingViewManager.getContentView(serviceClass)
        if (floatView != null) {
            applyCpuColors(floatView, color, textColor)
        }
        // The same IDs appear under summary_container and anchor, so each copy is searched from
        // its own root. A search from view would reach only the first.
        applyCpuColors(view.findViewById(R.id.summary_container), color, textColor)
        applyCpuColors(view.findViewById(R.id.anchor), color, textColor)
    }

    private fun applyCpuColors(root: View, color: Int, textColor: Int) {
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_outer).setFixedColor(color)
        root.findViewById<ThemeRectRelativeLayout>(R.id.rect_inner).setFixedColor(color)
        root.findViewById<ThemeTextView>(R.id.content).setColor(textColor)
        root.findViewById<ThemeIcon>(R.id.primary_icon).setColor(textColor)
        root.findViewById<ThemeRoundImage>(R.id.round_image).setColor(textColor)
        // Only the secondary color is set, because bindCurve turns the primary line off.
        root.findViewById<MathCurveView>(R.id.curve_view).setSecondaryColor(textColor)
    }
}
