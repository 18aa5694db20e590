package com.mivibex.adapter;

/**
 * Top-level Wi-Fi settings, grouping the general, AP and hotspot parts.
 */
public class BVCU_PUCFG_Wifi {
    public int bEnable; //使能
    public int iMode;// Wifi模式：0，AP模式； 1，Client模式
    public String szMacAddr; // WifiMac地址
    public int iSignalLevel; // 信号强度
    public BVCU_PUCFG_WifiGeneral stGeneral;
    public BVCU_PUCFG_WifiAP stWifiAP;
    public BVCU_PUCFG_WifiHotSpot stHostSpot; //Wifi 热点
}
