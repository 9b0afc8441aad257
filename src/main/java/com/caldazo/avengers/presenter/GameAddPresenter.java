/*
 * Binds an item view so that a click on it starts GameAddActivity from the clicked view's context.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.activity.GameAddActivity;

import model.ItemModel;
import base.BasePresenter;

public class GameAddPresenter extends BasePresenter {
    /**
     * The item model takes no part here; the intent only names the activity class.
     */
    private static void openGameAdd(final View view) {
        Intent intent = new Intent(view.getContext(), GameAddActivity.class);
        view.getContext().startActivity(intent);
    }

    @Override
    protected void bind(ItemModel item) {
        viewFinder.setOnClickListener(v -> GameAddPresenter.openGameAdd(v));
    }
}
