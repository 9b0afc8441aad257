/*
 * Drives the temperature-warning settings card. bind fills the title, switch, threshold values and
 * duration choices from WarningManager, and registers for unit changes. One shared click listener
 * writes the user's choices into PreferenceStore and updates the matching views. The CPU and
 * battery rows open a number dialog whose input must lie in 30 to 80, refreshIcons marks the
 * selected duration, and onCelsiusChanged redraws the temperature icons and values.
 */
package com.caldazo.avengers.presenter;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import avengersres.DrawableRes;
import avengersres.IdRes;
import avengersres.LayoutRes;
import avengersres.StringIds;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.WarningManager;
import com.caldazo.boat.manager.TempUnitManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.util.UiUtils;

import dialog.ConfirmDialog;
import feedback.ClickFeedback;
import input.InputDialog;
import model.ItemModel;
import base.BasePresenter;
import res.ViewIds;

public class WarningPresenter extends BasePresenter implements TempUnitManager.TempUnitListener {

    /**
     * One listener serves every clickable control of the card and tells them apart by view id, so
     * a new control needs both a branch here and a setOnClickListener call in bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Created on the first CPU or battery click and reused after that; each later open only
        // swaps its callback and clears its text.
        private InputDialog dialog;

        @Override
        public void onClick(final View view) {
            ClickFeedback.perform();
            int id = view.getId();
            if (id == ViewIds.settingSwitch) {
                // A CompoundButton has already toggled when its click listener runs, so isChecked
                // is the new state that gets stored.
                boolean isChecked = ((CompoundButton) view).isChecked();
                PreferenceStore.instance.putBoolean("KEY_WARNING_SWITCH", isChecked);
                viewFinder.find(IdRes.warning_divider).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            } else if (id == IdRes.warning_duration_5) {
                // Durations are kept in milliseconds, for example 5 * 60 * 1000 = 300000, and
                // refreshIcons reads the stored value back to move the check mark.
                PreferenceStore.instance.putInt("KEY_WARNING_DURATION", 5 * 60 * 1000);
                refreshIcons();
            } else if (id == IdRes.warning_duration_10) {
                PreferenceStore.instance.putInt("KEY_WARNING_DURATION", 10 * 60 * 1000);
                refreshIcons();
            } else if (id == IdRes.warning_duration_15) {
                PreferenceStore.instance.putInt("KEY_WARNING_DURATION", 15 * 60 * 1000);
                refreshIcons();
            } else if (id == IdRes.warning_cpu_level || id == IdRes.warning_bat_level) {
                if (dialog == null) {
                    dialog = new InputDialog(rootView.getContext());
                    dialog.setHint(StringIds.warning_dialog_hint);
                    dialog.setErrorTips(StringIds.warning_dialog_error_tips);
                    dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // A fresh callback is set on every open because it captures this click's view,
                // which decides below whether the value goes to the CPU key or the battery key.
                dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Empty or non-numeric text leaves 0, which falls outside the accepted
                        // range and so takes the error path.
                        int inputValue = 0;
                        try {
                            inputValue = Integer.parseInt(dialog.getInputText());
                        } catch (NumberFormatException ignored) {
                        }
                        // accepted warning temperature range
                        if (inputValue >= 30 && inputValue <= 80) {
                            if (view.getId() == IdRes.warning_cpu_level) {
                                PreferenceStore.instance.putInt("KEY_WARNING_CPU", inputValue);
                                viewFinder.find(IdRes.warning_cpu_level_value).setText(FormatHelper.formatTemperature(inputValue));
                            } else {
                                PreferenceStore.instance.putInt("KEY_WARNING_BAT", inputValue);
                                viewFinder.find(IdRes.warning_bat_level_value).setText(FormatHelper.formatTemperature(inputValue));
                            }
                            // The dialog closes only on a value in range; 25 or 81, for instance,
                            // shows the toast and leaves the dialog open for another try.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(rootView.getContext(), StringIds.warning_dialog_error_tips, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                // Clearing the text keeps the previous entry, possibly made for the other row,
                // from showing as the default.
                dialog.setInputText("");
                dialog.show();
            }
        }
    };

    @Override
    protected void bind(ItemModel item) {
        ((ThemeIcon) rootView.findViewById(ViewIds.settingIcon)).setImageResId(DrawableRes.icon_warning);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingTitle)).setText(StringIds.warning_name);
        ((ThemeTextView) rootView.findViewById(ViewIds.settingSummary)).setText(StringIds.warning_description);

        // Registration makes onCelsiusChanged redraw the temperature values shown below when the
        // unit changes.
        TempUnitManager.INSTANCE.addListener(this);

        ViewGroup viewGroup = rootView.findViewById(IdRes.warning_divider);
        // The info rows sit inside warning_divider, so they hide with it when warnings are off. The
        // rows of an earlier bind are removed first.
        viewGroup.removeAllViews();
        viewGroup.addView(UiUtils.inflateInGroup(viewGroup, LayoutRes.pref_warning_info));

        // The divider group's visibility and the switch's checked state both follow this one
        // value, so the info rows show exactly when warnings are enabled.
        boolean warningSwitch = WarningManager.instance.isWarningEnabled();

        viewFinder.find(IdRes.warning_divider).setVisibility(warningSwitch ? View.VISIBLE : View.GONE);
        viewFinder.findChild(ViewIds.settingSwitch).setChecked(warningSwitch);
        // Stored state changes only through clicks; the setChecked call just above does not pass
        // through clickListener.
        viewFinder.findChild(ViewIds.settingSwitch).setOnClickListener(clickListener);

        ((ThemeIcon) rootView.findViewById(IdRes.warning_cpu_temp_icon)).setImageResId(FormatHelper.getTemperatureIcon());
        ((ThemeIcon) rootView.findViewById(IdRes.warning_bat_temp_icon)).setImageResId(FormatHelper.getTemperatureIcon());
        viewFinder.find(IdRes.warning_cpu_level_value).setText(FormatHelper.formatTemperature(WarningManager.instance.getCpuWarningLevel()));
        viewFinder.find(IdRes.warning_bat_level_value).setText(FormatHelper.formatTemperature(WarningManager.instance.getBatteryWarningLevel()));
        viewFinder.find(IdRes.warning_cpu_level).setOnClickListener(clickListener);
        viewFinder.find(IdRes.warning_bat_level).setOnClickListener(clickListener);
        viewFinder.find(IdRes.warning_duration_5).setOnClickListener(clickListener);
        viewFinder.find(IdRes.warning_duration_10).setOnClickListener(clickListener);
        viewFinder.find(IdRes.warning_duration_15).setOnClickListener(clickListener);

        refreshIcons();
    }

    /**
     * Redraws only the temperature parts of the card, rereading both levels from WarningManager;
     * the switch and duration views are left as they are.
     */
    @Override
    public void onCelsiusChanged(boolean celsius) {
        ((ThemeIcon) rootView.findViewById(IdRes.warning_cpu_temp_icon)).setImageResId(FormatHelper.getTemperatureIcon());
        ((ThemeIcon) rootView.findViewById(IdRes.warning_bat_temp_icon)).setImageResId(FormatHelper.getTemperatureIcon());
        viewFinder.find(IdRes.warning_cpu_level_value).setText(FormatHelper.formatTemperature(WarningManager.instance.getCpuWarningLevel()));
        viewFinder.find(IdRes.warning_bat_level_value).setText(FormatHelper.formatTemperature(WarningManager.instance.getBatteryWarningLevel()));
    }

    /**
     * Compares the stored duration in milliseconds with each button's value: 600000 checks only
     * the 10-minute button, and a value matching none leaves all three unchecked.
     */
    private void refreshIcons() {
        ThemeIcon warningDuration5 = (ThemeIcon) viewFinder.findChild(IdRes.warning_duration_5).getView();
        ThemeIcon warningDuration10 = (ThemeIcon) viewFinder.findChild(IdRes.warning_duration_10).getView();
        ThemeIcon warningDuration15 = (ThemeIcon) viewFinder.findChild(IdRes.warning_duration_15).getView();
        int warningDuration = WarningManager.instance.getWarningDuration();
        warningDuration5.setImageResId((warningDuration == 5 * 60 * 1000) ? DrawableRes.tab_selector_checked : DrawableRes.tab_selector_unchecked);
        warningDuration10.setImageResId((warningDuration == 10 * 60 * 1000) ? DrawableRes.tab_selector_checked : DrawableRes.tab_selector_unchecked);
        warningDuration15.setImageResId((warningDuration == 15 * 60 * 1000) ? DrawableRes.tab_selector_checked : DrawableRes.tab_selector_unchecked);
    }
}
