package com.mivibex.adapter;

/**
 * Holds two int settings for the light: its power state and trigger mode.
 */
public class BVCU_PUCFG_MiscLight {
    public int iPower; //灯光开关
    public int iOpenMode; //触发方式
}
