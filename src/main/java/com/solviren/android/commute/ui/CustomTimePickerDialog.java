/*
 * Shows a time picker inside an alert dialog with only an OK button, in 12-hour view, starting at
 * the given hour and minute. Pressing OK passes the picker's values to the listener. Dismissing
 * the dialog any other way never calls the listener.
 */
package com.solviren.android.commute.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * This class is a custom dialog for setting a time.
 */
public class CustomTimePickerDialog {

    private Context mContext;

    public CustomTimePickerDialog(Context context) {
        mContext = context;
    }

    public void show(final Integer currentHour, final Integer currentMinute,
                     final TimePickerDialog.OnTimeSetListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        final TimePicker picker = new TimePicker(mContext);
        picker.setCurrentHour(currentHour);
        picker.setCurrentMinute(currentMinute);
        picker.setIs24HourView(false);
        alert.setView(picker);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear the focus on the selector before reading the chosen time
                picker.clearFocus();

                // The picker view itself is passed as the listener's view argument, and the values
                // are read only at this point, after focus is cleared.
                listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
            }
        });
        alert.create().show();
    }
}
