package com.mivibex.adapter;

/*
[Comment]
    电子地图区域信息
[Description]
    定义了电子地图上某一区域的一些基础信息。
    
[Define]
    typedef struct tagBVCU_Region_Base
    {
    public:
        char szID[64];    //区域ID
        char szName[128]; //区域名字
        int iRegionType;  //区域类型
        int iVersion;     //版本号
    } BVCU_Region_Base;
*/

public class BVCU_Region_Base {
	/**
	 * Native buffer sizes are 64 bytes for the ID and 128 for the name, as in BVCU_Path_Base.
	 */
	public String szID; //区域ID
	public String szName; //区域名字
	public int iRegionType; //区域类型
	public int iVersion; //版本号
}
