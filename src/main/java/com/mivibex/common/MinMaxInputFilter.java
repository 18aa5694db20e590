/*
 * Rejects a text edit unless the whole resulting text parses as an integer in the inclusive range
 * [min, max]; edits that leave the field empty are let through.
 */
package com.mivibex.common;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxInputFilter implements InputFilter {
    private int min, max;

    public MinMaxInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String concat = dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length()).toString();

            if (concat.isEmpty()) {
                return null;
            }
            int input = Integer.parseInt(concat);
            if (input >= min && input <= max) {
                return null;
            }
        } catch (NumberFormatException nfe) { }
        // An empty return drops the edit; with min 10, typing a first digit 5 is blocked.
        return "";
    }
}
