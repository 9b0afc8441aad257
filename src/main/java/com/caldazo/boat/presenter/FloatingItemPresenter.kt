/*
 * Holds the behavior shared by the floating-view settings items. Subclasses only name their
 * LiveData, preference keys and floating view class, and say how to paint a color. onBind wires
 * the enable switch, seven color pickers and the dock toggle, each in the same loop. A click
 * writes the LiveData and persists it to PreferenceStore, and an observer on host's lifecycle
 * owner then updates the UI and FloatingViewManager. Both the switch and color observers call
 * applyColorTheme, which maps the stored color name to a fill and text color pair for the
 * subclass's applyColors.
 */
package com.caldazo.boat.presenter

import android.view.View
import base.BasePresenter
import androidx.lifecycle.MutableLiveData
import com.caldazo.boat.R
import com.caldazo.boat.manager.FloatingViewManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeSwitchBox
import com.caldazo.walkr.util.PermissionUtil
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.view.FloatingView
import com.caldazo.walkr.view.CircleCheckView
import model.ItemModel
import java.math.BigDecimal
import kotlin.random.Random

abstract class FloatingItemPresenter : BasePresenter() {
    abstract val dockEnabled: MutableLiveData<Boolean>
    abstract val enableKey: String
    abstract val switchEnabled: MutableLiveData<Boolean>
    abstract val serviceClass: Class<*>
    abstract val colorKey: String
    abstract val colorLiveData: MutableLiveData<String>
    abstract val dockKey: String

    /**
     * Returning true makes switch clicks do nothing once the permission check has passed.
     */
    open fun isSwitchLocked(): Boolean {
        return false
    }

    /**
     * Runs from the switch observer after the window has been shown or removed.
     */
    open fun onEnabledChanged(enabled: Boolean) {
    }

    /**
     * Receives a fill color and a text color already resolved from resources by applyColorTheme.
     */
    abstract fun applyColors(color: Int, textColor: Int)

    // Fills the curve with random sample points for the preview.
    protected fun bindCurve(curveView: MathCurveView) {
        val secondaryPoints = ArrayList<BigDecimal>()
        // Seeded from the current time, so each bind draws a different curve.
        val rand = Random(System.currentTimeMillis())
        for (i in 0 until 31) {
            // nextFloat lies in [0, 1), so each value falls in 30..49. For example, 0.63 gives
            // 12.6, truncated to 12, and 30 + 12 = 42. The max point of 80 is well above that
            // range.
            secondaryPoints.add(BigDecimal.valueOf(30L + (20L * rand.nextFloat()).toLong()))
        }
        curveView.setMaxPoint(BigDecimal(80))
        curveView.setShowDots(false)
        curveView.setShowAxis(false)
        curveView.setShowPrimary(false)
        curveView.setShadowAlpha(0.25f)
        curveView.setSecondaryPoints(secondaryPoints)
    }

    override fun onBind(model: ItemModel) {
        bindSwitch()
        bindColorPickers()
        bindDockToggle()
    }

    private fun bindSwitch() {
        // If switchEnabled already holds a value, LiveData delivers it once the owner is started.
        // A saved on state therefore shows the window without a click.
        switchEnabled.observe(host.lifecycleOwner(), {
            view.findViewById<ThemeSwitchBox>(R.id.enable_switch).setEnable(it)
            if (it) {
                val location = IntArray(2)
                view.findViewById<View>(R.id.anchor)
                    .getLocationOnScreen(location)
                FloatingViewManager.showFloating(serviceClass, location[0], location[1])
                // Runs after showFloating, so applyColors can look up the content view of the
                // window just shown.
                applyColorTheme()
                view.findViewById<View>(R.id.settings_container).visibility = View.VISIBLE
            } else {
                FloatingViewManager.removeFloating(serviceClass)
                view.findViewById<View>(R.id.settings_container).visibility = View.GONE
            }
            onEnabledChanged(it)
        })
        view.findViewById<ThemeSwitchBox>(R.id.enable_switch).setOnClickListener {
            // On denied overlay permission the click ends here, leaving the state and the
            // preference unchanged.
            if (PermissionUtil.isPermissionDenied(host.context, R.string.permission_overlay_hint)) {
                return@setOnClickListener
            }
            if (isSwitchLocked()) {
                return@setOnClickListener
            }
            // !! needs switchEnabled to hold a value before the first click.
            val enable = !switchEnabled.value!!
            // Setting the value triggers the observer above, which shows or removes the window.
            // The preference write only persists the choice.
            switchEnabled.value = enable
            PreferenceStore.putBoolean(enableKey, enable)
        }
    }

