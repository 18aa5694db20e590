/*
 * Pan-tilt-zoom command codes numbered by a shared counter during class initialization, so each
 * constant gets the next integer in declaration order. Values run from UP = 0 through LOCK = 23.
 * Because the codes come from a runtime counter rather than literals, they are not compile-time
 * constants and cannot serve as switch case labels.
 */
package com.mivibex.adapter;

/* 云台部分 */
public class BVCU_PTZ_Command{
	/**
	 * Static initializers run top to bottom, so each VALUE++ hands out the current count and then
	 * advances it; inserting or reordering a line renumbers every command after it.
	 */
	private static int VALUE = 0;
	public static final int BVCU_PTZ_COMMAND_UP             = VALUE++;			/* 上 */
	public static final int BVCU_PTZ_COMMAND_DOWN           = VALUE++;          /* 下 */
	public static final int BVCU_PTZ_COMMAND_LEFT           = VALUE++;          /* 左 */
	public static final int BVCU_PTZ_COMMAND_RIGHT          = VALUE++;          /* 右 */
	public static final int BVCU_PTZ_COMMAND_LEFTTOP        = VALUE++;          /* 左上 */
	public static final int BVCU_PTZ_COMMAND_RIGHTTOP       = VALUE++;          /* 右上 */
	public static final int BVCU_PTZ_COMMAND_LEFTDOWN       = VALUE++;          /* 左下*/
	public static final int BVCU_PTZ_COMMAND_RIGHTDOWN      = VALUE++;          /* 右下*/
	public static final int BVCU_PTZ_COMMAND_ZOOM_INC       = VALUE++;          /* 变倍加 */
	public static final int BVCU_PTZ_COMMAND_ZOOM_DEC       = VALUE++;          /* 变倍减 */
	public static final int BVCU_PTZ_COMMAND_FOCUS_INC      = VALUE++;          /* 调焦加 */
	public static final int BVCU_PTZ_COMMAND_FOCUS_DEC      = VALUE++;          /* 调焦减 */
	public static final int BVCU_PTZ_COMMAND_APERTURE_INC   = VALUE++;          /* 光圈加 */
	public static final int BVCU_PTZ_COMMAND_APERTURE_DEC   = VALUE++;          /* 光圈减 */
	/**
	 * PRESET_GO is 14, the fifteenth increment counting UP as 0.
	 */
	public static final int BVCU_PTZ_COMMAND_PRESET_GO      = VALUE++;          /* 预置位 跳转 */
	public static final int BVCU_PTZ_COMMAND_PRESET_SET     = VALUE++;          /* 预置位 设置*/
	public static final int BVCU_PTZ_COMMAND_PRESET_SETNAME = VALUE++;          /* 预置位 设置名称*/
	public static final int BVCU_PTZ_COMMAND_PRESET_DEL     = VALUE++;          /* 预置位 删除 */
	public static final int BVCU_PTZ_COMMAND_CRUISE_GO      = VALUE++;          /* 巡航启动  */
	public static final int BVCU_PTZ_COMMAND_CRUISE_STOP    = VALUE++;          /* 巡航停止 */
	public static final int BVCU_PTZ_COMMAND_CRUISE_SET     = VALUE++;          /* 巡航设置 */
	public static final int BVCU_PTZ_COMMAND_CRUISE_DEL     = VALUE++;          /* 巡航删除 */
	public static final int BVCU_PTZ_COMMAND_AUX            = VALUE++;          /* 辅助设备 */
	public static final int BVCU_PTZ_COMMAND_LOCK           = VALUE++;          /* 锁定,增加鼠标拖动时锁定云台，保持相对位置不变	*/
}
