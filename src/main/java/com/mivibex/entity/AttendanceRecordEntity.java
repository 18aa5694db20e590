/*
 * Data holder for one stored attendance record, whose fields mirror the sample keys inside the
 * class. It carries an ID, a group name, time strings, and descriptions of the user's check and of
 * an admin change. Fields are boxed or reference types, so absent values stay null, and the
 * accessors do no validation. toAttendRecord converts it into the record type nested in
 * AttendanceWorkShiftEntity.
 */
package com.mivibex.entity;

public class AttendanceRecordEntity {
    /**
     * workerType : 蒂履帘砧缩漆悸逛冤驱桩
     * userCheckTimeString : 骑灶坷宁渭窒愧卜真溯君
     * uid : 缕铂众帧牺钝积辖放郁
     * isWork : true
     * lng : 23.457693341725247
     * deceiveId : 盈罕祖咬丁搐番蔬尉店
     * address : 憋看唁蚯慎钥预沸捐飞乙
     * userCheckTime : 479
     * lat : 123.79381274376305
     * checkTimeString : 积障伐绎
     * attendGroupName : 根乙谦痈统嫡猩缎仅里
     * userCheckDesc : 鳖铁拐肝猖星凭扎腐
     * checkTime : 799
     * attendGroupUid : 嚼悟拙
     * workerId : 锐詹陵铃芙舶斌虐嫩肘
     * adminModifyDesc : 恋萌筋圭蛹赫立按汪梨
     */
    private String address;
    private String adminModifyDesc;
    private String attendGroupName;
    private String attendGroupUid;
    /**
     * Check times are kept both as an Integer and as a display string; the two are set
     * independently and nothing here keeps them consistent.
     */
    private Integer checkTime;
    private String checkTimeString;
    private String deceiveId;
    /**
     * Exposed as getWork/setWork; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    private Boolean isWork;
    private Double lat;
    private Double lng;
    private String uid;
    /**
     * userCheckDesc and adminModifyDesc are separate free-text fields, and only the user's
     * description is carried into toAttendRecord.
     */
    private String userCheckDesc;
    private Integer userCheckTime;
    private String userCheckTimeString;
    private String workerId;
    private String workerType;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAdminModifyDesc() {
        return adminModifyDesc;
    }

    public void setAdminModifyDesc(String adminModifyDesc) {
        this.adminModifyDesc = adminModifyDesc;
    }

    public String getAttendGroupName() {
        return attendGroupName;
    }

    public void setAttendGroupName(String attendGroupName) {
        this.attendGroupName = attendGroupName;
    }

    public String getAttendGroupUid() {
        return attendGroupUid;
    }

    public void setAttendGroupUid(String attendGroupUid) {
        this.attendGroupUid = attendGroupUid;
    }

    /**
     * Returns the boxed value, so callers that unbox it must handle null when the key was absent.
     */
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
     * Builds a new AttendRecord from only the check time, check-time string, work flag, user
     * description, user check time and its string. Address, coordinates, IDs, group fields, worker
     * type and the admin description are not carried over.
     */
    public AttendanceWorkShiftEntity.AttendRecord toAttendRecord() {
        AttendanceWorkShiftEntity.AttendRecord record = new AttendanceWorkShiftEntity.AttendRecord();
        record.setCheckTime(checkTime);
        record.setCheckTimeString(checkTimeString);
        record.setWork(isWork);
        record.setUserCheckDesc(userCheckDesc);
        record.setUserCheckTime(userCheckTime);
        record.setUserCheckTimeString(userCheckTimeString);
        return record;
    }
}
