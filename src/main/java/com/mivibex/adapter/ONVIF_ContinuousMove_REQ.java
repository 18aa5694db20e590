/*
 * ONVIF continuous-move request: profile token, PTZ velocity, timeout and its flag.
 */
package com.mivibex.adapter;

public class ONVIF_ContinuousMove_REQ  {
    public String ProfileToken;
    public ONVIF_PTZSpeed Velocity;
    public int Timeout;
    public int TimeoutFlag;
}
