/*
 * Sets left_block's width from model.data as pixels, falling back to the left_block_size dimension
 * when data is null; the layout params are changed in place.
 */
package app.settings.theme

import android.view.View
import model.ItemModel
import base.BasePresenter
import app.settings.R

class WidthBinder : BasePresenter() {
    override fun bind(model: ItemModel) {
        val view = itemView.findViewById<View>(R.id.left_block)
        if (model.data != null) {
            view.layoutParams.width = model.data as Int
        } else {
            view.layoutParams.width = view.context.resources.getDimensionPixelOffset(R.dimen.left_block_size)
        }
    }
}
