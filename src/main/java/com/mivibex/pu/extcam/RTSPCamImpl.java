/*
 * Drives an external RTSP camera by posting JSON commands to native code and turning the JSON
 * replies into callback events. open sends DESCRIBE and records the stream URL in a static field
 * that play (PLAY) and close (TEARDOWN) reuse, so open must come before them. Replies arrive
 * through handleMsg under the id "rtspcam.control.response". handleResponse decodes them and
 * reports them to the registered RTSPCamCallback. DESCRIBE and UPDATEPARAM replies also refresh
 * the stream dimensions kept in the static mEntity.
 */
package com.mivibex.pu.extcam;

import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;
import com.mivibex.pu.IHandleMsg;
import com.mivibex.pu.extcam.bean.RTSPCamControlEntity;
import com.mivibex.pu.extcam.bean.RTSPCam_StreamInfo;

/**
 * RTSP CAM
 */
class RTSPCamImpl implements IRTSPCam, IHandleMsg {
    private static String TAG = "RTSPCamControl";

    /**DESCRIBE指令
     * 显示媒体信息
     * 传入参数是 媒体的URI 返回的状态以及媒体信息
     */
    public static final String RTSP_CMD_DESCRIBE = "DESCRIBE";
    /**PLAY指令
     * 开始播放
     * 传入参数是 媒体的URI 返回的状态
     */
    public static final String RTSP_CMD_PLAY = "PLAY";
    /**TEARDOWN指令
     * 结束播放
     * 传入参数是 媒体的URI 返回的状态
     */
    public static final String RTSP_CMD_TEARDOWN = "TEARDOWN";
    /**UPDATEPARAM指令
     * 动态更新参数
     * 传入参数是 媒体的URI 返回的状态 动态更新参数
     */
    public static final String RTSP_CMD_UPDATEPARAM = "UPDATEPARAM";

