/*
 * Absolute PTZ move request: pan and tilt angles and zoom focal length in millimetres, all as
 * doubles.
 */
package com.mivibex.bv28181.adapter;

// 云台精准控制
public class BVGB28181_PTZPrecise_Control
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码：≤20字节
	public double pan; // 水平角度，度数精确到度，若到秒则精确到秒，其中分、秒均为校验位
	public double tilt; // 垂直角度，度数精确到度，若到秒则精确到秒，其中分、秒均为校验位
	public double zoom; // 焦距，单位：mm，精确到小数点后4位，0.1mm
};
