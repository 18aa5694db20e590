package com.mivibex.adapter;

/**
 * Holds a snapshot request: how many cycles to run, a start flag and the FTP target ID.
 */
public class BVCU_PUCFG_Snapshot {
    public int iCycleCount;
    public int bStart;
    public String szFTPID;
}
