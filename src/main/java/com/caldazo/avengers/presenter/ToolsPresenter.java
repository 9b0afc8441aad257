/*
 * Builds the tools card. It clears the card container, sets the title, and hands the container to
 * one AdLoader with a theme color picker and a dark mode card. It then inflates a separate
 * settings row, binds it through LanguagePresenter and appends it to the container.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.walkr.util.UiUtils;

import model.ItemModel;

import mvp.AdLoader;
import base.BasePresenter;

import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

import app.settings.theme.DarkModeCard;
import app.settings.theme.ThemeColorPicker;

public class ToolsPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        ViewGroup cardContainer = rootView.findViewById(ViewIds.cardContainer);
        cardContainer.removeAllViews();

        ((TextView) rootView.findViewById(ViewIds.cardTitle)).setText(StringIds.toolsTitle);

        new AdLoader(cardContainer)
                .addPresenter(new ThemeColorPicker())
                .addPresenter(new DarkModeCard())
                .load(new ItemModel(666000, false));
        ViewGroup cardViewLang = (ViewGroup) UiUtils.inflateFromContext(rootView.getContext(), LayoutRes.settingItem);
        new AdLoader(cardViewLang)
                .addPresenter(new LanguagePresenter())
                .load(null);
        cardContainer.addView(cardViewLang);
    }
}
