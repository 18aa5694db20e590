package com.mivibex.adapter;

/**
 * Holds the privacy-mask flag and the image regions to cover.
 */
public class BVCU_PUCFG_VideoShelter {
    public int bSupport; //是否启用
    public BVCU_ImageRect[] rcROI; //感兴趣区
}
