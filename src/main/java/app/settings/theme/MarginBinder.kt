/*
 * Sets settings_item_bg's left margin from model.data and right margin from model.extra, as Int
 * pixels, using 0 for null.
 */
package app.settings.theme

import android.widget.RelativeLayout
import android.view.View
import model.ItemModel
import base.BasePresenter
import app.settings.R

class MarginBinder : BasePresenter() {
    override fun bind(model: ItemModel) {
        val view = itemView.findViewById<View>(R.id.settings_item_bg)
        // The view's parent must be a RelativeLayout, or this cast throws.
        val params = view.layoutParams as RelativeLayout.LayoutParams

        if (model.data != null) {
            params.leftMargin = model.data as Int
        } else {
            params.leftMargin = 0
        }

        if (model.extra != null) {
            params.rightMargin = model.extra as Int
        } else {
            params.rightMargin = 0
        }

        // Assigning layoutParams again requests a new layout so the margins apply.
        view.layoutParams = params
    }
}
