package com.mivibex.bv28181.adapter;

// SdCard卡状态
public class BVGB28181_SDCard
{
	public int id; // 硬盘编号
	public String hddName; // 硬盘名称
	public int status; // 硬盘状态
	public int capacity; // 硬盘容量
	public int freeSpace; // 硬盘剩余空间
	public int formatProgress; 	//格式化进度
};
