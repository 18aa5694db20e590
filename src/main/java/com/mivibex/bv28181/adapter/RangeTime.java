package com.mivibex.bv28181.adapter;

/**
 * RTSP play range of a playback control, in seconds from the start of the played section. A
 * negative value means not given.
 */
public class RangeTime {
    public long iBegin;
    public long iEnd;
}
