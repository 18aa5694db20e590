package com.mivibex.bv28181.adapter;

// 设备云台控制
public class BVGB28181_PTZ_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	public int iType;
	/**
	 * Each axis has its own PTZ_Cmd, so one message can carry several axis commands.
	 */
	public PTZ_Cmd horizontal; 	// 水平控制
	public PTZ_Cmd vertical; 	// 垂直控制
	public PTZ_Cmd zoom; 		// 放大/缩小控制
	public PTZ_Cmd focus; 		// 聚焦控制
	public PTZ_Cmd iris; 		// 光圈控制
	public Preset_Cmd preset; 	// 预置位控制
	public CruiseTrack_Cmd cruise; // 巡航轨迹控制
};
