package com.mivibex.adapter;

public class BVCU_PUCFG_WifiHotSpot {
    public String szUserName;	// 用户名
    public String szPassword;	// 密码
    /**
     * These are indexes into szAreaAll and szProviderAll.
     */
    public int iAreaIndex;		// 热点地区类型
    public int iProviderIndex;	// 热点供应商
    public String[] szAreaAll;			// 地区表
    public String[] szProviderAll;		// 供应商信息表
}
