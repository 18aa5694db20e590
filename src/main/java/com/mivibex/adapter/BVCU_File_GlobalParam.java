/*
 * Plain holder for global file-transfer settings: bandwidth cap, transfer limit and TCP listen
 * port.
 */
package com.mivibex.adapter;

public class BVCU_File_GlobalParam{
 	public int	iSize; 	            /* 大小 */
 	public int	iBandwidthLimit;    /* 带宽限制 */
 	public int	iMaxTransfer;       /* 最大传输通道数目 */
	public int	iTCPListenPort;     /* TCPSocket侦听端口 */
}
