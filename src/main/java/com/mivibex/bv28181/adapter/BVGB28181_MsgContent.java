/*
 * One node of a singly linked list of message payloads; pNext leads to the next node.
 */
package com.mivibex.bv28181.adapter;

public class BVGB28181_MsgContent
{
	public int iContentType; 						// 消息内容类型
	public int iDataCount; 						// 数据个数
	public int iDataLen; 							// 数据长度
	public Object pData; 							// 数据
	public BVGB28181_MsgContent pNext; 			// 指向下一个数据
};
