/*
 * Binds the CPU usage entry of the floating-item list and recolors it, supplying the
 * settings-backed flags, preference keys, color source and floating service class that the
 * FloatingItemPresenter base reads. onBind fills the title, description and icon, then prepares
 * two previews of the same widget: the summary row without detail and the anchor card with detail
 * and a curve. applyColors sends one fixed color and one text color through setViewColors to the
 * live floating content view, if there is one, and to both previews, so all three must share the
 * same child IDs.
 */
package com.caldazo.boat.presenter

import android.view.View
import boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeRoundImage
import com.caldazo.walkr.theme.ThemeTextView
import model.ItemModel
import floating.FloatingCpuUsageView
import settings.FloatingSettings

class CpuFloatPresenter : FloatingItemPresenter() {

  /**
   * Each getter here reads FloatingSettings from the host on every access, so it reflects the
   * current view model value rather than one captured at bind time.
   */
  override val dockEnabled get() = host.getViewModel(FloatingSettings::class.java).cpuUsageEnabled

  override val enableKey get() = "key_floating_cpu_usage_enable"

  override val switchEnabled get() = host.getViewModel(FloatingSettings::class.java).cpuUsageSwitch

  override val serviceClass: Class<*> get() = FloatingCpuUsageView::class.java

  override fun onBind(model: ItemModel) {
    super.onBind(model)
    view.findViewById<ThemeTextView>(R.id.title).setText(R.string.floating_cpu_title)
    view.findViewById<ThemeTextView>(R.id.description).setText(R.string.floating_cpu_summary)
    view.findViewById<ThemeIcon>(R.id.icon).setImageResId(R.drawable.ic_cpu)

    // The summary and card previews differ only in the detail view, which is hidden here and shown
    // in the card; both hide the unit text and show the secondary icon.
    val twoLine = view.findViewById<View>(R.id.summary_container)
    twoLine.findViewById<View>(R.id.detail).visibility = View.GONE
    twoLine.findViewById<ThemeTextView>(R.id.content).setText("58")
    twoLine.findViewById<View>(R.id.unit_text).visibility = View.GONE
    twoLine.findViewById<View>(R.id.secondary_icon).visibility = View.VISIBLE

    val card = view.findViewById<View>(R.id.anchor)
    card.findViewById<View>(R.id.detail).visibility = View.VISIBLE
    card.findViewById<ThemeTextView>(R.id.content).setText("58")
    card.findViewById<View>(R.id.unit_text).visibility = View.GONE
    card.findViewById<View>(R.id.secondary_icon).visibility = View.VISIBLE

    val curveView = card.findViewById<View>(R.id.curve_view)
    // The cast throws ClassCastException if the inflated layout's curve_view is not a
    // MathCurveView.
    bindCurve(curveView as MathCurveView)
  }

  override val colorKey get() = "key_floating_cpu_usage_color"

  override val colorLiveData get() = host.getViewModel(FloatingSettings::class.java).cpuUsageColor

  override fun applyColors(fixedColor: Int, textColor: Int) {
    // getContentView yields null when no floating view exists for serviceClass, and then only the
    // two in-list previews are recolored.
    FloatingViewManager.getContentView(serviceClass)?.let { contentView ->
      setViewColors(contentView, fixedColor, textColor)
    }
    val summary = view.findViewById<View>(R.id.summary_container)
    setViewColors(summary, fixedColor, textColor)

    val card = view.findViewById<View>(R.id.anchor)
    setViewColors(card, fixedColor, textColor)
  }

  override val dockKey get() = "key_floating_cpu_usage_dock"

  /**
   * Every view passed here must contain all six child IDs, since a missing one makes findViewById
   * return null and the setter call throws.
   */
  private fun setViewColors(view: View, fixedColor: Int, textColor: Int) {
    view.findViewById<ThemeRectRelativeLayout>(R.id.bg_outer).setFixedColor(fixedColor)
    view.findViewById<ThemeRectRelativeLayout>(R.id.bg_inner).setFixedColor(fixedColor)
    view.findViewById<ThemeTextView>(R.id.content).setColor(textColor)
    view.findViewById<ThemeIcon>(R.id.secondary_icon).setColor(textColor)
    view.findViewById<ThemeRoundImage>(R.id.dot).setColor(textColor)
    view.findViewById<MathCurveView>(R.id.curve_view).setSecondaryColor(textColor)
  }
}
