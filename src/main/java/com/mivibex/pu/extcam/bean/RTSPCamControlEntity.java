package com.mivibex.pu.extcam.bean;

/**
 * Which fields are filled depends on szCmd: the stream fields when starting a stream, iStatus when
 * reading a server reply.
 */
public class RTSPCamControlEntity {
    public String szCmd;	///< 命令代码 BVPU_RTSP_CTL_CMD_START:启动视频流显示, BVPU_RTSP_CTL_CMD_STOP:停止视频流

    //启动流时候需要的配置
    public String szUrl;
    public int bHasAudio;
    public int iWidth;
    public int iHeight;

    //接收服务器返回设置状态时候需要的配置
    public int  iStatus;	///< 状态描述, 0:失败, 1:成功
}
