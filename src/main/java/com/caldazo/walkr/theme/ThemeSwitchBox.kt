/*
 * Draws a two-box switch from the switch_box layout and keeps its look in step with one boolean.
 * refreshState sets the color modes of both boxes and shows exactly one of the off and on views.
 * The constructor inflates and binds the four children before the first refresh, and setEnable is
 * the only way to change the state afterward.
 */
package com.caldazo.walkr.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import walkr.IdRes
import walkr.LayoutRes

class ThemeSwitchBox @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {

    private val leftBox: ThemeRectColorView
    private val rightBox: ThemeRectColorView
    private val offView: View
    private val onView: View

    /**
     * Starts false, so a newly built switch shows the off state.
     */
    private var enabled = false

    init {
        val rootView = LayoutInflater.from(context).inflate(LayoutRes.switch_box, this, true)
        leftBox = rootView.findViewById(IdRes.switch_left)
        rightBox = rootView.findViewById(IdRes.switch_right)
        offView = rootView.findViewById(IdRes.off)
        onView = rootView.findViewById(IdRes.on)
        refreshState()
    }

    private fun refreshState() {
        if (enabled) {
            leftBox.setColorMode(8)
            rightBox.setColorMode(2)
            // INVISIBLE rather than GONE keeps the hidden view's space, so the switch keeps its
            // size between states.
            offView.visibility = View.INVISIBLE
            onView.visibility = View.VISIBLE
        } else {
            leftBox.setColorMode(5)
            rightBox.setColorMode(9)
            offView.visibility = View.VISIBLE
            onView.visibility = View.INVISIBLE
        }
    }

    /**
     * Redraws at once; passing the current value just reapplies the same modes.
     */
    fun setEnable(enable: Boolean) {
        enabled = enable
        refreshState()
    }
}
