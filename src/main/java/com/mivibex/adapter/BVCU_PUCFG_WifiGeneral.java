package com.mivibex.adapter;

public class BVCU_PUCFG_WifiGeneral {
    public String szSSID;                  		// SSID 名
    public int iSecurityType;          			// 安全类型
    public int iCryptType;             			// WIFI密钥类型（共享密钥或开放密钥） 0：共享密钥 1：开放密钥
    ///WEP 密钥
    /// 0-15：WEP 密钥类型（16位）
    /// 16-19：256位密钥（256位密钥需分组，每组16位）
    /// 20-23：128位密钥
    /// 24-27：64位密钥
    public String[]  		  szWEPKey;
    public String  			  szWPAKey;			// WPA-PSK 密钥
    /**
     * When bDHCP is 0, szIP, szGateway and szNetMask supply the address.
     */
    public int bDHCP;                      		// 0：表示手动设置  1:表示自动获取
    public String szIP;                    		//主机IP地址
    public String szGateway;				// 网关地址
    public String szNetMask;                    // 子网掩码地址

    public int bPPPoE;                    		// 0 不启用 1启用
    public int bAutoDNS;                  		// 0 手工选择 ，1 自动获取
    /**
     * DNS list, chosen by hand when bAutoDNS is 0.
     */
    public String[] 		  szDNS;			// DNS表
}
