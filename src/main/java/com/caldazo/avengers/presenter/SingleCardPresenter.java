/*
 * Sets the card row's title and builds its card. The card_item view is inflated from the root
 * view's context and handed to a new AdLoader, whose presenter is loaded with a null model. Only
 * then is the card attached to the container.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.walkr.util.UiUtils;

import res.IdRes;
import res.LayoutRes;
import res.StringIds;

/**
 * Adds one card that hosts NotifySwitchPresenter, in place of the one an earlier bind added.
 */
public class SingleCardPresenter extends base.BasePresenter {

    @Override
    protected void bind(model.ItemModel model) {
        ViewGroup container = rootView.findViewById(IdRes.card_container);
        container.removeAllViews();
        ((TextView) (rootView.findViewById(IdRes.card_title))).setText(StringIds.single_card_title);

        ViewGroup cardView = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.card_item);
        mvp.AdLoader adLoader = new mvp.AdLoader(cardView);
        adLoader.addPresenter(new NotifySwitchPresenter()).load(null);
        container.addView(cardView);
    }
}
