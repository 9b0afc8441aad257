/*
 * Binds the notification settings row: icon, title, summary and a switch whose state comes from
 * AppPrefs.isNotifySwitchOn. A tap stores the switch's new state under KEY_NOTIFY_SWITCH in
 * PreferenceStore and then starts MarvelService, whether the switch was turned on or off.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.caldazo.avengers.service.MarvelService;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.PreferenceStore;

import model.ItemModel;

import base.BasePresenter;

import res.DrawableRes;
import res.StringIds;
import res.ViewIds;

import app.settings.AppPrefs;

public class NotifySwitchPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ((ThemeIcon) rootView.findViewById(ViewIds.settingIcon)).setImageResId(DrawableRes.icNotification);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingTitle)).setText(StringIds.notificationTitle);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingSummary)).setText(StringIds.notificationSummary);
        this.finder.find(ViewIds.settingSwitch).setChecked(AppPrefs.getInstance().isNotifySwitchOn());
        this.finder.find(ViewIds.settingSwitch).setOnClickListener(clickListener);
    }

    /**
     * A static method reference, so the listener captures nothing from the presenter.
     */
    private final View.OnClickListener clickListener = NotifySwitchPresenter::onNotifyToggled;

    private static void onNotifyToggled(View v) {
        // A CompoundButton toggles itself before its click listener runs, so this reads the new
        // state.
        boolean enabled = ((CompoundButton) v).isChecked();
        PreferenceStore.INSTANCE.putBoolean("KEY_NOTIFY_SWITCH", enabled);
        MarvelService.Companion.start(v.getContext());
    }
}
