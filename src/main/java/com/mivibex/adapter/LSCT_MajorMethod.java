/*
 * Major method codes: unknown 0, query 1, control 2, and reserved 0x80000, which is 524288.
 */
package com.mivibex.adapter;

public class LSCT_MajorMethod {
	public static int LSCT_METHOD_UNKNOW=0;
	public static int LSCT_METHOD_QUERY=1;
	public static int LSCT_METHOD_CONTROL=2;
	public static int LSCT_METHOD_RESERVED=0x80000;
}
