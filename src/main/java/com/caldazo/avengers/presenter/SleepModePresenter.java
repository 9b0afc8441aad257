/*
 * Binds the sleep mode card. It rebuilds the mode container from a settings layout and a time
 * layout, shows fixed setting values and the stored sleep begin and end times, and makes each time
 * open a picker. A picked time is saved to PreferenceStore as minutes since midnight, the label is
 * redrawn through ModeTimeHelper, and BatSaveManager is told of the change.
 */
package com.caldazo.avengers.presenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.caldazo.avengers.fragment.TimePickerFragment;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.helper.ModeTimeHelper;
import com.caldazo.avengers.manager.BatSaveManager;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.util.UiUtils;

import base.BasePresenter;
import feedback.ClickFeedback;
import model.ItemModel;
import res.IdRes;
import res.LayoutRes;
import res.StringIds;

public class SleepModePresenter extends BasePresenter {
    /**
     * One listener serves both time rows; showTimePicker tells them apart by view id.
     */
    private View.OnClickListener clickListener = view -> showTimePicker(view);

    private void onSleepBeginSet(int hour, int min) {
        // Stored as minutes of the day: 22:30 gives 22 * 60 + 30 = 1350.
        PreferenceStore.INSTANCE.putInt("MODE_SLEEP_BEGIN",
                (hour * 60 + min));
        // The label is read back through ModeTimeHelper rather than built from hour and min.
        finder.find(IdRes.sleep_begin_time)
                .setText(FormatHelper.formatTime(ModeTimeHelper.getSleepBeginTime()));
        BatSaveManager.INSTANCE.notifyChanged();
    }

    private void onSleepEndSet(int hour, int min) {
        PreferenceStore.INSTANCE.putInt("MODE_SLEEP_END",
                (hour * 60 + min));
        finder.find(IdRes.sleep_end_time)
                .setText(FormatHelper.formatTime(ModeTimeHelper.getSleepEndTime()));
        BatSaveManager.INSTANCE.notifyChanged();
    }

    private void showTimePicker(View view) {
        int timeInMinute;
        int hour;
        // The click feedback runs before the id check, so it also runs for a view that is neither
        // row.
        ClickFeedback.perform();
        FragmentManager fragmentManager;
        String tag;
        TimePickerFragment timePicker;
        if (view.getId() == IdRes.sleep_begin_container) {
            timeInMinute = ModeTimeHelper.getSleepBeginTime();
            // The stored minutes are split back for the picker: 1350 / 60 = 22 hours, and 1350 -
            // 22 * 60 = 30 minutes.
            hour = timeInMinute / 60;
            timePicker = new TimePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("time_hour", hour);
            bundle.putInt("time_minute", timeInMinute - hour * 60);
            timePicker.setArguments(bundle);
            timePicker.setTimeSelectListener((hourOfDay, minute) -> onSleepBeginSet(hourOfDay, minute));
            // The view's context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            fragmentManager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
            // The tag names the picker fragment within the fragment manager, one tag for begin and
            // one for end.
            tag = "StartTimePicker";
        } else if (view.getId() == IdRes.sleep_end_container) {
            timeInMinute = ModeTimeHelper.getSleepEndTime();
            hour = timeInMinute / 60;
            timePicker = new TimePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("time_hour", hour);
            bundle.putInt("time_minute", timeInMinute - hour * 60);
            timePicker.setArguments(bundle);
            timePicker.setTimeSelectListener((hourOfDay, minute) -> onSleepEndSet(hourOfDay, minute));
            fragmentManager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
            tag = "EndTimePicker";
        } else {
            return;
        }
        timePicker.show(fragmentManager,tag);
    }

    @Override
    protected void bind(ItemModel item) {
        ViewGroup viewGroup = rootView.findViewById(IdRes.mode_container);
        // Old children are removed first, so repeated binds do not stack extra layouts; the
        // settings layout goes in before the time layout.
        viewGroup.removeAllViews();
        viewGroup.addView(UiUtils.inflateInGroup(viewGroup, LayoutRes.mode_settings));
        viewGroup.addView(UiUtils.inflateInGroup(viewGroup, LayoutRes.mode_time));

        // The values below are fixed text for the card, not read from the device.
        finder.find(IdRes.wifi_state).setTextRes(StringIds.state_off);
        finder.find(IdRes.bluetooth_state).setTextRes(StringIds.state_off);
        finder.find(IdRes.data_state).setTextRes(StringIds.state_off);
        finder.find(IdRes.brightness_value).setText(20 + "");
        finder.find(IdRes.timeout_value).setText(15 + "s");
        finder.find(IdRes.sync_state).setTextRes(StringIds.state_off);
        // These finds depend on the layouts that were just inflated into the container.
        finder.find(IdRes.sleep_begin_time).setText(FormatHelper.formatTime(ModeTimeHelper.getSleepBeginTime()));
        finder.find(IdRes.sleep_end_time).setText(FormatHelper.formatTime(ModeTimeHelper.getSleepEndTime()));

        finder.find(IdRes.sleep_begin_container).setOnClickListener(clickListener);
        finder.find(IdRes.sleep_end_container).setOnClickListener(clickListener);
    }

}
