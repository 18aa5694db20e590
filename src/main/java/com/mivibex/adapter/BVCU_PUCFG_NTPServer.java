package com.mivibex.adapter;

/**
 * The NTP server limit is a final instance field set only by the constructor, so every instance
 * carries the value 3.
 */
public class BVCU_PUCFG_NTPServer {
    public final int BVCU_MAX_NTP_SERVER_COUNT;		//最大NTP服务器个数
    public int bUpdateImmediately; //是否校时
    public int  iUpdateInterval; //校时间隔
    public String[] szAddr; //地址
    public int[] iPort; //端口

    /**
     * The constructor does not allocate szAddr or iPort, so the caller must size those arrays.
     */
    public BVCU_PUCFG_NTPServer() {
        BVCU_MAX_NTP_SERVER_COUNT = 3;
    }
}
