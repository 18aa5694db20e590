package com.mivibex.common;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;

/**
 * A captured photo with the values its watermark is drawn from.
 */
public class PhotoDataEntity {
    private byte[] data;
    // Capture time in milliseconds.
    private long systemTime;
    // Capture time as the number yyyyMMddHHmmss.
    private long longTime;
    private BVCU_PUCFG_GPSData gpsData;
    private String addrFromGps;
    private String channelName;
    // Custom OSD text.
    private String text;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public long getLongTime() {
        return longTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }

    public BVCU_PUCFG_GPSData getGpsData() {
        return gpsData;
    }

    public void setGpsData(BVCU_PUCFG_GPSData gpsData) {
        this.gpsData = gpsData;
    }

    public String getAddrFromGps() {
        return addrFromGps;
    }

    public void setAddrFromGps(String addrFromGps) {
        this.addrFromGps = addrFromGps;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
