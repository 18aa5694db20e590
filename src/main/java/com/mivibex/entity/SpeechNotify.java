/*
 * Plain holder of a device id, a speech index, sn and a speech timestamp.
 */
package com.mivibex.entity;

public class SpeechNotify {
    public String deviceID;
    public int speechIndex;
    public int sn;
    public long speechTime;
}
