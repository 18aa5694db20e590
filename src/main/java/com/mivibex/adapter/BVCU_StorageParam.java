package com.mivibex.adapter;

/*
[Comment]
    录像文件参数

[Description]
    本接口用于指定存储时录像文件的管理的参数。

[Define]
    struct BVCU_StorageParam
    {
    public:
        char   szFilePath[256]; //录像文件路径
        char   szPrefix[128];   //录像文件名前缀
        int     iFileLenInSeconds; //录像文件长度（单位秒）
    } BVCU_StorageParam;

[See]
   $(Reference)BVCU_Interface.hpp//BVCU_SetRecordFileToStoragePath\BVCU_DOWNLOAD
*/

public class BVCU_StorageParam {
	public String   szFilePath; //录像文件路径
	public String   szPrefix;   //录像文件名前缀
	/**
	 * Seconds per file, so 600 means ten-minute files.
	 */
	public int     iFileLenInSeconds; //录像文件长度（单位秒）
}
