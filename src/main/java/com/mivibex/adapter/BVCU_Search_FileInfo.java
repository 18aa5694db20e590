package com.mivibex.adapter;

/*
[Comment]
    文件信息

[Description]
    该结构用于保存一个PU当前上的文件信息，以用作之后的查询和回放。

[Define]
    typedef struct tagBVCU_Search_FileInfo
    {    
    public:   
        int iChannelIndex;    //通道索引
        int iFileType;        //类别，见 $(Reference)BVCU_DevInfo.hpp//BVCU_FILE_TYPE
        int iRecordType;      //录像类型，见$(Reference)BVCU_DevInfo.hpp//BVCU_STORAGE_RECORDTYPE
        int iFileSize;        //文件大小 ,单位为字节
        
        long iTimeBegin;      //文件段开始从UTC1970年起至开始时间间隔的秒
        long iTimeEnd;        //文件段结束，从UTC1970年起至结束时间间隔的秒
        long iTimeRecord;     //上传文件信息的时间，从UTC1970年起至上传时间间隔的秒
                              
        int iLongitude;       //关联经度，经度值+180000 000
        int iLatitude;        //关联纬度，纬度值+90000 000
        
        char szFilePath[512]; //文件路径+名字，全相对路径usb1:\B01-01\01.avi  各级目录名不带空格
                              //文件名:  日期_(EVENT类型_)通道(前缀)_开始时间(时分).avi
        char szSourceID[64];  //设备ID
        char szDesc1[64];     //描述用信息1
        char szDesc2[64];     //描述用信息2
    } BVCU_Search_FileInfo;
*/

public class BVCU_Search_FileInfo {
	/**
	 * One file on a PU, kept for later query and playback. Channel, file type and record type use
	 * the same values as BVCU_Search_FileFilter.
	 */
	public int iChannelIndex;    //通道索引
	public int iFileType;        //类别，见 $(Reference)BVCU_DevInfo.hpp//BVCU_FILE_TYPE
	public int iRecordType;      //录像类型，见$(Reference)BVCU_DevInfo.hpp//BVCU_STORAGE_RECORDTYPE
	/**
	 * Held in an int, so it cannot exceed 2147483647 bytes.
	 */
	public int iFileSize;        //文件大小 ,单位为字节
	        
	public long iTimeBegin;      //文件段开始从UTC1970年起至开始时间间隔的秒
	public long iTimeEnd;        //文件段结束，从UTC1970年起至结束时间间隔的秒
	public long iTimeRecord;     //上传文件信息的时间，从UTC1970年起至上传时间间隔的秒
	                              
	/**
	 * Subtract 180000000 for longitude and 90000000 for latitude; those stored values mean zero.
	 */
	public int iLongitude;       //关联经度，经度值+180000 000
	public int iLatitude;        //关联纬度，纬度值+90000 000
	        
	public String szFilePath; //文件路径+名字，全相对路径usb1:\B01-01\01.avi  各级目录名不带空格
	                              //文件名:  日期_(EVENT类型_)通道(前缀)_开始时间(时分).avi
	public String szSourceID;  //设备ID
	public String szDesc1;     //描述用信息1
	public String szDesc2;     //描述用信息2
	    
}
