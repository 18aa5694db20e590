package com.mivibex.entity;

public class DeviceStatusEntity {
    public int network;//当前使用网络(1:有线 2:wifi 3:有线+wifi 4:移动网络)
    public int cellular_signal;//蜂窝移动信号值（如果网络类型是WIFI，Cellular_signal为0）
    public int wifi_signal;//WIFI信号值（如果网络类型是移动网络，wifi_signal为0）
    /**
     * No range is kept here. Unset values read 0 and false.
     */
    public int battery;
    public boolean recording;
}
