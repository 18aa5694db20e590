package com.mivibex.bv28181.adapter;

// 报警/布防命令
public class BVGB28181_Guard_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	public int cmd; 		// 报警/布防命令
};
