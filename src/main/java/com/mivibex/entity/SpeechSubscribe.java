/*
 * Plain holder of a device id, a speech index, sn and a start and end time range.
 */
package com.mivibex.entity;

public class SpeechSubscribe {
    public String deviceID;
    public int speechIndex;
    public int sn;
    public long startTime;
    public long endTime;
}
