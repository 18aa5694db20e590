package com.mivibex.adapter;

/*
[Comment]
    请求文件类型
[Description]
    用款值定义存储请求指定的请求文件类型
    
[Define]
    struct BVCU_STORAGE_FILE_TYPE
    {
        //录像文件
        static const int BVCU_STORAGE_FILE_TYPE_RECORD;
        
        //抓图文件
        static const int BVCU_STORAGE_FILE_TYPE_CAPTURE;
        
        //GPS文件
        static const int BVCU_STORAGE_FILE_TYPE_GPS;

        //音频文件
        static const int BVCU_STORAGE_FILE_TYPE_AUDIO;

        //日志文件
        static const int BVCU_STORAGE_FILE_TYPE_LOG;

        //所有文件，不输出报警信息
        static const int BVCU_STORAGE_FILE_TYPE_ALL;

        //固件信息
        static const int BVCU_STORAGE_FILE_TYPE_FIRMWARE;

    };

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_RECORD = 1;
 
    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_CAPTURE = 1<<1;
    
    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_GPS = 1<<2;
     
    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_AUDIO = 1<<3;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_LOG = 1<<4;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_ALL = 0;

    //------------------------------------------------------------------------------------
    const int BVCU_STORAGE_FILE_TYPE_FIRMWARE = 1<<8;
*/

public class BVCU_STORAGE_FILE_TYPE {
	/**
	 * Single-bit values combined with OR into a filter; for example, RECORD | CAPTURE = 3.
	 */
	public static final int BVCU_STORAGE_FILE_TYPE_RECORD = 1;
      
	public static final int BVCU_STORAGE_FILE_TYPE_CAPTURE = 1 << 1;

	public static final int BVCU_STORAGE_FILE_TYPE_GPS = 1 << 2;

	public static final int BVCU_STORAGE_FILE_TYPE_AUDIO =  1 << 3;

	public static final int BVCU_STORAGE_FILE_TYPE_LOG =  1 << 4;

	/**
	 * ALL is 0, not the OR of every bit. A zero mask means no type restriction, and (mask & ALL)
	 * is always 0, so it cannot be tested as a bit.
	 */
	public static final int BVCU_STORAGE_FILE_TYPE_ALL = 0;

	/**
	 * Bit 8 (256), which leaves bits 5 to 7 unassigned.
	 */
	public static final int BVCU_STORAGE_FILE_TYPE_FIRMWARE = 1 << 8;

}
