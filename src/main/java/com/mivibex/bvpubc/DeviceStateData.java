package com.mivibex.bvpubc;

/**
 * 判断网络状态
 * 0: 没有网络
 * 1：loading
 * 2：2G
 * 3：3G
 * 4：4G
 * 5：WIFI
 * 6：其他
 */

/**
 * //供电状态
 * //非充电	1
 * //充电中	2
 * //充电完成 3
 * //供电不足 4
 * //未知状态 5
 */

public class DeviceStateData {

    public float TFState;
    public int videoRecordState;
    public int audioRecordState;
    public int networkState;
    public int powerState;
    public String videoRecordingFileName;
    public int iNetWorkStrength;
    public String gpsInfo;
    /**
     * -1 matches neither documented value, so it marks a switch state not yet set.
     */
    public int i4GSwitchState = -1; //4G开关状态，0：关闭 1：开启
}
