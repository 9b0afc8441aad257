package floating

import app.floating.FloatingSettings
import app.floatingview.FloatingItem
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.CpuUsagePresenter

/**
 * The floating CPU usage window (a floating item, not an Android service).
 */
class FloatingCpuUsageView : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_cpu_usage

    override fun getXKey() = "key_floating_cpu_usage_x"

    override fun getYKey() = "key_floating_cpu_usage_y"

    override fun isDocked() = FloatingSettings.isCpuUsageDocked()

    override fun getBinder(): BasePresenter = CpuUsagePresenter()
}
