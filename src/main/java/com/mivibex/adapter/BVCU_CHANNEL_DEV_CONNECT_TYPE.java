/*
 * Channel device connection types, numbered 0 to 6. The fields are static but not final, so they
 * are mutable and cannot serve as switch case labels.
 */
package com.mivibex.adapter;

public class BVCU_CHANNEL_DEV_CONNECT_TYPE {
    public static int BVCU_CHANNEL_DEV_CONNECT_ANALOG = 1;
    public static int BVCU_CHANNEL_DEV_CONNECT_CMOS = 4;
    public static int BVCU_CHANNEL_DEV_CONNECT_HDMI = 2;
    public static int BVCU_CHANNEL_DEV_CONNECT_IP = 3;
    public static int BVCU_CHANNEL_DEV_CONNECT_SDI = 5;
    public static int BVCU_CHANNEL_DEV_CONNECT_UNKNOWN = 0;
    public static int BVCU_CHANNEL_DEV_CONNECT_USB = 6;
}
