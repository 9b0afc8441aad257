/*
 * Binds a charging card from an ItemModel. extra may carry a ready-made small battery view, and
 * data carries the charge counter as a Long. A non-null extra hides the large battery view and is
 * added into the small container; otherwise the large view is shown and the container is hidden. A
 * positive counter shows its label and value, while zero or less hides both and shows the empty
 * placeholder.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.helper.FormatHelper;

import model.ItemModel;

import base.BasePresenter;

import res.ViewIds;

public class ChargingPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ViewGroup smallBattery = (ViewGroup) model.extra;
        if (smallBattery != null) {
            this.finder.find(ViewIds.largeBatteryView).hide();
            this.finder.find(ViewIds.smallBatteryContainer).show();
            this.finder.find(ViewIds.smallBatteryContainer).addView(smallBattery);
        } else {
            this.finder.find(ViewIds.largeBatteryView).show();
            this.finder.find(ViewIds.smallBatteryContainer).hide();
        }
        // Unboxing needs data to be a non-null Long; null throws NullPointerException and any
        // other type throws ClassCastException.
        long currentChargeCounter = (Long) model.data;
        if (currentChargeCounter > 0) {
            this.finder.find(ViewIds.chargeCounterLabel).show();
            this.finder.find(ViewIds.chargeCounterValue).show();
            // INVISIBLE rather than hide, so the placeholder keeps its space in the layout.
            this.finder.find(ViewIds.chargeCounterEmpty).setVisibility(View.INVISIBLE);
            this.finder.find(ViewIds.chargeCounterValue).setText(String.valueOf(model.data));
        } else {
            this.finder.find(ViewIds.chargeCounterLabel).setVisibility(View.INVISIBLE);
            this.finder.find(ViewIds.chargeCounterValue).setVisibility(View.INVISIBLE);
            this.finder.find(ViewIds.chargeCounterEmpty).show();
        }
    }
}
