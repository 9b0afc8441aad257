/*
 * Fills the content frame with a freshly inflated battery info layout and writes fixed values into
 * its rows: wifi on, bluetooth, feedback and volume off, brightness 50 and timeout 30s.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;

import com.caldazo.walkr.util.UiUtils;

import model.ItemModel;

import base.BasePresenter;

import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

public class DefaultCardPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ViewGroup frameLayout = rootView.findViewById(ViewIds.contentFrame);
        // Clearing first means a rebind replaces the inflated layout instead of stacking another
        // copy.
        frameLayout.removeAllViews();
        frameLayout.addView(UiUtils.inflateInGroup(frameLayout, LayoutRes.defaultBatteryInfo));
        this.finder.select(ViewIds.wifiState).setTextResId(StringIds.stateOn);
        this.finder.select(ViewIds.bluetoothState).setTextResId(StringIds.stateOff);
        this.finder.select(ViewIds.feedbackState).setTextResId(StringIds.stateOff);
        this.finder.select(ViewIds.brightnessValue).setText(50 + "");
        this.finder.select(ViewIds.timeoutValue).setText(30 + "s");
        this.finder.select(ViewIds.volumeValue).setTextResId(StringIds.stateOff);
    }
}
