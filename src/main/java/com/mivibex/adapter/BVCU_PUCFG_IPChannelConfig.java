/*
 * Holds the IP channel setup as two separate lists, one for channels already connected and one for
 * search results. Each list has its own count field kept apart from the array length.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_IPChannelConfig {
    public int bEnable;		                                    //使能标志，0表示不使能，1表示启用
    public int iConnectType;                                    //接入类型

    //Connect连接
    public int iIPChannelConnectCount;							//接入IP通道数目
    /**
     * Entries here and in the find list share the same type, so an item can be moved from one list
     * to the other.
     */
    public BVCU_PUCFG_IPChannelInfo[] pstIPChannelConnectList;  //已接入IP通道链表

    //Find搜索添加 此时只有iIPChannelCount与查找到的通道个数一致
    //其他的值是后续下发的值
    public int iIPChannelFindCount;							    // 接入IP通道数目
    public BVCU_PUCFG_IPChannelInfo[] pstIPChannelFindList;		//查找到IP通道链表
}
