package config

import app.settings.theme.EmptyBinder
import base.BasePresenter

/**
 * Ad stand-in: the big-ad presenter binds nothing, so no ad_view ever becomes visible.
 */
object BoatConfig {
    val bigAdPresenter: BasePresenter
        get() = EmptyBinder()
}
