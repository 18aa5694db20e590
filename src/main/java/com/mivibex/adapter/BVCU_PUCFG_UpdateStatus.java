package com.mivibex.adapter;

/**
 * Holds upgrade progress, the software version and the time the update finished.
 */
public class BVCU_PUCFG_UpdateStatus {
    public int iSpeed;	//网速
    public int iPercent; //进度
    public String szSoftwareVersion;	//软件版本号
    public BVCU_WallTime stUpdateFinishTime; //更新完成时刻
}
