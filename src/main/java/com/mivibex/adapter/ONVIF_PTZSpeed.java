/*
 * PTZ speed: pan-tilt vector and zoom value, each with a flag.
 */
package com.mivibex.adapter;

public class ONVIF_PTZSpeed
{
    public int PanTiltFlag;
    public ONVIF_Vector PanTilt;
    public int ZoomFlag;
    public ONVIF_Vector1D Zoom;
}
