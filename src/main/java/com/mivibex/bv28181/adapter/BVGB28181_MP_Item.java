package com.mivibex.bv28181.adapter;

public class BVGB28181_MP_Item
{
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public long captureTime; // 移动设备目前的时间
	public double fLongitude; // 经度
	public double fLatitude; // 纬度
	/**
	 * The optional fields are primitive doubles, so an absent value reads as 0.0 and cannot be
	 * told apart from a real zero.
	 */
	public double height; // 目前高度（可选）
	public double fSpeed; // 移动速度(可选)
	/**
	 * Measured clockwise from north: 0 is north, 90 east, 180 south, 270 west.
	 */
	public double fDirection; // 角度:表示车辆运行方向，取值范围[0-360],北为0°，按顺时针旋转(可选)
	public double fAltitude; // 海拔(可选)
};
