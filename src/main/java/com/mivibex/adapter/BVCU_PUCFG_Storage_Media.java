package com.mivibex.adapter;

public class BVCU_PUCFG_Storage_Media {
    public int iStorageMediaType; //存储介质类型
    public String szFSName; //文件系统
    public String szMediaName; //设备名称
    /**
     * -1 means unknown, so check for it before doing arithmetic on the space values.
     */
    public int iTotalSpace;	 //存储容量， -1为未知
    public int iFreeSpace;	 //可用容量， -1为未知
    public int bDisable;		 //禁用
    public int bFormated;	 //已格式化
    public int[] iReserved;
}
