/*
 * Supplies the floating_ram_usage layout, fixed x and y key names, a docked flag read anew from
 * FloatingSettings on each call, and a fresh RamUsagePresenter for each getBinder call.
 */
package app.floatingview

import app.floating.FloatingSettings
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.RamUsagePresenter

class FloatingRamUsageWindow : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_ram_usage

    override fun getXKey() = "key_floating_ram_usage_x"

    override fun getYKey() = "key_floating_ram_usage_y"

    override fun isDocked() = FloatingSettings.isRamUsageDocked()

    override fun getBinder(): BasePresenter = RamUsagePresenter()
}
