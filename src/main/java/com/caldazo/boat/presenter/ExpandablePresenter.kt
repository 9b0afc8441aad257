/*
 * Shows a value with a side detail panel that opens and closes by animating its width between 0
 * and its measured width. bind finds the value text, hides and styles the optional curve view,
 * wires the toggle area and schedules a collapse after 2500 ms before handing off to the base
 * bind. animateDetail sets the animating flag and ToggleListener clears it when the animation
 * ends, so requests made mid-animation are dropped. Subclasses call setContent, which picks a text
 * size by length.
 */
package com.caldazo.boat.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.walkr.math.MathCurveView
import android.animation.AnimatorListenerAdapter
import model.ItemModel

open class ExpandablePresenter : BasePresenter() {
    /**
     * Assigned in bind, so setContent called before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentText: TextView
    private var animating = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last applied size in sp, 0 before the first call, so setTextSize runs only when the size
     * actually changes.
     */
    private var textSize = 0
    /**
     * Taken once from measuredWidth on the first animation; if that reads 0 it stays 0 and is read
     * again next time.
     */
    private var expandedWidth = 0

    override fun bind(model: ItemModel) {
        contentText = view.findViewById(R.id.content)
        val contentView = view.findViewById<View>(R.id.detail)

        initCurveView()

        view.findViewById<View>(R.id.toggle_area).setOnClickListener { v -> onToggleClick(contentView, v) }

        // Collapse the detail panel shortly after binding.
        handler.postDelayed({ onAutoCollapse() }, 2500)
        super.bind(model)
    }

    private fun onToggleClick(contentView: View, v: View?) {
        // A tap replaces the pending auto-collapse.
        handler.removeCallbacksAndMessages(null)
        // GONE means collapsed, so it expands; VISIBLE or INVISIBLE collapses.
        animateDetail(contentView.visibility == View.GONE)
    }

    private fun onAutoCollapse() {
        // If an animation is still running when this fires, the animating guard drops the collapse
        // and it is not retried.
        animateDetail(false)
    }

    protected fun setContent(content: String) {
        // Use a smaller text size for values of three or more characters.
        if (content.length >= 3) {
            // For example "100" gets 16 sp and "58" gets 18 sp.
            if (textSize != 16) {
                textSize = 16
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            }
        } else if (content.length < 3) {
            if (textSize != 18) {
                textSize = 18
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            }
        }
        contentText.text = content
    }

    private fun initCurveView() {
        val curveView = view.findViewById<MathCurveView>(R.id.curve_view)
        curveView?.apply {
            visibility = View.INVISIBLE
            setShowDots(false)
            setShowAxis(false)
            setShowPrimary(false)
            setSecondaryColor(host.resources().getColor(R.color.curve_color))
            setShadowAlpha(0.25f)
        }
    }

    private fun animateDetail(expand: Boolean) {
        if (animating) {
            return
        }
        animating = true

        val detailView = view.findViewById<View>(R.id.detail)
        if (expandedWidth == 0) {
            expandedWidth = detailView.measuredWidth
        }
        // With expandedWidth 300, expanding runs 0 to 300 over 400 ms and collapsing runs 300 to
        // 0.
        val from = if (expand) 0 else expandedWidth
        val to = if (expand) expandedWidth else 0

        val animator = ValueAnimator.ofInt(from, to)
        animator.addUpdateListener { anim -> applyWidth(detailView, anim) }
        animator.duration = 400L
        animator.addListener(ToggleListener(detailView, this, expand))
        animator.start()
    }

    private fun applyWidth(view: View, animation: ValueAnimator) {
        val animationWidth = animation.animatedValue as Int
        val lp = view.layoutParams
        // Reassigning layoutParams makes the view lay out again with each frame's width.
        lp.width = animationWidth
        view.layoutParams = lp
    }

    class ToggleListener(
        private val contentView: View,
        private val presenter: ExpandablePresenter,
        private val expand: Boolean
    ) : AnimatorListenerAdapter() {

        /**
         * A collapse ends as GONE, so the next tap sees GONE and expands.
         */
        override fun onAnimationEnd(animation: Animator?) {
            val visibility = if (expand) View.VISIBLE else View.GONE
            presenter.animating = false
            contentView.visibility = visibility
        }

        /**
         * The panel is shown at the start so its growth from width 0 is visible.
         */
        override fun onAnimationStart(animation: Animator) {
            contentView.visibility = View.VISIBLE
        }
    }
}
