/*
 * Presents five size options from the popup_size layout as themed boxes and highlights the one
 * whose key matches the size passed in. Each box is resolved lazily through SizeViewInit and gets
 * a SizeClickListener with its index from 0 for small to 4 for extra-extra-large. highlightSize
 * recolours all five boxes on every call, so it can move the highlight after setup.
 */
package com.caldazo.avengers.popup

import android.content.Context
import callback.SelectCallback
import com.caldazo.avengers.R
import com.caldazo.walkr.popup.PopBase
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView

class PopSize(
        context: Context,
        val currentSize: String,
        val listener: SelectCallback
) : PopBase(context) {
    override fun getLayoutId() = R.layout.popup_size

    override fun setupViews() {
        // Highlighting runs before the listeners are attached, so the first display reflects
        // currentSize. A key that matches none of the five leaves every box unselected.
        highlightSize(currentSize)
        sizeSmall.setOnClickListener(SizeClickListener(this, 0))
        sizeNormal.setOnClickListener(SizeClickListener(this, 1))
        sizeLarge.setOnClickListener(SizeClickListener(this, 2))
        sizeXLarge.setOnClickListener(SizeClickListener(this, 3))
        sizeXXLarge.setOnClickListener(SizeClickListener(this, 4))
    }

    /**
     * The comparisons are exact string matches. For floating_size_large, only sizeLarge gets the
     * selected colours and the other four are reset to unselected.
     */
    fun highlightSize(size: String) {
        applyColorMode(sizeSmall, size == "floating_size_small")
        applyColorMode(sizeNormal, size == "floating_size_normal")
        applyColorMode(sizeLarge, size == "floating_size_large")
        applyColorMode(sizeXLarge, size == "floating_size_x_large")
        applyColorMode(sizeXXLarge, size == "floating_size_xx_large")
    }

    val sizeSmall: ThemeRectRelativeLayout by lazy(SizeViewInit(this, 0))
    val sizeNormal: ThemeRectRelativeLayout by lazy(SizeViewInit(this, 1))
    val sizeLarge: ThemeRectRelativeLayout by lazy(SizeViewInit(this, 2))
    val sizeXLarge: ThemeRectRelativeLayout by lazy(SizeViewInit(this, 3))
    val sizeXXLarge: ThemeRectRelativeLayout by lazy(SizeViewInit(this, 4))

    companion object {
        const val DEFAULT_INDEX = 0

        // Swaps the color modes of the option box and its label for the selected state.
        @JvmStatic
        fun applyColorMode(layout: ThemeRectRelativeLayout, isSelected: Boolean) {
            // The first child of the box must be a ThemeTextView, or the cast throws
            // ClassCastException.
            if (isSelected) {
                layout.setColorMode(2)
                (layout.getChildAt(0) as ThemeTextView).setColorMode(0)
            } else {
                layout.setColorMode(1)
                (layout.getChildAt(0) as ThemeTextView).setColorMode(5)
            }
        }
    }
}
