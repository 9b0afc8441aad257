package com.caldazo.avengers.floating.activity

import android.app.Activity
import android.content.Context
import com.caldazo.avengers.R
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.FloatingView

/**
 * Holds the crosshair overlay: one window centred on a point, which touches pass through.
 */
object FloatingWindowManager {

    class SniperView(context: Context) : FloatingView(context) {
        /**
         * Takes effect on the next refresh, or when the window is shown.
         */
        fun moveTo(x: Int, y: Int) {
            setPosition(x, y)
        }

        /**
         * Places the window again around its centre point.
         */
        fun refresh() {
            setMoveDirection(MoveDirection.DIRECTION_CENTER)
        }
    }

    lateinit var context: Context
    lateinit var floatingSniperView: SniperView
    var sniperSize = 0
    // Centre offsets: half the short screen side (portrait x) and half the long one (portrait y).
    var portraitBase = 0
    var landscapeBase = 0
    private var shown = false

    fun attach(activity: Activity) {
        if (::floatingSniperView.isInitialized) {
            return
        }
        context = activity.applicationContext
        sniperSize = UiUtils.dpToPx(30f, context)
        val metrics = context.resources.displayMetrics
        portraitBase = minOf(metrics.widthPixels, metrics.heightPixels) / 2
        landscapeBase = maxOf(metrics.widthPixels, metrics.heightPixels) / 2
        floatingSniperView = SniperView(context)
        floatingSniperView.setContentView(UiUtils.inflateFromContext(context, R.layout.floating_crosshair))
        floatingSniperView.setDraggable(false)
        floatingSniperView.setIsClickable(false)
        floatingSniperView.setMoveDirection(FloatingView.MoveDirection.DIRECTION_CENTER)
    }

    fun isShown(): Boolean = shown

    fun show() {
        floatingSniperView.show()
        shown = true
    }

    fun hide() {
        floatingSniperView.dismiss()
        shown = false
    }
}
