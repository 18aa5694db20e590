package com.mivibex.bv28181.adapter;

/**
 * One catalog entry (device or channel) in a Catalog reply.
 */
public class DeviceItem {
    public String szDeviceID;     // 设备/通道编码
    public String szDeviceName;
    public String szManufacturer;
    public String szModel;
    public String szOwner;
    public String szCivilCode;    // 行政区域
    public String szAddress;
    public int bParental;         // 是否有子设备
    public String szParentID;
    public int iRegisterWay;      // 注册方式
    public int bSecrecy;          // 保密属性
    public int iStatus;           // 设备状态
    public double fLongitude;
    public double fLatitude;
}
