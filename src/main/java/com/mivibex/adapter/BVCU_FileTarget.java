package com.mivibex.adapter;

/**
 * Start and end times here are int, while the record file types use long.
 */
public class BVCU_FileTarget{
	public String	pPathFileName;     /* 本地文件名= 要分配空间 */
	public int	iStartTime;        /* 起始时间 */
public int	iEndTime;          /* 结束时间 */
}
