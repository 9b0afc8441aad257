/*
 * Binds a row with an on/off icon to the AppItem in model.value. Tapping the toggle flips
 * item.enabled on that object and swaps the icon; nothing else is stored or notified.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.walkr.theme.ThemeIcon;

import entity.AppItem;

import res.DrawableRes;
import res.IdRes;

public class ToggleIconPresenter extends mvp.BasePresenter {

    /**
     * Held in a field so toggleIcon flips whichever item was bound last.
     */
    private AppItem item;

    @Override
    protected void bind(data.ItemModel model) {
        item = (AppItem) model.value;

        viewFinder.locate(IdRes.item_icon).setImageRes(item.iconRes);
        viewFinder.locate(IdRes.item_title).setText(item.title);

        ThemeIcon toggle = (ThemeIcon) viewFinder.locate(IdRes.toggle_icon).view();
        toggle.setImageResId(item.enabled ? DrawableRes.icon_toggle_on : DrawableRes.icon_toggle_off);

        viewFinder.locate(IdRes.toggle_icon).setOnClickListener(view -> toggleIcon(toggle, view));
    }

    private void toggleIcon(ThemeIcon toggle, View view) {
        item.enabled = !item.enabled;
        toggle.setImageResId(item.enabled ? DrawableRes.icon_toggle_on : DrawableRes.icon_toggle_off);
    }
}
