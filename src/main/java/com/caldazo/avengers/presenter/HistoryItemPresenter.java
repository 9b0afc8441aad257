/*
 * Binds one installed app (an AppItem in model.data) into a two-column grid cell and opens an
 * action dialog when the cell is tapped. bind stores the item in a field that the click listener
 * reads at tap time, so a tap acts on the item bound most recently. In the dialog, the positive
 * button opens the app's system details and the negative button starts uninstalling it.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.walkr.util.UiUtils;

import entity.AppItem;

import dialog.ConfirmDialog;

import model.ItemModel;

import base.BasePresenter;

import res.LayoutRes;
import res.StringIds;
import res.ViewIds;

import app.system.AppUtils;

public class HistoryItemPresenter extends BasePresenter {

    private AppItem item;

    @Override
    protected void bind(ItemModel model) {
        item = (AppItem) model.data;
        this.finder.find(ViewIds.appIcon).setImageDrawable(item.icon);
        this.finder.find(ViewIds.appName).setText(item.label);
        rootView.setOnClickListener(clickListener);
        this.finder.find(ViewIds.appSize).setText(FormatHelper.formatBytes(item.size));

        // Items alternate between the left and the right column
        int position = (Integer) model.extra;
        // The cast needs the parent to give the root MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        if (position % 2 == 0) {
            params.leftMargin = UiUtils.dpToPx(8f, contextProvider.getContext());
            params.rightMargin = 0;
        } else {
            params.leftMargin = 0;
            params.rightMargin = UiUtils.dpToPx(8f, contextProvider.getContext());
        }
        rootView.setLayoutParams(params);
    }

    /**
     * Built once per presenter and attached in bind. It reads the item field when clicked rather
     * than capturing a value.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ConfirmDialog dialog = new ConfirmDialog(contextProvider.getContext(), LayoutRes.appDetailDialog, true, true);
            ((ImageView) dialog.findViewById(ViewIds.appIcon)).setImageDrawable(item.icon);
            ((TextView) dialog.findViewById(ViewIds.appName)).setText(item.label);
            ((TextView) dialog.findViewById(ViewIds.appSize)).setText(FormatHelper.formatBytes(item.size));
            dialog.setPositiveText(StringIds.appDetails);
            // The negative button carries the uninstall action, so onCancel below uninstalls
            // instead of just closing. Both callbacks dismiss the dialog after acting.
            dialog.setNegativeText(StringIds.uninstall);
            dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                @Override
                public void onConfirm() {
                    AppUtils.openAppDetails(v.getContext(), item.packageName);
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    AppUtils.uninstallApp(v.getContext(), item.packageName);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

}
