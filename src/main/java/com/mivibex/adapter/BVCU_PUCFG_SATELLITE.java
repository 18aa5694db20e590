package com.mivibex.adapter;

/**
 * Each satellite source uses its own bit, from 0x01 to 0x80, so a set fits in one byte. For
 * example, GPS plus BDS gives 0x03.
 */
public class BVCU_PUCFG_SATELLITE {
    static public int BVCU_PUCFG_SATELLITE_GPS       = 0x01;
    static public int BVCU_PUCFG_SATELLITE_BDS       = 0x02;
    static public int BVCU_PUCFG_SATELLITE_GLONASS   = 0x04;
    static public int BVCU_PUCFG_SATELLITE_GALILEO   = 0x08;
    static public int BVCU_PUCFG_SATELLITE_QZSS      = 0x10;
    static public int BVCU_PUCFG_SATELLITE_UWB       = 0x20;
    static public int BVCU_PUCFG_SATELLITE_CELLTOWER = 0x40;
    static public int BVCU_PUCFG_SATELLITE_BLUETOOTH = 0x80;
}
