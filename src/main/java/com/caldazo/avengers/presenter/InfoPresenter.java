/*
 * Fills an info row from the AppItem carried in model.value: its icon resource, title, and value
 * passed through FormatHelper.formatValue.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatHelper;

import entity.AppItem;

import res.IdRes;

public class InfoPresenter extends mvp.BasePresenter {

    @Override
    protected void bind(data.ItemModel model) {
        AppItem item = (AppItem) model.value;
        viewFinder.locate(IdRes.item_icon).setImageRes(item.iconRes);
        viewFinder.locate(IdRes.item_title).setText(item.title);
        viewFinder.locate(IdRes.item_value).setText(FormatHelper.formatValue(item.value));
    }
}
