/*
 * Single float component that ONVIF_PTZSpeed uses for its zoom speed.
 */
package com.mivibex.adapter;

public class ONVIF_Vector1D
{
    public float x;
}
