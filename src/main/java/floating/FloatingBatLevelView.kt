/*
 * Floating item for battery level that supplies its layout, key strings for its x and y position,
 * the stored dock flag and a new BatteryPresenter.
 */
package floating

import app.floating.FloatingSettings
import app.floatingview.FloatingItem
import base.BasePresenter
import com.caldazo.boat.R
import com.caldazo.boat.presenter.BatteryPresenter

class FloatingBatLevelView : FloatingItem() {
    override fun getLayoutId() = R.layout.floating_bat_level

    override fun getXKey() = "key_floating_bat_level_x"

    override fun getYKey() = "key_floating_bat_level_y"

    override fun isDocked() = FloatingSettings.isBatLevelDocked()

    override fun getBinder(): BasePresenter = BatteryPresenter()
}
