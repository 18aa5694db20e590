package com.mivibex.adapter;

/*
[Comment]
    电子地图路线规划
[Description]
    定义了电子地图上某一区域的一些基础信息。
    
[Define]
    typedef struct tagBVCU_Route_Plan
    {
    public:
        char szID[64];
        char szName[128];
        char szRoutePathID[64];  //路线ID
        char szTargetID[64];     //目标ID
        int iTargetType;         //目标类型
        BVCU_WallTime stBeginTime; //计划开始时间
        BVCU_WallTime stEndTime;   //计划结束时间
        int iBufferTime;      //偏离路线最大报警时间(分钟)
        int iActionType;
        int bEnable;
    } BVCU_Route_Plan;
*/

public class BVCU_Route_Plan {
	/**
	 * Links a route (szRoutePathID) to a target (szTargetID) for the window from stBeginTime to
	 * stEndTime.
	 */
	public String szID;
	public String szName;
	public String szRoutePathID; //路线ID
	public String szTargetID; //目标ID
	public int iTargetType; //目标类型
	public BVCU_WallTime stBeginTime; //计划开始时间
	public BVCU_WallTime stEndTime; //计划结束时间
	public int iBufferTime; //偏离路线最大报警时间(分钟)
	public int iActionType;
	public int bEnable;
}
