/*
 * Implements IPUSDK by delegating to the native BVPU layer, StorageMgr and ExtCamMgr. Most calls
 * either invoke a BVPU static method directly or build a JNIMessage tagged under S_ID with a
 * service name and post it with BVPU.PostMessageToNative. Several of them then read a result from
 * the same message's I_TOKEN key, with a default if nothing was set. Native messages coming back
 * go through handleMsg. OSD setup needs initOSD before configOSD, and screenshot results arrive
 * later through handleMsg.
 */
package com.mivibex.pu;

import android.os.Build;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;
import com.mivibex.pu.bean.BVPU_ChannelCfg;
import com.mivibex.pu.bean.OnvifParam;
import com.mivibex.pu.extcam.ExtCamMgr;
import com.mivibex.pu.extcam.IRTSPCam;
import com.mivibex.pu.extcam.IUVC;
import com.mivibex.pu.storage.IStorage;
import com.mivibex.pu.storage.StorageMgr;
import com.mivibex.sdk.common.CodecUtils;

class PUSDKImpl implements IPUSDK {
    /**
     * Only the callback from the latest screenshot call is kept. Every snapshot reply goes to it,
     * so the callback must use the token to tell requests apart.
     */
    private ScreenshotCallback mScreenshotCb;
    /**
     * Set by initOSD. configOSD sends nothing while this is null.
     */
    private String mTTFPath;
    /**
     * Optional second font path. It is sent as null if initOSD2 was never called.
     */
    private String mTTFPath2;
    /**
     * These two values go under S_FUNCTION in "onvif.server" messages.
     */
    public static final String ONVIF_FUNC_START = "onvif_server_start";
    public static final String ONVIF_FUNC_STOP = "onvif_server_stop";

    @Override
    public IStorage getStorage() {
        return StorageMgr.getSDK();
    }

    @Override
    public IUVC getUVC() {
        return ExtCamMgr.getUVC();
    }

    @Override
    public IRTSPCam getRTSPCam() {
        return ExtCamMgr.getRTSPCam();
    }

    @Override
    public int inputAudioData(byte[] audioData, int audioLength, long presentationTS) {
        return BVPU.InputAudioData(audioData, audioLength, presentationTS);
    }

    @Override
    public int inputVideoData(byte[] yuvData, int yuvLen, long frameTS, int width, int height) {
        return BVPU.InputVideoData(yuvData, yuvLen, frameTS, width, height);
    }

    @Override
    public int setAudioRecorderParam(int nChannel, int nSampleRate, int nBitWidth, int nEncodeID) {
        return BVPU.SetAudioRecorderParam(nChannel, nSampleRate, nBitWidth, nEncodeID);
    }

    @Override
    public int inputGPSData(BVCU_PUCFG_GPSData pGPSData) {
        return BVPU.InputGPSData(pGPSData);
    }

    @Override
    public void renderOSD(byte[] renderBuffer, int left, int top, boolean bRender) {
        // The length comes from the array itself, so renderBuffer must not be null.
        BVPU.RenderOSD(renderBuffer, renderBuffer.length, left, top, bRender);
    }

    @Override
    public boolean handleMsg(JNIMessage jniMessage) {
        // Order matters: ExtCamMgr, then StorageMgr, get first claim. A message either accepts
        // never reaches the service-ID checks below.
        if (ExtCamMgr.handleMsg(jniMessage)) {
            return true;
        }
        if (StorageMgr.handleMsg(jniMessage)) {
            return true;
        }
        String srvID = jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
        if ("extcam.snapshot".equals(srvID)) {
            byte[] yuvData = jniMessage.getBinaryData();
            int token = jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
            // With no callback registered, a snapshot reply falls through and the method returns
            // false.
            if (mScreenshotCb != null) {
                mScreenshotCb.OnYUVData(token, yuvData);
                return true;
            }
        } else if ("bvpu.ping.cmd.rsp".equals(srvID)) {
            // Ping replies are handed back to BVPU's common message path instead of being handled
            // here.
            BVPU.postCommonMessageFromNative(jniMessage);
            return true;
        }
        return false;
    }

