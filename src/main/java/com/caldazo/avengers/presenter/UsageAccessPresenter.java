/*
 * Makes the whole card open PermissionActivity, passing the usage access settings action as
 * "permission_name".
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.caldazo.walkr.view.PermissionActivity;

import base.BasePresenter;
import model.ItemModel;

public class UsageAccessPresenter extends BasePresenter {

    private void openUsageAccessSettings(View view) {
            Intent intent = new Intent(finder.getContext(), PermissionActivity.class);
            intent.putExtra("permission_name",
                    android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            finder.getContext().startActivity(intent);
    }

    @Override
    protected void bind(ItemModel item) {
        // The clicked view is not used; the intent is built from the finder's context.
        rootView.setOnClickListener(v -> openUsageAccessSettings(v));
    }
}
