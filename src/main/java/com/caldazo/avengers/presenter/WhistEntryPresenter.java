/*
 * Binds the whitelist entry card with a fixed icon, title and description, and opens
 * WhistListActivity when the card is tapped.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.activity.WhistListActivity;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeTextView;

import base.BasePresenter;
import model.ItemModel;
import res.DrawableRes;
import res.IdRes;
import res.StringIds;

public class WhistEntryPresenter extends BasePresenter {

    /**
     * Static because it needs only the tapped view's context to start the activity.
     */
    private static void openWhistList(View view) {
        Intent intent = new Intent(view.getContext(), WhistListActivity.class);
        view.getContext().startActivity(intent);
    }

    /**
     * The item is not read; the icon and both texts come from fixed resource ids.
     */
    @Override
    protected void bind(ItemModel item) {

        ((ThemeIcon) rootView.findViewById(IdRes.icon))
                .setImageResId(DrawableRes.ic_whitelist);
        ((ThemeTextView) rootView.findViewById(IdRes.title)).setText(StringIds.whitelist_title);
        ((ThemeTextView) rootView.findViewById(IdRes.content)).setText(StringIds.whitelist_desc);

        // The whole card is the tap target.
        finder.setOnClickListener(v -> openWhistList(v));
    }
}
