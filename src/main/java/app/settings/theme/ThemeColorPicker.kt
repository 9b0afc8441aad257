/*
 * Shows five theme color circles inside an item view and switches the app theme on a tap. bind
 * reads model.data as the upgrade flag, inflates settings_theme_item into itemView and marks the
 * current theme. While the flag is true, taps only post a "need_upgrade" AnalyticsEvent; otherwise
 * a tap maps the view id to a theme name and, if it differs from the current one, plays a ripple,
 * stores it with ThemeSettings, refreshes ThemeManager and moves the check. The lateinit views are
 * set only in bind, so updateChecks must not run earlier.
 */
package app.settings.theme

import android.view.View
import android.view.ViewGroup
import de.greenrobot.event.EventBus
import model.AnalyticsEvent
import model.ItemModel
import base.BasePresenter
import app.settings.R
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.CircleCheckView
import com.caldazo.walkr.view.RippleAnimation

class ThemeColorPicker : BasePresenter() {
    private lateinit var themeRedView: CircleCheckView
    private lateinit var themeGreenView: CircleCheckView
    private lateinit var themeBlueView: CircleCheckView
    private lateinit var themeYellowView: CircleCheckView
    private lateinit var themeCyanView: CircleCheckView
    /**
     * Updated on every bind; the listener reads it when tapped, not when attached.
     */
    private var upgrade = false

    private val clickListener = View.OnClickListener { v ->
        if (upgrade) {
            EventBus.getDefault().post(AnalyticsEvent("need_upgrade"))
        } else {
            val newTheme = when (v.id) {
                R.id.theme_green -> "theme_green"
                R.id.theme_red -> "theme_red"
                R.id.theme_blue -> "theme_blue"
                R.id.theme_yellow -> "theme_yellow"
                R.id.theme_cyan -> "theme_cyan"
                else -> "theme_red"
            }
            // Tapping the theme already in use does nothing: no ripple and no write.
            if (newTheme != ThemeManager.getInstance().themeName) {
                // 动画
                RippleAnimation.create(v)
                        .setDuration(800L)
                        .start()

                applyTheme(newTheme)
            }
        }
    }

    private fun applyTheme(theme: String) {
        ThemeSettings.setTheme(theme)
        ThemeManager.getInstance().refreshThemeName()
        updateChecks(theme)
    }

    /**
     * All circles are cleared first, so at most one stays checked; a name outside the five leaves
     * none checked.
     */
    private fun updateChecks(theme: String) {
        themeRedView.setCheck(false)
        themeGreenView.setCheck(false)
        themeBlueView.setCheck(false)
        themeYellowView.setCheck(false)
        themeCyanView.setCheck(false)

        when (theme) {
            "theme_red" -> themeRedView.setCheck(true)
            "theme_green" -> themeGreenView.setCheck(true)
            "theme_blue" -> themeBlueView.setCheck(true)
            "theme_yellow" -> themeYellowView.setCheck(true)
            "theme_cyan" -> themeCyanView.setCheck(true)
        }
    }

    override fun bind(model: ItemModel) {
        // A null or non-Boolean data throws here.
        upgrade = model.data as Boolean
        // Each bind inflates and appends a new content view to itemView.
        val contentView = UiUtils.inflateFromContext<View>(rootView.context, R.layout.settings_theme_item)
        val upgradeView = contentView.findViewById<View>(R.id.settings_theme_upgrade)
        if (upgrade) {
            upgradeView.visibility = View.VISIBLE
        } else {
            upgradeView.visibility = View.GONE
        }
        themeRedView = contentView.findViewById(R.id.theme_red)
        themeGreenView = contentView.findViewById(R.id.theme_green)
        themeBlueView = contentView.findViewById(R.id.theme_blue)
        themeYellowView = contentView.findViewById(R.id.theme_yellow)
        themeCyanView = contentView.findViewById(R.id.theme_cyan)

        themeRedView.setOnClickListener(clickListener)
        themeGreenView.setOnClickListener(clickListener)
        themeBlueView.setOnClickListener(clickListener)
        themeYellowView.setOnClickListener(clickListener)
        themeCyanView.setOnClickListener(clickListener)

        updateChecks(ThemeManager.getInstance().themeName)
        (itemView as ViewGroup).addView(contentView)
    }
}
