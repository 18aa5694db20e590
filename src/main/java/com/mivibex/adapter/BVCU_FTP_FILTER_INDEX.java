/*
 * Bit flags that name which fields of an FTP recording query act as filters, one distinct bit each
 * from bit 0 to bit 10. For example, PUID, TIMEBEGIN and TIMEEND together give 0x1 | 0x20 | 0x40 =
 * 0x61. The fields are static but not final, so they are not compile-time constants and cannot
 * serve as switch case labels.
 */
package com.mivibex.adapter;

public class BVCU_FTP_FILTER_INDEX {
    public static int BVCU_FTP_FILTER_INDEX_PUID =            (0x1);    //按终端 ID 过滤
    public static int BVCU_FTP_FILTER_INDEX_PUNAME =          (0x1<<1); //按终端名称过滤
    public static int BVCU_FTP_FILTER_INDEX_CHANNELINDEX =    (0x1<<2); //按终端通道号过滤
    public static int BVCU_FTP_FILTER_INDEX_CHANNELNAME =     (0x1<<3); //按终端通道名称过滤
    public static int BVCU_FTP_FILTER_INDEX_RECORDTYPE  =     (0x1<<4); //按录像类型过滤（具体录像类型的含是依具体终端而定）
    public static int BVCU_FTP_FILTER_INDEX_TIMEBEGIN  =      (0x1<<5); //按录像开始时间过滤
    public static int BVCU_FTP_FILTER_INDEX_TIMEEND  =        (0x1<<6); //按录像结束时间过滤
    public static int BVCU_FTP_FILTER_INDEX_FILESIZEMIN  =    (0x1<<7); //按录像文件最小尺寸（MB）过滤
    public static int BVCU_FTP_FILTER_INDEX_FILESIZEMAX  =    (0x1<<8); //按录像文件最大尺寸（MB）过滤
    public static int BVCU_FTP_FILTER_INDEX_PATTERN      =    (0x1<<9); //按录像文件模式串过滤
    public static int BVCU_FTP_FILTER_INDEX_PATTERNTYPE  =    (0x1<<10);//按具体的模式串类型过滤
}
