package com.mivibex.bv28181.adapter;

/**
 * Protocol codes 0 to 6 for a candidate's iType; these are plain ints, so nothing checks the
 * range.
 */
public class BVCU_PROTOTYPE {
	/*对应于 UDP/RTP 协议。*/
	public final static int BVCU_PROTOTYPE_UDP = 0;

	/*对应于普通 TCP 协议。*/
	public final static int BVCU_PROTOTYPE_TCP = 1;

	/*对应于安全 TLS 协议。*/
	public final static int BVCU_PROTOTYPE_TLS = 2;

	/*对应于 FTP 协议。*/
	public final static int BVCU_PROTOTYPE_FTP = 3;

	/*对应于 HTTP 协议。*/
	public final static int BVCU_PROTOTYPE_HTTP = 4;

	/*对应于 SIP 协议。*/
	public final static int BVCU_PROTOTYPE_SIP = 5;

	/*对应于 RTSP 协议。*/
	public final static int BVCU_PROTOTYPE_RTSP = 6;
}
