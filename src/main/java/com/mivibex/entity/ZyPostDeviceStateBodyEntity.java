/*
 * Holds a device state report body, with an int state and the time kept as a string.
 */
package com.mivibex.entity;

public class ZyPostDeviceStateBodyEntity {

    //{"deviceId":"1234567890","state":1,"userId":"00000000-0000-0000-0000-000000000000","time":"1547521155725"}
    public String deviceId;
    public int state;
    public String userId;
    public String time;
}
