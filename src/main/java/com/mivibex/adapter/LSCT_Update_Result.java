/*
 * Update result codes 0 to 3: ready, busy, updating, ok.
 */
package com.mivibex.adapter;

public class LSCT_Update_Result {
	public static int UPDATE_RESULT_READY = 0;
	public static int UPDATE_RESULT_BUSY = 1;
	public static int UPDATE_RESULT_UPDATING = 2;
	public static int UPDATE_RESULT_OK = 3;
}
