/*
 * Configures the floating crosshair overlay and its settings screen. On creation it reads the
 * saved style index, color, alpha percent, scale percent and x/y offsets from
 * PreferenceHolder.preferences. When preferences are null it uses defaults, and it applies these
 * values to FloatingWindowManager.floatingSniperView before wiring any controls. It then binds the
 * on/off switch, fifteen style views, fifteen color views and two seek bars to listener objects.
 * The style drawables and the style views are both filled in order one to fifteen, so a position
 * in one list lines up with the same position in the other.
 */
package com.caldazo.avengers.floating.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.SeekBar

import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.R
import com.caldazo.walkr.base.SwipeActivity
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeSwitch
import com.caldazo.walkr.view.CircleCheckView

class FloatingCrosshairActivity : SwipeActivity() {

    companion object {
        /**
         * Fallback position in styleResIds, used both as the preference default and when a stored
         * index is out of range.
         */
        const val initialStyleIndex = 0
    }

    lateinit var floatingSwitch: ThemeSwitch
    lateinit var styleScrollView: HorizontalScrollView
    lateinit var colorScrollView: HorizontalScrollView
    val styleViews = ArrayList<CircleCheckView>()
    val colorViews = ArrayList<ThemeRectRelativeLayout>()
    /**
     * Drawable ids in the same order as the style views; onCreate fills it on creation, so it
     * holds 15 entries after one onCreate.
     */
    val styleResIds = ArrayList<Int>()

    override fun getLayoutResId() = R.layout.floating_crosshair_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        styleResIds.add(R.drawable.icon_abs)
        styleResIds.add(R.drawable.icon_alien1)
        styleResIds.add(R.drawable.icon_alien2)
        styleResIds.add(R.drawable.icon_alien3)
        styleResIds.add(R.drawable.icon_alien4)
        styleResIds.add(R.drawable.icon_iron1)
        styleResIds.add(R.drawable.icon_iron2)
        styleResIds.add(R.drawable.icon_iron3)
        styleResIds.add(R.drawable.icon_iron4)
        styleResIds.add(R.drawable.icon_antman1)
        styleResIds.add(R.drawable.icon_antman2)
        styleResIds.add(R.drawable.icon_antman3)
        styleResIds.add(R.drawable.icon_avengers1)
        styleResIds.add(R.drawable.icon_avengers2)
        styleResIds.add(R.drawable.icon_avengers3)
        // Called before floatingSniperView is touched anywhere below in this method.
        FloatingWindowManager.attach(this)
        // 设置狙击镜风格
        val styleIndex = PreferenceHolder.preferences?.getInt("key_sniper_style", initialStyleIndex) ?: initialStyleIndex
        // Guards against a stored index outside 0..14: a stored 15 or -1 both fall back to the
        // icon at index 0.
        val styleRes = if (styleIndex >= styleResIds.size || styleIndex < 0) styleResIds[initialStyleIndex] else styleResIds[styleIndex]
        FloatingWindowManager.floatingSniperView.findViewById<ThemeIcon>(R.id.floating_crosshair_icon).setImageResId(styleRes)
        // 设置狙击镜颜色
        val colorDef = MarvelApp.instance.resources.getColor(R.color.crosshair_color_default)
        FloatingWindowManager.floatingSniperView.findViewById<ThemeIcon>(R.id.floating_crosshair_icon).setColor(PreferenceHolder.preferences?.getInt("key_sniper_color", colorDef) ?: colorDef)
        // 设置透明度
        val alpha = (PreferenceHolder.preferences?.getInt("key_sniper_alpha", 85) ?: 85) / 100f
        // The preference holds a whole percent, so the default 85 becomes an alpha of 0.85.
        FloatingWindowManager.floatingSniperView.alpha = alpha
        // 设置尺寸
        val scale = (PreferenceHolder.preferences?.getInt("key_sniper_scale", 200) ?: 200) / 100f
        val view = FloatingWindowManager.floatingSniperView.findViewById<View>(R.id.floating_crosshair_icon)
        val params = view.layoutParams
        // Scale is also stored in percent: the default 200 gives 2.0, so a sniperSize of 40 yields
        // 80 pixels for both width and height, with any fraction dropped by toInt.
        val newSize = (FloatingWindowManager.sniperSize * scale).toInt()
        params.height = newSize
        params.width = newSize
        // Reassigning layoutParams is what makes the view take up the changed width and height.
        view.layoutParams = params
        // 设置初始位置
        val incrementValueX = PreferenceHolder.preferences?.getInt("key_increment_x", 0) ?: 0
        val incrementValueY = PreferenceHolder.preferences?.getInt("key_increment_y", 0) ?: 0
        // The two bases swap with orientation: in landscape x starts from landscapeBase and y from
        // portraitBase, and in portrait x starts from portraitBase and y from landscapeBase. The
        // stored increments are then added to each.
        FloatingWindowManager.floatingSniperView.moveTo(
                (if (FloatingWindowManager.context.resources.configuration.orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) FloatingWindowManager.landscapeBase
                else FloatingWindowManager.portraitBase) + incrementValueX,
                (if (FloatingWindowManager.context.resources.configuration.orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) FloatingWindowManager.portraitBase
                else FloatingWindowManager.landscapeBase) + incrementValueY
        )
        // Redraws only when the overlay is currently shown.
        if (FloatingWindowManager.isShown()) FloatingWindowManager.floatingSniperView.refresh()

