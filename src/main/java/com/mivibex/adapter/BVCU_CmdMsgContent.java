/*
 * Singly linked list node carrying an untyped payload and its item count.
 */
package com.mivibex.adapter;

public class BVCU_CmdMsgContent {

    public BVCU_CmdMsgContent pNext;     //指向下一个消息对象
    public int iDataCount;        //pData指向的数据个数
    public Object pData;

}
