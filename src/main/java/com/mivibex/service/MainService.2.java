package com.mivibex.service;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_UCFG_User_CmpResult;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.ConfSpeakEntity;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.MCUPath;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.framework.bvcu.BVCU_PasvDialogCmd;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.NoticeActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.aidl.IMCUAidlInterface;
import com.mivibex.pu.PUCore;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.usermanager.UserInfoTree;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;
import com.mivibex.view.FloatConfSpeakView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Service that turns session notifications and internal message codes into UI, recording,
 * conference and USB actions. Most of the work is routed through the main-looper handler below.
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {
    private boolean bSpeak;
    private Gson gson;
    private long lRecvBVPUPingCmdTime;
    private long lSendBVPUPingCmdTime;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private ConfEventBean waitReplyCmdBean;
    private WindowManager wm;
    private boolean isOpenMeetingVideo = false;
    private String confStartId = "";
    private final int JUMP_MSGACTIVITY_FOR_GET_READY = 2101;
    private final int JUMP_MSGACTIVITY_FOR_CONF_START_DELAY = 2102;
    private final int SHOW_PopupGroupForBelowDialog_DELAY = 2103;
    private final int LOGIN_ONVIF = 2104;
    private final int LOGIN_RTMP = 2105;
    private final int MSG_SEND_BVPU_PING_CMD = 5000;
    private final int MSG_CHECK_BVPU_PING_CMD = 5001;
    private final int MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI = 6000;
    private FloatConfSpeakView floatConfSpeakView = null;

    /**
     * The handler is bound to the main looper, so every case runs on the UI thread. Window views
     * and activity starts are therefore safe to touch here, and slow work has to move to another
     * thread. Several cases re-post to this handler to poll or to chain steps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 恢复自动录像、录音和标记状态
                case 400:
                    StorageMgr.getInst().autoRecord();
                    if (mpu.getMpuShareDate().isPreRecord()) {
                        StorageMgr.getInst().openPreRecord(true);
                    }
                    // The restart status is a bit set. Bit 1 restores recording, bit 2 restores
                    // audio and bit 4 restores mark. For example, 5 restores recording and then
                    // mark.
                    int restart_status = mpu.getMpuShareDate().getRestartStatus(mcu);
                    Log.i("MainService", "recoverAutoFunction RestartStatus=" + restart_status);
                    if (!mpu.getMpuShareDate().isAutoVideo()) {
                        // Each restore call is made only while the matching shared flag is off,
                        // and none of them run when auto video is on.
                        if (((restart_status & 1) == 1) && !mpu.getMpuShareDate().isRecord()) {
                            Log.i("MainService", "recover record status");
                            StorageMgr.getInst().isRecord();
                        }
                        if (((restart_status & 2) == 2) && !mpu.getMpuShareDate().isAudio()) {
                            Log.i("MainService", "recover audio status");
                            StorageMgr.getInst().isAudio();
                        }
                    }
                    // Mark is restored only together with recording or audio. Bit 4 on its own
                    // does nothing.
                    if (((restart_status & 1) == 1) || ((restart_status & 2) == 2)) {
                        // record后若开启了mark则录制完2秒后启动mark
                        if ((restart_status & 4) == 4) {
                            Log.i("MainService", "recover mark status");
                            // The two-second wait runs on a new thread so the main looper is not
                            // blocked while it sleeps.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("MainService", "recover mark isMarkFile");
                                    StorageMgr.getInst().isMarkFile();
                                }
                            };
                            new Thread(r).start();
                        }
                    }
                    mpu.getMpuShareDate().setRestartStatus(mcu, true);
                    break;
                // 转发对话进行中时定期查询对话信息
                case 500:
                    // Polling continues only while the transfer dialog handle is above 0. Once it
                    // is not, nothing re-posts and the loop stops. The dialog type sent to the SDK
                    // is always DIALOG_PU, whatever the payload.
                    if (BVCU_PasvDialogCmd.hTransferDialog > 0) {
                        int type = (int) msg.obj;
                        BVDialog_Type type2 = BVDialog_Type.DIALOG_PU;
                        BVCU.getSDK().getDialogInfo(BVCU_PasvDialogCmd.hTransferDialog, type2);
                        // The payload is passed both as the next payload and as the delay in
                        // milliseconds. A payload of 1000 re-queries every second.
                        BVHandlerUtils.sendMessageDelayed(MainService.this.handler, 500, type, type);
                    }
                    break;
                case 600:
                    File fileTask = (File) msg.obj;
                    // arg1 carries the user ID for the upload queue. Case 301 always uses 1
                    // instead.
                    int userID = msg.arg1;
                    Log.d("MainService", "任务关联文件自动上传 " + fileTask.getAbsolutePath());
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).addToUploadQueue(fileTask, userID);
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).uploadFile2FromQueue();
                    break;
                // 飞行模式切换提示
                case 800:
                    boolean enterFlightMode = (Boolean) msg.obj;
                    // A toast appears only when the system airplane setting already matches the
                    // requested direction. A mismatch shows nothing.
                    boolean airplaneModeOn = Settings.Global.getInt(mcu.getContentResolver(),
                            "airplane_mode_on", 0) != 0;
                    if (enterFlightMode && airplaneModeOn) {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.EnterFlightMode));
                    } else if (!enterFlightMode && !airplaneModeOn) {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.ExitFlightMode));
                    }
                    break;
                // 关闭发言上浮窗口
                case 2000:
                    // The float is closed only for the conference it belongs to, so an end or
                    // speak-stop for another conference leaves it up. The reference is cleared
                    // even if removal throws, so the next add starts fresh.
                    if (floatConfSpeakView != null && ((String) msg.obj).equals(floatConfSpeakView.getConfID())) {
                        try {
                            wm.removeView(floatConfSpeakView);
                        } catch (Exception e) {
                            Log.w("MainService", "wm.removeView error fatal = " + e.toString());
                        }
                        floatConfSpeakView = null;
                    }
                    break;
                // 其他设备的事件源提示
                case 3000:
                    if (mcu.getMcuShareDate().isEventSourceToast()) {
                        BVCU_Event_Source eventSource = (BVCU_Event_Source) msg.obj;
                        // The first three characters of the device ID are skipped before comparing
                        // with this device's ID, so events from this device are ignored. An empty
                        // ID skips the substring and is treated as another device.
                        if (TextUtils.isEmpty(eventSource.szDevID) || !eventSource.szDevID.substring(3)
                                .equalsIgnoreCase(mcu.getMcuShareDate().getDeviceID())) {
                            BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(eventSource.szDevID);
                            // The bell and notice appear only when the session knows the channel.
                            // The event-source image is refreshed even when it does not.
                            if (channelInfo != null) {
                                PlayConfBell.playBell(MainService.this, R.raw.event_source_audio);
                                Context applicationContext = getApplicationContext();
                                Intent noticeIntent = new Intent(applicationContext, NoticeActivity.class);
                                noticeIntent.putExtra("key_type", "device_event_source");
                                NoticeEventSourceEntity entity = new NoticeEventSourceEntity();
                                entity.setId(eventSource.szDevID);
                                entity.setName(channelInfo.szPUName);
                                entity.setTime(BVTimeUtils.getCurrentTime("HH:mm:ss"));
                                entity.setSource(eventSource);
                                addNoticeEventSourceList(entity);
                                noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(noticeIntent);
                            }
                            if (mcu != null && mcu.getPrimaryActivity() != null) {
                                mcu.getPrimaryActivity().changeEventSourceImage();
                            }
                        }
                    }
                    break;
                case MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI:
                    int responseCode = (Integer) msg.obj;
                    // 0 shows no toast. -65525 shows the busy text, -65531 shows the offline text,
                    // and any other non-zero code shows hang-up. Event 302 is posted with the code
                    // in every case, including 0.
                    if (responseCode != 0) {
                        if (responseCode == -65525) {
                            ToastUtils.showToast(MainService.this, getString(R.string.BusyLine));
                        } else if (responseCode == -65531) {
                            ToastUtils.showToast(MainService.this, getString(R.string.NotOnline));
                        } else {
                            ToastUtils.showToast(MainService.this, getString(R.string.HangUp));
                        }
                    }
                    EventBus.getDefault().post(new EventBusMessage(302, new Object[]{responseCode}));
                    break;
                // 更新OSD设备状态
                case 6100:
                    // Item 8 of the OSD config carries the device-state map as JSON, so stItem
                    // must hold at least nine entries. The whole config is then re-applied.
                    mpu.getOSDConfig().stItem[8].szRenderText = gson.toJson(mcu.getOsdDeviceStateListMap());
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                    break;
                case 7001:
                    IMControl.notifyDeviceStatus(mcu.getDeviceStatusEntity());
                    break;
                case MSG_SEND_BVPU_PING_CMD:
                    // The send time is stored before the ping goes out. The earlier pending check
                    // is dropped, so only one check is ever queued, 60 seconds after the latest
                    // send.
                    lSendBVPUPingCmdTime = System.currentTimeMillis();
                    PUCore.getSDK().sendPingCmd();

                    MainService.this.handler.removeMessages(MSG_CHECK_BVPU_PING_CMD);
                    // 60秒后判断当前是否收到ping回复
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, MSG_CHECK_BVPU_PING_CMD, null,
                            60000L);
                    break;
                // 长时间未收到ping回复时重启应用
                case MSG_CHECK_BVPU_PING_CMD:
                    // This is the absolute gap between the last reply and the last send. If the
                    // send was at 100000 ms and the last reply at 40000 ms, the gap is 60000,
                    // which is at least 50000, so the app restarts. While the receive time is
                    // still 0, the gap equals the send time and always triggers the restart.
                    long time = Math.abs(lRecvBVPUPingCmdTime - lSendBVPUPingCmdTime);
                    BVLog.d("BVPU_Debug", "lRecvBVPUPingCmdTime - lSendBVPUPingCmdTime = " + time);
                    if (time >= 50 * 1000) {
                        BVLog.Info(BVLog.MessageType.STATUS, "Ping cmd exception, restart");
                        mcu.exitApplication();

                        // The order is: exit the application, start the launcher activity, then
                        // end the process.
                        Intent launchIntent = getPackageManager()
                                .getLaunchIntentForPackage(getPackageName());
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);

                        System.exit(0);
                    }
                    break;
                // 会议开始
                case 112:
                    BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) msg.obj;
                    // When a different conference starts, the previous group conference is left,
                    // but only if its status is 1.
                    if (!TextUtils.isEmpty(mcu.getLastGroupConfID()) && !mcu.getLastGroupConfID().equals(baseInfo.szID)) {
                        BVCU_Conf_BaseInfo lastBaseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                        if (lastBaseInfo != null && lastBaseInfo.iConfStatus == 1) {
                            IMControl.requestLeaveConf(mcu.getLastGroupConfID());
                        }
                    }
                    ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                    MCUBroadCast.sendConfBroadCast("mcu_action_conf",
                            "mcu_conf_start", MainService.this);
                    jumpMsgAction(baseInfo);

                    BVLog.d("MainService", "开始会议：" + baseInfo.szName);
                    Log.i("MainService", "conf start, WaitForJoinConfID set:" + baseInfo.szID);
                    // The pending join ID and user name are stored on every start, even when the
                    // announcement below is skipped.
                    mcu.getMcuShareDate().setWaitForJoinConfID(baseInfo.szID);
                    mcu.getMcuShareDate().setWaitJoinConfIDForUserName(mcu.getServerParam().szUserName);

                    // confStartId stops the announcement from repeating for the same conference.
                    // Case 113 clears it so a later restart is announced again. Language "0"
                    // selects the Chinese text and any other value selects English.
                    if (mcu.getMcuShareDate().isBroadcastConfStart() && !baseInfo.szID.equals(confStartId)) {
                        String language = mcu.getSharedTools()
                                .getShareString(mcu.getString(R.string.KeyLanguage), "0");
                        Log.i("MainService", "broadcast conf start:" + baseInfo.szName);
                        if (language.equals("0")) {
                            TTSManager.speak(getApplicationContext(), "加入会议:" + baseInfo.szName);
                        } else {
                            TTSManager.speak(getApplicationContext(), "Join the meeting:" + baseInfo.szName);
                        }

                        confStartId = baseInfo.szID;
                    }
                    break;
                // 会议结束
                case 113:
                    String confEndId = (String) msg.obj;
                    if (!TextUtils.isEmpty(confStartId) && confStartId.equals(confEndId)) {
                        confStartId = "";
                    }
                    // The end is handled only when no group conference is recorded or the recorded
                    // one matches. It then closes the speaker float (2000) and resets meeting
                    // state with camera reset enabled (704).
                    if (mcu.getLastGroupConfID() == null || mcu.getLastGroupConfID().equals(confEndId)) {
                        ConfSpeakPost.getConfSpeakPostInstance().setConfStart(false);
                        MCUBroadCast.sendConfBroadCast("mcu_action_conf",
                                "mcu_conf_end", MainService.this);
                        BVHandlerUtils.sendMessage(MainService.this.handler, 2000, confEndId);
                        BVLog.d("MainService", "结束会议：" + confEndId);
                        BVHandlerUtils.sendMessage(MainService.this.handler, 704, true);
                    }
                    break;
                // 会议发言人变化，显示发言上浮窗口
                case 114:
                    ConfSpeakEntity confSpeakEntity = (ConfSpeakEntity) msg.obj;
                    if (mcu.getVideoPreviewActivity() != null) {
                        // Event 1101 is posted only while the preview activity exists.
                        EventBus.getDefault().post(new EventBusMessage(1101, new Object[]{msg.obj}));
                    }
                    // Any failure to add or remove the window is only logged, so one bad speaker
                    // update cannot break the handler.
                    try {
                        if (mcu.getLastGroupConfID() != null
                                && confSpeakEntity.getConfID().equals(mcu.getLastGroupConfID())) {
                            // The old float is removed before a new one is built, so at most one
                            // is attached at a time.
                            if (floatConfSpeakView != null) {
                                wm.removeView(floatConfSpeakView);
                                floatConfSpeakView = null;
                            }
                            // Public conferences never show the speaker float.
                            if (!ConfUtils.isPublicConf(PrimaryActivity.getBaseInfoForID(confSpeakEntity.getConfID()))) {
                                String groupName = PrimaryActivity.getBaseInfoForID(confSpeakEntity.getConfID()).szName;

                                floatConfSpeakView = FloatConfSpeakView.getInstance(getApplicationContext());
                                floatConfSpeakView.setGroupName(groupName);
                                floatConfSpeakView.setConfID(confSpeakEntity.getConfID());
                                // With an alias the text reads "user(alias) " followed by the
                                // speaking string. Without one it is "user " followed by the
                                // speaking string.
                                if (confSpeakEntity.getpInfo().szAliasName != null
                                        && !confSpeakEntity.getpInfo().szAliasName.equals("")) {
                                    floatConfSpeakView.setSpeakName(confSpeakEntity.getpInfo().szUserName
                                            + "(" + confSpeakEntity.getpInfo().szAliasName + ") "
                                            + getString(R.string.Dispatch_speaking));
                                } else {
                                    floatConfSpeakView.setSpeakName(confSpeakEntity.getpInfo().szUserName
                                            + " " + getString(R.string.Dispatch_speaking));
                                }
                                floatConfSpeakView.setDeviceID(confSpeakEntity.getpInfo().szID);
                                wm.addView(floatConfSpeakView, floatConfSpeakView.getWmParams());
                            }
                        }
                    } catch (Exception e) {
                        Log.w("MainService", "wm.addView fatal = " + e.toString());
                    }
                    break;
                // 会议发言结束
                case 115:
                    String confSpeakStopID = (String) msg.obj;
                    Log.i("MainService", "confSpeakStopID:" + confSpeakStopID);
                    // Closing goes through case 2000, which acts only when the float's conference
                    // ID matches.
                    BVHandlerUtils.sendMessage(MainService.this.handler, 2000, confSpeakStopID);
                    if (mcu.getVideoPreviewActivity() != null) {
                        EventBus.getDefault().post(new EventBusMessage(1102, new Object[]{msg.obj}));
                    }
                    break;
                case 301:
                    File file = (File) msg.obj;
                    Log.d("MainService", "重点视频自动上传 " + file.getAbsolutePath());
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).addToUploadQueue(file, 1);
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).uploadFile2FromQueue();
                    break;
                case 302://开启关联视频上传自动填写描述功能后
                    if(DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_UPDATE_DESCRIPTION_AFTER_UPLOAD_SUCCESS,false)){
                        String file_path = (String) msg.obj;
                        scanVideoUploadAction(file_path);
                    }
                    break;
                case 303:
                    Log.d("MainService", "查询权限回复 :" + waitReplyCmdBean);
                    // With no pending command there is nothing to answer, so the reply is dropped.
                    if (waitReplyCmdBean == null) {
                        return;
                    }
                    BVCU_UCFG_User_CmpResult result = (BVCU_UCFG_User_CmpResult) msg.obj;
                    BVCU_Command cmd = (BVCU_Command) waitReplyCmdBean.getCmdObjects()[0];
                    // pData is replaced with the next node's pData before the command is handed
                    // back. Case 480 does the same.
                    cmd.stMsgContent.pData = cmd.stMsgContent.pNext.pData;
                    int pBVCU = (int) waitReplyCmdBean.getCmdObjects()[1];
                    //比较权限 >0 则会议视频呼叫成功，否则不成功。
                    if (result.iLevel > 0) {
                        // A full-call message screen is closed first. For user type 2, its
                        // conference is also left.
                        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().isFullCall()) {
                            if (mcu.getNewMsgActivity().getUserType() == 2) {
                                IMControl.requestLeaveConf(mcu.getNewMsgActivity().confID);
                            }
                            mcu.getNewMsgActivity().finish();
                        }
                        addConf(waitReplyCmdBean);//执行会议视频呼叫命令
                        //会议呼叫比较权限成功后，不做下述处理。
                        return;
                    }
                    mcu.getConnection().HandleCmd(cmd, pBVCU, -65536);
                    break;
                case 700:
                    Log.d("MainService", "向USBClient发送ping");
                    String defaultPath = MCUPath.getDefaultPath(MainService.this);
                    Log.d("MainService", "UDiskTAG defaultPath: " + defaultPath);
                    MCUPath.updatePath(MainService.this, defaultPath);

                    // This is the USB sequence. 700 pings and arms 702 after 3 s. A reply (701)
                    // cancels 702 and arms 703 after 0.5 s. 702 starts the client and arms 703
                    // after 1.5 s. Disk mode is entered either way.
                    MainService.this.handler.removeMessages(702);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, 702, null, 3000L);
                    Utils.sendPingToUSBClient(MainService.this);
                    // 停止录像
                    Utils.closeRecord(mcu);
                    // The audio toggle is called only while the audio flag is set, matching the
                    // stop-record step above.
                    if (mcu.getMPUApplication().getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }
                    break;
                case 701:
                    Log.d("MainService", "从USBClient接收ping回复");
                    MainService.this.handler.removeMessages(702);
                    MainService.this.handler.removeMessages(703);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, 703, null, 500L);
                    break;
                case 702:
                    Log.d("MainService", "启动USBClient");
                    Utils.startUSBClient(MainService.this);
                    MainService.this.handler.removeMessages(703);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, 703, null, 1500L);
                    break;
                case 703:
                    Log.d("MainService", "进入U盘模式");
                    Utils.enterUsbDiskMode(MainService.this);
                    break;
                case 704:
                    boolean flag = (boolean) msg.obj;
                    Log.i("MainService", "RESET_VIDEO_MEETING_STATUS:" + flag);
                    // The camera is reset only when the flag is true and a meeting video was
                    // opened. Speaking is stopped whenever bSpeak is set, and bSpeak is always
                    // cleared.
                    if (flag) {
                        if (isOpenMeetingVideo) {
                            Log.i("MainService", "视频会议开启了摄像头");
                            VideoMeetingCameraHelper.getInstance(mcu).resetCameraInfo();
                            isOpenMeetingVideo = false;
                        }
                    }
                    Log.i("MainService", "RESET_VIDEO_MEETING_STATUS, bSpeak=" + bSpeak);
                    if (bSpeak) {
                        Log.i("MainService", "我在发言，结束发言");
                        AudioHelper.GetAudioHelper().CaptureControl(false);
                        AudioHelper.GetAudioHelper().stopRecordByCounter();
                        // -99 is stored as the speak applier ID when speaking ends.
                        ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(-99);
                        ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
                    }
                    bSpeak = false;
                    break;
                // 网络可用时重新登录
                case 2100:
                    // Login is tried only while the network is available. A failed check is not
                    // retried here.
                    if (NetworkTools.isNetworkAvailable(getApplicationContext())) {
                        mcu.getConnection().login(mcu.getServerParam(), mcu.getBvpuServerParam());
                    }
                    break;
                case JUMP_MSGACTIVITY_FOR_GET_READY:
                    BVCU_Conf_BaseInfo baseInfoReady = (BVCU_Conf_BaseInfo) msg.obj;
                    jumpMsgAction(baseInfoReady);
                    break;
                case JUMP_MSGACTIVITY_FOR_CONF_START_DELAY:
                    BVCU_Conf_BaseInfo baseInfo1 = (BVCU_Conf_BaseInfo) msg.obj;
                    // With auto jump on, the message screen opens for this conference. Otherwise
                    // the invite is sent, the conference becomes the last group conference, and
                    // 3211 is posted.
                    if (mcu.getMcuShareDate().isAutoJumpMsgActivity()) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("titleName", baseInfo1.szName);
                        intent1.putExtra("confID", baseInfo1.szID);
                        intent1.putExtra("state", "ConfStart");
                        intent1.putExtra("callReturn", false);
                        intent1.setClass(MainService.this, NewMessageActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        ToastUtils.showToast(MainService.this, getString(R.string.Dispatch_jump_to) + " " + baseInfo1.szName);
                    } else {
                        IMControl.requestInviteConf(baseInfo1.szID);
                        mcu.setBVCU_Conf_BaseInfo(baseInfo1);
                        mcu.setLastGroupConfID(baseInfo1.szID);
                        EventBusCustom.post(3211);
                    }
                    break;
                case SHOW_PopupGroupForBelowDialog_DELAY:
                    HandleCmdEntity obj = (HandleCmdEntity) msg.obj;
                    UserInfoTree tree = UserObserver.getUserInfoTree();
                    UserPermission permission = new UserPermission(tree);
                    BVCU_Conf_Participator_Info creatorPInfo = PrimaryActivity.getLowAdminPinfo(obj.getBaseInfo().szID);
                    // Retries every 500 ms until the creator's participant info is known. There is
                    // no retry limit.
                    if (creatorPInfo == null) {
                        Log.w("MainService", "creatorPInfo == null");
                        BVHandlerUtils.sendMessageDelayed(MainService.this.handler, SHOW_PopupGroupForBelowDialog_DELAY, obj, 500L);
                        return;
                    }
                    Intent mainIntent = new Intent(MainService.this, PopupGroupActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UserPermission.Permission permission3 = permission.compareUserPermission(mcu.getServerParam().szUserName, creatorPInfo.szUserName);
                    Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD,permission3:" + permission3);
                    // Set before branching, because the auto-accept path reads it for the info
                    // requests.
                    DispatchActivity.joinOtherConfID = obj.getBaseInfo().szID;
                    obj.setDetailStr(getString(R.string.Dispatch_invite_to_join));
                    if (permission3 == UserPermission.Permission.BELOW) {
                        obj.setBelow(true);
                    }
                    String puName = PrimaryActivity.getEventSourcePuName(obj.getBaseInfo(), getApplicationContext());
                    if (puName != null) {
                        obj.setTitleStr("[" + puName + "] " + getString(R.string.Equipment_alarm));
                        obj.setDetailStr(getString(R.string.Dispatch_invite_to_join) + getString(R.string.assist));
                    }
                    // The JSON is built before pData is rewritten, so the popup receives the
                    // command as it was before the rewrite.
                    mainIntent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(obj));
                    obj.getCmd().stMsgContent.pData = obj.getCmd().stMsgContent.pNext.pData;
                    // Auto-response or a public conference accepts at once with result 0.
                    // Otherwise the popup asks the user.
                    if (mcu.getMcuShareDate().isAutoResponse() || ConfUtils.isPublicConf(obj.getBaseInfo())) {
                        mcu.getConnection().HandleCmd(obj.getCmd(), obj.getEvent(), 0);
                        ToastUtils.showToast(MainService.this, getString(R.string.Dispatch_join_successfully));
                        ConfObserver.baseInfoAddToWithMe(obj.getBaseInfo());

                        EventBus.getDefault().post(new EventBusMessage(602));
                        IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                        IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                        EventBus.getDefault().post(new EventBusMessage(601));
                    } else {
                        startActivity(mainIntent);
                    }
                    // The join time is recorded, keyed by conference ID, on both paths.
                    mcu.getJoinConfTimeList().put(obj.getBaseInfo().szID, System.currentTimeMillis());
                    break;
                case LOGIN_ONVIF:
                    // The RTSP server starts only when auto-login is on and no login exists yet.
                    // RTMP below uses the same rule.
                    if (mcu.getMcuShareDate().isAutoLogin() && !mcu.getMcuShareDate().isLogin()) {
                        mcu.getConnection().startRtspServer();
                    }
                    break;
                case LOGIN_RTMP:
                    if (mcu.getMcuShareDate().isAutoLogin() && !mcu.getMcuShareDate().isLogin()) {
                        mConnection.startRtmp(mcu.getMcuShareDate().getSzRtmpUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean firstLoginSuccess = false;
    private IMCUAidlInterface iMCUAidlInterface = null;
    /**
     * Binding to the sub-service starts the sub-process once connected. Errors are only printed.
     * On disconnect, the reference is kept and only a log line is written.
     */
    private ServiceConnection mSubConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i("MainService", "SubService mSubConnection onServiceConnected");
            iMCUAidlInterface = IMCUAidlInterface.Stub.asInterface(binder);
            try {
                iMCUAidlInterface.startSubProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("MainService", "SubService mSubConnection onServiceDisconnected");
        }
    };
    private final String NOTIF_CHANNEL_ID = "com.mivibex.mcu";
    private Connection mConnection = new Connection();
    private boolean isScreenState = false;
    private ScreenStateReceiver screenStateReceiver = null;

    /**
     * Only 196609, the user online status, is handled here. Other sub-commands are ignored.
     */
    @Override
    public void OnSessionCmdNotify(int subCmd, final Object obj) {
        switch (subCmd) {
            // 用户在线状态通知
            case 196609:
                // Event 501 is posted for every status change, before the message-screen check.
                EventBus.getDefault().post(new EventBusMessage(501, new Object[]{obj}));
                if (mcu.getNewMsgActivity() != null) {
                    BVCU_UCFG_User_Online user = (BVCU_UCFG_User_Online) obj;
                    // Status 0 drops the user's pending response in the open conference and tells
                    // the chat handler to refresh (1300).
                    if (user.iStatus == 0) {
                        PrimaryActivity.removePendingResponse(mcu.getNewMsgActivity().confID,
                                user.sUserId, user.iApplierID);
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,
                                1300, mcu.getNewMsgActivity().confID);
                    }
                }
                break;
        }
    }
}
