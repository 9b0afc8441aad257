/*
 * Drives the system settings card. It shows wifi, bluetooth, feedback, brightness, screen timeout
 * and ring volume, and wires buttons that toggle wifi, bluetooth, auto-brightness and auto-rotate
 * or open system screens. bind registers the presenter with BatSaveManager and BatInfoManager,
 * sets the context, sets icons and listeners, then forces a refresh; unbind removes both
 * registrations. Listener callbacks other than onBatInfoRefreshed call refreshInfo, which redraws
 * at most once per 10 s. Clicks require write-settings permission; without it, a reused dialog
 * offers to open PermissionActivity.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.util.PermissionUtil;
import com.caldazo.walkr.view.PermissionActivity;

import battery.BatInfo;

import dialog.ConfirmDialog;

import model.ItemModel;

import base.BasePresenter;

import res.DrawableRes;
import res.StringIds;
import res.ViewIds;

import app.system.SystemSettings;

public class SystemTogglesPresenter extends BasePresenter implements BatSaveManager.BatSaveListener, BatInfoManager.BatInfoListener {

    /**
     * Set in bind and read by initIcons and the click listener, so bind must run before any click
     * reaches the listener.
     */
    private Context context;
    /**
     * Time of the last drawn refresh in ms; 0 lets the next refreshInfo draw at once.
     */
    private long lastRefreshTime = 0L;
    /**
     * Minimum gap in ms between two redraws by refreshInfo.
     */
    private final static long UPDATE_INTERVAL = 10000;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        // Created on the first click without permission and reused afterward, so its title,
        // message and callbacks are set only once.
        private ConfirmDialog confirmDialog;

        @Override
        public void onClick(final View v) {
            // Changing system settings needs the write-settings permission first
            if (!PermissionUtil.canWriteSettings(context)) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(rootView.getContext(), true, true);
                    confirmDialog.setTitle(StringIds.permissionTitle);
                    confirmDialog.setMessage(StringIds.permissionMessage);
                    confirmDialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onConfirm() {
                            Context context = finder.getContext();
                            Intent intent = new Intent(context, PermissionActivity.class);
                            // PermissionActivity receives the write-settings action string as its
                            // permission_name extra.
                            intent.putExtra("permission_name", "android.settings.action.MANAGE_WRITE_SETTINGS");
                            context.startActivity(intent);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
                confirmDialog.show();
                return;
            }
            int id = v.getId();
            // Stays 0 until a toggle branch picks an icon.
            int drawableId = 0;
            // Only the wifi, bluetooth and brightness toggles notify the listeners
            if (id == ViewIds.powerUsageButton) {
                SystemSettings.openPowerUsageSettings(context);
                return;
            } else if (id == ViewIds.wifiSettingsButton) {
                SystemSettings.openWifiSettings(context);
                return;
            } else if (id == ViewIds.wifiToggle) {
                ThemeIcon icon = rootView.findViewById(ViewIds.wifiIcon);
                if (SystemSettings.isWifiEnabled(context)) {
                    SystemSettings.setWifiEnabled(context, false);
                } else {
                    SystemSettings.setWifiEnabled(context, true);
                }
                // Wifi picks its icon by reading the state back after the change. Bluetooth and
                // auto-brightness pick it from the requested state.
                drawableId = SystemSettings.isWifiEnabled(context) ? DrawableRes.icWifiOn : DrawableRes.icWifiOff;
                icon.setImageResId(drawableId);
            } else if (id == ViewIds.bluetoothToggle) {
                ThemeIcon icon = rootView.findViewById(ViewIds.bluetoothIcon);
                if (SystemSettings.isBluetoothEnabled(context)) {
                    SystemSettings.setBluetoothEnabled(context, false);
                    drawableId = DrawableRes.icBluetoothOff;
                } else {
                    SystemSettings.setBluetoothEnabled(context, true);
                    drawableId = DrawableRes.icBluetoothOn;
                }
                icon.setImageResId(drawableId);
            } else if (id == ViewIds.autoBrightnessToggle) {
                ThemeIcon icon = rootView.findViewById(ViewIds.autoBrightnessIcon);
                if (SystemSettings.isAutoBrightnessOn(context)) {
                    SystemSettings.setAutoBrightnessEnabled(context, false);
                    drawableId = DrawableRes.icAutoBrightnessOff;
                } else {
                    SystemSettings.setAutoBrightnessEnabled(context, true);
                    drawableId = DrawableRes.icAutoBrightnessOn;
                }
                icon.setImageResId(drawableId);
            } else if (id == ViewIds.autoRotateToggle) {
                ThemeIcon icon = rootView.findViewById(ViewIds.autoRotateIcon);
                if (SystemSettings.isAutoRotateOn(context)) {
                    SystemSettings.setAutoRotateEnabled(context, false);
                    drawableId = DrawableRes.icAutoRotateOff;
                } else {
                    SystemSettings.setAutoRotateEnabled(context, true);
                    drawableId = DrawableRes.icAutoRotateOn;
                }
                icon.setImageResId(drawableId);
                return;
            } else {
                return;
            }
            BatSaveManager.INSTANCE.notifyChanged();
        }
    };

    @Override
    protected void bind(ItemModel model) {
        // Paired with the removals in unbind; a bind without a later unbind leaves both
        // registrations in place.
        BatSaveManager.INSTANCE.addListener(this);
        BatInfoManager.INSTANCE.addListener(this);
        // Must be set before initIcons, which reads this field.
        context = contextProvider.getContext();
        initIcons();
        // A new bind shows the current values even within 10 s of the last refresh.
        lastRefreshTime = 0;
        refreshInfo();
    }

    @Override
    protected void unbind() {
        BatSaveManager.INSTANCE.removeListener(this);
        BatInfoManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        refreshInfo();
    }

    @Override
    public void onBatInfoChanged(BatInfo info) {
        refreshInfo();
    }

    /**
     * Refresh events are ignored; only a change in battery info calls refreshInfo.
     */
    @Override
    public void onBatInfoRefreshed(BatInfo info) {
    }

    @Override
    public void onSettingsChanged() {
        refreshInfo();
    }

    @Override
    public void onModeChanged(String key) {
        refreshInfo();
    }
    @Override
    public void onModeCleared() {
        refreshInfo();
    }

    private void refreshInfo() {
        long now = System.currentTimeMillis();
        // Example: a call 4000 ms after the last redraw returns here, while one 10000 ms or more
        // after it draws. A skipped event is not queued, so the card next updates on a later event
        // past the gap.
        if (now - lastRefreshTime < UPDATE_INTERVAL) return;
        lastRefreshTime = now;
        this.finder.select(ViewIds.wifiState).setTextResId(SystemSettings.isWifiEnabled(contextProvider.getContext()) ? StringIds.stateOn : StringIds.stateOff);
        this.finder.select(ViewIds.bluetoothState).setTextResId(SystemSettings.isBluetoothEnabled(contextProvider.getContext()) ? StringIds.stateOn : StringIds.stateOff);
        // Feedback shows on when either sound effects or haptic feedback is on.
        this.finder.select(ViewIds.feedbackState).setTextResId(SystemSettings.isSoundEffectsOn(contextProvider.getContext()) || SystemSettings.isHapticFeedbackOn(contextProvider.getContext()) ? StringIds.stateOn : StringIds.stateOff);
        this.finder.select(ViewIds.brightnessValue).setText(SystemSettings.getScreenBrightnessPercent(contextProvider.getContext()) + "");
        int timeout = SystemSettings.getScreenTimeoutSeconds(contextProvider.getContext());
        String timeoutText = "";
        // Times over 60 s become minutes plus any leftover seconds: 90 gives 1m30s and 120 gives
        // 2m. Exactly 60 stays 60s because the test is strict.
        if (timeout > 60) {
            timeoutText += timeout / 60 + "m";
            timeout %= 60;
            if (timeout != 0)
                timeoutText += timeout + "s";
        } else
            timeoutText += timeout + "s";
        this.finder.select(ViewIds.timeoutValue).setText(timeoutText);
        // Only volume gets a percent sign; brightness is written as a bare number.
        this.finder.select(ViewIds.volumeValue).setText(SystemSettings.getRingVolumePercent(contextProvider.getContext()) + "%");
    }

    /**
     * Only switches icons to their on state and leaves the others unchanged. Each getView null
     * check lets the card bind when the layout lacks that icon. All six buttons share
     * clickListener, which branches on the view id.
     */
    private void initIcons() {
        if (SystemSettings.isWifiEnabled(context) && this.finder.find(ViewIds.wifiIcon).getView() != null)
            ((ThemeIcon) this.finder.find(ViewIds.wifiIcon).getView()).setImageResId(DrawableRes.icWifiOn);
        if (SystemSettings.isBluetoothEnabled(context) && this.finder.find(ViewIds.bluetoothIcon).getView() != null)
            ((ThemeIcon) this.finder.find(ViewIds.bluetoothIcon).getView()).setImageResId(DrawableRes.icBluetoothOn);
        if (SystemSettings.isAutoRotateOn(context) && this.finder.find(ViewIds.autoRotateIcon).getView() != null)
            ((ThemeIcon) this.finder.find(ViewIds.autoRotateIcon).getView()).setImageResId(DrawableRes.icAutoRotateOn);
        if (SystemSettings.isAutoBrightnessOn(context) && this.finder.find(ViewIds.autoBrightnessIcon).getView() != null)
            ((ThemeIcon) this.finder.find(ViewIds.autoBrightnessIcon).getView()).setImageResId(DrawableRes.icAutoBrightnessOn);
        this.finder.find(ViewIds.powerUsageButton).setOnClickListener(clickListener);
        this.finder.find(ViewIds.wifiSettingsButton).setOnClickListener(clickListener);
        this.finder.find(ViewIds.wifiToggle).setOnClickListener(clickListener);
        this.finder.find(ViewIds.bluetoothToggle).setOnClickListener(clickListener);
        this.finder.find(ViewIds.autoBrightnessToggle).setOnClickListener(clickListener);
        this.finder.find(ViewIds.autoRotateToggle).setOnClickListener(clickListener);
    }
}
