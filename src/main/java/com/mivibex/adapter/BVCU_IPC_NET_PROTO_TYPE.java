/*
 * Protocol codes held as per-instance int fields, so reading them needs an object.
 */
package com.mivibex.adapter;

public class BVCU_IPC_NET_PROTO_TYPE{
	public int BVCU_IPC_NET_PROTO_TYPE_UNKNOWN =0;					//未知
	public int BVCU_IPC_NET_PROTO_TYPE_ONVIF   =1;					//ONVIF
	public int BVCU_IPC_NET_PROTO_TYPE_HIK     =2;					//海康威视
}
