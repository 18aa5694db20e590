package com.mivibex.adapter;

/**
 * Holds the rules for when the device goes online: by event, at power-on and by weekday time
 * slices. The arrays are two-dimensional and are not sized here.
 */
public class BVCU_PUCFG_OnlineControl {
    public BVCU_PUCFG_OnlineControlOne[][] stRCO;
    public BVCU_PUCFG_OnlineEventSMS stRESMS;//事件发生时发送短信
    public int bPowerOnOnline;				//开机后上线
    public BVCU_DayTimeSlice [][]stWeek;			//按星期上线
}
