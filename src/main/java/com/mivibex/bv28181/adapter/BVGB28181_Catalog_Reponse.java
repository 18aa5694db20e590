package com.mivibex.bv28181.adapter;

/**
 * Catalog reply; only the first iItemCount entries of pItem are valid.
 */
public class BVGB28181_Catalog_Reponse {

    /*命令序列号*/
    public String szSN;

    /*设备编号*/
    public String szDeviceID;

    /*查询结果总数*/
    public int iSumNum;

    /*查询结果*/
    public int iStatus;

    /*有效的 Item 数*/
    public int iItemCount;

    /*Item 数组*/
    public DeviceItem[] pItem;
}
