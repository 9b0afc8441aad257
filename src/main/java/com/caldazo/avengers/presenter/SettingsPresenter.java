/*
 * Builds the settings card: it clears the container, sets the title, then adds four rows, each
 * inflated from the same switch-item layout. The first three rows are each handed to an AdLoader
 * with one presenter (notification, warning and temperature unit) and loaded with a null model.
 * The power saving row is wired directly here. Rows are added in block order, which fixes their
 * order on screen.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.manager.PowerSaveManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeSwitch;
import com.caldazo.walkr.util.UiUtils;

import models.ItemModel;

import mvp.AdLoader;
import mvp.BasePresenter;

import res.DrawableRes;
import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

import app.settings.SettingsStore;

public class SettingsPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ViewGroup cardContainer = rootView.findViewById(ViewIds.cardContainer);
        // Clearing first keeps a rebind from appending a second set of rows.
        cardContainer.removeAllViews();

        ((TextView) rootView.findViewById(ViewIds.cardTitle)).setText(StringIds.settingsTitle);

        ViewGroup alertCard = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.settingSwitchItem);
        new AdLoader(alertCard)
                .addPresenter(new NotifySwitchPresenter())
                .load(null);
        cardContainer.addView(alertCard);

        ViewGroup warningCard = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.settingSwitchItem);
        new AdLoader(warningCard)
                .addPresenter(new WarningPresenter())
                .load(null);
        cardContainer.addView(warningCard);

        // TempUnitPresenter sets up this row as the temperature unit switch.
        ViewGroup tempUnitCard = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.settingSwitchItem);
        new AdLoader(tempUnitCard)
                .addPresenter(new TempUnitPresenter())
                .load(null);
        cardContainer.addView(tempUnitCard);

        ViewGroup powerCard = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.settingSwitchItem);
        ((ThemeIcon) powerCard.findViewById(ViewIds.settingIcon)).setImageResId(DrawableRes.icPowerSave);
        ((TextView) powerCard.findViewById(ViewIds.settingTitle)).setText(StringIds.powerSaveTitle);
        ((TextView) powerCard.findViewById(ViewIds.settingSummary)).setText(StringIds.powerSaveSummary);
        ThemeSwitch powerSwitch = powerCard.findViewById(ViewIds.settingSwitch);
        // The initial state is read from SettingsStore, the same store the toggle writes to.
        powerSwitch.setChecked(SettingsStore.INSTANCE.isPowerSaveEnabled());
        powerSwitch.setOnClickListener(SettingsPresenter::onSwitchToggled);
        cardContainer.addView(powerCard);
    }

    /**
     * Saves the switch's new state to SettingsStore first, then applies it through
     * PowerSaveManager.
     */
    private static void onSwitchToggled(View v) {
        SettingsStore.INSTANCE.setPowerSaveEnabled(((ThemeSwitch) v).isChecked());
        PowerSaveManager.INSTANCE.setEnabled(((ThemeSwitch) v).isChecked());
    }
}
