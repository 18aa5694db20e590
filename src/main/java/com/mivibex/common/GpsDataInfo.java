package com.mivibex.common;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;

/**
 * One stored GPS fix: its row id, the fix, and its upload result (0 not sent, -1 failed).
 */
public class GpsDataInfo {
    public int id;
    public BVCU_PUCFG_GPSData GpsData;
    public int UploadResult;
}
