package app.floatingview

import android.content.Context
import android.view.View
import com.caldazo.walkr.view.FloatingView

/**
 * What FloatingViewManager needs of a floating window. The stored position is read back through
 * getWidth and getHeight (x and y).
 */
interface FloatingWindow {
    fun getWidth(): Int

    fun getHeight(): Int

    fun setPosition(width: Int, height: Int)

    fun getMoveDirection(): FloatingView.MoveDirection

    fun createView(context: Context): View

    fun onDestroy()
}
