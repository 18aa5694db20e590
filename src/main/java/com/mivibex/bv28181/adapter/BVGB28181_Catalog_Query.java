/*
 * Catalog query request identified by a command serial number and a device code.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_Catalog_Query {

    /*命令序列号*/
    public String szSN;

    /*设备编号*/
    public String szDeviceID;
}
