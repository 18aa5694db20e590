package com.mivibex.bvpubc;

public class BVPU_BLUETOOTH_CMD {
	/**
	 * <p>
	 * 临时通信令牌
	 * </p>
	 */
	public int token;

	/**
	 * <p>
	 * 请求方法
	 * </p>
	 */
	public int iMethod;

	/**
	 * <p>
	 * 请求子方法
	 * </p>
	 */
	public int iSubmethod;

	/**
	 * <p>
	 * 结果代码
	 * </p>
	 */
	public int result;

	/**
	 * <p>
	 * JSON格式数据，由请求子方法决定json内容
	 * </p>
	 */
	public String pData;

}
