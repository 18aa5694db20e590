package com.mivibex.pu;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bean.JNIMessage;
import com.mivibex.pu.bean.BVPU_ChannelCfg;
import com.mivibex.pu.bean.OnvifParam;
import com.mivibex.pu.extcam.IRTSPCam;
import com.mivibex.pu.extcam.IUVC;
import com.mivibex.pu.storage.IStorage;

/**
 * Implemented by PUSDKImpl and reached through PUCore.getSDK. Most calls forward to BVPU or post a
 * JNIMessage to native code.
 */
public interface IPUSDK {
    /**
     * 获取存储SDK
     *
     * @return IStorage
     */
    IStorage getStorage();

    /**
     * 获取UVC SDK
     *
     * @return IUVC
     */
    IUVC getUVC();

    /**
     * 获取RTSP OverHTTP SDK
     *
     * @return IRTSPCam
     */
    IRTSPCam getRTSPCam();

    /**
     * 业务层传入音频数据到PUSDK
     *
     * @param audioData      音频数据
     * @param audioLength    音频数据长度
     * @param presentationTS 音频时间戳
     * @return 0 成功 非0则出错
     */
    int inputAudioData(byte[] audioData, int audioLength, long presentationTS);

    /**
     * 业务层传入视频数据到PUSDK
     *
     * @param yuvData  视频数据
     * @param yuvLen   视频数据长度
     * @param frameTS  视频时间戳
     * @param width    视频宽度
     * @param height   视频高度
     * @return 0 成功 非0则出错
     */
    int inputVideoData(byte[] yuvData, int yuvLen, long frameTS, int width, int height);

    /**
     * 设置音频录制参数
     *
     * @param nChannel    同CoreSDK中定义
     * @param nSampleRate 同CoreSDK中定义
     * @param nBitWidth   同CoreSDK中定义
     * @param nEncodeID   同CoreSDK中定义
     * @return 0 成功 非0 失败
     */
    int setAudioRecorderParam(int nChannel, int nSampleRate, int nBitWidth, int nEncodeID);

    /**
     * 输入GPS数据
     *
     * @param pGPSData 同CoreSDK中定义
     * @return 0 成功 非0 失败
     */
    int inputGPSData(BVCU_PUCFG_GPSData pGPSData);

    /**
     * 透明OSD相关函数
     * renderOSD 本函数调用间隔如果大于1秒，SDK内部会认为渲染超时，并将渲染超时消息传回业务层
     *
     * @param renderBuffer OSD渲染数据
     * @param left         渲染内存矩阵左边位置
     * @param top          渲染内存矩阵上边位置
     * @param bRender      是否渲染小框，用于标记当前渲染是否有效
     */
    void renderOSD(byte[] renderBuffer, int left, int top, boolean bRender);

    /**
     * 处理消息函数
     *
     * @param jniMessage 本地消息
     * @return true 处理成功
     */
    boolean handleMsg(JNIMessage jniMessage);

    /**
     * PUSDK初始化接口
     */
    void init();

    /**
     * PUSDK反初始化接口
     */
    void deinit();

    /**
     * 启动解码，如不需要启动解码，传入iChannel为0即可
     *
     * @param videoControlRender : 解码控制
     */
    void openRender(BVPU_VideoControl_Render videoControlRender);

    /**
     * 关闭解码
     */
    void closeRender(int iChannel);

    /**
     * 配置OSD，要使用OSD，需要先调用initOSD，传入字体文件路径
     *
     * @param strTTFPath : 字体文件路径
     */
    int initOSD(String strTTFPath);

    /**
     * 配置可选OSD副字体，要使用OSD2，需要先调用initOSD2，传入字体文件路径
     *
     * @param strTTFPath2 : 副字体文件路径
     */
    int initOSD2(String strTTFPath2);

    /**
     * 配置OSD结构体参数，不用OSD时，可不调用该函数
     *
     * @param osdConfig : OSD参数
     */
    int configOSD(BVPU_OSD_CONFIG osdConfig);

    /**
     * 截图函数
     *
     * @param iToken   : 业务token
     * @param callback : YUV换成BITMAP回调
     */
    int screenshot(int iToken, ScreenshotCallback callback);

    /**
     * video文件修复
     *
     * @param rawPath     : raw后缀的video文件路径
     * @param restorePath : 修复后的video文件路径
     */
    boolean restoreVideoFile(String rawPath, String restorePath);

    /**
     * Posts the stop request with no argument and returns no result.
     */
    void stopOnvifServer();

    /**
     * onvifParam is sent as JSON. Returns the token read back from the posted message, or 0 when
     * none is set.
     */
    int startOnvifServer(OnvifParam onvifParam);

    /**
     * Returns the token read back after posting, or 0 when none is set.
     */
    int setChannelCfg(BVPU_ChannelCfg channelCfg);

    /**
     * iToken is sent as the method parameter. Returns the token read back, or -1 when none is set.
     */
    int startBVPUVideoEncode(BVPU_VideoControl_Encode encode, int iToken);

    /**
     * iToken is sent as the method parameter, as in startBVPUVideoEncode. Returns -1 when no token
     * comes back.
     */
    int stopBVPUVideoEncode(int iToken);

    /**
     * 设置视频编码加密
     * cryptKey为字符串，如果长度小于16，取cryptKey前面最大16个字节, 前面cryptKey[key]
     * 如果cryptKey长度大约等于16时，取前16个字节作为cryptKey[key],如果cryptKey为空，不指定cryptKey,
     * 视频编码不加密，与CoreSDK的DecryptBody_Video预留解密接口解密相对应
     * 支持修改，修改后对下次生效
     **/
    void setFileEncrypt(String cryptKey);

    /**
     * 发送心跳
     */
    void sendPingCmd();

    /**
     * Stored in BVPU. isUseEncodeVideoData reads the same setting back.
     */
    void setUseEncodeVideoData(boolean isUseEncodeVideoData);

    boolean isUseEncodeVideoData();

    /**
     * 设置获取关键帧监听
     */
    void setEncodeKeyFrameListener(EncodeKeyFrameListener listener);

    /**
     * EXT相机YUV数据
     *
     * @param yuvData : 输入的YUV数据
     * @param yuvLen  : YUV数据的长度
     * @param frameTS : YUV数据帧的时间戳
     * @param width   : YUV数据帧的宽度(必须为16的整数)
     * @param height  : YUV数据帧的高度(必须为16的整数)
     * @return 0, 成功 非0, 失败
     */
    int inputEncodeVideoData(byte[] yuvData, final int yuvLen, long frameTS, final int width, final int height, final int rotation);

}
