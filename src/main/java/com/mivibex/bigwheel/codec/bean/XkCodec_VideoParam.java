/*
 * Frame size, rate and color format; open sets iColorFormat, and loop may update the size.
 */
package com.mivibex.bigwheel.codec.bean;

public class XkCodec_VideoParam {
    public int     iWidth;
    public int     iHeight;
    public int     iFramerate;
    public int     iColorFormat;
}
