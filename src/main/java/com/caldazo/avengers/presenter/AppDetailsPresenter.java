/*
 * Shows one installed app's icon and label for a package name carried in the item, and gives a
 * button that opens the system settings page for that app. When no app with that package is
 * installed, a default icon and the raw package name are shown instead.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import base.BasePresenter;
import model.ItemModel;
import res.DrawableRes;
import res.IdRes;

public class AppDetailsPresenter extends BasePresenter {

    private static void openAppDetails(String packageName, View view) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings screen finds the app from a URI with the "package" scheme whose part is
            // the package name.
            intent.setData(Uri.fromParts("package", packageName, null));
            view.getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void bind(ItemModel item) {
        String packageName = (String) item.data;

        PackageManager packageManager = rootView.getContext().getPackageManager();
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            finder.findChild(IdRes.icon).setImageDrawable(info.loadIcon(packageManager));
            finder.findChild(IdRes.name).setText(info.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            finder.findChild(IdRes.icon).setImageResId(DrawableRes.ic_default_app);
            finder.findChild(IdRes.name).setText(packageName);
        }

        // The listener captures the package name of this bind, so a tap opens the app that was
        // bound last.
        finder.find(IdRes.detail_button).setOnClickListener(v -> openAppDetails(packageName, v));
    }
}
