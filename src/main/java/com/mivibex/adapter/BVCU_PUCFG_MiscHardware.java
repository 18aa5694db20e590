package com.mivibex.adapter;

/**
 * Pairs a hardware type code with its light and alarm settings.
 */
public class BVCU_PUCFG_MiscHardware {
    public int iType; //设备类型
    public BVCU_PUCFG_MiscLight stMiscLight; //设备内声光报警
}
