package com.mivibex.adapter;

//RTSP控制命令
public class BVCU_CTRL_RTSP {
    /**
     * szCmdType takes one of these three strings; the npt range fields only take effect with PLAY.
     */
    public static final String PAUSE    = "PAUSE";
    public static final String PLAY     = "PLAY";
    public static final String TEARDOWN = "TEARDOWN";

    public int hDialog;								//专用的RTSP会话句柄
    public String szCmdType;							//取值： PLAY / PAUSE ，TEARDOWN
    public int iRange_npt_begin;						//只在szCmdType取值为PLAY时生效：<0=实时流; 0=从头开始; >0=期望从这个时间点开始播放，单位为秒
    public int iRange_npt_end;						//表示看到iRange_npt_end时停止，单位为秒，如果<=0则表示不起效。仅在szCmdType=PLAY时有效。
    public int iScale;							//倍速，<0 表示关闭此功能。1=原速，2=两倍，0>1=0.5，0.25倍，...
}
