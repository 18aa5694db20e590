package com.mivibex.adapter;

/**
 * Holds the serial line settings, stored as raw int codes.
 */
public class BVCU_PUCFG_RS232 {
    public int iBaudRate;
    public int iParity;
    public int iDataBit;
    public int iStopBit;
    public int iFlowControl;
}
