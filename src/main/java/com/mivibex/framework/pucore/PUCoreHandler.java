/*
 * Singleton that connects the PU core SDK to the app. init stores the application, initialises
 * PUCore, and registers with BVPU the context, a preview-frame callback and a native-message
 * callback. The platform index in the MCU shared data picks one streaming output for each preview
 * frame, and the frame is then handed to an optional plate-recognition callback. The channel
 * configuration is kept in one shared BVPU_ChannelCfg and sent to the SDK by setMultiChannelCfg.
 * init must run before frames arrive, because the callback reads mcu and only init sets it.
 */
package com.mivibex.framework.pucore;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.carlicenseplate.FaceCarUVCStreamCallback;
import com.mivibex.coresdk.BVPU;
import com.mivibex.coresdk.PreviewCallback2;
import com.mivibex.framework.common.CommonMessageFromNativeCB;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.bean.BVPU_ChannelCfg;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.service.MCUApplication;

public class PUCoreHandler {

    public static final int CHANNEL_INDEX_0 = 0;
    public static final int CHANNEL_INDEX_1 = 1;
    public static final int CHANNEL_INDEX_2 = 2;
    public static final int CHANNEL_INDEX_3 = 3;
    private static final String TAG = "PUCoreHandler";
    private Context mCtx;
    private MCUApplication mcu;
    /**
     * Guards init, so repeated calls keep the first context and do not register the callbacks
     * twice.
     */
    private boolean bInit = false;
    private BVPU_ChannelCfg bvpu_channelCfg = new BVPU_ChannelCfg();
    private int channelCfgIndex = CHANNEL_INDEX_0;
    private FaceCarUVCStreamCallback mFaceCarUVCStreamCallback;

    /**
     * Timestamps are the current wall-clock milliseconds times 1000, that is microseconds. A
     * platform index other than 1, 2 or 3 sends the frame to no stream output, but it still
     * reaches the plate-recognition callback.
     */
    private PreviewCallback2 previewCallback2 = new PreviewCallback2() {
        @Override
        public void onPreviewFrame2(byte[] data, int width, int height, int stamp) {
            if (mcu.getMcuShareDate().getPlatformIndex() == 3) {   //rtmp
                BVRtmp.inputVideoData(data, data.length, width, height, System.currentTimeMillis() * 1000);
            }else if (mcu.getMcuShareDate().getPlatformIndex() == 2){   //rtsp
                BVRtspServer.inputVideoData(data, data.length, System.currentTimeMillis() * 1000, width, height);
            }else if (mcu.getMcuShareDate().getPlatformIndex() == 1){
                BV28181.getData().inputVideoData(data, data.length,System.currentTimeMillis() * 1000, width, height);    //28181
            }
            //车牌识别的回调
            if (mFaceCarUVCStreamCallback != null) {
                mFaceCarUVCStreamCallback.onFaceCarUVCFrame(data, width, height, stamp);
            }

        }
    };

    // 静态内部类，只有被用到的时候SingletonHolder才会被加载，才会去初始化INSTANCE
    private static class SingletonHolder {
        private static final PUCoreHandler INSTANCE = new PUCoreHandler();
    }

    public void init(Context ctx) {
        if (bInit) {
            return;
        }
        mCtx = ctx;
        mcu = (MCUApplication) ctx.getApplicationContext();
        // The flag is set before the SDK calls, so a later init returns early even if one of those
        // calls throws.
        bInit = true;
        PUCore.getSDK().init();
        // 1.设置上下文
        // 2.设置预览数据的回调
        // 3.设置命令的回调
        BVPU.setContext(mCtx.getApplicationContext());
        BVPU.setPreviewCb(previewCallback2);
        BVPU.setCommonMessageFromNative2CallBack(new CommonMessageFromNativeCB(mcu));
    }

    public static final PUCoreHandler getInst() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fills the shared config for channel set 1 with one UVC entry at index 1, and sets the phone
     * camera and Wi-Fi IPC indexes to 0.
     */
    private void channelCfg_1() {
        this.bvpu_channelCfg.iPhoneCamIndex = 0;
        this.bvpu_channelCfg.iUVCCount = 1;
        this.bvpu_channelCfg.iUVCIndex = new int[1];
        this.bvpu_channelCfg.iUVCIndex[0] = 1;
        this.bvpu_channelCfg.iWifiIPCIndex = 0;
    }

    /**
     * Only CHANNEL_INDEX_1 rewrites the config. For any other value the current bvpu_channelCfg,
     * either its defaults or an earlier call's values, is sent to the SDK unchanged. The SDK's
     * return code is only logged.
     */
    public void setMultiChannelCfg(int multiChannelCfg) {
        this.channelCfgIndex = multiChannelCfg;
        if (this.channelCfgIndex == CHANNEL_INDEX_1) {
            channelCfg_1();
        }
        int setChannelCfgRet = PUCore.getSDK().setChannelCfg(this.bvpu_channelCfg);
        Log.d(TAG, "setMultiChannelCfg ret = " + setChannelCfgRet);
    }


    /**
     * Returns the live shared object, so a caller's edits are what the next setMultiChannelCfg
     * sends.
     */
    public BVPU_ChannelCfg getBvpu_channelCfg() {
        return bvpu_channelCfg;
    }


    /**
     * 打开视频预览
     *
     * @param block
     */
    public void render(BVPU_VideoControl_Render block) {
        PUCore.getSDK().openRender(block);
    }

    /**
     * 车牌识别的回调
     * @param faceCarUVCStreamCallback
     */
    public void setFaceCarUVCStreamCallback(FaceCarUVCStreamCallback faceCarUVCStreamCallback) {
        // Passing null stops forwarding, because the preview callback checks for null before each
        // frame.
        mFaceCarUVCStreamCallback = faceCarUVCStreamCallback;
    }
}
