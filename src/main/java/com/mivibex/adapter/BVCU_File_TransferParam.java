package com.mivibex.adapter;

public class BVCU_File_TransferParam{
	/*
	 *参数设置
	 */
	public int		iSize;
	public int		hSession;
	/**
	 * An integer flag rather than a boolean: 0 pulls the remote file and 1 pushes the local one.
	 */
	public int 	bUpload;           /* 0 拉流, 1推流 */
	public int		iTimeOut;          /* 超时，单位： 秒 */
	public String  szTargetID;       /* 目标ID */
	public String  pLocalFilePathName;      /* 本地文件名 */
	public String  pRemoteFilePathName;     /* 远程文件名 */
	public int     iFileStartOffset;        /* 文件传输起始位置*/
	public long    pUserData;               /* 用户数据  */
	public String     pFileInfoJson;           /* JSON,0传输文件, 远程文件格式 */
}
