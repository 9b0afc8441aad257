/*
 * Binds a card with a themed icon whose tap opens RomCleanActivity, going through the usage access
 * request first.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.activity.RomCleanActivity;
import com.caldazo.walkr.theme.ThemeIcon;

import base.BasePresenter;
import dialog.ConfirmDialog;
import model.ItemModel;
import res.DrawableRes;
import res.IdRes;
import app.system.AppUtils;

public class RomCleanPresenter extends BasePresenter {

    /**
     * One listener instance is kept, so every bind sets the same object.
     */
    private final View.OnClickListener clickListener = v -> onCleanClick(v);

    /**
     * requestUsageAccess reports whether it showed a dialog. If it did, the activity opens only on
     * confirm and cancel does nothing; if not, it opens at once.
     */
    private void onCleanClick(View view) {
        boolean dialogShow = AppUtils.requestUsageAccess(view.getContext(),
                new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(view.getContext(), RomCleanActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        if (!dialogShow) {
            Intent intent = new Intent(view.getContext(), RomCleanActivity.class);
            view.getContext().startActivity(intent);
        }
    }

    @Override
    protected void bind(ItemModel item) {
        finder.setOnClickListener(clickListener);
        ((ThemeIcon) rootView.findViewById(IdRes.rom_clean_icon)).setImageResId(DrawableRes.ic_rom_clean);
    }
}
