package com.mivibex.sdk.bean;

/**
 * Audio processing (APM) settings: echo cancellation, gain control, noise suppression and voice
 * activity detection.
 */
public class BVCU_ApmParam {
    public boolean bAecEnable;  // 回声消除
    public boolean bAgcEnable;  // 自动增益
    public boolean bNsEnable;   // 噪音抑制
    public int iAecDelay;       // 回声延时，毫秒
    public int iAecMode;
    public float fAgcDb;        // 增益 dB
    public int iNsMode;
    public int iVadMode;
}
