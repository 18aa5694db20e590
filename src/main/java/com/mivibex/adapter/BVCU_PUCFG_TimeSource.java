package com.mivibex.adapter;

/**
 * Holds the time zone and DST flag, plus the NTP server settings. The iNTP and iGPS fields turn
 * each time source on or off.
 */
public class BVCU_PUCFG_TimeSource {
    public int iTimeZone;           // 时区

    public int bDST;                // 按照夏令时自动调整
    public BVCU_PUCFG_NTPServer stNTPServer;
    public int iNTP;                // 使用网络校时
    public int iGPS;                // 使用GPS校时
}
