/*
 * Describes one device: MAC, name, software and hardware versions, storage, channel and PTZ
 * counts, plus network fields.
 */
package com.mivibex.adapter;

public class LSCT_Device {
	public String chDeviceMac;
	public String szName;
	public String szSWVersion;
	public String szHWVersion;
	public int iStorageCount;	
	public int iChannelCounts;	//录像通道个数
	public int iPtzCounts;	//云台个数

        //////仅用于设备配置
        public String szFirmWare;
        public String szIP;
        public String szGeteWay;
        public String szNetMask;
}
