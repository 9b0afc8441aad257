package app.settings.theme

import android.view.View
import model.ItemModel
import base.BasePresenter
import app.settings.R
import com.caldazo.walkr.theme.ThemeColorView

class HeightBinder : BasePresenter() {
    /**
     * data sets the height in pixels, and null uses left_block_size. extra sets the color mode,
     * defaulting to 0. Any non-null param hides the block but keeps its space.
     */
    override fun bind(model: ItemModel) {
        val view = itemView.findViewById<ThemeColorView>(R.id.left_block)
        if (model.data != null) {
            view.layoutParams.height = model.data as Int
        } else {
            view.layoutParams.height = view.context.resources.getDimensionPixelOffset(R.dimen.left_block_size)
        }

        if (model.extra != null) {
            view.setColorMode(model.extra as Int)
        } else {
            view.setColorMode(0)
        }

        if (model.param != null) {
            view.visibility = View.INVISIBLE
        } else {
            view.visibility = View.VISIBLE
        }
    }
}
