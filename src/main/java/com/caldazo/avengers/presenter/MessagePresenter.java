/*
 * Shows a message card where item.data is the title and item.extra the message. Tapping the card
 * opens a dialog with the message, and the close button hides the card.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import base.BasePresenter;
import dialog.ConfirmDialog;
import model.ItemModel;
import res.IdRes;
import res.StringIds;

public class MessagePresenter extends BasePresenter {

    private void showMessageDialog(final String message, final View view) {
        final ConfirmDialog dialog = new ConfirmDialog(rootView.getContext(), true, false);
        dialog.setTitleRes(StringIds.message_dialog_title);
        dialog.setMessage(message);
        // Both buttons only close the dialog; nothing else follows from the choice.
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hideView(View view) {
        // GONE hides the whole card, not just the button, and frees its space; it stays hidden
        // until something makes it visible again.
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void bind(ItemModel item) {
        final String title = (String) item.data;
        final String message = (String) item.extra;
        finder.find(IdRes.message_title).setText(title);
        finder.setOnClickListener(v -> showMessageDialog(message, v));
        finder.find(IdRes.close_button).setOnClickListener(v -> hideView(v));
    }
}
