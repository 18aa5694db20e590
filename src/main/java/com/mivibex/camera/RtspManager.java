/*
 * Manages one RTSP camera connection through the SDK's RTSP camera object: openRtsp starts a
 * connection, and the callback registered in the constructor reacts to the open, play, close and
 * stream-info events that follow. A successful open plays the stream itself only when no preview
 * activity exists and bit 0x01 of the media direction is set; otherwise it sends a broadcast. A
 * failed play schedules a periodic task that reopens the stored wireless address while
 * mReconnectMode stays true. A successful play or closeRtsp clears that flag, so the task cancels
 * itself on its next run. Toasts go through a main-looper handler, so they are shown on the main
 * thread whichever thread delivers an event.
 */
package com.mivibex.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.Utils;
import com.mivibex.mcu.R;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.extcam.RTSPCamCallback;
import com.mivibex.pu.extcam.bean.RTSPCam_StreamInfo;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

public class RtspManager {

    private static final String TAG = "WifiIPC";
    private static final int SHOW_WIFI_CAMERA_CONNECTION = 101;
    private static final int SHOW_WIFI_CAMERA_CONNECT_FAIL = 102;
    private static final int SHOW_WIFI_CAMERA_RECONNECT = 103;
    private static final int SHOW_WIFI_CAMERA_CONNECT_OK = 100;
    private static RtspManager rtspManager;
    /**
     * Shared by all instances; replaced by the SDK's object on a successful open and then changed
     * in place by size updates, so the object returned by getRtspCam_streamInfo sees later width
     * and height changes.
     */
    private static RTSPCam_StreamInfo rtspCam_streamInfo = new RTSPCam_StreamInfo();
    /**
     * Set by playRtsp, cleared by a successful play or by closeRtsp; MyTask reads it to decide
     * whether to reconnect or cancel itself.
     */
    private static boolean mReconnectMode = true;
    /**
     * One timer thread runs every reconnect task.
     */
    private static Timer timer = new Timer();
    private MCUApplication mcu;
    private Context context;
    private MyTask reconnectTask;
    private final RTSPCamCallback rtspCamCallback = new RTSPCamCallback() {
        @Override
        public void OnEvent(int event, int errorCode, Object extInfo) {
            if (event == 1)/* RTSP open event */ {
                if (errorCode == 200) {
                    Log.i(TAG, "RTSP_open success");
                    // This stored info is the baseline that event 4 compares new sizes against.
                    rtspCam_streamInfo = (RTSPCam_StreamInfo) extInfo;
                    mcu.setCameraIndex(2);
                    mcu.getCameraParam();
                    AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
                    AudioHelper.GetAudioHelper().InitAudioRecorder(1);
                    // Example: a media direction of 0x03 gives 0x03 & 0x01 == 1, so with no
                    // preview activity the stream plays here; 0x02 gives 0, so the broadcast is
                    // sent instead.
                    if (mcu.getVideoPreviewActivity() == null && (mcu.getPUDeviceinfo().getMediaDir() & 0x01) == 1) {
                        playRtsp();
                        CameraUtils.setWifiIPCState(true);
                    } else {
                        DialogBroadCast.sendDialogBroadCast("mpu.wificam.on", context);
                    }
                } else {
                    Log.i(TAG, "RTSP_open failed");
                    BVHandlerUtils.sendMessage(handler, SHOW_WIFI_CAMERA_CONNECT_FAIL);
                }
            } else if (event == 2)/* RTSP play event */ {
                if (errorCode == 200) {
                    Log.i(TAG, "RTSP_play success");
                    // Clearing the flag makes any pending reconnect task cancel itself on its next
                    // run.
                    mReconnectMode = false;
                    Utils.updateBitrate(context);
                    BVHandlerUtils.sendMessage(handler, SHOW_WIFI_CAMERA_CONNECT_OK);
                } else {
                    Log.i(TAG, "RTSP_play failed");
                    BVHandlerUtils.sendMessage(handler, SHOW_WIFI_CAMERA_RECONNECT);
                    // The previous task is cancelled before it is replaced; without this, repeated
                    // play failures would leave several periodic tasks calling openRtsp.
                    if (reconnectTask != null) {
                        reconnectTask.cancel();
                    }
                    reconnectTask = new MyTask();
                    // The first retry runs 10 s after the failure, then every 5 s: at 10 s, 15 s,
                    // 20 s and so on, until mReconnectMode is false.
                    timer.schedule(reconnectTask, 10000L, 5000L);
                }
            } else if (event == 3)/* RTSP close event */ {
                if (errorCode == 200) {
                    Log.i(TAG, "RTSP_close success");
                    DialogBroadCast.sendDialogBroadCast("mpu.wificam.delete", context);
                } else {
                    Log.i(TAG, "RTSP_close failed");
                }
            } else if (event == 4)/* RTSP stream info update event */ {
                RTSPCam_StreamInfo rtspCam_streamInfo2 = (RTSPCam_StreamInfo) extInfo;
                // Only a change in width or height counts; for example 1280x720 followed by
                // 1920x1080 triggers the update, while a repeat of 1280x720 is ignored.
                if (rtspCam_streamInfo.iHeight != rtspCam_streamInfo2.iHeight ||
                        rtspCam_streamInfo.iWidth != rtspCam_streamInfo2.iWidth) {
                    Log.i(TAG, "Update rtsp param. old width: " + rtspCam_streamInfo.iWidth + ", old height: " + rtspCam_streamInfo.iHeight +
                            ", new width: " + rtspCam_streamInfo2.iWidth + ", new height: " + rtspCam_streamInfo2.iHeight);
                    // The fields are copied into the stored object rather than replacing the
                    // reference, and the render is closed and reopened only after the new size is
                    // stored.
                    rtspCam_streamInfo.iHeight = rtspCam_streamInfo2.iHeight;
                    rtspCam_streamInfo.iWidth = rtspCam_streamInfo2.iWidth;
                    CameraUtils.getInstance(context).closeRender();
                    CameraUtils.getInstance(context).openRender();
                }
            }
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_WIFI_CAMERA_CONNECTION:
                    ToastUtils.showToastInCenter(context, context.getString(R.string.WifiCamConnecting));
                    break;
                case SHOW_WIFI_CAMERA_CONNECT_FAIL:
                    ToastUtils.showToastInCenter(context, context.getString(R.string.WifiCamConnectFail));
                    break;
                case SHOW_WIFI_CAMERA_RECONNECT:
                    ToastUtils.showToastInCenter(context, context.getString(R.string.WifiCamReconnection));
                    break;
                default:
                    break;
            }
        }
    };

    public RtspManager(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        PUCore.getSDK().getRTSPCam().setEventCallback(rtspCamCallback);
    }

    /**
     * Double-checked creation; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static RtspManager getInstance(Context context) {
        if (rtspManager == null) {
            synchronized (RtspManager.class) {
                if (rtspManager == null) {
                    rtspManager = new RtspManager(context);
                }
            }
        }
        return rtspManager;
    }

    /**
     * The outcome arrives later as event 1 of the callback, while the connecting toast is posted
     * right away.
     */
    public void openRtsp(String strURL) {
        Log.d(TAG, " ··· openRtsp ··· " + strURL);
        PUCore.getSDK().getRTSPCam().open(strURL);
        BVHandlerUtils.sendMessage(handler, SHOW_WIFI_CAMERA_CONNECTION);
    }

    public void playRtsp() {
        Log.d(TAG, " ··· playRtsp ··· ");
        // Turning reconnect mode on before play means a failed play (event 2) leads to scheduled
        // retries.
        mReconnectMode = true;
        PUCore.getSDK().getRTSPCam().play(false);
    }

    public void closeRtsp() {
        Log.d(TAG, " ··· stopRtsp ··· ");
        // Clearing the flag before close makes any running reconnect task cancel at its next tick.
        mReconnectMode = false;
        PUCore.getSDK().getRTSPCam().close();
    }

    /* RTSP 重连任务，重连模式关闭时取消 */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            if (mReconnectMode) {
                Log.i(TAG, "reconnectting ");
                // A null or empty stored address skips the open, but the task stays scheduled and
                // tries again on its next run.
                String m_strLink_RTSP = mcu.getSharedTools().getShareString("wireless_address", null);
                if (!TextUtils.isEmpty(m_strLink_RTSP))
                    openRtsp(m_strLink_RTSP);
            } else {
                Log.i(TAG, "cancel ");
                // Cancelling from inside run stops all later runs of this task only.
                cancel();
            }
        }
    }

    public RTSPCam_StreamInfo getRtspCam_streamInfo() {
        return rtspCam_streamInfo;
    }
}
