/*
 * Holds a batch of fixes. iCount is stored apart from the array length, and bMakeup marks the
 * whole batch.
 */
package com.mivibex.adapter;

import java.io.Serializable;

public class BVCU_PUCFG_GPSDatas implements Serializable
{
    public BVCU_PUCFG_GPSData[] pGPSDatas;
    public int iCount;
    public int bMakeup;//补发的历史数据
}
