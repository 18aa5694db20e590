/*
 * Int codes 0 to 3 classifying police type, with 0 for unknown.
 */
package com.mivibex.adapter;

public class BVCU_POLICETYPE{
	public static final int BVCU_POLICETYPE_UNKNOWN = 0;				//未知
	public static final int BVCU_POLICETYPE_TRAFFIC = 1;				//交警
	public static final int BVCU_POLICETYPE_TOURIST = 2;				//巡警
	public static final int BVCU_POLICETYPE_PATROL  = 3;				//巡逻
};
