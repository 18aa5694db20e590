/*
 * Lets the user pick a date and then a time, writing both into one Calendar and handing it to an
 * optional listener. The setters return this, so they can be chained before show(). The time
 * picker opens only after a date is confirmed, and the listener fires only after a time is
 * confirmed.
 */
package com.mivibex.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class DateTimePickerDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(Calendar calendar);
    }

    private OnDateTimeSetListener listener;
    /**
     * Defaults to the moment of construction; setCurrentTime swaps in the caller's instance, and
     * show() changes that same instance in place.
     */
    private Calendar currentTime = Calendar.getInstance();
    private final Context context;

    public DateTimePickerDialog(Context context) {
        this.context = context;
    }


    public DateTimePickerDialog setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public DateTimePickerDialog setCurrentTime(Calendar currentTime) {
        // A null argument is ignored, so the previous calendar stays in use.
        if (null != currentTime) this.currentTime = currentTime;
        return this;
    }

    public void show() {
        // Both pickers open on the calendar's current fields and write their results back into it.
        final Calendar calendar = currentTime;
        new DatePickerDialog(context, (view1, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            new TimePickerDialog(context, (view11, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed so the result has minute precision; milliseconds are left as
                // they were.
                calendar.set(Calendar.SECOND, 0);
                if (null != listener) {
                    listener.onDateTimeSet(calendar);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
