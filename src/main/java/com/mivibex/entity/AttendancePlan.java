/*
 * Response model for a day's attendance plan, shaped like the sample above; accessors expose the
 * code, the server time and the work slice's check-in and check-out times.
 */
package com.mivibex.entity;

/*
{
code = 0,
datetime = 2018 - 12 - 01 09: 48: 01,
msg = "This day is not checkin day.",
planamount = 0,
workslice =
        {
        checkin = 08: 00,
        checkout = 17: 40,
        mineclockinterval = 5
}}
*/

public class AttendancePlan {
    private int code;
    private String msg;
    private String datetime;
    private DaySlice dayslice;
    private WorkSlice workslice;


    public int getCode() {
        return code;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getLatestStartTime() {
        // Reads through workslice, so a response without one makes this method and getEarliestTime
        // throw NullPointerException.
        return workslice.checkin;
    }

    public String getEarliestTime() {
        return workslice.checkout;
    }

    public class WorkSlice {
        private String checkin;
        private String checkout;
        private int mineclockinterval;
    }

    public class DaySlice {
        private String begin;
        private String end;
    }
}
