package com.mivibex.adapter;

/**
 * Groups the upgrade, registration, time, DDNS and email server settings into one object, and each
 * part is a separate nested object.
 */
public class BVCU_PUCFG_Servers {
    public BVCU_PUCFG_UpdateServer         stUpdateServer;         // 升级服务器参数
    public BVCU_PUCFG_RegisterServer       stRegisterServer;       // 注册服务器参数
    public BVCU_PUCFG_TimeSource           stTimeSource;           // 时间源
    public BVCU_PUCFG_DDNS                 stDDNS;                 // DDNS
    public BVCU_PUCFG_EmailServer		stEmailServer;
}
