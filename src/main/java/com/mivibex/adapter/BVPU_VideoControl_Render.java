/*
 * Settings for rendering video into a window object: size, rotation, YUV conversion, scale and
 * channel.
 */
package com.mivibex.adapter;

public class BVPU_VideoControl_Render {

    public int iWidth;
    public int iHeight;
    public int iRotate;
    public int iYUVConvert;
    public double dScale;
    public Object hWnd;
    public int iChannel;
}
