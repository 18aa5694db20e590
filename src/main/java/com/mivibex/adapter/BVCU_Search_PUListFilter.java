package com.mivibex.adapter;

/*
[Comment]
    设备列表查询条件

[Description]
    该结构用于在向服务器请求对象为设备列表时的查询条件设置。

[Define]
    typedef struct tagBVCU_Search_PUListFilter
    {
    public:
        char szIDOrName[64];        //用户ID或者是用户名的模糊匹配，为空时不作为筛选条件
        char szGroupID[64];         //用户所在的群组ID，如果为空串，则查询所有群组成员
        long iTimeBegin;            //筛选时间段开始，从UTC1970年起至开始时间间隔的秒
        long iTimeEnd;              //筛选时间段结束，从UTC1970年起至结束时间间隔的秒 
        
        int iOnlineStatus;          //在线状态，详细见$(Reference)BVCU_DevInfo.hpp//BVCU_ONLINESTATUS
        
    } BVCU_Search_PUListFilter;
*/

public class BVCU_Search_PUListFilter {
	public  String  szIDOrName;        //用户ID或者是用户名的模糊匹配，为空时不作为筛选条件
	public  String  szGroupID;         //用户所在的群组ID，如果为空串，则查询所有群组成员
	/**
	 * Seconds since 1970 UTC; 86400 is one day after the epoch.
	 */
	public  long iTimeBegin;           //筛选时间段开始，从UTC1970年起至开始时间间隔的秒
	public  long iTimeEnd;             //筛选时间段结束，从UTC1970年起至结束时间间隔的秒 

	public  int iOnlineStatus;         //在线状态，详细见$(Reference)BVCU_DevInfo.hpp//BVCU_ONLINESTATUS

}
