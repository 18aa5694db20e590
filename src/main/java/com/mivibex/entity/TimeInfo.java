/*
 * Counts ticks through augmentTime and formats the count as hh:mm:ss, with each tick read as one
 * second.
 */
package com.mivibex.entity;

import java.util.Locale;

public class TimeInfo {
    private int timeCount = 0;

    public String getTimeInfo() {
        // A timeCount of 3725 gives 1 hour, 2 minutes and 5 seconds, printed "01:02:05"; hours are
        // not wrapped, so 100 hours print as "100".
        int sec = timeCount % 60;
        int min = (timeCount / 60) % 60;
        int hour = (timeCount / 60 / 60);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }

    public void augmentTime() {
        timeCount++;
    }
}
