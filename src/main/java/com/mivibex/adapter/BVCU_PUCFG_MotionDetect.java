package com.mivibex.adapter;

/**
 * Motion detection settings for one video input, held as stMD in BVCU_PUCFG_VideoIn.
 */
public class BVCU_PUCFG_MotionDetect {
    public int bSupport; //是否启用
    public int iSensitivity; //灵敏度
    public int iInterval; //检测间隔
    public BVCU_ImageRect[] rcROI; //感兴趣区
}
