/*
 * Holds RTSP server settings: address and port, URL suffix, optional username and password when
 * bUseRtspAuth is set, nested audio and video encoding parameters, client limit and iAuthCode.
 */
package com.mivibex.bean;

public class BVRtspServer_ConfigParam
{
	public String s_ip;											        //ip地址
	public short iPort;											        //端口号

	public String RtspUrlSuffix;								        //URL后缀参数部分
	public boolean bUseRtspAuth;									    //是否使用RTSP认证
	public String rtspUsername;									    //认证用户名
	public String rtspPassword;									        //认证用户密码

	public BVRtspServer_AudioEncode audioEncode;						//编码参数
	public BVRtspServer_VideoEncode videoEncode;					    //编码参数
	public int iMaxClient;									            //最大用户数
	public  int iAuthCode;												//授权码
}
