package com.mivibex.adapter;

/**
 * Holds one preset as an ID and its name.
 */
public class BVCU_PUCFG_Preset {
    public int iID;
    public String szPreset;
}
