/*
 * Shows a view group from item.extra inside a container, or a placeholder when there is none.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;

import base.BasePresenter;
import model.ItemModel;
import res.IdRes;

public class ViewSwitchPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel item) {
        ViewGroup viewGroup = (ViewGroup) item.extra;

        if (viewGroup != null) {
            finder.findChild(IdRes.content_placeholder).hide();
            finder.findChild(IdRes.content_container).show();
            finder.findChild(IdRes.content_container).removeAllViews();
            // Old children are removed first, so only one content view remains; the group must not
            // already have a parent, or Android's addView throws.
            finder.findChild(IdRes.content_container).addView(viewGroup);
        } else {
            finder.findChild(IdRes.content_placeholder).show();
            finder.findChild(IdRes.content_container).hide();
        }
    }
}
