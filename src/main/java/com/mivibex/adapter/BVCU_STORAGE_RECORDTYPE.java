package com.mivibex.adapter;

/*
[Comment]
    录像类型
[Description]
    用于指定录像文件的录像类型
    
[Define]
    struct BVCU_STORAGE_RECORDTYPE
    {
        //无录像
        static const int BVCU_STORAGE_RECORDTYPE_NONE;
        
        //手动录像
        static const int BVCU_STORAGE_RECORDTYPE_MANUAL;
        
        //定时录像
        static const int BVCU_STORAGE_RECORDTYPE_ONTIME;

        //报警录像
        static const int BVCU_STORAGE_RECORDTYPE_ONALARM;

        //所有录像，不输出报警信息
        static const int BVCU_STORAGE_RECORDTYPE_ALL;
        
    }BVCU_STORAGE_RECORDTYPE;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_RECORDTYPE_NONE = 0;
 
    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_RECORDTYPE_MANUAL = 1;
     
    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_RECORDTYPE_ONTIME = 1 << 1;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_RECORDTYPE_ONALARM = 1 << 2;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_RECORDTYPE_ALL = 1<<8;
*/

public class BVCU_STORAGE_RECORDTYPE {
	//无录像
	public static final int BVCU_STORAGE_RECORDTYPE_NONE = 0;
	  
	//手动录像
	public static final int BVCU_STORAGE_RECORDTYPE_MANUAL = 1;
	        
	//定时录像
	public static final int BVCU_STORAGE_RECORDTYPE_ONTIME = 1 << 1;

	//报警录像
	public static final int BVCU_STORAGE_RECORDTYPE_ONALARM = 1 << 2;

	//所有录像，不输出报警信息
	public static final int BVCU_STORAGE_RECORDTYPE_ALL = 1 << 8;
	        
	  
}
