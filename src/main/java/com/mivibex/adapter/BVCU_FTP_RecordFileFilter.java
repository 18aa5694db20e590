package com.mivibex.adapter;

/**
 * Search filter for recorded files; a field set to -1 or left empty does not narrow the search.
 */
public 	class BVCU_FTP_RecordFileFilter{
	public int		iValidIndex;  		/* 有效可录像的通道索引， -1 表示所有 */
	public String	szPUID;					/* 设备ID，空 表示所有 */
	public String	szPUName;				/* 设备名称，空 表示所有 */
	public String	szChannelName;			/* 通道名称，空 表示所有 */
	public int		iFileType;            /* 0:图片	1:音频 2:视频 3: 备份 */
	public int		iRecordType;          /* RecordType,-1表示所有 */
	public long	iFileSizeMin;         /* 表示最小长度, -1表示无限制 */
	public long	iFileSizeMax;         /* 表示最大长度, -1表示无限制 */
	public int		iChannelIndex;        /* 视频通道索引(从0开始）, -1 表示所有 */
	public long	iTimeBegin;           /* 开始时间 */
	public long	iTimeEnd;             /* 结束时间 */
}
