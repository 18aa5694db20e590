package com.mivibex.adapter;

/**
 * Holds a format action code and its progress as a percentage.
 */
public class BVCU_PUCFG_Storage_Format {
    public int iAction; //动作
    public int iPercent; //格式化百分比
}
