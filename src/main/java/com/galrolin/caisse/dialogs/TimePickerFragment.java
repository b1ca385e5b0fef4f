package com.galrolin.caisse.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker opening on the current time; the chosen time goes to the listener set beforehand.
 */
public class TimePickerFragment extends DialogFragment {
    TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, which TimePickerDialog expects whatever the display mode; 12-
        // or 24-hour display follows the device setting.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Takes effect only if called before the dialog is created.
     */
    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

}
