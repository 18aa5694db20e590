package com.mivibex.adapter;

/**
 * Tuning for one dialog's network buffering and timeout.
 */
public class BVCU_DialogControlParam_Network {
    public int iTimeOut;                   //网络超时列
    public int iDelayMax;                  //在 LT 状态下的最大缓冲的 ms
    public int iDelayMin;                  //在 RT 状态下的最小缓冲的 ms
    public int iDelayVsSmooth;             //取值0~10，0=极优先平滑，5=平滑与流式延迟平衡，10=极优先流式延迟
}
