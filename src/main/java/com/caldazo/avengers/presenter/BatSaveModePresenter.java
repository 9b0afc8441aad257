/*
 * Binds the editor for the custom battery-saver mode and writes each change straight to
 * PreferenceStore. On bind it rebuilds the container and fills the start and end times, four
 * switches, brightness and timeout from stored values, then attaches listeners. Times are edited
 * in a TimePickerFragment and stored as one minute count. Brightness and timeout are edited in
 * lazily built ConfirmDialogs that keep a pending choice and store it only on confirm. Every
 * stored change is followed by BatSaveManager.instance.notifyChanged().
 */
package com.caldazo.avengers.presenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import dialog.ConfirmDialog;

import com.caldazo.avengers.fragment.TimePickerFragment;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.helper.ModeTimeHelper;
import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.walkr.theme.ThemeRectColorView;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.util.UiUtils;

import res.IdRes;
import res.LayoutRes;

public class BatSaveModePresenter extends base.BasePresenter {

    /**
     * Bound to this instance because the picker callbacks update this presenter's labels; the
     * switch listener needs no instance and is a static method reference.
     */
    private View.OnClickListener timeClickListener = this::onTimeClick;

    private View.OnClickListener modeClickListener =  BatSaveModePresenter::onModeSwitchClick;

    /**
     * Each dialog helper is created once with the presenter, so its ConfirmDialog and pending
     * value survive later binds of the same presenter.
     */
    private View.OnClickListener timeoutClickListener = new TimeoutDialog();

    private View.OnClickListener brightnessClickListener = new BrightnessDialog();

    @Override
    protected void bind(model.ItemModel model) {
        // Clearing first stops a repeated bind from stacking extra copies; the time block is added
        // before the settings block, which sets their order, and both must be in place before the
        // lookups below.
        ViewGroup container = rootView.findViewById(IdRes.mode_container);
        container.removeAllViews();
        container.addView(UiUtils.inflateInGroup(container, LayoutRes.mode_custom_time));
        container.addView(UiUtils.inflateInGroup(container, LayoutRes.mode_custom_settings));

        // Labels show ModeTimeHelper's start and end minute counts through
        // FormatHelper.formatTime; both time rows share one click listener.
        viewFinder.find(IdRes.start_time_text).setText(FormatHelper.formatTime(ModeTimeHelper.getStartMinutes()));
        viewFinder.find(IdRes.end_time_text).setText(FormatHelper.formatTime(ModeTimeHelper.getEndMinutes()));
        viewFinder.find(IdRes.start_time_item).setOnClickListener(timeClickListener);
        viewFinder.find(IdRes.end_time_item).setOnClickListener(timeClickListener);

        // All four switches share one static listener that picks the preference key by view id.
        viewFinder.find(IdRes.wifi_switch).setOnClickListener(modeClickListener);
        viewFinder.find(IdRes.bluetooth_switch).setOnClickListener(modeClickListener);
        viewFinder.find(IdRes.haptic_switch).setOnClickListener(modeClickListener);
        viewFinder.find(IdRes.sound_switch).setOnClickListener(modeClickListener);

        viewFinder.find(IdRes.brightness_item).setOnClickListener(brightnessClickListener);
        viewFinder.find(IdRes.timeout_item).setOnClickListener(timeoutClickListener);

        // Switch states come from the stored flags, each defaulting to off when its key is absent.
        viewFinder.find(IdRes.wifi_switch).setChecked(PreferenceStore.instance.getBoolean("MODE_CUSTOM_WIFI", false));
        viewFinder.find(IdRes.bluetooth_switch).setChecked(PreferenceStore.instance.getBoolean("MODE_CUSTOM_BLUETOOTH", false));
        viewFinder.find(IdRes.haptic_switch).setChecked(PreferenceStore.instance.getBoolean("MODE_CUSTOM_HAPTIC", false));
        // Mute defaults to true, so with no stored value the sound switch starts unchecked.
        viewFinder.find(IdRes.sound_switch).setChecked(!PreferenceStore.instance.getBoolean("MODE_CUSTOM_MUTE", true));
        // Concatenating with an empty string turns the stored int into text; 20 is used when the
        // key is missing.
        viewFinder.find(IdRes.brightness_text).setText("" + PreferenceStore.instance.getInt("MODE_CUSTOM_BRIGHT", 20));
        // The fallback of 15 is the same one the timeout dialog reads, so the label and the
        // highlighted option agree before anything is saved.
        viewFinder.find(IdRes.timeout_text).setText(FormatHelper.formatDurationShort(PreferenceStore.instance.getInt("MODE_CUSTOM_TIME_OUT", 15)));
    }

