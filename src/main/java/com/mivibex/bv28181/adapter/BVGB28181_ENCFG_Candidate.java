/*
 * One local media candidate: type code 1–4, port, socket handle and IP address.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_ENCFG_Candidate
{
	public short iType; 		// 类型,1-Host,2-ServerReflexive,3-PeerReflexive,4-Relayed
	public short iPort; 	// 视音频编码端口
	public int socket; 	// 通信socket
	public String s_ip; 		// 本端IP地址
};
