/*
 * Floating item for CPU temperature that supplies its layout, key strings for its x and y
 * position, the stored dock flag and a new CpuTempPresenter.
 */
package floating

import app.floating.FloatingSettings
import app.floatingview.FloatingItem
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.CpuTempPresenter

class FloatingCpuTempView : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_cpu_temp

    override fun getXKey() = "key_floating_cpu_temp_x"

    override fun getYKey() = "key_floating_cpu_temp_y"

    override fun isDocked() = FloatingSettings.isCpuTempDocked()

    override fun getBinder(): BasePresenter = CpuTempPresenter()
}
