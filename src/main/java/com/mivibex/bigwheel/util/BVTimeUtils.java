/*
 * Static helpers that format, parse and convert date strings with SimpleDateFormat in the default
 * locale, turn second counts into clock strings, and split the gap between two times into days,
 * hours, minutes and seconds. Each call builds its own formatter, and parsing runs in the default
 * time zone unless a method sets UTC. Parse failures do not throw; depending on the method they
 * yield 0, -1, null, an empty string or zero durations.
 */
package com.mivibex.bigwheel.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BVTimeUtils {

    /**
     * DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds; any other type
     * throws IllegalArgumentException.
     */
    public static String getFormatTime(Object date, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.getDefault());
        return format.format(date);
    }

    public static String getCurrentTime(String formatStr) {
        return getFormatTime(new Date(), formatStr);
    }

    /**
     * Goes through epoch milliseconds, so an unparseable input formats as the epoch instead of
     * failing; for example "2019-02-13" from TIME_FORMAT_3 to TIME_FORMAT_8 gives "20190213".
     */
    public static String changeFormat(String dateTime, String oldFormat, String newFormat) {
        Long milliseconds = getMilliseconds(dateTime, oldFormat);
        SimpleDateFormat newFormats = new SimpleDateFormat(newFormat, Locale.getDefault());
        return newFormats.format(milliseconds);
    }

    private static final String TAG = "BVTimeUtils";

    /**
     * Returns 0 on a parse failure, which cannot be told apart from a real epoch value.
     */
    public static long getMilliseconds(String str, String formatStr) {

        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        Date date = null;
        long time = 0;
        try {
            date = sdf.parse(str);
            time = date.getTime();
        } catch (ParseException e) {
            Log.w(TAG, "getMilliseconds error:" + e.toString());
            e.printStackTrace();
        }

        return time;
    }

    /**
     * <pre>
     *     例如: changeFormatTimeToDate("2019-02-13 10:10:10", TIME_FORMAT_1);
     * </pre>
     * dateTimeStr 时间
     * format 时间样式
     */
    public static Date changeFormatTimeToDate(String dateTimeStr, String format) {
        Date date = null;
        try {
            // The formatter is built inside the try, so an invalid pattern also gives null here
            // rather than an exception.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            date = sdf.parse(dateTimeStr);
        } catch (Exception e) {
            Log.w(TAG, "" + e.toString());
        }
        return date;
    }

    /**
     * Calendar rolls over month and year ends and takes negative days: 2019-02-27 plus 3 is
     * 2019-03-02.
     */
    public static Date datePlus(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, day);
        return c.getTime();
    }

    /**
     * Under an hour the result is mm:ss, otherwise hh:mm:ss. For 3725, minute is 62, so hour is 1,
     * minute is 2 and second is 3725 - 3600 - 120 = 5, giving "01:02:05".
     */
    public static String secToTime(int time) {
        String timeStr;
        int hour;
        int minute;
        int second;
        if (time <= 0) {
            return "00:00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Only 100 hours or more are capped; 99 hours still format normally.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits; other values, including negatives, are printed as they are.
     */
    private static String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Pattern strings for the pattern arguments above; TIME_FORMAT_12 quotes the T so it is
     * matched as a literal.
     */
    public final static String TIME_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FORMAT_2 = "";
    public final static String TIME_FORMAT_3 = "yyyy-MM-dd";
    public final static String TIME_FORMAT_4 = "HH:mm:ss";
    public final static String TIME_FORMAT_5 = "yyyyMMdd_HHmmss";
    public final static String TIME_FORMAT_6 = "yyyy-MM-dd_HH:mm:ss";
    public final static String TIME_FORMAT_7 = "yyyyMMddHHmmss";
    public final static String TIME_FORMAT_8 = "yyyyMMdd";
    public final static String TIME_FORMAT_9 = "yyyy_MM_dd";
    public final static String TIME_FORMAT_10 = "yyyy_MMdd_HHmmss";
    public final static String TIME_FORMAT_11 = "yyyy/MM/dd HH:mm:ss";
    public final static String TIME_FORMAT_12 = "yyyy-MM-dd'T'HH:mm:ss";


    /**
     * UTC时间转本地时间（国内一般 +08:00）
     */
    public static String utcToLocal(String utcTime, final String pattern, final String patternLocal) {
        //输入日期的格式
        SimpleDateFormat inputFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
        // The input is read as UTC whatever the device zone, and the output below uses the default
        // zone. In a +08:00 zone, "2019-02-13 02:00:00" becomes "2019-02-13 10:00:00".
        inputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = inputFormatter.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        //输出日期的格式
        SimpleDateFormat outputFormatter = new SimpleDateFormat(patternLocal, Locale.getDefault());
        outputFormatter.setTimeZone(TimeZone.getDefault());
        return outputFormatter.format(date.getTime());
    }

    /**
     * 本地时间转UTC时间（国内一般 +08:00）
     */
    public static long localToUTC(String localTime, final String pattern) {
        SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.getDefault());
        sf.setTimeZone(TimeZone.getDefault());
        // -1 marks a parse failure. A success returns epoch milliseconds, which do not depend on
        // the zone once parsed.
        long time = -1;
        try {
            time = sf.parse(localTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 本地时间转UTC时间（国内一般 +08:00）
     */
    public static String localToUTC(String localTime, final String patternLocal, final String pattern) {

        //输入日期的格式
        SimpleDateFormat inputFormatter = new SimpleDateFormat(patternLocal, Locale.getDefault());
        inputFormatter.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = inputFormatter.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        //输出日期的格式
        SimpleDateFormat outputFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
        // Reverse of utcToLocal: in a +08:00 zone, local "2019-02-13 10:00:00" becomes "2019-02-13
        // 02:00:00" in UTC.
        outputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outputFormatter.format(date.getTime());
    }

    /**
     * 根据时间间隔元素,获取时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 相隔的天、时、分、秒
     */
    public static long[] getDistanceTime(String startTime, String endTime, String inputTimeFormat) {
        SimpleDateFormat sf = new SimpleDateFormat(inputTimeFormat, Locale.getDefault());
        Date one = null;
        Date two = null;
        // Stays 0 if either string fails to parse, so all four parts come back 0.
        long minus = 0;
        try {
            one = sf.parse(startTime);
            two = sf.parse(endTime);
            long timeTwo = two.getTime();
            long timeOne = one.getTime();
            // The gap is taken as absolute, so the argument order does not matter.
            if (timeOne < timeTwo) {
                minus = timeTwo - timeOne;
            } else {
                minus = timeOne - timeTwo;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Each unit removes the larger ones already counted: 90061000 ms gives 1 day, 25 - 24 = 1
        // hour, 1501 - 1440 - 60 = 1 minute and 1 second.
        long between_days = minus / (1000 * 60 * 60 * 24);
        long between_hour = minus / (1000 * 60 * 60) - (between_days * 24);
        long between_minute = minus / (1000 * 60) - (between_days * 24 * 60) - (between_hour * 60);
        long between_second = minus / 1000 - (between_days * 24 * 60 * 60) - (between_hour * 60 * 60) - (between_minute * 60);
        long[] data = {between_days, between_hour, between_minute, between_second};
        return data;
    }

}
