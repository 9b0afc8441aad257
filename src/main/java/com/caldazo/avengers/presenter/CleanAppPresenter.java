/*
 * Binds one row of the clean list. A CleanItem in the item gives the package, whose installed icon
 * and label are shown, and a size, shown as formatted text. If the package is not installed, a
 * default icon and the item's own label resource are used instead.
 */
package com.caldazo.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.CleanManager;

import base.BasePresenter;
import model.ItemModel;
import res.DrawableRes;
import res.IdRes;

public class CleanAppPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel item) {
        CleanManager.CleanItem cleanItem = (CleanManager.CleanItem) item.data;
        PackageManager packageManager = rootView.getContext().getPackageManager();
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(cleanItem.getPackageName(), PackageManager.GET_META_DATA);

            finder.findChild(IdRes.icon).setImageDrawable(info.loadIcon(packageManager));
            finder.findChild(IdRes.name).setText(info.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            finder.findChild(IdRes.icon).setImageResId(DrawableRes.ic_default_app);
            finder.findChild(IdRes.name).setText(rootView.getContext().getText(cleanItem.getLabelRes()));
        }

        // The size is set after the lookup, so it shows whichever branch ran.
        finder.findChild(IdRes.size).setText(FormatHelper.formatSize(cleanItem.getSize()));
    }
}
