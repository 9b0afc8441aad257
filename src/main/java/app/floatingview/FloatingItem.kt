package app.floatingview

import android.content.Context
import android.view.View
import app.floating.FloatingSettings
import app.presenter.AdLoader
import app.presenter.BasePresenter
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.FloatingView

/**
 * Each floating item keeps its own saved values under its own keys. If none are saved, it falls
 * back to the shared 54x34 dp defaults.
 */
abstract class FloatingItem : FloatingItem2 {

    abstract fun getLayoutId(): Int

    abstract fun getWidthKey(): String

    abstract fun getHeightKey(): String

    abstract fun isDocked(): Boolean

    abstract fun getBinder(): BasePresenter

    override fun getWidth(): Int {
        return PreferenceStore.getInt(getWidthKey(), FloatingSettings.getDefaultWidth())
    }

    override fun getHeight(): Int {
        return PreferenceStore.getInt(getHeightKey(), FloatingSettings.getDefaultHeight())
    }

    /**
     * The values are stored under the width and height keys, so getWidth and getHeight return the
     * last values passed here.
     */
    override fun setPosition(width: Int, height: Int) {
        PreferenceStore.putInt2(getWidthKey(), width)
        PreferenceStore.putInt2(getHeightKey(), height)
    }

    override fun getMoveDirection(): FloatingView.MoveDirection {
        return if (isDocked()) {
            FloatingView.MoveDirection.DIRECTION_DEFAULT
        } else {
            FloatingView.MoveDirection.DIRECTION_NONE
        }
    }

    private var controller: AdLoader? = null

    /**
     * Each call replaces the controller, so onDestroy unbinds only the one created last.
     * bind(null) passes no model to the binder.
     */
    override fun createView(context: Context): View {
        val view = UiUtils.inflateFromContext(context, getLayoutId())
        controller = AdLoader(view)
        controller?.add(getBinder())
        controller?.bind(null)
        return view
    }

    override fun onDestroy() {
        controller?.unbind()
    }
}
