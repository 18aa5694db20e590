/*
 * Home-position command with the same five fields as BVGB28181_HomePosition_Response, so a queried
 * setting can be sent back.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_HomePosition_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	public int enable; 		// 看守位使能,0-关闭，1-开启
	public int resetTime; 	// 自动归位时间间隔，单位：秒
	public int presetIndex; 	// 调用的预置位编号，取值范围：1~255
};
