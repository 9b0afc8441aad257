package app.settings.theme

import base.BasePresenter
import model.ItemModel

/**
 * A presenter that does nothing. It is the default binder wherever one is needed before a real one
 * exists.
 */
class EmptyBinder : BasePresenter() {
    override fun bind(model: ItemModel) {

    }
}
