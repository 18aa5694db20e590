/*
 * Dynamic DNS settings: enable flag, provider, server address, login credentials and the dynamic
 * domain name, with the password held as a plain string.
 */
package com.mivibex.adapter;

/* *****************************************************************
 * 设备结构（RecordServer/DataStation）
 * **************************************************************** */
/* DDNS配置 */
public class BVCU_PUCFG_DDNS{
	public int		bDDNS;							/* 是否启用DDNS服务 */
	public String  szDDNSProvider;					/* DDNS服务提供商 */
	public String  szDDNSAddr;						/* DDNS地址 */
	public String  szDDNSUserName;					/* 用户名 */
	public String  szDDNSPassword;					/* 密码 */
	public String  szDynamicName;					/* 动态域名 */
}
