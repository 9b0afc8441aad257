/*
 * Binds a game row from an AppItem: its icon, its label and a button that toggles the app's
 * boosted flag. Each toggle posts an analytics event, adds or removes the package in DBManager's
 * boost list and redraws the button's text and colors.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.manager.DBManager;
import com.caldazo.walkr.theme.ThemeRectRelativeLayout;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.view.CircleImageView;

import base.BasePresenter;
import entity.AppItem;
import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import model.ItemModel;
import res.IdRes;
import res.StringIds;

public class GameBoostPresenter extends BasePresenter {

    /**
     * The item bound last; the click handler changes its boosted field in place.
     */
    private AppItem appItem;

    private void toggleGameBoost(View view) {
        // The flag is flipped first, so the branch below acts on the new state.
        appItem.boosted = !appItem.boosted;
        if (appItem.boosted) {
            EventBus.getDefault().post(new AnalyticsEvent("game_boost_add", appItem.packageName));
            DBManager.INSTANCE.addBoostApp(appItem.packageName);
        } else {
            EventBus.getDefault().post(new AnalyticsEvent("game_boost_remove", appItem.packageName));
            DBManager.INSTANCE.removeBoostApp(appItem.packageName);
        }
        refreshBoostView();
    }

    /**
     * Text and color modes follow appItem.boosted; boosted uses one pair of modes and not boosted
     * another.
     */
    private void refreshBoostView() {
        ThemeRectRelativeLayout rect = rootView.findViewById(IdRes.boost_button);
        ThemeTextView textView = rootView.findViewById(IdRes.boost_text);
        textView.setText(appItem.boosted ? StringIds.boost_remove : StringIds.boost_add);
        if (appItem.boosted) {
            rect.setColorMode(1);
            textView.setColorMode(5);
        } else {
            rect.setColorMode(2);
            textView.setColorMode(0);
        }
    }

    @Override
    protected void bind(ItemModel item) {
        appItem = (AppItem) item.data;
        ((CircleImageView) rootView.findViewById(IdRes.app_icon)).setImageDrawable(appItem.icon);
        finder.findChild(IdRes.app_name).setText(appItem.label);
        finder.findChild(IdRes.boost_button).setOnClickListener(v-> toggleGameBoost(v));
        refreshBoostView();
    }
}
