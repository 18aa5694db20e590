/*
 * Holds one video frame slice with its size, pixel format code and timestamp.
 */
package com.mivibex.framework.dataio.bean;

public class VideoData {
    public int iWidth;
    public int iHeight;
    // pixel format
    public int iVideoFormat;
    public byte[] data;
    public int iOffset;
    public int iSize;
    public long iPts;
}
