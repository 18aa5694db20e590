package com.mivibex.bv28181.adapter;

// 软件升级命令
public class BVGB28181_Upgrade_Control
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	public String sessionId; // SessionID：≤32字节
	public String manufacturer; // 制造商：≤64字节
	public String firmware; // 固件版本：≤64字节
	/**
	 * The URL scheme is http, https or ftp.
	 */
	public String fileUrl; // 文件URL为http/https/ftp三种
};