    /**
     * Both time rows share this listener and are told apart by view id; a view with any other id
     * opens nothing.
     */
    private void onTimeClick(View v) {
        if (v.getId() == IdRes.start_time_item) {
            int min = ModeTimeHelper.getStartMinutes();
            // The stored minute count is split for the picker: 1290 gives hour 1290 / 60 = 21 and
            // minute 1290 - 21 * 60 = 30.
            int h = min / 60;
            TimePickerFragment pickerFragment = new TimePickerFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("time_hour", h);
            bundle.putInt("time_minute", min - h * 60);
            pickerFragment.setArguments(bundle);
            pickerFragment.setTimeSelectListener(this::onCustomStartPicked);
            // The cast requires the view to sit in a FragmentActivity, otherwise it throws
            // ClassCastException; distinct tags keep the two pickers apart in the fragment
            // manager.
            pickerFragment.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "StartTimePicker");
        } else if (v.getId() == IdRes.end_time_item) {
            int min = ModeTimeHelper.getEndMinutes();
            int h = min / 60;
            TimePickerFragment pickerFragment = new TimePickerFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("time_hour", h);
            bundle.putInt("time_minute", min - h * 60);
            pickerFragment.setArguments(bundle);
            pickerFragment.setTimeSelectListener(this::onCustomEndPicked);
            pickerFragment.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "EndTimePicker");
        }
    }

    /**
     * Packs the choice back into one minute count, so 7:45 is stored as 7 * 60 + 45 = 465, then
     * redraws the label through ModeTimeHelper and notifies BatSaveManager.
     */
    private void onCustomStartPicked(int hour, int minute) {
        PreferenceStore.instance.putInt("MODE_CUSTOM_BEGIN", hour * 60 + minute);
        viewFinder.find(IdRes.start_time_text).setText(FormatHelper.formatTime(ModeTimeHelper.getStartMinutes()));
        BatSaveManager.instance.notifyChanged();
    }

    /**
     * Same packing as the start time, under the end-time key.
     */
    private void onCustomEndPicked(int hour, int minute) {
        PreferenceStore.instance.putInt("MODE_CUSTOM_END", hour * 60 + minute);
        viewFinder.find(IdRes.end_time_text).setText(FormatHelper.formatTime(ModeTimeHelper.getEndMinutes()));
        BatSaveManager.instance.notifyChanged();
    }

    /**
     * A CompoundButton has already toggled when its click listener runs, so isChecked() is the new
     * state that gets stored.
     */
    private static void onModeSwitchClick(View v) {
        if (v.getId() == IdRes.wifi_switch) {
            PreferenceStore.instance.putBoolean("MODE_CUSTOM_WIFI", ((CompoundButton) v).isChecked());
        } else if (v.getId() == IdRes.bluetooth_switch) {
            PreferenceStore.instance.putBoolean("MODE_CUSTOM_BLUETOOTH", ((CompoundButton) v).isChecked());
        } else if (v.getId() == IdRes.haptic_switch) {
            PreferenceStore.instance.putBoolean("MODE_CUSTOM_HAPTIC", ((CompoundButton) v).isChecked());
        } else if (v.getId() == IdRes.sound_switch) {
            // The switch shows sound on, the preference stores mute
            PreferenceStore.instance.putBoolean("MODE_CUSTOM_MUTE", !((CompoundButton) v).isChecked());
        }
        // Runs after every click on this listener, including one from a view that matched no
        // branch.
        BatSaveManager.instance.notifyChanged();
    }

    /**
     * Runs the timeout chooser: timeoutSeconds holds the pending choice while the dialog is open
     * and reaches the preference only on confirm.
     */
    class TimeoutDialog implements View.OnClickListener {

        ConfirmDialog dialog;
        int timeoutSeconds;
        /**
         * One listener instance serves all eight option buttons.
         */
        private View.OnClickListener optionClickListener = new TimeoutOptionClickListener();

        /**
         * Needs dialog to be non-null, which is why it runs only right after the dialog is built.
         */
        private void bindOptionButtons() {
            dialog.findViewById(IdRes.timeout_15).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_30).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_60).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_300).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_600).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_900).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_1200).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.timeout_1800).setOnClickListener(optionClickListener);
        }

        /**
         * Every option is first reset to mode 1 and only the match is set to mode 2, so at most
         * one is highlighted; a value outside the eight, such as 45, leaves none highlighted.
         */
        final void highlightOption(int seconds) {
            ThemeRectColorView btn15 = dialog.findViewById(IdRes.timeout_15);
            ThemeRectColorView btn30 = dialog.findViewById(IdRes.timeout_30);
            ThemeRectColorView btn60 = dialog.findViewById(IdRes.timeout_60);
            ThemeRectColorView btn300 = dialog.findViewById(IdRes.timeout_300);
            ThemeRectColorView btn600 = dialog.findViewById(IdRes.timeout_600);
            ThemeRectColorView btn900 = dialog.findViewById(IdRes.timeout_900);
            ThemeRectColorView btn1200 = dialog.findViewById(IdRes.timeout_1200);
            ThemeRectColorView btn1800 = dialog.findViewById(IdRes.timeout_1800);
            btn15.setColorMode(1);
            btn30.setColorMode(1);
            btn60.setColorMode(1);
            btn300.setColorMode(1);
            btn600.setColorMode(1);
            btn900.setColorMode(1);
            btn1200.setColorMode(1);
            btn1800.setColorMode(1);

            switch (seconds) {
                case 15:
                    btn15.setColorMode(2);
                    break;
                case 30:
                    btn30.setColorMode(2);
                    break;
                case 60:
                    btn60.setColorMode(2);
                    break;
                case 300:
                    btn300.setColorMode(2);
                    break;
                case 600:
                    btn600.setColorMode(2);
                    break;
                case 900:
                    btn900.setColorMode(2);
                    break;
                case 1200:
                    btn1200.setColorMode(2);
                    break;
                case 1800:
                    btn1800.setColorMode(2);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog, its callback and the option listeners are set up on the first click only
            // and reused afterwards.
            if (dialog == null) {
                dialog = new ConfirmDialog(rootView.getContext(), LayoutRes.dialog_timeout, true, true);
                dialog.setCallback(new TimeoutDialogCallback());
                bindOptionButtons();
            }
            // Reloading from the preference on every open discards a choice left over from a
            // cancelled dialog.
            timeoutSeconds = PreferenceStore.instance.getInt("MODE_CUSTOM_TIME_OUT", 15);
            highlightOption(timeoutSeconds);
            dialog.show();
        }

        class TimeoutOptionClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Only the pending value and the highlight change here; an unknown id keeps the
                // previous value.
                if (v.getId() == IdRes.timeout_15) {
                    timeoutSeconds = 15;
                } else if (v.getId() == IdRes.timeout_30) {
                    timeoutSeconds = 30;
                } else if (v.getId() == IdRes.timeout_60) {
                    timeoutSeconds = 60;
                } else if (v.getId() == IdRes.timeout_300) {
                    timeoutSeconds = 300;
                } else if (v.getId() == IdRes.timeout_600) {
                    timeoutSeconds = 600;
                } else if (v.getId() == IdRes.timeout_900) {
                    timeoutSeconds = 900;
                } else if (v.getId() == IdRes.timeout_1200) {
                    timeoutSeconds = 1200;
                } else if (v.getId() == IdRes.timeout_1800) {
                    timeoutSeconds = 1800;
                }
                highlightOption(timeoutSeconds);
            }
        }

        /**
         * Both outcomes dismiss the dialog themselves.
         */
        class TimeoutDialogCallback implements ConfirmDialog.ConfirmDialogCallback {
            @Override
            public void onConfirm() {
                // The label is rebuilt from the value just stored, and listeners are notified
                // before the dialog closes.
                PreferenceStore.instance.putInt("MODE_CUSTOM_TIME_OUT", timeoutSeconds);
                viewFinder.find(IdRes.timeout_text).setText(FormatHelper.formatDurationShort(PreferenceStore.instance.getInt("MODE_CUSTOM_TIME_OUT",
                        15)));
                BatSaveManager.instance.notifyChanged();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Cancel writes nothing; the stale timeoutSeconds is replaced on the next open.
                dialog.dismiss();
            }
        }
    }

    /**
     * Mirrors TimeoutDialog for brightness levels 10 to 80 in steps of 10, with 20 as the
     * fallback.
     */
    class BrightnessDialog implements View.OnClickListener {

        ConfirmDialog dialog;

        int brightness;
        private View.OnClickListener optionClickListener = new BrightnessOptionClickListener();

        private void bindOptionButtons() {
            dialog.findViewById(IdRes.brightness_10).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_20).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_30).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_40).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_50).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_60).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_70).setOnClickListener(optionClickListener);
            dialog.findViewById(IdRes.brightness_80).setOnClickListener(optionClickListener);
        }

        /**
         * Same reset-then-mark scheme as the timeout options; the parameter shadows the brightness
         * field, so the highlight follows whatever value is passed.
         */
        final void highlightOption(int brightness) {
            ThemeRectColorView btn10 = dialog.findViewById(IdRes.brightness_10);
            ThemeRectColorView btn20 = dialog.findViewById(IdRes.brightness_20);
            ThemeRectColorView btn30 = dialog.findViewById(IdRes.brightness_30);
            ThemeRectColorView btn40 = dialog.findViewById(IdRes.brightness_40);
            ThemeRectColorView btn50 = dialog.findViewById(IdRes.brightness_50);
            ThemeRectColorView btn60 = dialog.findViewById(IdRes.brightness_60);
            ThemeRectColorView btn70 = dialog.findViewById(IdRes.brightness_70);
            ThemeRectColorView btn80 = dialog.findViewById(IdRes.brightness_80);
            btn10.setColorMode(1);
            btn20.setColorMode(1);
            btn30.setColorMode(1);
            btn40.setColorMode(1);
            btn50.setColorMode(1);
            btn60.setColorMode(1);
            btn70.setColorMode(1);
            btn80.setColorMode(1);

            switch (brightness) {
                case 10:
                    btn10.setColorMode(2);
                    break;
                case 20:
                    btn20.setColorMode(2);
                    break;
                case 30:
                    btn30.setColorMode(2);
                    break;
                case 40:
                    btn40.setColorMode(2);
                    break;
                case 50:
                    btn50.setColorMode(2);
                    break;
                case 60:
                    btn60.setColorMode(2);
                    break;
                case 70:
                    btn70.setColorMode(2);
                    break;
                case 80:
                    btn80.setColorMode(2);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (dialog == null) {
                dialog = new ConfirmDialog(rootView.getContext(), LayoutRes.dialog_brightness, true, true);
                dialog.setCallback(new BrightnessDialogCallback());
                bindOptionButtons();
            }
            // As with the timeout, reading the stored level on each open discards a cancelled
            // pick.
            brightness = PreferenceStore.instance.getInt("MODE_CUSTOM_BRIGHT", 20);
            highlightOption(brightness);
            dialog.show();
        }

        class BrightnessOptionClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (v.getId() == IdRes.brightness_10) {
                    brightness = 10;
                } else if (v.getId() == IdRes.brightness_20) {
                    brightness = 20;
                } else if (v.getId() == IdRes.brightness_30) {
                    brightness = 30;
                } else if (v.getId() == IdRes.brightness_40) {
                    brightness = 40;
                } else if (v.getId() == IdRes.brightness_50) {
                    brightness = 50;
                } else if (v.getId() == IdRes.brightness_60) {
                    brightness = 60;
                } else if (v.getId() == IdRes.brightness_70) {
                    brightness = 70;
                } else if (v.getId() == IdRes.brightness_80) {
                    brightness = 80;
                }
                highlightOption(brightness);
            }
        }

        class BrightnessDialogCallback implements ConfirmDialog.ConfirmDialogCallback {
            @Override
            public void onConfirm() {
                PreferenceStore.instance.putInt("MODE_CUSTOM_BRIGHT", brightness);
                // Unlike the timeout label, this one is set straight from the pending field rather
                // than re-read from the store.
                viewFinder.find(IdRes.brightness_text).setText("" + brightness);
                BatSaveManager.instance.notifyChanged();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // No write on cancel; the next open reloads the stored level.
                dialog.dismiss();
            }
        }
    }
}
