package com.mivibex.bv28181.adapter;

/**
 * This holds the same file fields as BVGB28181_ItemFile, plus szSN and iSumNum.
 */
public class BVGB28181_PUCFG_FileInfo
{
	public String szSN; // 命令序列号
	public int iSumNum; // 查询结果总数量（返回时使用）
	public String szFilePath; // 文件路径
	public String szAddress; // 录像地址
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public String szDeviceName; // 目标设备名称≤64字节
	public String szRecorderID; // 记录者：≤32字节
	/**
	 * Begin and end share one unit, so the duration is iTimeEnd - iTimeBegin. iFileSize is an int,
	 * which caps it at 2147483647 bytes.
	 */
	public long iTimeBegin; // 录像开始时间
	public long iTimeEnd; // 录像结束时间
	public int bSecrecy; // 保密属性 0-不涉密,1-涉密
	public int iRecordType; // 录像产生类型,live(实时)或 time(定时)或 alarm(告警
							// 触发)或 record(手工)
	public int iFileSize; // 文件大小：单位Byte
};
