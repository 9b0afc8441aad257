package com.caldazo.avengers.floating.activity

import android.app.Activity
import android.view.View
import app.floating.FloatingSettings
import com.caldazo.walkr.theme.ThemeSwitch

/**
 * Stores a clock switch once a tap has toggled it: 0 = seconds, 1 = date.
 */
class ToggleClickListener(private val switch: ThemeSwitch, activity: Activity, private val index: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (index == 0) {
            FloatingSettings.setSecondShown(switch.isChecked)
        } else {
            FloatingSettings.setDateShown(switch.isChecked)
        }
    }
}
