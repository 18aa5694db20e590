package com.mivibex.adapter;

/**
 * A time-of-day range given as begin and end hour, minute and second.
 */
public class BVCU_DayTimeSlice {
    public int cHourBegin;    //开始时间：小时
    public int cMinuteBegin;    //开始时间：分钟
    public int cSecondBegin;    //开始时间：秒钟
    public int cHourEnd;    //结束时间：小时
    public int cMinuteEnd;    //结束时间：分钟
    public int cSecondEnd;    //结束时间：秒钟
}
