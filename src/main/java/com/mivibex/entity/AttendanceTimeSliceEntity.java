/*
 * Models one attendance time slice of a work shift: on-duty and off-duty times of day, plus the
 * group, shift, slice index and weekday the slice belongs to. Each time is a nested Duty with an
 * hour, a minute, a punch status and a check time. Every on/off setter accepts only hours 0–23 and
 * minutes 0–59, ignores anything else without error, and then recomputes the night flag. The flag
 * is computed only once both times exist, so the two setters may be called in either order.
 * isWorkTime reads the on-duty status, so onDuty must be set first.
 */
package com.mivibex.entity;

/**
 * 考勤打卡时间片实体
 * 反序列化依赖无参构造方法。
 */
public class AttendanceTimeSliceEntity {

    /**
     * 未打卡
     */
    public final static int ATTEND_STATUS_NO_RECORD = 0;
    /**
     * 已打卡
     */
    public final static int ATTEND_STATUS_PUNCHED = 1;
    /**
     * 迟到
     */
    public final static int ATTEND_STATUS_LATE = 2;
    /**
     * 缺卡
     */
    public final static int ATTEND_STATUS_MISSING = 3;
    /**
     * 早退
     */
    public final static int ATTEND_STATUS_EARLY_OUT = 4;


    /**
     * 今日唯一确认的行记录UID
     */
    private String uid;
    /**
     * 当前时间片所属的考勤组UID
     */
    private String attendGroupUid;
    /**
     * 考勤组排班班次UID
     */
    private String workShiftUid;
    /**
     * 同一个班次下的时间片的索引值 从0开始
     */
    private int timeSliceIndex = 0;
    /**
     * 上班时间点 注意，每个时间片的上班时间和下班时间点
     * 未必就是同一天的数据
     */
    private Duty onDuty;

    /**
     * 下班时间点
     */
    private Duty offDuty;
    /**
     * 当前时间片校验的星期系数
     */
    private int weekday;

    /**
     * 是否是夜班
     */
    private boolean isNight;

    /**
     * 设置每天的上班时间
     *
     * @param hour
     * @param minute
     */
    public void setOnDuty(int hour, int minute) {
        // Out-of-range input keeps the previous onDuty, which may still be null, and keeps the
        // current night flag. The new Duty starts with status 0 (ATTEND_STATUS_NO_RECORD) and
        // checkTime 0.
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            onDuty = new Duty(hour, minute);
            checkNight();
        }
    }

    /**
     * 设置每天的上班时间
     *
     * @param originDuty
     */
    public void setOnDuty(AttendanceWorkShiftEntity.Duty originDuty) {
        // The source getters return Integer, so a null originDuty, or a null hour or minute,
        // throws NullPointerException here before the range check runs.
        int hour = originDuty.getHour();
        int minute = originDuty.getMinute();
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            onDuty = new Duty(hour, minute);
            checkNight();
        }
    }

    /**
     * 设定上班时间及打卡状态
     *
     * @param hour
     * @param minute
     * @param status
     */
    public void setOnDuty(int hour, int minute, int status) {
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            // status is stored as given, without checking it against the ATTEND_STATUS_ constants.
            onDuty = new Duty(hour, minute, status);
            checkNight();
        }
    }

    /**
     * Each accepted call replaces the whole Duty, so any status or checkTime held by the previous
     * one is lost.
     */
    public void setOffDuty(int hour, int minute) {
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            offDuty = new Duty(hour, minute);
            checkNight();
        }
    }

    /**
     * 设置下班时间
     *
     * @param originDuty
     */
    public void setOffDuty(AttendanceWorkShiftEntity.Duty originDuty) {
        // Unboxing the Integer hour and minute throws NullPointerException if either is null.
        int hour = originDuty.getHour();
        int minute = originDuty.getMinute();
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            offDuty = new Duty(hour, minute);
            checkNight();
        }
    }

    /**
     * 设置下班时间及打卡状态
     *
     * @param hour
     * @param minute
     * @param status
     */
    public void setOffDuty(int hour, int minute, int status) {
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            offDuty = new Duty(hour, minute, status);
            checkNight();
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttendGroupUid() {
        return attendGroupUid;
    }

    public void setAttendGroupUid(String attendGroupUid) {
        this.attendGroupUid = attendGroupUid;
    }

    public String getWorkShiftUid() {
        return workShiftUid;
    }

    public void setWorkShiftUid(String workShiftUid) {
        this.workShiftUid = workShiftUid;
    }

    public int getTimeSliceIndex() {
        return timeSliceIndex;
    }

    /**
     * Counted from 0 within the shift; the value is not validated.
     */
    public void setTimeSliceIndex(int timeSliceIndex) {
        this.timeSliceIndex = timeSliceIndex;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public Duty getOnDuty() {
        return onDuty;
    }

    public Duty getOffDuty() {
        return offDuty;
    }


    /**
     * Value from the last checkNight run; false until both times have been accepted.
     */
    public boolean isNight() {
        return isNight;
    }

    /**
     * 是否要打上班卡
     *
     * @return
     */
    public boolean isWorkTime() {
        // 已打卡 迟到 缺卡
        return onDuty.getStatus() != ATTEND_STATUS_PUNCHED && onDuty.getStatus() != ATTEND_STATUS_LATE && onDuty.getStatus() != ATTEND_STATUS_MISSING;
    }


    /**
     * A time of day with a mutable punch status and check time; status holds one of the outer
     * ATTEND_STATUS_ values.
     */
    public static class Duty {
        /**
         * Stays 0 until setCheckTime is called; this class does not fix its unit.
         */
        private long checkTime;
        private final int hour;
        private final int minute;
        /**
         * 当前打卡状态
         */
        private int status;

        public Duty(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public Duty(int hour, int minute, int status) {
            this.hour = hour;
            this.minute = minute;
            this.status = status;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        public long getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(long checkTime) {
            this.checkTime = checkTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Names the status for display or logs; any value outside 0–4 gives UNKNOWN.
         */
        public String getStatusString() {
            switch (status) {
                case ATTEND_STATUS_NO_RECORD:
                    return "ATTEND_STATUS_NO_RECORD";
                case ATTEND_STATUS_PUNCHED:
                    return "ATTEND_STATUS_PUNCHED";
                case ATTEND_STATUS_MISSING:
                    return "ATTEND_STATUS_MISSING";
                case ATTEND_STATUS_LATE:
                    return "ATTEND_STATUS_LATE";
                case ATTEND_STATUS_EARLY_OUT:
                    return "ATTEND_STATUS_EARLY_OUT";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * 计算是否是晚班 当上班时间大于下班时间 则认定为晚班
     */
    private void checkNight() {
        // Until both times exist, isNight keeps its previous value, which is false on a new
        // object.
        if (onDuty == null || offDuty == null) return;
        // Night means off-duty falls earlier in the day than on-duty. With on 22:00 and off 06:00,
        // 6-22 is -16, so the result is true. With on 09:30 and off 09:15 the hours are equal and
        // 15-30 is below 0, so it is also true. Equal times or a later off-duty give false.
        isNight = (offDuty.getHour() - onDuty.getHour() < 0) || ((offDuty.getHour() - onDuty.getHour() == 0) && ((offDuty.getMinute() - onDuty.getMinute()) < 0));
    }

}
