package com.mivibex.adapter;

public class BVCU_EntityInfo {
    public BVCU_PUCFG_DeviceInfo pPUInfo;
    public BVCU_PUCFG_ChannelInfo[] pChannelList;
    public int iChannelCount;          // 数组 pChannelList 中填充成员个数
    public int iOnlineThrough;                                             // 设备在线方式：0=未知; 1=WEB方式; 2=CLIENT方式
    public int iStreamPathWay;                                             // 数据路线：0=未知; 1=CMS转发; 2=VTDU转发
    /**
     * Coordinates are hundredths of arc seconds: 1 degree is 360000 units, so 116 degrees east is
     * 41760000.
     */
    public int iLongitude;                                         // 经度（单位秒的100倍）： 正=东经; 负=西经（=0时建议使用 wgs84_c ）
    public int iLatitude;                                          // 纬度（单位秒的100倍）： 正=北纬; 负=南纬（=0时建议使用 wgs84_c ）
    public int iBootDuration; //设备启动时间段（单位：秒）
}