    @Override
    public void init() {
        // The core SDK is set up before Initialize. The extra SDK 26 step runs only on Android O
        // and later.
        BVPU.InitCoreSDK();
        BVPU.Initialize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BVPU.InitializeSDK26();
        }
    }

    @Override
    public void deinit() {
        BVPU.Finish();
    }

    /**
     * Opening and closing share the "render" service ID. Only the content of the config tells them
     * apart.
     */
    private void render(BVPU_VideoControl_Render videoControlRender) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "render");
        jniMessage.setObj(videoControlRender);
        BVPU.PostMessageToNative(jniMessage);
    }

    @Override
    public void openRender(BVPU_VideoControl_Render videoControlRender) {
        render(videoControlRender);
    }

    @Override
    public void closeRender(int iChannel) {
        // A new config with only iChannel set; the other fields keep their defaults.
        BVPU_VideoControl_Render videoControlRender = new BVPU_VideoControl_Render();
        videoControlRender.iChannel = iChannel;
        render(videoControlRender);
    }

    /**
     * Reuses keys: the OSD JSON goes in S_RESULT, the main font in S_FUNCTION, and the second font
     * in I_RESULT as a string.
     */
    private void initOSD(String ttfPath, String para1, String para2) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "pu.osd.config.load");
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), ttfPath);
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), para1);
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), para2);
        BVPU.PostMessageToNative(jniMessage);
    }

    @Override
    public int initOSD(String strTTFPath) {
        if (strTTFPath == null) {
            return -1;
        }
        // Only stores the path and returns 0; nothing reaches the native side until configOSD.
        mTTFPath = strTTFPath;
        return 0;
    }

    @Override
    public int initOSD2(String ttfPath2) {
        if (ttfPath2 == null) {
            return -1;
        }
        mTTFPath2 = ttfPath2;
        return 0;
    }

    @Override
    public int configOSD(BVPU_OSD_CONFIG osdConfig) {
        // Returns -1 until initOSD has stored a path. For example, configOSD before initOSD gives
        // -1 and posts nothing.
        if (mTTFPath == null) {
            return -1;
        }
        Gson gson = new Gson();
        // The whole config is sent as Gson JSON together with both stored font paths.
        initOSD(gson.toJson(osdConfig, BVPU_OSD_CONFIG.class), mTTFPath, mTTFPath2);
        return 0;
    }

    @Override
    public int screenshot(int iToken, ScreenshotCallback callback) {
        // The callback is stored before posting, so a reply that arrives during the post still
        // finds it.
        mScreenshotCb = callback;
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "extcam.snapshot");
        // Passes CodecUtils.findColorFormat() under I_RESULT along with the caller's token.
        jniMessage.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), CodecUtils.findColorFormat());
        jniMessage.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iToken);
        BVPU.PostMessageToNative(jniMessage);
        return 0;
    }

    @Override
    public boolean restoreVideoFile(String rawPath, String restorePath) {
        return BVPU.restoreVideoFile(rawPath, restorePath);
    }

    @Override
    public void stopOnvifServer() {
        // Stop carries no argument; S_RESULT is null.
        ctrlOnvifServer(ONVIF_FUNC_STOP, null);
    }

    @Override
    public int startOnvifServer(OnvifParam onvifParam) {
        Gson gson = new Gson();
        return ctrlOnvifServer(ONVIF_FUNC_START, gson.toJson(onvifParam, OnvifParam.class));
    }

    /**
     * Shared by start and stop. Returns I_TOKEN read from the posted message, or 0 if it is
     * absent.
     */
    private int ctrlOnvifServer(final String func, final String arg) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "onvif.server");
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), func);
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), arg);
        BVPU.PostMessageToNative(jniMessage);
        return jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
    }

    @Override
    public int setChannelCfg(BVPU_ChannelCfg channelCfg) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "pucore.channel.cfg");
        jniMessage.setObj(channelCfg);
        BVPU.PostMessageToNative(jniMessage);
        // Returns I_TOKEN from the posted message, or 0 if absent.
        return jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
    }

    @Override
    public int startBVPUVideoEncode(BVPU_VideoControl_Encode encode, int iToken) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "bvpu.video.encode.start");
        // The caller's token goes under I_METHOD. The result is read back from I_TOKEN, and -1
        // means nothing was set.
        jniMessage.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), iToken);
        jniMessage.setObj(encode);
        BVPU.PostMessageToNative(jniMessage);
        return jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
    }

    @Override
    public int stopBVPUVideoEncode(int iToken) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "bvpu.video.encode.stop");
        // Stop uses the same token key as start, so the two calls must pass the same token.
        jniMessage.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), iToken);
        BVPU.PostMessageToNative(jniMessage);
        return jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
    }

    @Override
    public void setFileEncrypt(String cryptKey) {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "bvpu.set.file.cryptKey");
        // The key is passed through unchanged, including null or empty; no length handling happens
        // on the Java side.
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), cryptKey);
        BVPU.PostMessageToNative(jniMessage);
    }

    @Override
    public void sendPingCmd() {
        JNIMessage jniMessage = new JNIMessage();
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "bvpu.ping.cmd");
        BVPU.PostMessageToNative(jniMessage);
    }

    @Override
    public void setUseEncodeVideoData(boolean isUseEncodeVideoData) {
        BVPU.setUseEncodeVideoData(isUseEncodeVideoData);
    }

    @Override
    public boolean isUseEncodeVideoData() {
        return BVPU.isUseEncodeVideoData();
    }

    @Override
    public void setEncodeKeyFrameListener(EncodeKeyFrameListener listener) {
        BVPU.setEncodeKeyFrameListener(listener);
    }

    @Override
    public int inputEncodeVideoData(byte[] yuvData, int yuvLen, long frameTS, int width, int height, int rotation) {
        // The rotation is passed straight through to BVPU with the frame.
        return BVPU.InputEncodeVideoData(yuvData, yuvLen, frameTS, width, height, rotation);
    }
}
