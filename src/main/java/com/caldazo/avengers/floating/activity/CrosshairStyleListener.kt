package com.caldazo.avengers.floating.activity

import android.graphics.drawable.ShapeDrawable
import android.view.View
import com.caldazo.avengers.R
import com.caldazo.walkr.theme.ThemeIcon

/**
 * Picks the crosshair style (0) or colour (1) from the tapped view's place in the activity's
 * lists, stores it and applies it to the overlay.
 */
class CrosshairStyleListener(private val activity: FloatingCrosshairActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val icon = FloatingWindowManager.floatingSniperView.findViewById<ThemeIcon>(R.id.floating_crosshair_icon)
        if (type == 0) {
            val index = activity.styleViews.indexOf(v)
            PreferenceHolder.preferences?.edit()?.putInt("key_sniper_style", index)?.apply()
            icon.setImageResId(activity.styleResIds[index])
            activity.styleViews.forEach { it.setCheck(it == v) }
        } else {
            // The colour views have a plain fixed-colour background.
            val color = (v.background as ShapeDrawable).paint.color
            PreferenceHolder.preferences?.edit()?.putInt("key_sniper_color", color)?.apply()
            icon.setColor(color)
            activity.colorViews.forEach { it.isSelected = it == v }
        }
    }
}
