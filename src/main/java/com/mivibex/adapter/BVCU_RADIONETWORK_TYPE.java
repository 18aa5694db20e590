/*
 * Radio network type codes numbered 0 to 15 in sequence, not as bits, so an int holds exactly one
 * type; INVALID and AUTO come first, then the 2G, 3G and 4G groups.
 */
package com.mivibex.adapter;

public class BVCU_RADIONETWORK_TYPE {
	public static int BVCU_RADIONETWORK_TYPE_INVALID = 0;
	public static int BVCU_RADIONETWORK_TYPE_AUTO = 1;
	//2G
	public static int BVCU_RADIONETWORK_TYPE_GPRS = 2;
	public static int BVCU_RADIONETWORK_TYPE_CDMA = 3;
	public static int BVCU_RADIONETWORK_TYPE_EDGE = 4;
	//3G
	public static int BVCU_RADIONETWORK_TYPE_3GWCDMA = 5;
	public static int BVCU_RADIONETWORK_TYPE_3GTDSCDMA = 6;
	public static int BVCU_RADIONETWORK_TYPE_3GCDMA2K = 7;
	//4G
	public static int BVCU_RADIONETWORK_TYPE_4GTDLTE = 8;
	public static int BVCU_RADIONETWORK_TYPE_4GFDLTE = 9;
	//格式增补
	public static int BVCU_RADIONETWORK_TYPE_4GLTE = 10;
	public static int BVCU_RADIONETWORK_TYPE_GSM = 11;
	public static int BVCU_RADIONETWORK_TYPE_EDGEPLUS = 12;
	public static int BVCU_RADIONETWORK_TYPE_3GHSPA = 13;
	public static int BVCU_RADIONETWORK_TYPE_3GHSPAPLUS = 14;
	public static int BVCU_RADIONETWORK_TYPE_3GCDMA1X = 15;


}
