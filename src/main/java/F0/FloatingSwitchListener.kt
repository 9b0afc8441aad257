package F0

import C0.FloatingWindowManager
import android.widget.CompoundButton
import com.caldazo.avengers.floating.activity.FloatingCrosshairActivity

/**
 * Shows or hides the crosshair overlay with the switch.
 */
class FloatingSwitchListener(activity: FloatingCrosshairActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            FloatingWindowManager.show()
        } else {
            FloatingWindowManager.hide()
        }
    }
}
