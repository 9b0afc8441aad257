/*
 * Shows a 24-hour time picker preset from the fragment's "time_hour" and "time_minute" arguments,
 * and hands the confirmed hour and minute to a TimeSelectListener set by the caller.
 */
package com.caldazo.avengers.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private int hour;
    private int minute;
    private TimeSelectListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lollipop and later use the Material light alert theme, while older versions get the
        // platform default; the final true selects 24-hour mode in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new TimePickerDialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_Alert, this, hour, minute, true);
        } else {
            return new TimePickerDialog(requireContext(), this, hour, minute, true);
        }
    }

    public void setTimeSelectListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An arguments bundle must be set before creation; a missing key reads as 0, so the picker
        // opens at 00:00.
        hour = args.getInt("time_hour");
        minute = args.getInt("time_minute");
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // setTimeSelectListener must be called before the user confirms a time.
        listener.onTimeSelected(hourOfDay, minute);
    }

    public interface TimeSelectListener {
        void onTimeSelected(int hour, int min);
    }
}
