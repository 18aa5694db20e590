package com.mivibex.bv28181.adapter;

public class BVGB28181_ItemFile
{
	/**
	 * Begin and end share one unit, so the length of a recording is iTimeEnd - iTimeBegin.
	 */
	public long iTimeBegin; // 录像开始时间
	public long iTimeEnd; // 录像结束时间
	public String szFilePath; // 文件路径
	public String szAddress; // 录像地址
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public String szDeviceName; // 目标设备名称≤64字节
	public int bSecrecy; // 保密属性，0-不涉密，1-涉密
	public int iRecordType; // 录像产生类型，time或 alarm或 manual或 all
	public String szRecorderID; // 记录者：≤32字节
	/**
	 * An int holds at most 2147483647, so the largest file size it can give is about 2 GiB.
	 */
	public int iFileSize; // 文件大小：单位Byte
};
