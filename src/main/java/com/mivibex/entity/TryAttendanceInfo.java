/*
 * Holds a result with msg, code, datetime and lasttime, but only code and datetime can be read;
 * there are no setters.
 */
package com.mivibex.entity;

public class TryAttendanceInfo {
    private String msg;
    private int code;
    private String datetime;
    private String lasttime;

    public String getDatetime() {
        return datetime;
    }

    public int getCode() {
        return code;
    }
}