    private fun bindColorPickers() {
        val floatBlack = view.findViewById<CircleCheckView>(R.id.color_black)
        val floatWhite = view.findViewById<CircleCheckView>(R.id.color_white)
        val floatRed = view.findViewById<CircleCheckView>(R.id.color_red)
        val floatGreen = view.findViewById<CircleCheckView>(R.id.color_green)
        val floatBlue = view.findViewById<CircleCheckView>(R.id.color_blue)
        val floatYellow = view.findViewById<CircleCheckView>(R.id.color_yellow)
        val floatCyan = view.findViewById<CircleCheckView>(R.id.color_cyan)
        // Each picker writes its color name to the LiveData, whose observer updates the checks and
        // applies the theme, and stores it under colorKey.
        floatBlack.setOnClickListener {
            colorLiveData.value = "color_black"
            PreferenceStore.putString(colorKey, "color_black")
        }
        floatWhite.setOnClickListener {
            colorLiveData.value = "color_white"
            PreferenceStore.putString(colorKey, "color_white")
        }
        floatRed.setOnClickListener {
            colorLiveData.value = "color_red"
            PreferenceStore.putString(colorKey, "color_red")
        }
        floatGreen.setOnClickListener {
            colorLiveData.value = "color_green"
            PreferenceStore.putString(colorKey, "color_green")
        }
        floatBlue.setOnClickListener {
            colorLiveData.value = "color_blue"
            PreferenceStore.putString(colorKey, "color_blue")
        }
        floatYellow.setOnClickListener {
            colorLiveData.value = "color_yellow"
            PreferenceStore.putString(colorKey, "color_yellow")
        }
        floatCyan.setOnClickListener {
            colorLiveData.value = "color_cyan"
            PreferenceStore.putString(colorKey, "color_cyan")
        }

        colorLiveData.observe(host.lifecycleOwner(), {
            // All seven are cleared first so that at most one stays checked. A name outside the
            // seven leaves none checked.
            floatBlack.setCheck(false)
            floatWhite.setCheck(false)
            floatRed.setCheck(false)
            floatGreen.setCheck(false)
            floatBlue.setCheck(false)
            floatYellow.setCheck(false)
            floatCyan.setCheck(false)
            when (it) {
                "color_black" -> floatBlack.setCheck(true)
                "color_white" -> floatWhite.setCheck(true)
                "color_red" -> floatRed.setCheck(true)
                "color_green" -> floatGreen.setCheck(true)
                "color_blue" -> floatBlue.setCheck(true)
                "color_yellow" -> floatYellow.setCheck(true)
                "color_cyan" -> floatCyan.setCheck(true)
            }
            applyColorTheme()
        })
    }

    private fun applyColorTheme() {
        // Nothing is painted while no color is set, and a name matching no branch paints nothing
        // either.
        val theme = colorLiveData.value ?: return
        when (theme) {
            "color_black" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_black),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
            "color_white" -> {
                // White is the only fill paired with floating_text_dark; every other fill uses
                // floating_text_light.
                applyColors(
                    host.resources().getColor(R.color.floating_white),
                    host.resources().getColor(R.color.floating_text_dark)
                )
            }
            "color_red" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_red),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
            "color_green" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_green),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
            "color_blue" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_blue),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
            "color_yellow" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_yellow),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
            "color_cyan" -> {
                applyColors(
                    host.resources().getColor(R.color.floating_cyan),
                    host.resources().getColor(R.color.floating_text_light)
                )
            }
        }
    }

    private fun bindDockToggle() {
        val toggleIcon = view.findViewById<ThemeIcon>(R.id.dock_icon)
        // On, the window gets the default move direction; off, it gets DIRECTION_NONE. With no
        // floating window, only the icon changes.
        dockEnabled.observe(host.lifecycleOwner(), {
            if (it) {
                toggleIcon.setImageResId(R.drawable.ic_dock_on)
                val floatingView = FloatingViewManager.getFloatingView(serviceClass) ?: return@observe
                floatingView.setMoveDirection(FloatingView.MoveDirection.DIRECTION_DEFAULT)
            } else {
                toggleIcon.setImageResId(R.drawable.ic_dock_off)
                val floatingView = FloatingViewManager.getFloatingView(serviceClass) ?: return@observe
                floatingView.setMoveDirection(FloatingView.MoveDirection.DIRECTION_NONE)
            }
        })
        toggleIcon.setOnClickListener {
            // As with the switch, !! needs dockEnabled to hold a value.
            val dock = !dockEnabled.value!!
            // Writing the LiveData re-runs the observer above, which swaps the icon and updates
            // any shown window.
            dockEnabled.value = dock
            PreferenceStore.putBoolean(dockKey, dock)
        }
    }
}
