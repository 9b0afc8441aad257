/*
 * Shows a seek-bar popup ranging from min up to a fixed max of 100, starting at the given progress
 * clamped into that range. Changes go to a ValueSeekListener that holds this popup.
 */
package com.caldazo.avengers.popup

import android.content.Context
import android.os.Build
import callback.SelectCallback
import com.caldazo.avengers.R
import com.caldazo.walkr.popup.PopBase
import com.caldazo.walkr.theme.ThemeSeekBar

class PopValue(
        context: Context,
        val progress: Int,
        val min: Int = 0,
        val listener: SelectCallback
) : PopBase(context) {

    val max = 100

    override fun getLayoutId() = R.layout.popup_value

    override fun setupViews() {
        val seekBar: ThemeSeekBar = findViewById(R.id.popup_seek_bar)
        // min must not exceed 100, or coerceIn throws. For example, with min 0 a progress of 150
        // becomes 100 and a progress of -5 becomes 0.
        val progressValue = progress.coerceIn(min, max)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(min)
            seekBar.setMax(max)
            seekBar.setProgress(progressValue)
        } else {
            // No minimum before API 26: shift the range so it starts at zero.
            val range = max - min
            seekBar.setMax(range)
            // With min 20 and progress 50, the bar gets max 80 and progress 30, so on these
            // versions it reports positions offset by min.
            val adjustedProgress = (progressValue - min).coerceIn(0, range)
            seekBar.setProgress(adjustedProgress)
        }
        seekBar.setOnSeekBarChangeListener(ValueSeekListener(this))
    }
}
