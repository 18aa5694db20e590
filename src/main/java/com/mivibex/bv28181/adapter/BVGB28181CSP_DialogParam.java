package com.mivibex.bv28181.adapter;

import com.mivibex.adapter.BVPU_VideoControl_Encode;

/**
 * Parameters of one media dialog. Local and remote sides each have separate video and audio
 * descriptions. iMediaDir 0 means the base link sends media; stFileTarget serves playback and
 * download.
 */
public class BVGB28181CSP_DialogParam {

    /*码流类型，本地->远端,0 为 32 全码流，1 为子码流*/
    public int iStreamType;

    /*目标源 ID,如果是主叫，此时为被叫的编号，如果是被叫，此时是呼叫方的编号*/
    public String szID;

    /*信令会话句柄*/
    public int hSession;

    /*本地媒体地址*/
    public String szLocalIp;

    /*远端媒体地址*/
    public String szRemoteIp;

    /*对应于文件回放与下载主叫存储文件服务器上的文件地址*/
    public String szLocalID;

    /*本地媒体描述参数,最多2路,包括PS*/
    public BVGB28181CSP_VideoMediaDes stLocalVideoDes;

    /*本地音频媒体描述参数,最多2路*/
    public BVGB28181CSP_AudioMediaDes stLocalAudioDes;

    /*远端媒体描述参数*/
    public BVGB28181CSP_VideoMediaDes stRemoteVideoDes;

    /*远端音频媒体描述参数*/
    public BVGB28181CSP_AudioMediaDes stRemoteAudioDes;

    /*定制数据*/
    public int pUserData;

    /*请求第一个到达服务器的媒体数据类型*/
    public int firstDataType;

    /*只用于视频请求,基础链路的媒体方向。0 基础链路用来发送媒体流*/
    public int iMediaDir;

    /*下载倍速*/
    public int iDownloadSpeed;

    /*码流编码参数*/
    public BVPU_VideoControl_Encode stEncode;

    /*文件回放(下载)目标设备编码+IP信息*/
    public BVGB28181CSP_FileTarget stFileTarget;
}
