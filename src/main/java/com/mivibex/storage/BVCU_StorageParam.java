/*
 * Plain data holder with public fields and no behaviour; callers set and read the storage settings
 * directly.
 */
package com.mivibex.storage;

public class BVCU_StorageParam {
	/***********
	文件路径
	***********/
	public String	szFilePath;
	/******************************************************
	文件名前缀
	******************************************************/
	public String	szPrefix;
	/************************************************
	一个文件的时长（秒）
	************************************************/
	public int		iFileLenInSeconds;
	
}