    /**
     * This field is static, so the stream info from the last DESCRIBE is shared by all instances.
     * Its width, height and audio flag feed every open event and every update event.
     */
    private static RTSPCamControlEntity mEntity = new RTSPCamControlEntity();
    /**
     * Only sendDescribeCmd sets this field, so until open runs, play and close send a null URL.
     */
    private static String mRtsp_url = null;
    private static void sendData(String json){
        JNIMessage jniMessage = new JNIMessage();
        // Every command goes out under the id "wifiipc.ctrl" with the JSON in the result slot.
        // Replies come back under a different id, which handleMsg matches.
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"wifiipc.ctrl");
        jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(),json);
        BVPU.PostMessageToNative(jniMessage);

    }

    private static void sendCmd(String szCmd, String szURL, int bHasAudio){
        RTSPCamControlEntity entity = new RTSPCamControlEntity();
        entity.szCmd  =  szCmd;
        entity.szUrl =  szURL;
        // A value of -1 leaves bHasAudio at the entity's default, so DESCRIBE and TEARDOWN carry
        // no audio choice. PLAY passes 1 or 0.
        if (bHasAudio != -1){
            entity.bHasAudio = bHasAudio;
        }
        String data = new Gson().toJson(entity,RTSPCamControlEntity.class);
        sendData(data);
    }

    public void sendDescribeCmd(String szURL){
        if (szURL.contains("rtsp")){
            mRtsp_url = szURL;
        }else{
            mRtsp_url = "rtsp://"+szURL+"/cam1/h264";
        }
        mEntity.szUrl = szURL;
        sendCmd(RTSP_CMD_DESCRIBE, mRtsp_url, -1);
    }
    public void sendPlayCmd(String szURL, boolean bHasAudio){
        sendCmd(RTSP_CMD_PLAY, szURL, bHasAudio ? 1 : 0);
    }
    public void sendTeardownCmd(String szURL){
        sendCmd(RTSP_CMD_TEARDOWN, szURL, -1);
    }

    private void handleResponse(String response) {
        Log.d(TAG, response);
        RTSPCamControlEntity mRTSP_Cam_Control = new Gson().fromJson(response,RTSPCamControlEntity.class);
        // Dispatches on the command echoed back in the reply, and a reply with any other command
        // is ignored. In every branch the raw status goes to the callback, so listeners must
        // compare it with RTSP_RESULT_OK themselves.
        if (mRTSP_Cam_Control.szCmd.equals(RTSP_CMD_DESCRIBE))
        {
            if(mRTSP_Cam_Control.iStatus == 200){
                mEntity.iHeight = mRTSP_Cam_Control.iHeight;
                mEntity.iWidth = mRTSP_Cam_Control.iWidth;
                mEntity.bHasAudio = mRTSP_Cam_Control.bHasAudio;
                Log.i(TAG,"RTSP_CMD_DESCRIBE success");
            }else{
                Log.i(TAG,"RTSP_CMD_DESCRIBE failed");
            }
            // The stream info is built even on failure, so a failed DESCRIBE reports the
            // dimensions and audio flag left from the previous success, or the entity defaults if
            // there was none.
            RTSPCam_StreamInfo info = new RTSPCam_StreamInfo();
            info.bHasAudio = mEntity.bHasAudio;
            info.iHeight = mEntity.iHeight;
            info.iWidth = mEntity.iWidth;
            info.szURL = mRtsp_url;
            mCamCallback.OnEvent(RTSP_EVENT_OPEN,mRTSP_Cam_Control.iStatus,info);
        }else if (mRTSP_Cam_Control.szCmd.equals(RTSP_CMD_PLAY)){
            if(mRTSP_Cam_Control.iStatus == 200) {
                Log.i(TAG, "RTSP_CMD_PLAY success");
            }else{
                Log.i(TAG,"RTSP_CMD_PLAY failed");
            }
            mCamCallback.OnEvent(RTSP_EVENT_PLAY,mRTSP_Cam_Control.iStatus,null);
        }else if (mRTSP_Cam_Control.szCmd.equals(RTSP_CMD_TEARDOWN)){
            if(mRTSP_Cam_Control.iStatus == 200){
                Log.i(TAG, "RTSP_CMD_TEARDOWN success");
            }else{
                Log.i(TAG,"RTSP_CMD_TEARDOWN failed");
            }
            mCamCallback.OnEvent(RTSP_EVENT_CLOSE,mRTSP_Cam_Control.iStatus,null);
        }else if (mRTSP_Cam_Control.szCmd.equals(RTSP_CMD_UPDATEPARAM)){
            // Only width and height are refreshed here. The audio flag stays as the last DESCRIBE
            // set it.
            mEntity.iHeight = mRTSP_Cam_Control.iHeight;
            mEntity.iWidth = mRTSP_Cam_Control.iWidth;
            RTSPCam_StreamInfo info = new RTSPCam_StreamInfo();
            info.bHasAudio = mEntity.bHasAudio;
            info.iHeight = mEntity.iHeight;
            info.iWidth = mEntity.iWidth;
            info.szURL = mRtsp_url;
            mCamCallback.OnEvent(RTSP_EVENT_UPDATE_PARAM,mRTSP_Cam_Control.iStatus,info);
        }
    }

    private RTSPCamCallback mCamCallback;

    @Override
    public boolean handleMsg(JNIMessage msg) {
        // Without a callback the message is declined, so ExtCamMgr can offer it to the other
        // handler.
        if (mCamCallback == null) {
            return false;
        }

        final String id = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
        if ("rtspcam.control.response".equals(id)) {
            final String response = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            Log.d("WifiIPC", "response = " + response);
            if (mCamCallback != null) {
                handleResponse(response);
            }
            return true;
        }

        return false;
    }

    @Override
    public void open(String usrurl) {
        sendDescribeCmd(usrurl);
    }

    @Override
    public void play(boolean hasAudio) {
        // This reuses the URL that open built, not the raw input that was passed to open.
        sendPlayCmd(mRtsp_url,hasAudio);
    }

    @Override
    public void close() {
        sendTeardownCmd(mRtsp_url);
    }

    @Override
    public void setEventCallback(RTSPCamCallback cb) {
        mCamCallback = cb;
    }
}
