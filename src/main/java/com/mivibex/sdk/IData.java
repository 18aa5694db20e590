package com.mivibex.sdk;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;

/**
 * DataImpl passes each call to CoreSDK by position. In inputEncodeVideoChannelData the third
 * parameter is the frame type and the last is the flag word, the reverse of inputEncodeVideoData.
 */
public interface IData {
    /**
     * iHeader values: odd values mark codec extra data and even values mark frames, with H264 as
     * 1–2 and H265 as 3–4.
     */
    int VIDEO_DATA_TYPE_H264_EXTRA_DATA= 0X01;
    int VIDEO_DATA_TYPE_H264_FRAME 	= 0X02;
    int VIDEO_DATA_TYPE_H265_EXTRA_DATA= 0X03;
    int VIDEO_DATA_TYPE_H265_FRAME 	= 0X04;

    /**
     * func: 输入原始视频数据. 被实时监控调用, 输入原始视频帧
     * @param data			原始视频帧图像数据: h264_frame, h265_frame
     * @param iHeader        原始视频帧图像类型: BVMM_FRAME_TYPE_XXX: h264_extra_data或h264_frame, h265_extra_data或h265_frame
     * @param lTimeStamp    时间戳
     * @param width 原始视频帧  宽
     * @param height	 		原始视频帧  高
     * @return 成功返回0
     */
    int inputVideoData(byte[] data, int iHeader, long lTimeStamp, int width, int height);

    /**
     * func: 音频数据输入. 被实时监控调用, 输入音频帧
     * @param pData			音频数据
     * @param iLen 			音频数据长度
     * @param lTimeStamp    时间戳
     * @return 成功返回0
     */
    int inputAudioData(byte[] pData, int iLen, long lTimeStamp);

    /**
     * func: GPS数据输入. 被实时监控调用, 输入GPS数据, SDK会发到Server转发给所有客户端接收GPS消息的用户
     * @param pGPSData: 	GPS数据
     * @param enable: GPS是否有效, true: 有效, false: 无效
     * @return 成功返回0
     */
    int inputGPSData(BVCU_PUCFG_GPSData pGPSData, boolean enable);

    /**
     * 输入TSP数据. 被实时监控调用, 输入TSP帧
     *
     * @param pData 编码媒体数据
     * @param iLen  编码媒体数据长度
     * @return 成功返回0, 失败返回-1
     */
    int inputTSPData(byte[] pData, int iLen);

    /**
     * 输入编码后视频帧数据. 被编码器调用, 输入视频帧
     *
     * @param iChannelID    编号通道ID(全局)
     * @param pData            原始视频帧图像数据: h264_extra_data或h264_frame, h265_extra_data或h265_frame
     * @param iHeader        原始视频帧图像类型: BVMM_FRAME_TYPE_XXX: h264_extra_data或h265_extra_data或key_extra_data或h265_frame
     * @param lTimeStamp    时间戳
     * @param iFrameType    code_frame帧标记, 同下面flag含义
     * @return 成功返回0
     */
    int inputEncodeVideoData(int iChannelID, byte[] pData, int iHeader, long lTimeStamp, int iFrameType);

    /**
     * 输入原始视频数据. 被实时监控或本地回放调用, 输入原始视频帧
     *
     * @param iChannelID    编号通道ID
     * @param data            原始视频帧图像数据: h264_frame, h265_frame
     * @param iHeader        原始视频帧图像类型: BVMM_FRAME_TYPE_XXX: h264_extra_data或h264_frame, h265_extra_data或h265_frame
     * @param lTimeStamp    时间戳
     * @param width            原始视频帧  宽
     * @param height            原始视频帧  高
     * @return 成功返回0
     */
    int inputVideoChannelData(int iChannelID, byte[] data, int iHeader, long lTimeStamp, int width, int height);

    /**
     * 输入编码后视频帧数据. 被编码器调用, 输入视频帧
     *
     * @param iChannelID    输出视频编号通道ID
     * @param pData            编码后图像数据
     * @param iFrameType    编码后视频帧类型: BVMM_FRAME_TYPE_XXX: h264_frame h265_frame
     * @param lTimeStamp    时间戳
     * @param iHeader        视频帧标记, 下面flag含义是：bit0:最小帧闭标记，bit1:最小帧闭不可跳过标记,
     *                        bit2:H264/h265帧间参考标记，bit3:H264/h265IDR解码同步IRAP图像，不能跳过,
     *                        bit5~10:帧优先级标记.
     * @return 成功返回0
     */
    int inputEncodeVideoChannelData(int iChannelID, byte[] pData, int iFrameType, long lTimeStamp, int iHeader);
}
