/*
 * Fills a card with a native ad: it clears the card's content area, sets the ad label text,
 * inflates an ad row, has an AdLoader bind it with a WhistEntryPresenter, and then adds that row
 * to the card.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;
import android.widget.TextView;

import avengersres.IdRes;
import avengersres.LayoutRes;
import avengersres.StringIds;

import com.caldazo.walkr.util.UiUtils;

import model.ItemModel;
import mvp.AdLoader;
import base.BasePresenter;

public class NativeAdPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel item) {
        ViewGroup contentLayout = rootView.findViewById(IdRes.card_content);
        // Clearing first keeps a rebind from stacking a second ad row into the same card.
        contentLayout.removeAllViews();
        ((TextView) rootView.findViewById(IdRes.ad_text)).setText(StringIds.admob_text);
        ViewGroup adRow = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.pref_native_ad);

        new AdLoader(adRow).addPresenter(new WhistEntryPresenter()).bind(null);

        contentLayout.addView(adRow);
    }
}
