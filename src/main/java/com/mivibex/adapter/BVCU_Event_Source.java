/*
 * Describes one event occurrence: source ID and sub-device, type code from BVCU_EVENT_TYPE, end
 * flag, key and value, time, position, device and user names, payload and description. Because it
 * implements Serializable, Java serialization of an instance with a non-null stTime also requires
 * BVCU_WallTime to be Serializable, otherwise writing it throws NotSerializableException.
 */
package com.mivibex.adapter;

import java.io.Serializable;

public class BVCU_Event_Source implements Serializable {
    public String szID;					           //来源ID
    public int iEventType;                     //Event事件类型，见 BVCU_EVENT_TYPE
    public int iSubDevIdx;                     //当 szID 来自一个多设备（比如多路通道NRU）时，本字段表示它的子设备索引（比如 PUIndex ）
    public int bEnd;                           //事件结束标志（仅对开始和结束格式的事件有效，表示这是一个结束的事件）
    public String szKey;                          //本字段为事件的重要值，具体含义由事件类型而定，比如：BVCU_EVENT_TYPE_HIGHTEMPERATURE的值表示需要的温度阈值(℃)
    public int iValue;                         //本字段为条件因子中附带的可选参数
    public BVCU_WallTime stTime;
    public int iLongitude;                     // PU位置坐标，当经纬度都为0时，则表示本项无效
    public int iLatitude;                      // (同上）
    public String szDevID;
    public String szDevName;
    public String szUserName;                    //用户名称，例如：人员号码、车辆号码等
    public String szPayload;                      //由设备自己定义的内容，系统不使用
    public String szEventDesc;                    //事件类型的描述. 当iEventType大于268435456(即0x10000000）时，这是一个事件的名称，由用户定义
}
