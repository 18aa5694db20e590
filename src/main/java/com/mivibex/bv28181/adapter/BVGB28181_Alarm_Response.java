/*
 * Reply to an alarm command, keyed by serial number and device; a result of 0 means success.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Alarm_Response {

    /*命令序列号*/
    public String szSN;

    /*设备(或设备部件)编码*/
    public String szDeviceID;

    /*0 表示处理成功*/
    public int iResult;
}
