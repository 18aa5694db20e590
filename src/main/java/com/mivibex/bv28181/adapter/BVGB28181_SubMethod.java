/*
 * Integer codes naming what a request or notification does, grouped into numeric bands, one band
 * for each kind of message. Declarations are not in numeric order and every value is distinct, so
 * check the whole list before adding a code to keep values unique.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_SubMethod
{
	/**
	 * Values 0 and 1 lie below every band, so a zero-initialised field reads as unknown.
	 */
	public static final int BVGB28181_SUBMETHOD_UNKNOW = 0; // 未知命令类型
	public static final int BVGB28181_SUBMETHOD_CUSTOM = 1; // 自定义消息
	/**
	 * The 0x11000 band, from 0x11000 to 0x11004, covers record, guard, alarm reset, home-position
	 * and upgrade controls.
	 */
	public static final int BVGB28181_SUBMETHOD_RecordCmd = 0x11000; 				// 录像控制
	public static final int BVGB28181_SUBMETHOD_GuardCmd = 0x11001; 				// 布防/撤防
	public static final int BVGB28181_SUBMETHOD_AlarmCmd = 0x11002; 				// 报警复位
	public static final int BVGB28181_SUBMETHOD_IFameCmd = 0x10002; 				// 强制关键帧
	/**
	 * The 0x10000 band, from 0x10000 to 0x10007, covers device controls, and its entries are
	 * scattered through the list.
	 */
	public static final int BVGB28181_SUBMETHOD_PTZCmd = 0x10000; 					// 设备云台控制
	public static final int BVGB28181_SUBMETHOD_PTZPreciseCtrl = 0x10005; 			// PTZ精准控制
	/**
	 * In the query band each value from 0x10 to 0x1F is used exactly once, so a new query needs a
	 * value outside it.
	 */
	public static final int BVGB28181_SUBMETHOD_PTZPosition = 0x18; 				// 查询云台精准状态
	public static final int BVGB28181_SUBMETHOD_DeviceStatus = 0x10; 				// 设备状态查询
	public static final int BVGB28181_SUBMETHOD_DeviceInfo = 0x12; 					// 设备信息查询
	public static final int BVGB28181_SUBMETHOD_RecordInfo = 0x13; 					// 设备录像查询
	public static final int BVGB28181_SUBMETHOD_Alarm = 0x14; 						// 设备报警查询
	public static final int BVGB28181_SUBMETHOD_ConfigDownload = 0x15; 				// 配置信息查询
	public static final int BVGB28181_SUBMETHOD_PresetQuery = 0x16; 				// 预置位查询
	public static final int BVGB28181_SUBMETHOD_Catalog = 0x11; 					// 设备目录查询
	public static final int BVGB28181_SUBMETHOD_TeleBoot = 0x10001; 				// 远程启动
	/**
	 * The 0x20000 band, from 0x20000 to 0x20005, covers notifications such as keepalive, alarm and
	 * media status.
	 */
	public static final int BVGB28181_SUBMETHOD_Keepalive = 0x20000; 				// 心跳包
	public static final int BVGB28181_SUBMETHOD_Alarm_Notify = 0x20001; 			// 报警通知
	public static final int BVGB28181_SUBMETHOD_MediaStatus = 0x20002; 				// 媒体状态通知
	public static final int BVGB28181_SUBMETHOD_Broadcast = 0x20003; 				// 语音广播
	/**
	 * The 0x12000 band, from 0x12000 to 0x12004, covers configuration messages.
	 */
	public static final int BVGB28181_SUBMETHOD_BasicParam = 0x12000; 				// 基本参数配置
	public static final int BVGB28181_SUBMETHOD_SVACEncodeConfig = 0x12001; 		// SVAC编码配置
	public static final int BVGB28181_SUBMETHOD_SVACDecodeConfig = 0x12002; 		// SVAC解码配置
	public static final int BVGB28181_SUBMETHOD_DragZoomIn = 0x10003; 				// 拉框放大
	public static final int BVGB28181_SUBMETHOD_DragZoomOut = 0x10004; 				// 拉框缩小
	public static final int BVGB28181_SUBMETHOD_FormatSDCard = 0x10006; 			// 格式化SD卡
	public static final int BVGB28181_SUBMETHOD_SnapShotConfig = 0x12004; 			// 抓拍配置
	public static final int BVGB28181_SUBMETHOD_MobilePosition = 0x17; 				// 移动设备位置信息查询
	public static final int BVGB28181_SUBMETHOD_Upgrade = 0x11004; 					// 软件升级
	/**
	 * 0x21000 stands alone as the playback-control band.
	 */
	public static final int BVGB28181_SUBMETHOD_Palyback_Control = 0x21000; 		// 回放控制
	public static final int BVGB28181_SUBMETHOD_UpgradeResult = 0x20005; 			// 软件升级结果通知
	public static final int BVGB28181_SUBMETHOD_UpSnapShotFinished = 0x20004; 		// 请求上传抓拍图片主动通知
	public static final int BVGB28181_SUBMETHOD_TargetTrack = 0x10007; 				// 目标跟踪
	public static final int BVGB28181_SUBMETHOD_BasicParamQuery = 0x1B; 			// 基本参数查询
	public static final int BVGB28181_SUBMETHOD_HomePositionCtrl = 0x11003; 		// 看守位控制
	public static final int BVGB28181_SUBMETHOD_HomePositionQuery = 0x1A; 			// 看守位查询
	public static final int BVGB28181_SUBMETHOD_CruiseTrackListQuery = 0x19; 		// 巡航轨迹列表查询
	public static final int BVGB28181_SUBMETHOD_CruiseTrackQuery = 0x1D; 			// 巡航轨迹查询
	public static final int BVGB28181_SUBMETHOD_VideoParamOptQuery = 0x1C; 			// 视频编码参数范围查询
	public static final int BVGB28181_SUBMETHOD_OSDParamQuery = 0x1E; 				// OSD参数查询
	public static final int BVGB28181_SUBMETHOD_SDCardStatus = 0x1F; 				// 查询设备硬盘状态
	public static final int BVGB28181_SUBMETHOD_OSDParam = 0x12003; 				// OSD参数配置
};
