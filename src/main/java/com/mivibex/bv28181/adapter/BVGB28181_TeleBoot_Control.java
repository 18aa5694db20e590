package com.mivibex.bv28181.adapter;

// 远程启动控制
public class BVGB28181_TeleBoot_Control
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	public int cmd; // 远程控制命令，TeleBoot
};
