/*
 * Binds the temperature unit settings row and maps its switch to TempUnitManager, where checked
 * means not Celsius. bind attaches the listener and sets the switch from isCelsius. A tap writes
 * the inverse of the new checked state back.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeTextView;

import model.ItemModel;

import base.BasePresenter;

import res.DrawableRes;
import res.StringIds;
import res.ViewIds;

public class TempUnitPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ((ThemeIcon) rootView.findViewById(ViewIds.settingIcon)).setImageResId(DrawableRes.icTempUnit);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingTitle)).setText(StringIds.tempUnitTitle);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingSummary)).setText(StringIds.tempUnitSummary);
        this.finder.find(ViewIds.settingSwitch).setOnClickListener(clickListener);
        // The switch is the inverse of isCelsius: with Celsius on, the switch shows unchecked.
        this.finder.find(ViewIds.settingSwitch).setChecked(!TempUnitManager.INSTANCE.isCelsius());
    }

    private final View.OnClickListener clickListener = TempUnitPresenter::onToggleClicked;

    /**
     * Static, so the listener captures nothing. The button has already toggled, so the inverse of
     * its new state is stored.
     */
    private static void onToggleClicked(View v) {
        TempUnitManager.INSTANCE.setCelsius(!((CompoundButton) v).isChecked());
    }


}
