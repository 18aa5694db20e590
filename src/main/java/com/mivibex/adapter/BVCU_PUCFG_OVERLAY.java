package com.mivibex.adapter;

/**
 * Each flag uses its own bit, so several can be OR-ed into one int and tested with &. For example,
 * time plus GPS gives 0x1 | 0x4 = 0x5.
 */
public class BVCU_PUCFG_OVERLAY {
    public  static int BVCU_PUCFG_OVERLAY_TIME 		= 0x1;   //!OSD时间
    public static int BVCU_PUCFG_OVERLAY_TEXT 			= 0x2;  //!OSD文字
    public static int BVCU_PUCFG_OVERLAY_GPS 			= 0x4;  //!GPS信息
    public static int BVCU_PUCFG_OVERLAY_ALARM 		= 0x8;  //!报警信息
    public static int BVCU_PUCFG_OVERLAY_NAME 			= 0x10; //!通道名称
}
