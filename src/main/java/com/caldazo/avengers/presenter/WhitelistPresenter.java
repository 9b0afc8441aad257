/*
 * Binds a row of the clean whitelist. An AppItem gives the icon, the label and the checkbox state,
 * and toggling the checkbox adds or removes the package in the "KEY_CLEAN_WHITELIST" string set in
 * PreferenceStore.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.caldazo.walkr.util.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

import base.BasePresenter;
import entity.AppItem;
import model.ItemModel;
import res.IdRes;

public class WhitelistPresenter extends BasePresenter {

    private AppItem appItem;

    private void onWhitelistToggled(View view) {
        // By the time a CompoundButton's click listener runs, the button has already toggled, so
        // isChecked gives the new state.
        CompoundButton box = (CompoundButton) view;

        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        Set<String> dataSet = preferenceStore.getStringSet("KEY_CLEAN_WHITELIST");
        // Changes go into a copy, and the whole new set is written back; adding a package already
        // present or removing one that is absent leaves the set unchanged.
        Set<String> allDataSet = new HashSet<>(dataSet);
        if (box.isChecked()) {
            allDataSet.add(appItem.packageName);
            appItem.whitelisted = true;
        } else {
            allDataSet.remove(appItem.packageName);
            appItem.whitelisted = false;
        }
        preferenceStore.putStringSet("KEY_CLEAN_WHITELIST", allDataSet);
    }

    @Override
    protected void bind(ItemModel item) {
        appItem = (AppItem) item.data;
        finder.findChild(IdRes.app_icon).setImageDrawable(appItem.icon);
        finder.findChild(IdRes.app_name).setText(appItem.label);
        finder.findChild(IdRes.app_check).setChecked(appItem.whitelisted);
        finder.findChild(IdRes.app_check).setOnClickListener(this::onWhitelistToggled);
    }
}
