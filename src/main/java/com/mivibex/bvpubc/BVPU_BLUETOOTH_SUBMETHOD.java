package com.mivibex.bvpubc;

public class BVPU_BLUETOOTH_SUBMETHOD {
	/**
	 * <p>
	 * 开始结束录像
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_RECORD = 1;
	/**
	 * <p>
	 * 开始结束录音
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_AUDIO = 2;
	/**
	 * <p>
	 * 拍照
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_PHOTO = 3;
	/**
	 * <p>
	 * 查询PU设备状态
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_DEVICESTATUS = 4;
	/**
	 * <p>
	 * 手机端与设备端保持心跳包，防止断开
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_KEEPALIVE = 5;
	/**
	 * <p>
	 * 查询差分仪信息
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_QUERY_RTK = 6;
	/**
	 * <p>
	 * 配置差分仪信息
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_CONFIG_RTK = 7;
	/**
	 * <p>
	 * 查询微网
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_QUERY_WIFI = 8;
	/**
	 * <p>
	 * 配置微网
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_CONFIG_WIFI = 9;
	/**
	 * <p>
	 * 检查更新
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_CHECK_UPDATE = 10;
	/**
	 * <p>
	 * 取消更新
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_UPDATE_CANCEL = 11;
	/**
	 * <p>
	 * 获取更新进度
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_UPDATE_PROGRESS = 12;
	/**
	 * <p>
	 * 开关4G（强制网络链接模式）
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_4G_ACTION = 13;
	/**
	 * <p>
	 * 重启机器
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_REBOOT = 14;
	/**
	 * <p>
	 * 查询服务器参数
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_QUERY_SERVER_PARAM = 15;
	/**
	 * <p>
	 * 设置服务器参数
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_CONFIG_SERVER_PARAM = 16;
	/**
	 * <p>
	 * 查询APN接入参数
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_QUERY_APN_PARAM = 17;
	/**
	 * <p>
	 * 设置APN接入参数
	 * </p>
	 */
	public static final int BVPU_ISUBMETHOD_CONFIG_APN_PARAM = 18;
}
