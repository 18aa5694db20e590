/*
 * Download status codes, where 0 is the normal case and 1 and 2 name other outcomes.
 */
package com.mivibex.adapter;

public class LSCT_Download {
	public static int DOWNLOAD_E_NORMAL = 0;
	public static int DOWNLOAD_E_PARSE = 1;
	public static int DOWNLOAD_E_OPENSHAREMEM = 2;
}
