package com.mivibex.adapter;

/*
[Comment]
    下级设备的索引空间

[Description]
    该结构用于获取当前下级设备的索引空间，其中包含一些宏定义项目。

[Define]
    typedef long BVCU_SubDev
    
    struct BVCU_SubDev  
    {
        static const int BVCU_SUBDEV_INDEXMAJOR_MIN_CHANNEL;        //通道下级设备最小的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MAX_CHANNEL;        //通道下级设备最大的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MIN_GPS;            //GPS下级设备最小的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MAX_GPS;            //GPS下级设备最大的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MIN_TSP;            //TSP（交通服务平台）下级设备最小的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MAX_TSP;            //TSP（交通服务平台）下级设备最大的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_PLAYBACK;           //文件回放子设备类型 
        static const int BVCU_SUBDEV_INDEXMAJOR_DOWNLOAD;           //文件下载子设备类型
        static const int BVCU_SUBDEV_INDEXMAJOR_MIN_CUSTOM;         //自定义设备最小的通道索引值
        static const int BVCU_SUBDEV_INDEXMAJOR_MAX_CUSTOM;         //自定义设备最大的通道索引值
    };
    
    const int BVCU_SUBDEV_INDEXMAJOR_MIN_CHANNEL    = 0x00000000;   //通道下级设备最小的通道索引值
    const int BVCU_SUBDEV_INDEXMAJOR_MAX_CHANNEL    = 0x0000FFFF;   //通道下级设备最大的通道索引值 = 65535
    const int BVCU_SUBDEV_INDEXMAJOR_MIN_GPS        = 0x00010000;   //GPS下级设备最小的通道索引值
    const int BVCU_SUBDEV_INDEXMAJOR_MAX_GPS        = 0x000100FF;   //GPS下级设备最大的通道索引值 = 65791
    const int BVCU_SUBDEV_INDEXMAJOR_MIN_TSP        = 0x00010100;   //TSP（交通服务平台）下级设备最小的通道索引值  = 65792
    const int BVCU_SUBDEV_INDEXMAJOR_MAX_TSP        = 0x000101FF;   //TSP（交通服务平台）下级设备最大的通道索引值 = 66047
    const int BVCU_SUBDEV_INDEXMAJOR_PLAYBACK       = 0x00010200;   //文件回放子设备类型  = 66048
    const int BVCU_SUBDEV_INDEXMAJOR_DOWNLOAD       = 0x00010210;   //文件下载子设备类型
    //以下是自定义设备的范围
    const int BVCU_SUBDEV_INDEXMAJOR_MIN_CUSTOM     = 0x00F00000;   //自定义设备最小的通道索引值
    const int BVCU_SUBDEV_INDEXMAJOR_MAX_CUSTOM     = 0x00F000FF;   //自定义设备最大的通道索引值
           
[See]
   $(Reference)BVCU_Interface.hpp//BVCU_SetRecordFileToStoragePath
*/

public class BVCU_SubDev {
	/**
	 * The index space is split into fixed ranges, and a value's range tells its kind. Channels run
	 * 0 to 0xFFFF, GPS 0x10000 to 0x100FF, and TSP 0x10100 to 0x101FF. Playback and download are
	 * single values. Custom devices run 0xF00000 to 0xF000FF. For example, 65537 is offset 1
	 * within the GPS range.
	 */
	public static final int BVCU_SUBDEV_INDEXMAJOR_MIN_CHANNEL = 0;   //通道下级设备最小的通道索引值
	public static final int BVCU_SUBDEV_INDEXMAJOR_MAX_CHANNEL = 65535;   //通道下级设备最大的通道索引值 = 65535
	public static final int BVCU_SUBDEV_INDEXMAJOR_MIN_GPS = 65536;   //GPS下级设备最小的通道索引值
	public static final int BVCU_SUBDEV_INDEXMAJOR_MAX_GPS = 65791;   //GPS下级设备最大的通道索引值 = 65791
	public static final int BVCU_SUBDEV_INDEXMAJOR_MIN_TSP = 65792;   //TSP（交通服务平台）下级设备最小的通道索引值  = 65792
	public static final int BVCU_SUBDEV_INDEXMAJOR_MAX_TSP = 66047;   //TSP（交通服务平台）下级设备最大的通道索引值 = 66047
	public static final int BVCU_SUBDEV_INDEXMAJOR_PLAYBACK = 66048;   //文件回放子设备类型  = 66048
	/**
	 * 66064 is 0x10210, 16 above PLAYBACK.
	 */
	public static final int BVCU_SUBDEV_INDEXMAJOR_DOWNLOAD = 66064;   //文件下载子设备类型
	/**
	 * 15728640 is 0xF00000, and the maximum, 15728895, is 0xF000FF.
	 */
	public static final int BVCU_SUBDEV_INDEXMAJOR_MIN_CUSTOM = 15728640;   //自定义设备最小的通道索引值
	public static final int BVCU_SUBDEV_INDEXMAJOR_MAX_CUSTOM = 15728895;   //自定义设备最大的通道索引值
}
