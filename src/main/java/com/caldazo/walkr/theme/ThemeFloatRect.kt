/*
 * Picks the card shadow color from two inputs, colorMode and the theme's dark mode flag. It
 * reapplies that color both when attributes are read and whenever dark mode changes, so the shadow
 * follows theme switches without recreating the view.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import walkr.ColorRes

class ThemeFloatRect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ThemeCardLayout(context, attrs, defStyleAttr) {

    private fun updateShadowColor() {
        // A colorMode of 2 selects the accent shadow pair; every other mode falls through to the
        // plain pair.
        val shadowColorRes = if (colorMode == 2) {
            if (ThemeManager.getInstance().isDarkMode) ColorRes.shadow_accent_dark else ColorRes.shadow_accent_light
        } else {
            if (ThemeManager.getInstance().isDarkMode) ColorRes.shadow_dark else ColorRes.shadow_light
        }
        setShadowColor(resources.getColor(shadowColorRes))
    }

    override fun readAttributes(context: Context, attrs: AttributeSet?) {
        super.readAttributes(context, attrs)
        updateShadowColor()
    }

    override fun onDarkModeChanged(isDarkMode: Boolean) {
        super.onDarkModeChanged(isDarkMode)
        updateShadowColor()
    }
}
