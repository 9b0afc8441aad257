/*
 * Supplies the floating_monitor layout, fixed x and y key names, a docked flag read anew from
 * FloatingSettings on each call, and a fresh MonitorPresenter for each getBinder call.
 */
package app.floatingview

import app.floating.FloatingSettings
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.MonitorPresenter

class FloatingMonitorWindow : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_monitor

    override fun getXKey() = "key_floating_monitor_x"

    override fun getYKey() = "key_floating_monitor_y"

    override fun isDocked() = FloatingSettings.isMonitorDocked()

    override fun getBinder(): BasePresenter = MonitorPresenter()
}
