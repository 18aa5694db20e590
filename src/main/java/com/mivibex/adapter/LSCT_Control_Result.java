/*
 * Control outcome codes: 0 for success, -1 for failure.
 */
package com.mivibex.adapter;

public class LSCT_Control_Result {
	public static int CONTROL_RESULT_SUCCESS = 0;
	public static int CONTROL_RESULT_FAILED = -1;
}
