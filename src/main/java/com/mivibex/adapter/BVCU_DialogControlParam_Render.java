package com.mivibex.adapter;

/**
 * Playback volume spans 0 to 65535; 32768 is about half of the full range.
 */
public class BVCU_DialogControlParam_Render {
    public Object hWnd;                             //窗口；置 null 则关闭当前已打开句柄
    public BVCU_Display_Rect rcDisplay;
    public BVCU_Display_Param stDisplayParam;
    public int bDisableAVSync;                      //如果本值为 TRUE ，则不同步本路音频与视频
    public int iPlackbackVolume;                    //设置本路音频的播放音量，取值 : 0 ~ 65535，0=静音
    public int iCaptureVolume;                      //采集时音量
}
