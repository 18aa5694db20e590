package com.mivibex.adapter;

/*
[Comment]
    用户查询列表结构

[Description]
    本结构用于保存用户查询的列表的信息。

[Define]
    typedef struct tagBVCU_Search_UAInfo
    {    
    public:
        char szDevID[64];      //设备ID
        char szUserID[64];     //用户ID
        char szUserName[128];  //用户名字
        char szDevName[128];   //设备名字
        int iApplierID;        //申请者ID
    } BVCU_Search_UAInfo;
*/

public class BVCU_Search_UAInfo {
	/**
	 * Native sizes are 64 bytes for each ID and 128 for each name.
	 */
	public String szDevID; //设备ID
	public String szUserID; //用户ID
	public String szUserName; //用户名字
	public String szDevName; //设备名字
	public int iApplierID; //申请者ID
}
