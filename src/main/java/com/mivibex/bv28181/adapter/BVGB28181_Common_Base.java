/*
 * Serial number and device code pair, embedded as base in BVGB28181_BasicParam_Query_Response.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Common_Base {

    /*命令序列号 */
    public String szSN;

    /*设备编号*/
    public String szDeviceID;
}
