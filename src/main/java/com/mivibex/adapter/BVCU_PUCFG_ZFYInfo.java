package com.mivibex.adapter;

public class BVCU_PUCFG_ZFYInfo {
    /**
     * String does not enforce the widths noted on each field, so check lengths before setting
     * them.
     */
    public String szUserName;		// 用户名 16位
    public String szUserNo;		// 编号 32位
    public String szUserDescribe;	// 用户描述 128位
    public int iPoliceType;	        // 警种
    public String szDefaultConference;                // 默认召集方（召开时只需选部门） 32位
    public String szCurrentConference;                // 当前召集方（召开时显示部门+人） 64位
    public String szSerial;                           // 执法仪编号 16位
    public String szDevModel;                         // 执法仪型号 64位
    public String szIMEI_MEID;                        // IMEI或者MEID 64位
    public String szUnitNo;                           // 建筑编号
    public String szUnitName;                         // 建筑编号名称
    public String szPostName;	            // 岗位名称
}
