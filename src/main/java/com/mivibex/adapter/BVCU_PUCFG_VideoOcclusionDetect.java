package com.mivibex.adapter;

/**
 * Holds an occlusion-detection flag and the regions it watches.
 */
public class BVCU_PUCFG_VideoOcclusionDetect {
    public int bSupport;
    public BVCU_ImageRect[] rcROI;
}
