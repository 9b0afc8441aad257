package com.caldazo.avengers.floating.activity

import android.app.Activity
import android.view.View

/**
 * Rows 0 to 4 and the settings entry 5 of the detail screen. Their pickers are not in this build,
 * so a tap does nothing.
 */
class FloatingDetailClickListener(activity: Activity, index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
