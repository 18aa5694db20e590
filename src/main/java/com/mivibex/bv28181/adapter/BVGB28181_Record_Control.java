package com.mivibex.bv28181.adapter;

// 录像控制
public class BVGB28181_Record_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	/**
	 * cmd is an int code, even though the commands are named Record and StopRecord.
	 */
	public int cmd; 		// 录像控制命令，Record或 StopRecord
	public int streamNum;		//码流编号
};
