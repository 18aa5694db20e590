/*
 * Basic conference settings: ID, name, password, mode and timeout, plus status and recording
 * fields that are filled in on return.
 */
package com.mivibex.adapter;

public class BVCU_Conf_BaseInfo {
    public String szID;
    public String szName;
    public String szPassword;
    /**
     * Bit field read and written with the get and set helpers of BVCU_CONF_MODE.
     */
    public int iMode;
    public int iTimeOut;
    public int iConfStatus;    // 会议状态（用于返回）：0=未启动；1=已启动
    public int iRecordStatus;  // 会议录像触发状态（用于返回）：0=没有录像；1=已触发录像
    public String szRecordNRUID;   // 会议录像所在的NRUID（用于返回）
}
