/*
 * One cruise stop: preset index, stay time in seconds, and cruise speed.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_CruisePoint {

    /*预置位编号*/
    public int presetIndex;

    /*巡航停留时间(单位:秒)*/
    public int stayTime;

    /*巡航速度*/
    public int speed;
}
