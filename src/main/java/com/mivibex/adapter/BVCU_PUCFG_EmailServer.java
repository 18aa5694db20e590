package com.mivibex.adapter;

/* 邮件服务配置 */
public class BVCU_PUCFG_EmailServer{
	
	
	public String  szServerAddr;					/* 服务器地址 */
	/**
	 * Port number; valid ports lie in 0 to 65535.
	 */
	public int		iServerPort;					/* 端口 */
	public int		bSSLEnable;						/* 是否启用安全连接 */
	public String  szSenderAddr;					/* 发件人邮件地址 */
	public String  szUserName;						/* 用户名 */
	public String  szPassword;						/* 密码 */
}
