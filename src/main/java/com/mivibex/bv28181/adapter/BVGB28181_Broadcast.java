/*
 * Broadcast notice between a source and a target device, carrying a serial number and a result,
 * where 0 means success.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Broadcast {

    /*通知的源设备编码*/
    public String szSourceID;

    /*通知的目标设备编码*/
    public String szTargetID;

    /*命令序列号*/
    public String szSN;

    /*0表示处理成功*/
    public int iResult;
}
