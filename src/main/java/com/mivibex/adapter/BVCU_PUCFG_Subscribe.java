package com.mivibex.adapter;

/**
 * Holds a subscription: a start flag, an interval, a topic and the list of source addresses.
 */
public class BVCU_PUCFG_Subscribe {
    public int bStart;
    public int iInterval;//间隔
    public String szType; // 主题
    public String[] szSource; // 设备地址
}
