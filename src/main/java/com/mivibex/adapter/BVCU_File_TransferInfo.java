package com.mivibex.adapter;

public class BVCU_File_TransferInfo{
	public BVCU_File_TransferParam stParam;
	/**
	 * Progress is iTransferBytes / iTotalBytes; for example, 512 of 2048 bytes is 25%.
	 */
	public int		iTotalBytes;        /* 全部要传输的字节数 */
	public int		iTransferBytes;     /* 已经传输的字节数 */
	public long	iCreateTime;        /* 开始传输的时间 */
	public long	iOnlineTime;        /* 在线时间,时间戳 */
	public int		iSpeedKBpsShortTerm;/* 速度 (KBps) 短期采样 */
	public int		iSpeedKBpsLongTerm; /* 长期的平均速度 */
}
