/*
 * Target of a file playback or download: URI, time range, download speed and file size.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181CSP_FileTarget {

    /*目标URI*/
    public String pFileURI;

    /*开始时间*/
    public int iStartTime;

    /*结束时间*/
    public int iEndTime;

    /*下载倍速*/
    public int downloadspeed;

    public int iFileSize;
}
