/*
 * Device-information reply: identity, display name, manufacturer, firmware text and video output
 * channel count.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_DeviceInfo_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public String szDeviceName;
	public String szManufacturer; // 制造商：≤64字节
	public String szFirmware; // 固件版本：≤64字节
	public int iAVCount; // 输出视频通道数
};
