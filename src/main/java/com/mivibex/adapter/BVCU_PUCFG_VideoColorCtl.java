package com.mivibex.adapter;

/**
 * Holds one set of image colour values and the time slice it applies to, all as ints.
 */
public class BVCU_PUCFG_VideoColorCtl {
    /**
     * Brightness, like the fields below, is an int with no range check.
     */
    public int cBrightness;
    //饱和度(可选)
    public int cSaturation;
    //色度(可选)
    public int cHue;
    //对比度(可选)
    public int cContrast;
    //时间段(可选)
    public BVCU_DayTimeSlice stTime;
}
