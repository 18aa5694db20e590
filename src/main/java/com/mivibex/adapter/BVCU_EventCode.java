/*
 * Codes 1 and 2, which report that a session opened or closed.
 */
package com.mivibex.adapter;

public class BVCU_EventCode {
    public static final int BVCU_EVENT_SESSION_OPEN  = 0x00000001;    //会话打开
    public static final int BVCU_EVENT_SESSION_CLOSE = 0x00000002;    //会话关闭
}
