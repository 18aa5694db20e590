/*
 * Two-component float vector that ONVIF_PTZSpeed uses for its pan-tilt speed.
 */
package com.mivibex.adapter;

public class ONVIF_Vector
{
    public float x;
    public float y;
}
