/*
 * Recording-search reply: device identity, the totals iSumNum and iRecordNum, and an array of file
 * items.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_RecordInfo_Response
{
	public String szSN; // 命令序列号
	public String szDeviceID; // 目标设备/区域/系统编码≤20字节
	public String szDeviceName; // 目标设备名称
	public int iSumNum; // 文件列表总数，如果文件列表为零，该域为零
	public int iRecordNum; // 录像记录数目
	public BVGB28181_ItemFile[] pItem;
};
