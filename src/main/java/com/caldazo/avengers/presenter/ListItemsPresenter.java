/*
 * Fills an info card: item.data gives the title and item.extra a list of InfoItem, each turned
 * into a row with a name, a value and an icon.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.util.UiUtils;

import java.util.List;

import base.BasePresenter;
import entity.InfoItem;
import model.ItemModel;
import res.IdRes;
import res.LayoutRes;

public class ListItemsPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel item) {
        // The title comes straight from item.data, which must be a String.
        finder.find(IdRes.info_title).setText((String) item.data);
        ViewGroup viewGroup = finder.find(IdRes.info_container).getViewGroup();
        // The cast to List<InfoItem> is unchecked; an element of another type fails only when the
        // loop reads it.
        List<InfoItem> infoItems = (List<InfoItem>) item.extra;
        viewGroup.removeAllViews();
        for (InfoItem infoItem : infoItems) {
            // One info_item row is added per entry, in list order, after the rows of an earlier bind
            // were removed.
            View view = UiUtils.inflateInGroup(viewGroup, LayoutRes.info_item);
            ((TextView) view.findViewById(IdRes.info_name)).setText(infoItem.title);
            ((TextView) view.findViewById(IdRes.info_value)).setText(infoItem.value);
            ((ThemeIcon) view.findViewById(IdRes.info_icon)).setImageResId(infoItem.iconRes);
            viewGroup.addView(view);
        }
    }
}
