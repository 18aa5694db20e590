package com.mivibex.bvpubc;

public class BVPU_BLUETOOTH_RESULT {
	/**
	 * <p>
	 * 操作失败
	 * </p>
	 */
	public static final int BVPU_BLUETOOTH_RESULT_FAILED = 0xFFFF0000;
	
	/**
	 * <p>
	 * 正常
	 * </p>
	 */
	public static final int BVPU_BLUETOOTH_RESULT_OK = 0x00000000;
	
	/**
	 * <p>
	 * 暂不支持
	 * </p>
	 */
	public static final int BVPU_BLUETOOTH_RESULT_UNSUPPORTED = 0xFFFF0002;
}
