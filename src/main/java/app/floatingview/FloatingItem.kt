package app.floatingview

import android.content.Context
import android.view.View
import app.floating.FloatingSettings
import base.BasePresenter
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.FloatingView
import model.ItemModel
import mvp.AdLoader

/**
 * Each floating item keeps its own saved values under its own keys. If none are saved, it falls
 * back to the shared 54x34 dp defaults.
 */
abstract class FloatingItem : FloatingWindow {

    abstract fun getLayoutId(): Int

    abstract fun getXKey(): String

    abstract fun getYKey(): String

    abstract fun isDocked(): Boolean

    abstract fun getBinder(): BasePresenter

    override fun getX(): Int {
        return PreferenceStore.getInt(getXKey(), FloatingSettings.getDefaultX())
    }

    override fun getY(): Int {
        return PreferenceStore.getInt(getYKey(), FloatingSettings.getDefaultY())
    }

    /**
     * The values are stored under the x and y keys, so getX and getY return the
     * last values passed here.
     */
    override fun setPosition(x: Int, y: Int) {
        PreferenceStore.putInt(getXKey(), x)
        PreferenceStore.putInt(getYKey(), y)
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
     * ItemModel(0) is an empty model; the binders read nothing from it.
     */
    override fun createView(context: Context): View {
        val view = UiUtils.inflateFromContext<View>(context, getLayoutId())
        controller = AdLoader(view)
        controller?.addPresenter(getBinder())
        controller?.bind(ItemModel(0))
        return view
    }

    override fun onDestroy() {
        controller?.unbind()
    }
}