        styleScrollView = findViewById(R.id.crosshair_rv_style)
        colorScrollView = findViewById(R.id.crosshair_rv_color)
        floatingSwitch = findViewById(R.id.floating_crosshair_switch)
        floatingSwitch.setChecked(FloatingWindowManager.isShown())
        // The listener is attached after the initial checked state is set, so that setup never
        // reaches FloatingSwitchListener.
        floatingSwitch.setOnCheckedChangeListener(FloatingSwitchListener(this))

        styleViews.add(findViewById(R.id.crosshair_style_1))
        styleViews.add(findViewById(R.id.crosshair_style_2))
        styleViews.add(findViewById(R.id.crosshair_style_3))
        styleViews.add(findViewById(R.id.crosshair_style_4))
        styleViews.add(findViewById(R.id.crosshair_style_5))
        styleViews.add(findViewById(R.id.crosshair_style_6))
        styleViews.add(findViewById(R.id.crosshair_style_7))
        styleViews.add(findViewById(R.id.crosshair_style_8))
        styleViews.add(findViewById(R.id.crosshair_style_9))
        styleViews.add(findViewById(R.id.crosshair_style_10))
        styleViews.add(findViewById(R.id.crosshair_style_11))
        styleViews.add(findViewById(R.id.crosshair_style_12))
        styleViews.add(findViewById(R.id.crosshair_style_13))
        styleViews.add(findViewById(R.id.crosshair_style_14))
        styleViews.add(findViewById(R.id.crosshair_style_15))
        for (styleView in styleViews) {
            // styleClickListener already holds a value here even though it is declared below
            // onCreate, because property initializers run during construction, before onCreate.
            // Every style view shares this one instance.
            styleView.setOnClickListener(styleClickListener)
        }
        colorViews.add(findViewById(R.id.crosshair_color_1))
        colorViews.add(findViewById(R.id.crosshair_color_2))
        colorViews.add(findViewById(R.id.crosshair_color_3))
        colorViews.add(findViewById(R.id.crosshair_color_4))
        colorViews.add(findViewById(R.id.crosshair_color_5))
        colorViews.add(findViewById(R.id.crosshair_color_6))
        colorViews.add(findViewById(R.id.crosshair_color_7))
        colorViews.add(findViewById(R.id.crosshair_color_8))
        colorViews.add(findViewById(R.id.crosshair_color_9))
        colorViews.add(findViewById(R.id.crosshair_color_10))
        colorViews.add(findViewById(R.id.crosshair_color_11))
        colorViews.add(findViewById(R.id.crosshair_color_12))
        colorViews.add(findViewById(R.id.crosshair_color_13))
        colorViews.add(findViewById(R.id.crosshair_color_14))
        colorViews.add(findViewById(R.id.crosshair_color_15))
        for (colorView in colorViews) {
            colorView.setOnClickListener(colorClickListener)
        }

        val alphaSeekBar = findViewById<SeekBar>(R.id.seek_bar_alpha)
        // Uses the same keys and defaults as the values applied to the overlay above, so the bars
        // start where the overlay already is.
        alphaSeekBar.progress = PreferenceHolder.preferences?.getInt("key_sniper_alpha", 85) ?: 85
        val scaleSeekBar = findViewById<SeekBar>(R.id.seek_bar_scale)
        scaleSeekBar.progress = PreferenceHolder.preferences?.getInt("key_sniper_scale", 200) ?: 200
        // Listeners are attached only after progress is set, so neither listener receives the
        // initial values; the 0 or 1 argument is all that tells the two listener instances apart.
        alphaSeekBar.setOnSeekBarChangeListener(CrosshairSeekBarListener(0))
        scaleSeekBar.setOnSeekBarChangeListener(CrosshairSeekBarListener(1))
    }

    // 切换风格
    val styleClickListener = CrosshairStyleListener(this, 0)
    // 切换颜色
    val colorClickListener = CrosshairStyleListener(this, 1)

}
