package com.mivibex.adapter;

/**
 * Battery status, plus settings for timed power-on and the low-battery alarm.
 */
public class BVCU_PUCFG_Power {
    public int iBatteryPower; //电池电量
    public int iBatteryStatus;//电池状态
    public int iTurnOffDelay;//延时关机
    public int bEnableTimer;  //定时开启
    public BVCU_DayTimeSlice [][] stTurnOn; //时间段 启用定时开启后重启生效
    public int bLowPowerAlarm; //电量低报警
    public int iMinPowerAlarm; // 最小报警电量
}
