/*
 * Holds the parsed response of an attendance schedule query: a code, a code string and a message
 * wrapping a list of Data entries, one per attendance group. Each Data carries the group name and
 * UID, its punch places, recent punch records and an AttendTime. The AttendTime's Payload lists
 * fixed shifts by weekday. Each FixedShift points to a WorkShift whose TimeSlice entries give on-
 * and off-duty Duty times, which AttendanceTimeSliceEntity's setOnDuty and setOffDuty copy. Only
 * AttendRecord has setters; the class itself never assigns the other fields, so any value the
 * source lacks stays null, or 0 for code.
 */
package com.mivibex.entity;

import java.util.List;

public class AttendanceWorkShiftEntity {
    /**
     * Primitive, so it reads 0 when the response carries no code.
     */
    private int code;
    private String code_string;
    private String msg;
    /**
     * Stays null, not empty, unless the list is populated.
     */
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getCode_string() {
        return code_string;
    }


    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One attendance-time rule of a group; its Integer fields are null when absent, so unboxing
     * attendTimeType or id needs a null check.
     */
    public static class AttendTime {
        private Integer id;
        private String uid;
        private Integer attendTimeType;
        /**
         * Kept as raw strings; nothing here parses them as dates.
         */
        private String specificDate1;
        private String specificDate2;
        private Payload payload;

        public Integer getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public Integer getAttendTimeType() {
            return attendTimeType;
        }

        public String getSpecificDate1() {
            return specificDate1;
        }

        public String getSpecificDate2() {
            return specificDate2;
        }

        public Payload getPayload() {
            return payload;
        }
    }

    /**
     * Only wraps the list of fixed shifts.
     */
    public static class Payload {
        private List<FixedShift> fixedShift;

        public List<FixedShift> getFixedShift() {
            return fixedShift;
        }
    }

    /**
     * A named shift together with its list of time slices.
     */
    public static class WorkShift {
        private Integer id;
        private String uid;
        private String name;
        private List<TimeSlice> timeSlice;

        public Integer getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public List<TimeSlice> getTimeSlice() {
            return timeSlice;
        }
    }

    /**
     * One on/off pair within a shift; either Duty may be null if the source omits it.
     */
    public static class TimeSlice {
        /**
         * uid
         */
        private String uid;
        /**
         * 上班时间
         */
        private Duty onDuty;
        /**
         * 下班时间
         */
        private Duty offDuty;

        public Duty getOffDuty() {
            return offDuty;
        }

        public Duty getOnDuty() {
            return onDuty;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * 上班或者下班的时间
     */
    public static class Duty {
        /**
         * 小时
         */
        private Integer hour;
        /**
         * 分钟
         */
        private Integer minute;

        /**
         * Returns Integer, so it can be null. AttendanceTimeSliceEntity unboxes it and
         * range-checks it against 0–23 for hours and 0–59 for minutes, silently ignoring
         * out-of-range values.
         */
        public Integer getHour() {
            return hour;
        }

        public Integer getMinute() {
            return minute;
        }
    }

    /**
     * Binds a weekday number to a WorkShift; the weekday numbering is not defined by this class.
     */
    public static class FixedShift {
        private Integer id;
        private String uid;
        private Integer weekday;
        private WorkShift workShift;

        public Integer getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public Integer getWeekday() {
            return weekday;
        }

        public WorkShift getWorkShift() {
            return workShift;
        }
    }

    /**
     * One attendance group's schedule, allowed places and most recent punch records.
     */
    public static class Data {
        private AttendTime attendTime;
        private String attendGroupName;
        private String attendGroupUid;
        private List<AttendPlace> attendPlace;
        private List<AttendRecord> lastAttendRecord;

        public String getAttendGroupName() {
            return attendGroupName;
        }

        public String getAttendGroupUid() {
            return attendGroupUid;
        }

        public List<AttendPlace> getAttendPlace() {
            return attendPlace;
        }

        public AttendTime getAttendTime() {
            return attendTime;
        }

        public List<AttendRecord> getLastAttendRecord() {
            return lastAttendRecord;
        }
    }

    /**
     * A punch location given as latitude, longitude and a radius; the units are not fixed here.
     */
    public static class AttendPlace {
        private Integer id;
        private String name;
        private String uid;
        private Double lat;
        private Double lng;
        private Double radius;
        private String locationName;

        public Integer getId() {
            return id;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getName() {
            return name;
        }

        public Double getRadius() {
            return radius;
        }

        public String getUid() {
            return uid;
        }

    }

    /**
     * A punch record holding numeric times alongside their string forms; unlike the other nested
     * types it can be modified through setters.
     */
    public static class AttendRecord {
        private Integer checkTime;
        private String checkTimeString;
        /**
         * Boxed, so it may be null; it is read and written through getWork and setWork.
         */
        private Boolean isWork;
        private String userCheckDesc;
        private Integer userCheckTime;
        private String userCheckTimeString;

        public Integer getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(Integer checkTime) {
            this.checkTime = checkTime;
        }

        public String getCheckTimeString() {
            return checkTimeString;
        }

        public void setCheckTimeString(String checkTimeString) {
            this.checkTimeString = checkTimeString;
        }

        public Boolean getWork() {
            return isWork;
        }

        public void setWork(Boolean work) {
            isWork = work;
        }

        public String getUserCheckDesc() {
            return userCheckDesc;
        }

        public void setUserCheckDesc(String userCheckDesc) {
            this.userCheckDesc = userCheckDesc;
        }

        public Integer getUserCheckTime() {
            return userCheckTime;
        }

        public void setUserCheckTime(Integer userCheckTime) {
            this.userCheckTime = userCheckTime;
        }

        public String getUserCheckTimeString() {
            return userCheckTimeString;
        }

        public void setUserCheckTimeString(String userCheckTimeString) {
            this.userCheckTimeString = userCheckTimeString;
        }

    }

}
