package com.mivibex.bv28181.adapter;

// 设备配置
public class BVGB28181_DeviceConfig
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	/**
	 * 1 means success here, while in BVGB28181_Event_Dialog.iResult 0 means success.
	 */
	public int iResult; // 1 成功，0 失败
	public BVGB28181_PUCFG_BasicParam basicParam; // 基本参数

};
