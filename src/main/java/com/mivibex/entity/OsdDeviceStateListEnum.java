package com.mivibex.entity;

public enum OsdDeviceStateListEnum {
    /**
     * 北斗定位 车载设备
     */
    LOCATION_STAR(1),
    /**
     * 基站定位 车载设备
     */
    LOCATION_BASE(2),
    /**
     * 未定位 车载设备
     */
    LOCATION("lo"),
    /**
     * 卫星传输分辨率 车载设备
     */
    RESOLUTION_TRANS("wh"),
    /**
     * 卫星录像分辨率 车载设备
     */
    RESOLUTION_RECORD("video"),

    /**
     * 电池电量 车载设备
     */
    BATTERY("pow"),

    /**
     * 无线网络 车载设备
     */
    NET_WIFI("wf"),

    /**
     * 移动网络 车载设备
     */
    NET_MOBILE("mobile"),

    /**
     * 飞行模式 车载设备
     */
    NET_AIRPLANE_MODE("air"),

    /**
     * 在线 服务器状态 车载设备
     */
    ONLINE(1),

    /**
     * 离线 服务器状态 车载设备
     */
    OFFLINE(0),

    /**
     * 是否登录成功 车载设备
     */
    SERVER_LOGIN("onl");


    /**
     * Each constant sets only one of these. Int-backed constants have a null mValue; string-backed
     * ones have mIntValue 0.
     */
    private String mValue;

    private int mIntValue;

    OsdDeviceStateListEnum(String value) {
        this.mValue = value;
    }

    OsdDeviceStateListEnum(int value) {
        this.mIntValue = value;
    }

    /**
     * Null for LOCATION_STAR, LOCATION_BASE, ONLINE and OFFLINE.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * String-backed constants return 0, the same as OFFLINE, so 0 alone does not identify OFFLINE.
     */
    public int getIntValue() {
        return mIntValue;
    }
}
