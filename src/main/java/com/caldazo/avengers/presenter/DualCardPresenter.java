package com.caldazo.avengers.presenter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.walkr.util.UiUtils;

import res.IdRes;
import res.LayoutRes;
import res.StringIds;

/**
 * Two cards, each with its own AdLoader. The order of addView sets their order on screen: warning
 * first, then temperature unit. The container is cleared first, so a row bound again keeps its
 * two cards.
 */
public class DualCardPresenter extends base.BasePresenter {

    @Override
    protected void bind(model.ItemModel model) {
        ViewGroup container = rootView.findViewById(IdRes.card_container);
        container.removeAllViews();
        ((TextView) (rootView.findViewById(IdRes.card_title))).setText(StringIds.dual_card_title);

        ViewGroup cardView = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.card_item);
        mvp.AdLoader adLoader = new mvp.AdLoader(cardView);
        adLoader.addPresenter(new WarningPresenter()).load(null);
        container.addView(cardView);

        ViewGroup unitCardView = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.card_item);
        mvp.AdLoader unitAdLoader = new mvp.AdLoader(unitCardView);
        unitAdLoader.addPresenter(new TempUnitPresenter()).load(null);
        container.addView(unitCardView);
    }
}
