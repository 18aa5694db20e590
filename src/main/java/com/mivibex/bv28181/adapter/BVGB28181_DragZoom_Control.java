package com.mivibex.bv28181.adapter;

// 拉框/拖框控制
public class BVGB28181_DragZoom_Control
{
	public String szSN; 		// 命令序列号
	public String szDeviceID; 	// 目标设备/区域/系统编码：≤20字节
	/**
	 * All six geometry fields are reserved; they have the same names and order as
	 * BVGB28181_TargetArea.
	 */
	public int length; 	// 播放长度，保留
	public int width; 	// 播放宽度，保留
	public int midPointX; 	// 拉框中心的横轴坐标，保留
	public int midPointY; 	// 拉框中心的纵轴坐标，保留
	public int lengthX;		// 拉框长度，保留
	public int lengthY; 	// 拉框宽度，保留
};
