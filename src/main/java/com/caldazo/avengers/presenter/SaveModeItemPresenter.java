/*
 * Draws one selectable battery-saver mode row and handles taps on it. bind fills the title,
 * description and icon from the model, paints the selection state, and registers the row with
 * BatSaveManager, whose mode and enabled callbacks run refreshState; unbind removes the
 * registration. A tap on a row that is not the current mode either switches the mode, or, when
 * saving is off, asks for the write-settings permission or selects the mode and flips the enabled
 * flag.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import dialog.ConfirmDialog;

import com.caldazo.avengers.helper.ModeTimeHelper;
import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.PermissionUtil;
import com.caldazo.walkr.view.PermissionActivity;

import res.DrawableRes;
import res.IdRes;
import res.StringIds;

public class SaveModeItemPresenter extends base.BasePresenter implements BatSaveManager.BatSaveListener {

    private String mode;
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        private ConfirmDialog dialog;

        @Override
        public void onClick(View v) {
            // Tapping the row of the mode already selected does nothing, whether saving is on or
            // off.
            if (BatSaveManager.instance.getMode().equals(mode)) {
                return;
            }

            if (BatSaveManager.instance.isEnabled()) {
                BatSaveManager.instance.setMode(mode);
            } else {
                // Without the write-settings permission nothing is changed; the dialog only offers
                // to open PermissionActivity, naming the system settings action in the
                // permission_name extra.
                if (!PermissionUtil.canWriteSettings(v.getContext())) {
                    dialog = new ConfirmDialog(rootView.getContext(), true, true);
                    dialog.setTitle(StringIds.permission_title);
                    dialog.setMessage(StringIds.permission_write_settings);
                    dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Context context = viewFinder.getContext();
                            Intent intent = new Intent(context, PermissionActivity.class);
                            intent.putExtra("permission_name", "android.settings.action.MANAGE_WRITE_SETTINGS");
                            context.startActivity(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    BatSaveManager.instance.setMode(mode);
                    // 切换开关状态
                    boolean isEnabled = !BatSaveManager.instance.isEnabled();
                    if (isEnabled) {
                        ModeTimeHelper.startSaver();
                    } else {
                        ModeTimeHelper.stopSaver();
                    }
                    BatSaveManager.instance.setEnabled(isEnabled);
                }
            }
        }
    };

    public SaveModeItemPresenter(String mode) {
        this.mode = mode;
    }

    @Override
    protected void bind(model.ItemModel model) {
        // model.data, model.extra and model.param must hold Integer resource ids; any other type
        // fails the cast.
        viewFinder.find(IdRes.mode_title).setTextRes((Integer) model.data);
        viewFinder.find(IdRes.mode_desc).setTextRes((Integer) model.extra);
        ((ThemeIcon) rootView.findViewById(IdRes.mode_icon)).setImageResId((Integer) model.param);

        refreshState();

        viewFinder.find(IdRes.mode_item).setOnClickListener(clickListener);

        // Added on each bind and removed in unbind, so bind and unbind must stay paired.
        BatSaveManager.instance.addListener(this);
    }

    private void refreshState() {
        ThemeTextView titleView = rootView.findViewById(IdRes.mode_title);
        // Only the row whose mode is current shows the checked icon, in color mode 2 when saving
        // is on and 5 when off; every other row uses 5.
        if (BatSaveManager.instance.getMode().equals(mode)) {
            boolean isEnabled = BatSaveManager.instance.isEnabled();
            ThemeIcon icon = (ThemeIcon) viewFinder.find(IdRes.toggle_icon).getView();
            icon.setImageResId(DrawableRes.icon_mode_checked);
            icon.setColorMode(isEnabled ? 2 : 5);
            titleView.setColorMode(isEnabled ? 2 : 5);
        } else {
            ThemeIcon icon = (ThemeIcon) viewFinder.find(IdRes.toggle_icon).getView();
            icon.setImageResId(DrawableRes.icon_mode_unchecked);
            icon.setColorMode(5);
            titleView.setColorMode(5);
        }
    }

    @Override
    protected void unbind() {
        BatSaveManager.instance.removeListener(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        refreshState();
    }

    @Override
    public void onModeChanged(String mode) {
        refreshState();
    }

    /**
     * Clearing the mode or changing settings leaves this row as drawn.
     */
    @Override
    public void onModeCleared() {

    }

    @Override
    public void onSettingsChanged() {

    }
}
