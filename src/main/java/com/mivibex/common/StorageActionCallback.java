/*
 * StorageActionCallback turns storage action codes into user-visible effects on the main thread:
 * warning, status and action events, toasts, preview activity messages and record/audio timers.
 * Its fields are static, so each new instance replaces the context, application and timer views of
 * the one before. After handling any code, even one it does not recognise, the handler asks
 * StatusBarCommon to refresh the storage indicators.
 */
package com.mivibex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.storage.StorageAction;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.AudioViewTime;
import com.mivibex.view.RecordViewTime;

public class StorageActionCallback {

    public static final String TAG = "StorageActionCallback";

    /**
     * These are static and shared across instances; constructing another instance overwrites them.
     */
    private static Context mContext;
    private static MCUApplication mcu;  //MCU应用程序类
    private static RecordViewTime recordViewTime;   //录像计时视图
    private static AudioViewTime audioViewTime; //录音计时视图

    /**
     * The context itself, not its application context, is cast, so the caller must pass the
     * MCUApplication instance or the cast throws ClassCastException.
     */
    public StorageActionCallback(Context context){
        mContext = context;
        mcu = (MCUApplication)context;
        recordViewTime = new RecordViewTime(context);
        audioViewTime = new AudioViewTime();
    }

    /**
     * Binding to the main Looper makes toasts and view updates run on the UI thread whichever
     * thread sends the code.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "what="+msg.what);
            switch (msg.what){
                case StorageAction.CALL_ACTION_START_RECORD:     //开始录像

                    // While either camera path reports a restart, the start-record events are
                    // skipped; the preview update and the record timer still run.
                    if (!Camera2Proxy.getInstance().isRestartCamera() && !CameraHolder.getCameraHolder(mcu).isRestartCamera()) {
                        EventWarningMgr.getInst().handleStatusEvent(EventWarningMgr.StatusEvent.ON_RECORD, mcu.getCameraIndex());
                        EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.START_RECORD, mcu.getCameraIndex());
                    }

                    //更新预览界面录像状态
                    handleSendMessage(VideoPreviewActivity.UPDATE_RECORD_VIEW, 1);
                    recordViewTime.startRecordTime(true);
                    break;

                case StorageAction.CALL_ACTION_END_RECORD:     //停止录像

                    if (!Camera2Proxy.getInstance().isRestartCamera() && !CameraHolder.getCameraHolder(mcu).isRestartCamera()) {
                        EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.END_RECORD, mcu.getCameraIndex());
                    }

                    // The status-change notification is sent when recording or audio ends, not
                    // when it starts.
                    IMControl.sendPuRecordStatusChangeNotifyCmd();
                    //更新预览界面录像状态
                    handleSendMessage(VideoPreviewActivity.UPDATE_RECORD_VIEW, 0);
                    recordViewTime.startRecordTime(false);
                    break;

                case StorageAction.CALL_ACTION_START_AUDIO:     //开始录音
                    // Unlike recording, audio events have no camera-restart check.
                    EventWarningMgr.getInst().handleStatusEvent(EventWarningMgr.StatusEvent.ON_AUDIO, mcu.getCameraIndex());
                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.START_AUDIO, mcu.getCameraIndex());

                    handleSendMessage(VideoPreviewActivity.UPDATE_AUDIO_VIEW, 1);
                    audioViewTime.startAudioTime(true);
                    break;

                case StorageAction.CALL_ACTION_END_AUDIO:     //停止录音

                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.END_AUDIO, mcu.getCameraIndex());

                    IMControl.sendPuRecordStatusChangeNotifyCmd();
                    //更新预览界面录音状态
                    handleSendMessage(VideoPreviewActivity.UPDATE_AUDIO_VIEW, 0);
                    audioViewTime.startAudioTime(false);
                    break;

                case StorageAction.CALL_ACTION_START_PHOTO:     //拍照
                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.START_PHOTO, mcu.getCameraIndex());
                    break;

                case StorageAction.CALL_ACTION_PHOTO_TOAST:
                    Toast.makeText(mContext, mContext.getString(R.string.PhotoToast), Toast.LENGTH_LONG).show();
                    break;

                case StorageAction.CALL_ACTION_EXTEND_RECORD_WARN:
                    Toast.makeText(mContext, R.string.notice, Toast.LENGTH_LONG).show();
                    break;

                case StorageAction.CALL_ACTION_AUDIO_BREAK_EXTEND_RECORD:
                    ToastUtils.showToast(mContext, mContext.getString(R.string.prohibitionOfAudio));
                    break;

                case StorageAction.CALL_ACTION_START_EXTEND_RECORD:
                    ToastUtils.showToast(mContext, mContext.getString(R.string.DelayRecordSatrt));
                    break;

                case StorageAction.CALL_ACTION_FILE_DELETE_ERROR:     //文件删除失败
                    // The error is reported only when arg2 is non-zero, and arg2 is passed through
                    // as the event argument.
                    if (msg.arg2 != 0) {
                        EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.FILE_DELETE_ERROR, msg.arg2);
                    }
                    break;

                case StorageAction.CALL_ACTION_START_PRERECORD:    //开始存储

                    handleSendMessage(VideoPreviewActivity.UPDATE_PRE_RECORD_VIEW, 1);
                    break;

                case StorageAction.CALL_ACTION_END_PRERECORD:    //停止存储

                    handleSendMessage(VideoPreviewActivity.UPDATE_PRE_RECORD_VIEW, 0);
                    break;

                case StorageAction.CALL_ACTION_STORAGE_INSUFFICIENT:
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.STORAGE_INSUFFICIENT, 0);
                    break;

                case StorageAction.CALL_ACTION_VIDEO_STORAGE_ERROR:
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.VIDEO_STORAGE_ERROR, 0);
                    break;

                case StorageAction.CALL_ACTION_AUDIO_STORAGE_ERROR:
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.AUDIO_STORAGE_ERROR, 0);
                    break;

                case StorageAction.CALL_ACTION_PHOTO_STORAGE_ERROR:
                    EventWarningMgr.getInst().handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent.PHOTO_STORAGE_ERROR, 0);
                    break;

                case StorageAction.CALL_ACTION_MARK_FILE:    //开始标记
                    handleSendMessage(VideoPreviewActivity.UPDATE_MARK_FILE_VIEW, 1);
                    ToastUtils.showToast(mContext, mContext.getString(R.string.MarkIMPFile));
                    // Mark and cancel events pass 0 instead of the camera index.
                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.MARK_FILE, 0);
                    break;

                case StorageAction.CALL_ACTION_CANCEL_MARK:    //取消标记
                    handleSendMessage(VideoPreviewActivity.UPDATE_MARK_FILE_VIEW, 0);
                    ToastUtils.showToast(mContext, mContext.getString(R.string.CancelMark));
                    EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.CANCEL_FILE, 0);
                    break;

                case StorageAction.CALL_ACTION_RECORDING:
                    EventWarningMgr.getInst().handleStatusEvent(EventWarningMgr.StatusEvent.RECORDING, 0);
                    ToastUtils.showToast(mContext, mContext.getString(R.string.Recording));
                    break;

                case StorageAction.CALL_ACTION_POWER_LOW:    //低电量报警
                    EventWarningMgr.getInst().handleWarningEvent(EventWarningMgr.WarningEvent.POWER_LOW);
                    break;
            }

            // This runs after every message, including codes with no matching case.
            Message message = new Message();
            message.what = StatusBarCommon.UPDATE_STORAGE_UI;
            StatusBarCommon.getInstance().handler.sendMessage(message);
        }
    };

    /**
     * arg1 carries 1 for start and 0 for stop; the message is dropped when no preview activity is
     * registered.
     */
    private void handleSendMessage(int what, int arg){

        if(mcu.getVideoPreviewActivity() != null){
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg;
            mcu.getVideoPreviewActivity().handler.sendMessage(msg);
        }
    }
}
