/*
 * Builds a settings card for dark mode whose form depends on the Android version. On API 28 (P)
 * and below, a switch turns night mode on or off. On newer versions, tapping the card opens a
 * dialog with light, dark and system choices. Both paths save the choice through
 * ThemeSettings.setNightMode and then call ThemeManager to refresh. A locked flag read in bind
 * blocks the switch and the dialog and posts an upgrade analytics event instead.
 */
package app.settings.theme

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import base.BasePresenter
import dialog.ConfirmDialog
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeSwitch
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.RadioView
import com.caldazo.walkr.view.RippleAnimation
import v1.DrawableIds
import v1.IdRes
import v1.LayoutRes
import v1.StringIds
import model.AnalyticsEvent
import model.ItemModel
import de.greenrobot.event.EventBus

class DarkModeCard : BasePresenter() {
    /**
     * Set from model.data in bind and read by both click listeners; it stays false until bind
     * runs.
     */
    private var locked = false
    private val switchClickListener = View.OnClickListener { view ->
        if (locked) {
            EventBus.getDefault().post(AnalyticsEvent("need_upgrade"))
            (view as CompoundButton).isChecked = false
        } else {
            RippleAnimation.create(view).setDuration(800).start()
            // The second argument is false, as in the explicit light and dark radio choices; only
            // the system choice passes true.
            ThemeSettings.setNightMode((view as CompoundButton).isChecked, false)
            ThemeManager.getInstance().refreshDarkMode()
        }
    }

    private val itemClickListener = View.OnClickListener { view -> showDarkModeDialog(view) }

    private fun showDarkModeDialog(view: View) {
        if (locked) {
            EventBus.getDefault().post(AnalyticsEvent("need_upgrade"))
        } else {
            val dialog = ConfirmDialog(view.context, LayoutRes.dialogDarkMode, false, false)

            val radioLight = dialog.findViewById<RadioView>(IdRes.radioLight)
            val radioDark = dialog.findViewById<RadioView>(IdRes.radioDark)
            val radioAuto = dialog.findViewById<RadioView>(IdRes.radioAuto)
            radioLight.setOnClickListener(radioClickListener)
            radioDark.setOnClickListener(radioClickListener)
            radioAuto.setOnClickListener(radioClickListener)
            // Each time the dialog opens, a new selector replaces the field that
            // radioClickListener reads, so radio clicks act on the most recently shown dialog's
            // group.
            darkRadioGroup = RadioGroupSelector()
            darkRadioGroup.add(radioLight)
            darkRadioGroup.add(radioDark)
            darkRadioGroup.add(radioAuto)
            // The system setting is tested first because the system choice also passes true for
            // night mode; testing isNightMode first could mark Dark for it.
            if (ThemeSettings.isSystemNightMode()) {
                darkRadioGroup.select(radioAuto)
            } else if (ThemeSettings.isNightMode()) {
                darkRadioGroup.select(radioDark)
            } else {
                darkRadioGroup.select(radioLight)
            }
            dialog.show()
        }
    }

    /**
     * Assigned only when a dialog is shown. Reading it earlier throws, but only radio clicks from
     * that dialog read it.
     */
    private lateinit var darkRadioGroup: RadioGroupSelector

    private val radioClickListener = View.OnClickListener { view ->
        RippleAnimation.create(view).setDuration(800).start()

        if (view.id == IdRes.radioLight) {
            // Pure light mode
            ThemeSettings.setNightMode(false, false)
        } else if (view.id == IdRes.radioDark) {
            // Pure dark mode
            ThemeSettings.setNightMode(true, false)
        } else if (view.id == IdRes.radioAuto) {
            // System mode
            ThemeSettings.setNightMode(true, true)
        }
        // Selection happens after saving, so the radio reflects the stored choice. An id matching
        // none of the three saves nothing but is still selected.
        darkRadioGroup.select(view as RadioView)
        ThemeManager.getInstance().refreshDarkMode()
    }

    override fun bind(model: ItemModel) {
        // model.data must be a Boolean; any other type makes this cast throw.
        locked = model.data as Boolean
        val view: View
        // Build.VERSION_CODES.P is API 28; that level and below get the switch layout, and higher
        // levels get the dialog layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            view = UiUtils.inflateFromContext(rootView.context, LayoutRes.cardDarkModeSwitch)
            view.findViewById<ThemeIcon>(IdRes.itemIcon).setImageResId(DrawableIds.iconDarkMode)
            view.findViewById<ThemeTextView>(IdRes.itemTitle).setText(StringIds.darkModeTitle)
            view.findViewById<ThemeTextView>(IdRes.itemContent).setText(StringIds.darkModeContent)
            view.findViewById<ThemeSwitch>(IdRes.itemSwitch).setOnClickListener(switchClickListener)
            // The switch starts from ThemeManager's current dark state rather than from
            // ThemeSettings.
            view.findViewById<ThemeSwitch>(IdRes.itemSwitch).isChecked = ThemeManager.getInstance().isDarkMode()
            // The lock tag is visible exactly when locked is true.
            if (!locked) view.findViewById<View>(IdRes.lockTag).visibility = View.GONE else view.findViewById<View>(IdRes.lockTag).visibility = View.VISIBLE
        } else {
            view = UiUtils.inflateFromContext(rootView.context, LayoutRes.cardDarkMode)
            view.findViewById<ThemeIcon>(IdRes.itemIcon).setImageResId(DrawableIds.iconDarkMode)
            view.findViewById<ThemeTextView>(IdRes.itemTitle).setText(StringIds.darkModeTitle)
            view.findViewById<ThemeTextView>(IdRes.itemContent).setText(StringIds.darkModeContent)
            // Here the whole card is the click target, since this layout has no switch.
            view.setOnClickListener(itemClickListener)
            if (!locked) view.findViewById<View>(IdRes.lockTag).visibility = View.GONE else view.findViewById<View>(IdRes.lockTag).visibility = View.VISIBLE
        }
        (rootView as ViewGroup).addView(view)
    }
}
