/*
 * Target-tracking command: start (1) or cancel (0) tracking on a channel, inside a given area.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_TargetTrack_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节

	public String szDeviceID2; 		// 目标通道ID
	public int targetTrack; 		// 是否跟踪目标：0—取消跟踪 1—开始跟踪
	public BVGB28181_TargetArea area;
};
