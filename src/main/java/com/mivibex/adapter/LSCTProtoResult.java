/*
 * Result codes of the protocol layer: success values are 0 to 2 and every failure is negative,
 * from -1270 to -1280, so a result below 0 marks failure. Code 2 still counts as success even
 * though some received data was left unprocessed.
 */
package com.mivibex.adapter;

public class LSCTProtoResult {

	//// 成功 
	public static int LSCTPROTO_RESULT_S_OK = 0;//// 操作成功 
	public static int LSCTPROTO_RESULT_S_INITED = 1;//// 初始化过该句柄,不需要在此初始化 
	public static int LSCTPROTO_RESULT_S_BUF_NOT_ENOUGH = 2;//// 缓存不足,表示JNI从Zemplus收到的缓存太小,有数据没有被处理
	
	// 失败
	public static int LSCTPROTO_RESULT_E_FAILED = -1280;//// 未知错误
	public static int LSCTPROTO_RESULT_E_INTENAL_BAD = -1270;//// 内部错误
	public static int LSCTPROTO_RESULT_E_NOT_SUPPORT = -1271;//// 命令不支持 
	public static int LSCTPROTO_RESULT_E_NOT_FOUND_MARK = -1272;//// 没发现协议头 
	public static int LSCTPROTO_RESULT_E_ILLEGAL_LOCALMARK = -1273;//// 不识帧头
	public static int LSCTPROTO_RESULT_E_UNMATCHED_VERSION = -1274;//// 不正确的协议版本
	public static int LSCTPROTO_RESULT_E_NONE_ALLOCATE = -1275;//// 句柄错误
	public static int LSCTPROTO_RESULT_E_ERROR_COMMAND =-1276;//// 命令错误
	public static int LSCTPROTO_RESULT_E_INVALID_DATA =-1277;//// 返回的数据无效
	public static int LSCTPROTO_RESULT_E_INVALID_PARAM =-1278;//// 参数无效
	public static int LSCTPROTO_RESULT_E_UNINITED =-1279;//// 未初始化
}
