package com.caldazo.avengers.floating.activity

import android.widget.CompoundButton
import com.caldazo.avengers.R
import com.caldazo.walkr.util.PermissionUtil

/**
 * Shows or hides the crosshair overlay with the switch. Without the overlay permission the switch
 * turns back off, shows the hint and opens the permission screen.
 */
class FloatingSwitchListener(private val activity: FloatingCrosshairActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            if (PermissionUtil.isPermissionDenied(activity, R.string.permission_overlay_hint)) {
                buttonView.isChecked = false
                return
            }
            FloatingWindowManager.show()
        } else {
            FloatingWindowManager.hide()
        }
    }
}
