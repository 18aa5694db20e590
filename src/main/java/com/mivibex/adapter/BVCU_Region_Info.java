package com.mivibex.adapter;

/*
[Comment]
    电子地图区域表
[Description]
    定义了电子地图上某一区域的一些基础信息。报警相关参数见 BVCU_AlarmInfo
    
[Define]
    typedef struct tagBVCU_Region_Info
    {
    public:
        BVCU_Region_Base stBase; //区域基础信息
        int iPathSize;           //区域点个数
        BVCU_DayTimeSlice stWeek[BVCU_DAYINWEEK][BVCU_SCHEDULE_COUNT_IN_DAY];
        BVCU_Path_Info pPathInfo[1];
    } BVCU_Region_Info;
*/

public class BVCU_Region_Info {
	public BVCU_Region_Base stBase; //区域基础信息
	/**
	 * Number of region points.
	 */
	public int iPathSize; //区域点个数
	/**
	 * Indexed first by day of the week, then by schedule slot within that day.
	 */
	public BVCU_DayTimeSlice stWeek[][]; //路线报警时间标志
	public BVCU_Path_Info pPathInfo; //区域坐标信息
}
