package com.mivibex.adapter;

/**
 * Settings for when the device acts as an access point.
 */
public class BVCU_PUCFG_WifiAP {
    public int bEnable;                   // 使能
    public int bAutoChannelSelect;      // 自动选择频道
    public int bHideSSID;                 // 隐藏SSID
    public int iChannel;               // 频道
    public String szSSID;                  // SSID
    public int iSafeType;          // 安全设置选则
    public String szPassWord;            // 密码
    public int bEnableSetting;           // 使能参数设置
    /**
     * With bDHCP = 1, the DHCP start and end addresses bound the leased range.
     */
    public int bDHCP;			        // 0:表示手动设置,1:表示自动获取
    public String	szIP;			// 主机IP地址
    public String	szSubMark;			// 子网掩码地址
    public String	szDHCPStartAddr;	// 动态IP起始地址
    public String	szDHCPEndAddr;	    // 动态IP结束地址
}
