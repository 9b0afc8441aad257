/*
 * Keeps one registered FloatingWindow per window class and at most one shown FloatingView for
 * each, and dims each shown view after a period without activity. addFloating must be called
 * before showFloating, which otherwise does nothing. showFloating dismisses any earlier view for
 * that class, builds a new one from the window and shows it. Touch-up, showing, and every
 * getFloatingView lookup restart a 5 s timer that fades the content to half opacity. Touch-down
 * brings it back to full opacity at once.
 */
package com.caldazo.boat.manager

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import app.floatingview.FloatingWindow
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.view.FloatingView

object FloatingViewManager {

    /**
     * Keyed by the window's runtime class, so registering a second instance of the same class
     * replaces the first.
     */
    private val floatings = HashMap<Class<*>, FloatingWindow>()
    private val views = HashMap<Class<*>, FloatingView>()
    /**
     * Holds one pending fade task per shown view, so a restart or a dismissal can cancel exactly
     * that view's timer.
     */
    private val hideTasks = hashMapOf<FloatingView, Runnable>()
    /**
     * Uses the main looper, so fade tasks run on the UI thread whichever thread schedules them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Cancels the pending task before posting a new one 5000 ms later, so repeated calls within 5
     * s push the fade back instead of stacking.
     */
    private fun scheduleFadeOut(view: FloatingView) {
        val contentView = view.getContentView()
        // restore full opacity before scheduling a new fade-out
        contentView.alpha = 1f
        hideTasks[view]?.let {
            handler.removeCallbacks(it)
        }
        val task = Runnable {
            fadeOut(contentView)
        }
        hideTasks[view] = task
        handler.postDelayed(task, 5_000)
    }

    /**
     * Takes alpha from 1 to 0.5 over 600 ms, which leaves the content half visible rather than
     * hidden.
     */
    private fun fadeOut(view: View) {
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f).apply {
            duration = 600
        }.start()
    }

    /**
     * Calls onDestroy and dismisses the window's view along with its fade timer; the entry in
     * floatings is left in place.
     */
    fun removeFloating(clazz: Class<out Any>) {
        floatings[clazz]?.let {
            it.onDestroy()
            views.remove(it.javaClass)?.let { view ->
                view.dismiss()
                hideTasks.remove(view)?.let(handler::removeCallbacks)
            }
        }
    }

    fun addFloating(floating: FloatingWindow) {
        floatings[floating.javaClass] = floating
    }

    fun showFloating(clazz: Class<out Any>, x: Int, y: Int) {
        // Classes that were never registered are ignored without error.
        val floating = floatings[clazz] ?: return
        // Dismissing the previous view first means repeated calls never leave two views for one
        // class.
        views[floating.javaClass]?.let { old ->
            old.dismiss()
            hideTasks.remove(old)?.let(handler::removeCallbacks)
        }

        val view = FloatingView(ThemeManager.getInstance().context)
        views[floating.javaClass] = view

        view.setContentView(floating.createView(ThemeManager.getInstance().context))
        view.setDraggable(true)
        view.setIsClickable(true)
        view.setMoveDirection(floating.getMoveDirection())
        // Starts from the window's stored position; onSnapTo writes snapped positions back to it.
        view.setPosition(floating.getX(), floating.getY())

        val touchListener = object : FloatingView.MoveListener {
            override fun onTouchUp() {
                scheduleFadeOut(view)
            }

            override fun onSnapTo(x: Int, y: Int) {
                // Clears every post on the view's own handler, so setPosition reports only
                // the last snap after 1 s. Fade tasks use the manager's handler and are not
                // affected.
                view.handler.removeCallbacksAndMessages(null) // cancel previous task
                view.handler.postDelayed({
                    floating.setPosition(x, y)
                }, 1000)
            }

            override fun onTouchDown() {
                view.getContentView().alpha = 1f
            }
        }
        view.setMoveListener(touchListener)

        // Uses the given coordinates only when both are nonzero, so (0, 120) falls back to show().
        if (x != 0 && y != 0) {
            view.showAt(x, y)
        } else {
            view.show()
        }
        // The first fade countdown starts as soon as the view is shown.
        scheduleFadeOut(view)
    }

    fun getContentView(clazz: Class<*>): View? {
        return getFloatingView(clazz)?.getContentView()
    }

    /**
     * Also restarts the fade timer and resets alpha to 1, so any lookup, including through
     * getContentView, keeps the view fully opaque for another 5 s.
     */
    fun getFloatingView(clazz: Class<*>): FloatingView? {
        val floating = floatings[clazz] ?: return null
        val view = views[floating.javaClass] ?: return null
        scheduleFadeOut(view)
        return view
    }
}
