package com.mivibex.adapter;

/**
 * Request to open a call or stream between two users on one channel and stream.
 */
public class BVCU_PUCFG_OpenDialog {
    public String szApplyerUserID; //申请者ID
    public String szApplyeeUserID; //被申请者ID
    public String szID; //用户ID
    public String szCallID;//会话ID
    public int iApplierID; //申请ID
    public int iType; //呼叫类型
    public int iChannelIndex; //通道索引
    public int iStreamIndex; //码流
    public int iAVStreamDir;
    public int bRecord; //录像
}
