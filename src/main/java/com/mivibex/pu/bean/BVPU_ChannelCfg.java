/*
 * A plain mutable holder of channel selection indices and a UVC count, with public fields and no
 * logic.
 */
package com.mivibex.pu.bean;

/**
 * Device channel setting
 */

public class BVPU_ChannelCfg {
    public int iWifiIPCIndex;
    public int iUVCCount;
    /**
     * 这个是用于存放接入的USB摄像头
     */
    public int iUVCIndex[];
    /**
     * 获取当前选择phonecam的索引
     */
    public int iPhoneCamIndex;

}
