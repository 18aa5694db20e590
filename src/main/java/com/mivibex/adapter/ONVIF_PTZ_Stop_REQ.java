/*
 * PTZ stop request: profile token plus integer pan-tilt and zoom fields with flags.
 */
package com.mivibex.adapter;

public class ONVIF_PTZ_Stop_REQ{
    public String ProfileToken;
    public int PanTiltFlag;
    public int PanTilt;
    public int ZoomFlag;
    public int Zoom;
}
