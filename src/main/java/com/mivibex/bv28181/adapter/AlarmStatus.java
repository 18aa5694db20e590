package com.mivibex.bv28181.adapter;

/**
 * Duty status of one device, keyed by its device code.
 */
public class AlarmStatus {
	
    /*数据字典:enum PresenceStatusType*/
	public int dutyStatus;

	/*设备 (或设备部件 ) 编码*/
	public String szDeviceID;
}
