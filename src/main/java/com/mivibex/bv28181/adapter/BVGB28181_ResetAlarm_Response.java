package com.mivibex.bv28181.adapter;

// 报警复位
public class BVGB28181_ResetAlarm_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public int iResult; // 1 成功，0 失败
};
