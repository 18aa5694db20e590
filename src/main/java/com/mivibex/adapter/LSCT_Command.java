/*
 * Carries one command: source and destination MAC, target index, method, sub method and payload
 * object.
 */
package com.mivibex.adapter;

public class LSCT_Command {
	public String srcMac;
	public String destMac;
	public int iTargetIndex;	//目标通道索引值，如果是设备本身id为-1，如果是录像通道为索引从0开始
	public int iMethod;
	public int iSubMethod;
	public Object object;	//根据不同的iSubMethod转换为不同的指定object即可获得不同的值
}
