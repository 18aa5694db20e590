/*
 * Plain data holder for one attendance check submission, whose fields mirror the keys of the
 * sample JSON inside the class, with nested CheckTime and Debug objects. Every field is a boxed or
 * reference type, so a key absent from the data leaves its field null. The accessors only read and
 * write fields, with no validation.
 */
package com.mivibex.entity;

public class AttendanceEntity {
    /**
     * {"deceiveId":"遍履血球袍聂签飘屋灭甲","workerType":"驹爸高汗阵驻面翟逃望建",
     * "address":"蔼漓减蹬丧边店扯都享涵","lng":132.4645540090149,"lat":78.61761032373957,
     * "checkTime":{"hour":959,"workShiftUid":"懂戚柜八丑氧惨馅牙剂","minute":701,"weekday":500}
     * ,"debug":{"now":1652872687},"workerId":"器抱桁仟汀耀霖旧涂圃","isWork":false,
     * "attendGroupUid":"斤川琶屁镑栗晚乞妨掺"}
     */

    private String address;
    private String attendGroupUid;
    private CheckTime checkTime;
    private Debug debug;
    private String deceiveId;
    /**
     * Boxed Boolean exposed as getWork/setWork; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    private Boolean isWork;
    /**
     * Latitude and longitude are boxed Doubles stored without any range check.
     */
    private Double lat;
    private Double lng;
    private String workerId;
    private String workerType;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAttendGroupUid() {
        return attendGroupUid;
    }

    public void setAttendGroupUid(String attendGroupUid) {
        this.attendGroupUid = attendGroupUid;
    }

    /**
     * Returns the nested object itself, so changes made through it alter this entity.
     */
    public CheckTime getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(CheckTime checkTime) {
        this.checkTime = checkTime;
    }

    public Debug getDebug() {
        return debug;
    }

    public void setDebug(Debug debug) {
        this.debug = debug;
    }

    public String getDeceiveId() {
        return deceiveId;
    }

    public void setDeceiveId(String deceiveId) {
        this.deceiveId = deceiveId;
    }

    public Boolean getWork() {
        return isWork;
    }

    public void setWork(Boolean work) {
        isWork = work;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getWorkerType() {
        return workerType;
    }

    public void setWorkerType(String workerType) {
        this.workerType = workerType;
    }

    /**
     * Time of a check: hour, minute and weekday as boxed Integers with no range checks, plus the
     * work shift ID they belong to.
     */
    public static class CheckTime {
        /**
         * hour : 959
         * workShiftUid : 懂戚柜八丑氧惨馅牙剂
         * minute : 701
         * weekday : 500
         */

        private Integer hour;
        private String workShiftUid;
        private Integer minute;
        private Integer weekday;

        public Integer getHour() {
            return hour;
        }

        public void setHour(Integer hour) {
            this.hour = hour;
        }

        public String getWorkShiftUid() {
            return workShiftUid;
        }

        public void setWorkShiftUid(String workShiftUid) {
            this.workShiftUid = workShiftUid;
        }

        public Integer getMinute() {
            return minute;
        }

        public void setMinute(Integer minute) {
            this.minute = minute;
        }

        public Integer getWeekday() {
            return weekday;
        }

        public void setWeekday(Integer weekday) {
            this.weekday = weekday;
        }
    }

    /**
     * Holds a single boxed Integer named now, which stays null when absent.
     */
    public static class Debug {
        /**
         * now : 1652872687
         */

        private Integer now;

        public Integer getNow() {
            return now;
        }

        public void setNow(Integer now) {
            this.now = now;
        }
    }
}
