/*
 * Extra alarm details held in BVGB28181_Alarm_Notify.stInfo: alarm type and video event type.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Alarm_Notify_Info {

    /*报警类型*/
    public int iAlarmType;

    /*视频报警时，事件类型*/
    public int iEventType;
}
