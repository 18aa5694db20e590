package com.mivibex.adapter;

public class BVPU_VIDEO_COLOR {

    // Those items equals to BVT device raw values, not be used on UI directly
    public int cBrightness; // [-128 127]
    public int cHue; // [-127 127]
    public int cContrast; // [-127 127]
    public int cSaturation; // [-127 127]

    // for UI to display and set
    public int iScaleBrightness; // [0 255]
    public int iScaleContrast; // [0 255]
    public int iScaleSaturation; // [0 255]
    public int iScaleHue;  // [-180 180] // [-127 127]

}
