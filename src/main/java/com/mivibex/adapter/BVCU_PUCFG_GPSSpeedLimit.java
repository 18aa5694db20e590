/*
 * Holds speed-limit alarm settings. bEnable and bStopDetection are int flags, and nothing here
 * checks that the minimum stays below the maximum.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_GPSSpeedLimit {
    public int bEnable;
    public int iMaxSpeed; //最高车速
    public int iMinSpeed; //最低车速
    public int iAlarmInterval; //车速报警间隔
    public int iSpeedDelay; //车速报警延长时间
    public int bStopDetection; //低于最低车速的停车判定
}
