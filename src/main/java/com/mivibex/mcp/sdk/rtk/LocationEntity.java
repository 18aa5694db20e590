/*
 * Plain mutable holder for one position fix: coordinates, satellite count, work mode, speed,
 * heading and a time value, all in public fields, with a one-line text form for logging.
 */
package com.mivibex.mcp.sdk.rtk;

public class LocationEntity{
    public double latitude;		//纬度
    public double longitude;	//经度
    public int starCount; //卫星数量
    public int type; //工作模式
    public double speed;	//时速
    public double heading; //航向
    public long time; //时间

    @Override
    public String toString() {
        // Joins all seven fields in declaration order, e.g. LocationEntity{latitude=...,
        // longitude=..., ..., time=...}.
        return "LocationEntity{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", starCount=" + starCount +
                ", type=" + type +
                ", speed=" + speed +
                ", heading=" + heading +
                ", time=" + time +
                '}';
    }
}
