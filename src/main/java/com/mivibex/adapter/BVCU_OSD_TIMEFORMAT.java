package com.mivibex.adapter;

/* OSD中时间信息 */
public class BVCU_OSD_TIMEFORMAT{
	/**
	 * 0 means no valid format; codes 1 to 12 select the patterns below.
	 */
	public static final int BVCU_OSD_TIMEFORMAT_INVALID         =0;     /* 无效 */
	public static final int BVCU_OSD_TIMEFORMAT_1               =1;   /* 格式= HH:MM:SS*/
	public static final int BVCU_OSD_TIMEFORMAT_2               =2;   /* 格式= HH:MM*/
	/**
	 * MM stands for minutes in codes 2 and 3 but for month in codes 7, 8 and 10.
	 */
	public static final int BVCU_OSD_TIMEFORMAT_3               =3;   /* 格式= MM:SS*/
	public static final int BVCU_OSD_TIMEFORMAT_4               =4;   /* 格式= YYYY-MM-DD HH:MM:SS*/
	public static final int BVCU_OSD_TIMEFORMAT_5               =5;   /* 格式= YY-MM-DD HH:MM:SS*/
	public static final int BVCU_OSD_TIMEFORMAT_6               =6;   /* 格式= DD*/
	public static final int BVCU_OSD_TIMEFORMAT_7               =7;   /* 格式= MM:DD*/
	public static final int BVCU_OSD_TIMEFORMAT_8               =8;   /* 格式= MM:DD:HH:MM*/
	public static final int BVCU_OSD_TIMEFORMAT_9               =9;   /* 格式= SS*/
	public static final int BVCU_OSD_TIMEFORMAT_10              =10;  /* 格式= MM:DD:HH:MM:SS*/
	public static final int BVCU_OSD_TIMEFORMAT_11              =11;  /* 显示原始格式*/
	public static final int BVCU_OSD_TIMEFORMAT_12              =12;  /* ASCII格式: YYYY/MM/DD HH:MM:SS*/
}
