package app.floatingview

import android.content.Context
import android.view.View
import com.caldazo.walkr.view.FloatingView

/**
 * What FloatingViewManager needs of a floating window. The stored position is read back through
 * getX and getY.
 */
interface FloatingWindow {
    fun getX(): Int

    fun getY(): Int

    fun setPosition(x: Int, y: Int)

    fun getMoveDirection(): FloatingView.MoveDirection

    fun createView(context: Context): View

    fun onDestroy()
}
