/*
 * A presenter whose bind does nothing, the default binder in FloatingSettings.
 */
package app.settings.theme

import model.ItemModel
import base.BasePresenter

class EmptyBinder : BasePresenter() {
    override fun bind(model: ItemModel) {

    }
}
