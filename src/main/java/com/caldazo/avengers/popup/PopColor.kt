/*
 * Shows a colour-choice popup from the popup_color layout with six RoundCheckView swatches. Each
 * swatch is looked up lazily through ColorViewInit and gets a ColorClickListener holding this
 * popup and an index, while the caller's SelectCallback stays in the public listener field.
 */
package com.caldazo.avengers.popup

import android.content.Context
import callback.SelectCallback
import com.caldazo.avengers.R
import com.caldazo.walkr.popup.PopBase
import com.caldazo.walkr.view.RoundCheckView

class PopColor(
    context: Context,
    val listener: SelectCallback
) : PopBase(context) {
    companion object {
        const val DEFAULT_INDEX = 0
    }
    override fun getLayoutId() = R.layout.popup_color

    override fun setupViews() {
        // Click indexes do not match the view indexes given to ColorViewInit. For example, black
        // is view 0 but click 2, and yellow and purple use clicks 0 and 1, so reordering swatches
        // means updating both numberings.
        themeBlack.setOnClickListener(ColorClickListener(this, 2))
        themeWhite.setOnClickListener(ColorClickListener(this, 3))
        themeGreen.setOnClickListener(ColorClickListener(this, 4))
        themeBlue.setOnClickListener(ColorClickListener(this, 5))
        themeYellow.setOnClickListener(ColorClickListener(this, 0))
        themePurple.setOnClickListener(ColorClickListener(this, 1))
    }
    /**
     * Each swatch is resolved only on first access, which here first happens inside setupViews.
     */
    val themeBlack:RoundCheckView by lazy(ColorViewInit(this,0))
    val themeWhite:RoundCheckView by lazy(ColorViewInit(this,1))
    val themeGreen:RoundCheckView by lazy(ColorViewInit(this,2))
    val themeBlue:RoundCheckView by lazy(ColorViewInit(this,3))
    val themeYellow:RoundCheckView by lazy(ColorViewInit(this,4))
    val themePurple: RoundCheckView by lazy(ColorViewInit(this,5))
}
