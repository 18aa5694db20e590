/*
 * Pairs two BVCU_WallTime values, one for each side of the exchange.
 */
package com.mivibex.adapter;

public class BVCU_CMSCFG_WallTime {
    public BVCU_WallTime stCMSTime;
    public BVCU_WallTime stRequsterTime;
}
