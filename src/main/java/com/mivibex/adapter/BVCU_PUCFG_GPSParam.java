package com.mivibex.adapter;

/**
 * Device GPS settings, with reports sent by time interval and by distance.
 */
public class BVCU_PUCFG_GPSParam {
    public String szName; //设备名称
    public int bEnable;
    public int iReportInterval; //定时上报 间隔
    public int iReportDistance; //定距上报 间隔
    public int iSupportSatelliteSignal; //支持的卫星信号
    public int iSetupSatelliteSignal; //设置的卫星信号
}
