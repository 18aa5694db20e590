package com.mivibex.bv28181.adapter;

/**
 * Alarm query; start and end fields bound the priority and time ranges.
 */
public class BVGB28181_Alarm_Query {

    /*命令序列号*/
    public String szSN;

    /*设备(或设备部件)编码*/
    public String szDeviceID;

    /*报警类型*/
    public int iAlarmType;

    /*报警级别*/
    public int iAlarmPriority;

    /*报警方式*/
    public int iAlarmMethod;

    /*报警时间*/
    public long iAlarmTime;

    /*起始级别*/
    public int iStartAlarmPriority;

    /*结束级别*/
    public int iEndAlarmPriority;

    /*起始时间*/
    public long iStartAlarmTime;

    /*结束时间*/
    public long iEndAlarmTime;
}
