package com.mivibex.adapter;

public class BVCU_IM_File{
	/**
	 * Nonzero means a send request; zero means a receive request, where szID applies.
	 */
	public int		iFileSize;       	/* 文件大小, 如果不为0表示文件发送请求，否则表示文件接收请求*/
	public String	szID;               /* 文件ID, 文件接收请求时有效*/
	public String	szFilePath; 	/* 文件路径*/
    public int		iDuration;          /* 音频时长*/
}
