package com.mivibex.view.FileRetrievalSelectTime;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.mivibex.mcu.R;

import java.util.Calendar;

/**
 * Date and time picker over the wheels of the timepick_dialog layout (year, month, day, hour,
 * minute, second). The day wheel follows the length of the chosen month. getTime gives the choice
 * as "yyyy-M-d H:m:s" without zero padding.
 */
public class WheelMain {

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final View view;
    private final Context context;
    /** The screen height, for callers that size the wheels to it. */
    public int screenheight;

    private NumberPicker wvYear;
    private NumberPicker wvMonth;
    private NumberPicker wvDay;
    private NumberPicker wvHour;
    private NumberPicker wvMinute;
    private NumberPicker wvSecond;

    public WheelMain(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public View getView() {
        return view;
    }

    /** Shows the given time; month is zero-based, as in Calendar. */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute, int second) {
        wvYear = initWheel(R.id.timepick_year, START_YEAR, END_YEAR, year);
        wvMonth = initWheel(R.id.timepick_month, 1, 12, month + 1);
        wvDay = initWheel(R.id.timepick_day, 1, daysOf(year, month + 1), day);
        wvHour = initWheel(R.id.timepick_hour, 0, 23, hour);
        wvMinute = initWheel(R.id.timepick_minute, 0, 59, minute);
        wvSecond = initWheel(R.id.timepick_second, 0, 59, second);

        NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                wvDay.setMaxValue(daysOf(wvYear.getValue(), wvMonth.getValue()));
            }
        };
        wvYear.setOnValueChangedListener(monthListener);
        wvMonth.setOnValueChangedListener(monthListener);
    }

    private NumberPicker initWheel(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getTime() {
        return wvYear.getValue() + "-" + wvMonth.getValue() + "-" + wvDay.getValue() + " "
                + wvHour.getValue() + ":" + wvMinute.getValue() + ":" + wvSecond.getValue();
    }
}
