/*
 * Any type other than 0 is treated as scale; after either change the crosshair view is refreshed
 * only while FloatingWindowManager reports it shown.
 */
package com.caldazo.avengers.floating.activity

import android.view.View
import android.widget.SeekBar
import com.caldazo.avengers.R

/**
 * Stores and applies the crosshair alpha (0) or scale (1), both in percent.
 */
class CrosshairSeekBarListener(private val type: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (type == 0) {
            PreferenceHolder.preferences?.edit()?.putInt("key_sniper_alpha", progress)?.apply()
            // Progress 40 gives alpha 0.4; when preferences is null the save is skipped but the
            // view still changes.
            FloatingWindowManager.floatingSniperView.alpha = progress / 100f
        } else {
            PreferenceHolder.preferences?.edit()?.putInt("key_sniper_scale", progress)?.apply()
            val view = FloatingWindowManager.floatingSniperView.findViewById<View>(R.id.floating_crosshair_icon)
            val params = view.layoutParams
            // Integer math: a sniperSize of 120 at progress 50 gives 120 * 50 / 100 = 60 px, and
            // height copies width to keep the icon square.
            params.width = FloatingWindowManager.sniperSize * progress / 100
            params.height = params.width
            view.layoutParams = params
        }
        if (FloatingWindowManager.isShown()) FloatingWindowManager.floatingSniperView.refresh()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
