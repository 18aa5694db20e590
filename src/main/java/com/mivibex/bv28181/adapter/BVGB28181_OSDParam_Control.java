package com.mivibex.bv28181.adapter;

// OSD参数配置
public class BVGB28181_OSDParam_Control
{
	/**
	 * SN and device ID come from base instead of separate szSN and szDeviceID fields.
	 */
	public BVGB28181_Common_Base base; // 公共部分，sn, 目标设备id
	public BVGB28181_OSDParam param; // OSD配置
};
