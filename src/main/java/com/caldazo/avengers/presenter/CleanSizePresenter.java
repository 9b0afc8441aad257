/*
 * Shows a size taken from the item as a Long: a positive size shows a title and the formatted
 * value, and zero or less shows only the empty view.
 */
package com.caldazo.avengers.presenter;

import android.util.Log;
import android.view.View;

import com.caldazo.avengers.helper.FormatHelper;

import base.BasePresenter;
import model.ItemModel;
import res.IdRes;

public class CleanSizePresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel item) {
        Log.e("bbnn","bind success");
        long size = (Long) item.data;
        if (size > 0) {
            finder.findChild(IdRes.clean_size_title).show();
            finder.findChild(IdRes.clean_size).show();
            // GONE rather than INVISIBLE, so hidden views give up their space in the layout.
            finder.findChild(IdRes.clean_size_empty).setVisibility(View.GONE);
            finder.findChild(IdRes.clean_size).setText(FormatHelper.formatSize(size));
        } else {
            finder.findChild(IdRes.clean_size_title).setVisibility(View.GONE);
            finder.findChild(IdRes.clean_size).setVisibility(View.GONE);
            finder.findChild(IdRes.clean_size_empty).show();
        }
    }
}
