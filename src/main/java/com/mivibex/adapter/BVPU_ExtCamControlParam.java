/*
 * Holds exposure and gain settings for an external camera, each as current, maximum and minimum
 * values, plus the current backlight compensation. String constants name the get/set control
 * operations, and int constants give the auto-exposure modes and the color modes.
 */
package com.mivibex.adapter;

public class BVPU_ExtCamControlParam {

    public int iAEMode; // one of the AE_MODE_* flags

    public static final int AE_MODE_MANUAL   = 1;
    /**
     * The modes are distinct bits (1, 2, 4, 8), so iAEMode can be tested against one with a
     * bitwise AND.
     */
    public static final int AE_MODE_AUTO     = 1 << 1;
    public static final int AE_MODE_SHUTTER  = 1 << 2;
    public static final int AE_MODE_APERTUER = 1 << 3;

    public int iCurExposureTime;
    public int iMaxExposureTime;
    public int iMinExposureTime;
    public int iCurGain;
    public int iMaxGain;
    public int iMinGain;
    public int iCurBlc;

    /**
     * Each operation constant's value is exactly its own name.
     */
    public static final String uvc_set_color_mode = "uvc_set_color_mode";
    public static final String uvc_set_contrast = "uvc_set_contrast";
    public static final String uvc_set_gain = "uvc_set_gain";
    public static final String uvc_set_ae_mode = "uvc_set_ae_mode";
    public static final String uvc_set_backlight_compensation = "uvc_set_backlight_compensation";
    public static final String uvc_set_exposure_abs = "uvc_set_exposure_abs";
    public static final String uvc_get_backlight_compensation = "uvc_get_backlight_compensation";
    public static final String uvc_get_gain = "uvc_get_gain";
    public static final String uvc_get_contrast = "uvc_get_contrast";

    /**
     * Color mode values are 0 for color and 1 for black and white.
     */
    public final static int COLOR_MODE_COLOR = 0;
    public final static int COLOR_MODE_BLACK_WHITE = 1;
}
