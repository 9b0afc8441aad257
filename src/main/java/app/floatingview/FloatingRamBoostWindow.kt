/*
 * Supplies the floating_ram_boost layout, fixed x and y key names, a docked flag read anew from
 * FloatingSettings on each call, and a fresh RamBoostPresenter for each getBinder call.
 */
package app.floatingview

import app.floating.FloatingSettings
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.RamBoostPresenter

class FloatingRamBoostWindow : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_ram_boost

    override fun getXKey() = "key_floating_ram_boost_x"

    override fun getYKey() = "key_floating_ram_boost_y"

    override fun isDocked() = FloatingSettings.isRamBoostDocked()

    override fun getBinder(): BasePresenter = RamBoostPresenter()
}
