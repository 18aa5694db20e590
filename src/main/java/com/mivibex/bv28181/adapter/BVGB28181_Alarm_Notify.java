package com.mivibex.bv28181.adapter;

/**
 * Alarm notice; the sign of longitude and latitude gives the hemisphere, and stInfo goes with the
 * bEnableInfo flag.
 */
public class BVGB28181_Alarm_Notify {

    /*命令序列号*/
    public String szSN;

    /*设备(或设备部件)编码*/
    public String szDeviceID;

    /*报警级别*/
    public int iAlarmPriority;

    /*报警方式*/
    public int iAlarmMethod;

    /*报警时间*/
    public long iAlarmTime;

    /*报警内容描述*/
    public String szAlarmDesc;

    /*经度 为正值时，表示东经；为负值时，表示西经*/
    public double fLongitude;

    /*纬度 为正值时，表示北纬；为负值时，表示南纬*/
    public double fLatitude;

    /*报警设备扩展信息否*/
    public int bEnableInfo;

    /*扩展信息内容*/
    public BVGB28181_Alarm_Notify_Info stInfo;
}
