/*
 * A result code together with the dialog parameters it refers to.
 */
package com.mivibex.adapter;

public class BVCU_Event_DialogCmd {
    public int iResult;  //取值：0=成功和其它值=失败: 1=码流不存在或被关闭
    public BVCU_DialogParam pDialogParam;
}
