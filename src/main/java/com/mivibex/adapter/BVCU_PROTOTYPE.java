/*
 * Network protocol codes numbered 0 to 6 in one contiguous run, TCP first; they are plain values,
 * not flags, so compare them for equality.
 */
package com.mivibex.adapter;

/*
 * 网络部分
 */
/* 网络模式 */
public class BVCU_PROTOTYPE{
	public static final  int BVCU_PROTOTYPE_TCP			=  0;	      /* TCP */
	public static final  int BVCU_PROTOTYPE_UDP		    =  1;               //UDP
	public static final  int BVCU_PROTOTYPE_TLS			=  2;              //TLS
	public static final  int BVCU_PROTOTYPE_FTP			=  3;              //FTP
	public static final  int BVCU_PROTOTYPE_HTTP		=  4;              //HTTP
	public static final  int BVCU_PROTOTYPE_SIP			=  5;              //SIP
	public static final  int BVCU_PROTOTYPE_RTSP		=  6;              //RTSP
}
