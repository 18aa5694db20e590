/*
 * Describes one command: method and sub-method, source and target addresses, a timeout in seconds,
 * and its content as a chain of BVCU_CmdMsgContent nodes linked through pNext.
 */
package com.mivibex.adapter;

public class BVCU_Command {
    public int iSize;                         // 本结构的字节计数
    public int iSourceID;    // 源地址ID
    public int iMethod;                          // 请求方法,取值：BVCU_COMMAND_METHOD_REQUEST，BVCU_COMMAND_METHOD_RESPONSE
    public int iSubMethod;                       // 子请求方法,只在iMethod取值为BVCU_COMMAND_METHOD_REQUEST时生效
    public String szSourceID;  // 源地址ID
    public int iTargetIndex;  // 目标Index
    public String szTargetID;  // 目标地址ID
    public int iTimeOut;                         // 超时值,单位秒
    public BVCU_CmdMsgContent stMsgContent;                  // 内容对象
    /**
     * Untyped object that the caller attaches to the command.
     */
    public Object pUserData;
}
