/*
 * Receives a TimePickerDialog's chosen time and holds the target view only through a weak
 * reference, so the listener does not keep that view alive.
 */
package com.wellenor.androidapp.Utility;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;

public class TimePickerUtil implements TimePickerDialog.OnTimeSetListener {
    private final WeakReference<View> viewWeakReference;

    public TimePickerUtil(View textView) {
        viewWeakReference = new WeakReference<View>(textView);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
    }
}
