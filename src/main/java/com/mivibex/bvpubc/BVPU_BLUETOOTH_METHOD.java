/*
 * Defines the iMethod values of BVPU_BLUETOOTH_CMD: control 0, query 1, response 2, notify 3.
 */
package com.mivibex.bvpubc;

public class BVPU_BLUETOOTH_METHOD {
	/**
	 * 查询命令
	 */
	public static final int BVPU_IMETHOD_QUERY_COMMAND = 1;
	
	/**
	 * 响应命令
	 */
	public static final int BVPU_IMETHOD_RESPONSE_COMMAND = 2;
	
	/**
	 * 通知命令
	 */
	public static final int BVPU_IMETHOD_NOTIFY_COMMAND = 3;
	
	/**
	 * 控制命令
	 */
	public static final int BVPU_IMETHOD_CONTROL_COMMAND = 0;  
}
