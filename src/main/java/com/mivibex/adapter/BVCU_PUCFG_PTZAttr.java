package com.mivibex.adapter;

/**
 * Holds the PTZ settings: a protocol index into iPTZProtocolAll, the serial link, presets and
 * cruises. The bChange flags sit next to the preset and cruise arrays.
 */
public class BVCU_PUCFG_PTZAttr {
    public int iPTZProtocolIndex; //协议索引
    public int[] iPTZProtocolAll; // 协议库
    public int iPTZType; //云台类型
    public BVCU_PUCFG_RS232 stRS232; //RS232
    public int iAddress; //地址
    public int bChangePreset; //预置位
    public BVCU_PUCFG_Preset[] stPreset;
    public int bChangeCruise; //巡航
    public int iActiveCruiseID;
    public BVCU_PUCFG_Cruise[] stCruise;
}
