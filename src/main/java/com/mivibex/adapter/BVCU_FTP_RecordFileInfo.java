package com.mivibex.adapter;

public class BVCU_FTP_RecordFileInfo{
	 	public String szFileName;  		/* 服务器文件名*/
	 	public String szPUID;					/* 设备ID */
	 	public String szPUName;				/* 设备名称 */
	 	public String szChannelName;			/* 通道名称 */
		public int		iChannelIndex;          /* 视频通道索引(从0开始）*/
		/**
		 * These codes differ from the iFileType codes in BVCU_FTP_RecordFileFilter, so values
		 * cannot be copied between the two.
		 */
		public int		iFileType;           	/* 0:原始OSD信息	1:纯视频数据 */
		public int		iRecordType;            /* RecordType */
		public long	iFileSize;              /* 文件大小 */
		public int		iFPS;                   /* 视频帧率 */
		public BVCU_ImageSize	stImageSize; 	/* 视频流分辨率 */
		public long  iTimeBegin;                /* 开始时间 */
	    public long  iTimeEnd;                  /* 结束时间，0 = 未结束 */
		 	public String	szFilePath;				/* 文件路径 */
}
