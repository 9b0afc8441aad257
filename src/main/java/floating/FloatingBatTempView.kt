/*
 * Floating item for battery temperature that supplies its layout, key strings for its x and y
 * position, the stored dock flag and a new BatTempPresenter.
 */
package floating

import app.floating.FloatingSettings
import app.floatingview.FloatingItem
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.BatTempPresenter

class FloatingBatTempView : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_bat_temp

    override fun getXKey() = "key_floating_bat_temp_x"

    override fun getYKey() = "key_floating_bat_temp_y"

    override fun isDocked() = FloatingSettings.isBatTempDocked()

    override fun getBinder(): BasePresenter = BatTempPresenter()
}
