package com.mivibex.adapter;

/*
[Comment]
    PU 文件查询条件

[Description]
    该结构用于设定在PU查询文件列表的过滤条件。

[Define]
    typedef struct tagBVCU_Search_FileFilter
    {
    public:    
        char szPUID[64];         //PUID，该结构用于单个PU的查询。
        
        int iChannelIndex;       //通道索引，可以为 FILE_CHAN_IDX_NONE以及FILE_CHAN_IDX_ALL两个常量
                                 //，若为FILE_CHAN_IDX_NONE则表示为没有指定通道, 
                                 //FILE_CHAN_IDX_ALL为所有通道。
                                             
        int iFileType;           //文件类型，见$(Reference)BVCU_Interface.hpp//BVCU_FILE_TYPE
        
        int iRecordType;         //按照录像的类型进行过滤，见$(Reference)BVCU_Interface.hpp//BVCU_STORAGE_RECORDTYPE
        
        int iFileSizeMin;        //文件最小大小，即返回的文件都是大于此数值的
        
        int iFileSizeMax;        //文件最大大小，即返回的文件都是小于此数值的
        
        long iTimeBegin;         //筛选时间段开始，从UTC1970年起至开始时间间隔的秒
        
        long iTimeEnd;           //筛选时间段结束，从UTC1970年起至结束时间间隔的秒

        char szFileName[64];     //文件名称
        
        char  szDesc1[64];      //描述用信息1
        
        char  szDesc2[64];      //描述用信息2
        
    } BVCU_Search_FileFilter;
*/

public class BVCU_Search_FileFilter {
	public  String    szPUID;          //PUID
	/**
	 * Besides a real index, this may hold FILE_CHAN_IDX_NONE (no channel given) or
	 * FILE_CHAN_IDX_ALL (every channel).
	 */
	public  int    iChannelIndex;        //通道索引
	public  int    iFileType;            //文件类型，见BVCU_FILE_TYPE
	/**
	 * Bits from BVCU_STORAGE_RECORDTYPE.
	 */
	public int    iRecordType;          //录像类型
	/**
	 * Both bounds are exclusive: returned files are larger than iFileSizeMin and smaller than
	 * iFileSizeMax.
	 */
	public int    iFileSizeMin;         //文件最小大小
	public int   iFileSizeMax;          //文件最大大小
	/**
	 * Seconds since 1970 UTC, not milliseconds; 86400 is one day after the epoch.
	 */
	public long    iTimeBegin;           //筛选时间段开始
	public long   iTimeEnd;             //筛选时间段结束
	public String    szFileName;          //文件名称
	public String    szDesc1;             //描述用信息1
	public String    szDesc2;             //描述用信息2
}
