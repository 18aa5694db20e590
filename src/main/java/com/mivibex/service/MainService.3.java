package com.mivibex.service;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bill.BillTool;
import com.mivibex.bill.FaceError;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.JsonCmdResult;
import com.mivibex.common.LoginError;
import com.mivibex.common.PTTFloatingButtonManager;
import com.mivibex.common.RetryDelayProvider;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatUploadFileEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.framework.bvcu.BVCU_PasvDialogCmd;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.FloatAvDirStateView;
import com.mivibex.view.FloatConfSpeakView;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Long-lived service that reacts to EventBus messages, each case keyed by message type. Login
 * retries go through handler message 2100.
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {
    private MPUApplication mpu;
    private RetryDelayProvider mLoginFailRetryDelayProvider;
    /**
     * True from a successful start-speak post until a successful end-speak post.
     */
    private boolean bSpeak = false;
    private Gson gson;
    private WindowManager wm = null;
    private FloatAvDirStateView floatAvDirStateView = null;
    private Connection mConnection;
    private String confStartId = "";
    private FloatConfSpeakView floatConfSpeakView;
    private ScheduledExecutorService commonDelayScheduler;
    private MCUApplication mcu;
    /**
     * Time in ms of the last ping command (case 3101).
     */
    private long lRecvBVPUPingCmdTime = 0;
    /**
     * Set on the first successful login and never reset here.
     */
    private boolean firstLoginSuccess;
    private final Handler handler;

    /**
     * Runs on the main thread, so handler, WindowManager and UI calls here need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getMessageType()) {
            case 1: {
                int connectState = (int) event.getObjectArray()[1];
                // Platforms 2 and 3 hand connect events to handler messages 2104 and 2105 and skip
                // login scheduling entirely.
                if (connectState == 1024 || connectState == 1025) {
                    if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
                        BVHandlerUtils.sendMessage(handler, 2105);
                        return;
                    }
                    if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
                        BVHandlerUtils.sendMessage(handler, 2104);
                        return;
                    }
                    if (autoLogin()) {
                        // Once any login has succeeded, connect events no longer schedule auto
                        // login here. Only the 1025 reconnection path below still can.
                        if (!firstLoginSuccess) {
                            if (!mcu.getMcuShareDate().isLogin() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                                // Only one delayed login attempt (2100) stays queued. A new
                                // connect event restarts its 1000–1999 ms random delay.
                                if (handler.hasMessages(2100)) {
                                    handler.removeMessages(2100);
                                }
                                Message message = Message.obtain();
                                message.what = 2100;
                                int randomTime = (int) (Math.random() * 1000) + 1000;
                                handler.sendMessageDelayed(message, randomTime);
                            }
                        }
                    }


                    // Only state 1025 takes the reconnection path. If the auto login above already
                    // queued 2100, this returns instead of queueing a second attempt.
                    if (connectState == 1025) {
                        // 断线重连
                        if (mcu.getMcuShareDate().isReconnection() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                            if (!mcu.getMcuShareDate().isLogin()) {
                                if (handler.hasMessages(2100)) {
                                    return;
                                }
                                BVHandlerUtils.sendMessage(handler, 2100);
                            }
                        }
                    }
                }
            }
            break;
            case 80: {
                AuthError.setAuthError();
                FaceError.setFaceError();
                LoginError.setLoginError();
                MCUApplication.configSchemaJson = mcu.readBVConfigSchemaJsonFile();
                TTSManager.setLanguage(mcu);
                Intent mainIntent = new Intent();
                mainIntent.setClass(MainService.this, SixPalaceMainActivity.class);
                // Clearing the task makes the main activity the only one left after reload.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
            break;
            case 403:
                // Cleared on every login result, whether success or failure.
                confStartId = "";
                // objectArray[0] is the success flag. On failure, objectArray[1] holds the error
                // code.
                if ((boolean) event.getObjectArray()[0]) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Login Success", "Model:" + Build.MODEL + " Account:" + mcu.getServerParam().szUserName);
                    // Resets the backoff, so the next run of failures starts again from the
                    // provider's first delay.
                    mLoginFailRetryDelayProvider.reset();
                    firstLoginSuccess = true;
                    if (Utils.authStatus(mcu, true)) {
                        Intent intent = null;
                        if (PrimaryActivity.sameVersionForMCUPro()) {
                            EventBus.getDefault().post(new EventBusMessage(901, new Object[]{1}));
                            if (!mpu.isUploading()) {
                                FileSyncUtils.getFileSyncUtilsInstance(MainService.this).startTimer();
                            }

                            if (!FileDownloadUtil.isDownloading) {
                                FileDownloadUtil.getInstance(MainService.this).startTimer();
                            }
                        }
                        // The intent stays null unless sameVersionForMCUPro is true. The main
                        // activity starts only while a login activity exists, which is then
                        // finished.
                        if (PrimaryActivity.sameVersionForMCUPro()) {
                            intent = new Intent(getApplicationContext(), SixPalaceMainActivity.class);
                        }
                        if (intent != null) {
                            if (mcu.getLoginActivity() != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                mcu.getLoginActivity().finish();
                            }
                        }
                    }
                    EventBus.getDefault().post(new EventBusMessage(402));
                } else {
                    int errorcode = (int) event.getObjectArray()[1];
                    BVLog.Info(BVLog.MessageType.STATUS, "Login Failed", "Result:" + errorcode);

                    BVLog.d("MainService", "登录失败 errorCode ："+errorcode);
                    // A manual logout suppresses every login retry.
                    if (mcu.getMcuShareDate().isHandMovementLogout()) {
                        return;
                    }
                    // 断线重连
                    if (errorcode != -65522
                            && errorcode != -61440) {
                        int retryDelayTime = mLoginFailRetryDelayProvider.getNextDelaySeconds() * 1000;
                        // Login retry delay in ms is 4000 + 5 × a whole random number from 0 to
                        // 999, plus the backoff. The int cast applies before the × 5, so the
                        // jitter moves in 5 ms steps from 0 to 4995. For example, a 2 s backoff
                        // and a random draw of 300 give 4000 + 1500 + 2000 = 7500 ms.
                        int randomTime = (int) (Math.random() * 1000) * 5 + 4000 + retryDelayTime;
                        Log.i("MainService", "retryDelayTime = " + retryDelayTime + ", randomTime = " + randomTime);
                        // Reconnection takes priority over auto login, and both use the same
                        // delay. With neither enabled, a failed login is left as it is.
                        if (mcu.getMcuShareDate().isReconnection()) {
                            handler.sendEmptyMessageDelayed(2100, randomTime);
                            BVLog.d("MainService", "登录失败重连中! errorCode = "+errorcode);
                        } else if (mcu.getMcuShareDate().isAutoLogin()) {
                            handler.sendEmptyMessageDelayed(2100, randomTime);
                        }
                    }
                }
                break;
            case 404:
                mLoginFailRetryDelayProvider.reset();
                // Clears the floating media-direction view: case 10 below receives 0, builds no
                // text, and removes the view.
                EventBus.getDefault().post(new EventBusMessage(10, new Object[]{0}));
                if (floatConfSpeakView != null) {
                    BVHandlerUtils.sendMessage(handler, 2000, floatConfSpeakView.getConfID());
                }
                mcu.getDefaultConfList().clear();
                //如果是手动退出登录 不启动断线重连
                if (mcu.getMcuShareDate().isReconnection() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                    if (handler.hasMessages(2100)) {
                        handler.removeMessages(2100);
                    }
                    Message message = Message.obtain();
                    message.what = 2100;
                    // Reconnect after a disconnect waits 4000–8995 ms with no backoff added. Any
                    // pending attempt is removed first, so only one stays queued.
                    int randomTime = (int) (Math.random() * 1000) * 5 + 4000;
                    handler.sendMessageDelayed(message, randomTime);
                }

                sendBroadcastFinishPopupGroupActivity();
                //断开时通知同步类，退出同步文件
                FileSyncUtils fileSyncUtils = FileSyncUtils.getFileSyncUtilsInstance(getApplicationContext());
                BVHandlerUtils.sendMessage(fileSyncUtils.getHandler(), 6);
                //断开时候结束对讲
                BVHandlerUtils.sendMessage(handler, 704, true);
                break;

            case 200: {
                ChatUploadFileEntity chatUploadFileEntity = (ChatUploadFileEntity) event.getObjectArray()[0];
                ChatMsgEntity chatMsgEntityfileCheck = PrimaryActivity.getChatMsgForToken(mcu.getChatMsgSendingList(), chatUploadFileEntity.getToken());
                if (chatMsgEntityfileCheck != null) {
                    // While the chat screen for this conf is open, the service leaves the entity
                    // alone. It stays in the sending list and is not written to the DB here.
                    if (mcu.getNewMsgActivity() != null && chatMsgEntityfileCheck.getConfID().equals(mcu.getNewMsgActivity().confID)) {
                        return;
                    }
                    Log.i("MainService", "EVENTBUS_CHAT_MSG_SEND_RESPONSE_UPLOAD - success: " + (chatUploadFileEntity.getState() == 0));
                    if (chatUploadFileEntity.getState() == 0) {

                        int iRet = -1;
                        BVCU_IM_File file = new BVCU_IM_File();
                        file.szID = chatUploadFileEntity.getID();
                        file.szFilePath = chatUploadFileEntity.getPath();
                        File localFile = new File(chatUploadFileEntity.getLocalPath());
                        if (localFile.exists()) {
                            file.iFileSize = (int) localFile.length();
                        }

                        int toUserIndex = -1;
                        // Only conf IDs containing "CU_" get a target user index. All others send
                        // with -1.
                        if (chatMsgEntityfileCheck.getConfID().contains("CU_")) {
                            BVCU_UCFG_User_Online onLineUser = UserObserver.getUserOnlineForUserName(chatMsgEntityfileCheck.getSourceUserName());
                            if (onLineUser != null) {
                                toUserIndex = onLineUser.iApplierID;
                            }
                        }

                        if (chatMsgEntityfileCheck.getFileType() == 1) {
                            iRet = IMControl.sendPicMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 2) {
                            // Duration is stored in seconds and sent in ms; for example, a 5 s
                            // clip gives 5000.
                            file.iDuration = chatMsgEntityfileCheck.getFileTime() * 1000;
                            iRet = IMControl.sendAudioMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 4) {
                            file.iDuration = chatMsgEntityfileCheck.getFileTime() * 1000;
                            iRet = IMControl.sendConfAudioMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 9) {
                            iRet = IMControl.sendFileMsg(chatMsgEntityfileCheck.getConfID(), 4, file, toUserIndex);
                        }
                        // Swaps the upload token for the send token returned by IMControl. The
                        // send response (case 201) looks the entity up by that token in
                        // objectArray[1]. Entities are matched by identity, not equality. If the
                        // file type was none of 1, 2, 4 or 9, the token becomes -1.
                        for (ChatMsgEntity chatMsgEntity : mcu.getChatMsgSendingList()) {
                            if (chatMsgEntity == chatMsgEntityfileCheck) {
                                chatMsgEntity.setToken(iRet);
                                return;
                            }
                        }
                    } else {
                        //写入DB
                        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
                        chatListDBTools.openDatabase();
                        chatMsgEntityfileCheck.setState(1);//发送失败
                        if (chatListDBTools.fileUploadFailMsgExist(chatMsgEntityfileCheck.getConfID(), chatMsgEntityfileCheck)) {
                            chatListDBTools.updateFileUploadFailMsg(chatMsgEntityfileCheck.getConfID(), chatMsgEntityfileCheck);
                        } else {
                            chatListDBTools.insertMsg(chatMsgEntityfileCheck, chatMsgEntityfileCheck.getConfID());
                        }
                        chatListDBTools.closeDatabase();

                        PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), chatUploadFileEntity.getToken());
                    }
                }
            }
            break;

            case 201: {
                int msgToken = (int) event.getObjectArray()[1];
                ChatMsgEntity chatMsgEntitySend = PrimaryActivity.getChatMsgForToken(mcu.getChatMsgSendingList(), msgToken);
                if (chatMsgEntitySend != null) {
                    if (mcu.getNewMsgActivity() != null && chatMsgEntitySend.getConfID().equals(mcu.getNewMsgActivity().confID)) {
                        return;
                    }
                    BVCU_IM_Msg imMsg = (BVCU_IM_Msg) event.getObjectArray()[2];
                    if (imMsg != null) {
                        chatMsgEntitySend.setDate(ChatHandler.getMsgDataFromServer(imMsg.stSendTime));
                        chatMsgEntitySend.setMsgID(imMsg.iMsgID);
                    }
                    //写入DB
                    ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
                    chatListDBTools.openDatabase();
                    if ((int) event.getObjectArray()[0] == 0) { // 返回结果 #0 success
                        chatMsgEntitySend.setServerIp(mcu.getServerParam().szServerAddr);//设置服务器地址
                        chatMsgEntitySend.setUserName(mcu.getServerParam().szUserName);//设置用户名
                        chatMsgEntitySend.setBelongUser(mcu.getServerParam().szUserName);
                        // File messages may already be in the DB as upload-failure rows from case
                        // 200. Updating those rows avoids a duplicate entry for the same message.
                        if (chatMsgEntitySend.getFileType() == 1 || chatMsgEntitySend.getFileType() == 2 || chatMsgEntitySend.getFileType() == 4 || chatMsgEntitySend.getFileType() == 9) {
                            if (chatListDBTools.fileUploadFailMsgExist(chatMsgEntitySend.getConfID(), chatMsgEntitySend)) {
                                chatListDBTools.updateFileUploadFailMsg(chatMsgEntitySend.getConfID(), chatMsgEntitySend);
                            } else {
                                chatListDBTools.insertMsg(chatMsgEntitySend, chatMsgEntitySend.getConfID());
                            }
                        } else {
                            chatListDBTools.insertMsg(chatMsgEntitySend, chatMsgEntitySend.getConfID());
                        }

                        //若分组未加入列表，加入列表
                        BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(mcu.getLastGroupConfID());
                        // The group is added to the chat list only once. Its name shows
                        // participators with a nonzero status over the total; for example, 2 of 5
                        // gives "Name (2/5)".
                        if (confInfo != null && !chatListDBTools.getChatForID(mcu.getLastGroupConfID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, null)) {
                            int iCallingCount = 0;
                            // The count is checked before iterating pParticipators.
                            if (confInfo.iParticipatorCount > 0) {
                                for (BVCU_Conf_Participator_Info pTemp : confInfo.pParticipators) {
                                    if (pTemp.iStatus != 0) {
                                        iCallingCount++;
                                    }
                                }
                            }
                            GroupEntity group = new GroupEntity();
                            group.setID(mcu.getLastGroupConfID());
                            group.setTargetUserName(mcu.getServerParam().szUserName);
                            group.setName(confInfo.baseInfo.szName + " (" + iCallingCount + "/" + confInfo.iParticipatorCount + ")");
                            group.setCount(confInfo.iParticipatorCount);
                            group.setUseMessageSound(0);
                            chatListDBTools.insert(group, mcu.getServerParam().szServerAddr);
                            EventBus.getDefault().post(new EventBusMessage(101));
                        }
                    } else {
                        // A failed send only marks the entity as state 1. No row is written on
                        // this path.
                        chatMsgEntitySend.setState(1);//发送失败
                    }
                    chatListDBTools.closeDatabase();

                    // The entity leaves the sending list whatever the result, so a late duplicate
                    // response finds nothing.
                    PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), msgToken);
                }
            }
            break;

            case 10: {
                int mediaDir = (int) event.getObjectArray()[0];
                String dirText = "";
                // Bit flags: 8 audio receive, 2 video receive, 4 audio send, 1 video send. The
                // text is always built in that order; for example, 12 gives AudioReceive then
                // AudioSend.
                if (mediaDir != 0) {
                    if ((mediaDir & 8) == 8) {
                        dirText = dirText + getString(R.string.AudioReceive);
                    }
                    if ((mediaDir & 2) == 2) {
                        dirText = dirText + getString(R.string.VideoReceive);
                    }
                    if ((mediaDir & 4) == 4) {
                        dirText = dirText + getString(R.string.AudioSend);
                    }
                    if ((mediaDir & 1) == 1) {
                        dirText = dirText + getString(R.string.VideoSend);
                    }
                }
                if (!dirText.equals("")) {
                    // 去掉末尾的分隔符
                    dirText = dirText.substring(0, dirText.length() - 1);
                    ToastUtils.showToast(MainService.this, dirText);
                    if (mcu.getVideoCallHolder() == null && !mcu.isAudioCallBoolean()) {
                        EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.NETWORK_TRANSFER, mcu.getCameraIndex());
                    }
                    // Any attached view is removed before a new one is added. WindowManager
                    // rejects adding a view that is already attached, and getInstance may hand
                    // back the same object.
                    if (floatAvDirStateView != null) {
                        if (floatAvDirStateView.getParent() != null) {
                            wm.removeView(floatAvDirStateView);
                        }
                        floatAvDirStateView = null;
                    }
                    floatAvDirStateView = FloatAvDirStateView.getInstance(getApplicationContext());
                    floatAvDirStateView.changeTextState(dirText);
                    wm.addView(floatAvDirStateView, floatAvDirStateView.getWmParams());
                } else {
                    if (floatAvDirStateView != null) {
                        if (floatAvDirStateView.getParent() != null) {
                            wm.removeView(floatAvDirStateView);
                        }
                        floatAvDirStateView = null;
                    }
                }
                // Always posts the text, an empty string when no direction is active.
                EventBus.getDefault().post(new EventBusMessage(11, new Object[]{dirText}));
            }
            break;

            case 1301:
                // On success, the default conf list is cleared and requested again before the
                // group screen refreshes.
                if (ConfObserver.isSuccess((Integer) event.getObjectArray()[0])) {
                    mcu.getDefaultConfList().clear();
                    IMControl.getDefConfList(mcu.getServerParam().szUserName);
                    if (mcu.getDispatchGroupActivity() != null) {
                        mcu.getDispatchGroupActivity().refreshConfList();
                    }
                    ToastUtils.showToast(MainService.this, getString(R.string.Dispatch_successful_operation));
                } else {
                    ToastUtils.showToast(MainService.this, getString(R.string.Dispatch_operation_failed));
                }
                break;
            case 2101: {
                int iDialogID = (int) event.getObjectArray()[0];
                BVDialog_Type dialog_type = (BVDialog_Type) event.getObjectArray()[2];
                if (iDialogID == BVCU_PasvDialogCmd.hTransferDialog && dialog_type == BVDialog_Type.DIALOG_PU) {
                    BVCU_DialogInfo dialogInfo = (BVCU_DialogInfo) event.getObjectArray()[1];
                    Log.d("MainService", "iGuessBandwidthSend = " + dialogInfo.iGuessBandwidthSend);
                    CameraParam cameraParam = mcu.getCameraParam();
                    // transBitrate is in bps and iGuessBandwidthSend is compared in kbps, hence
                    // the /1000. tempTransBitrate holds the rate last applied, and 0 means nothing
                    // has been applied yet.
                    int bitRate = cameraParam.transBitrate / 1000;
                    if (CameraParam.tempTransBitrate == 0) {
                        CameraParam.tempTransBitrate = cameraParam.transBitrate;
                    }
                    int temp = CameraParam.tempTransBitrate / 1000;
                    int iChange = Math.abs(temp - dialogInfo.iGuessBandwidthSend);
                    Log.d("MainService", "iChange = " + iChange);
                    // Small swings are ignored: under 200 kbps on Android O and later, under 600
                    // kbps before that. A guess of 100 or less always passes. For example, with
                    // 2000 kbps applied and a guess of 1500, the change of 500 is applied on O but
                    // ignored on older systems. The break leaves the switch, not just the if.
                    if (iChange < ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? 200 : 600) && dialogInfo.iGuessBandwidthSend > 100) {
                        break;
                    }
                    // The target is clamped to the range 100 kbps to the configured rate. For
                    // example, a guess of 80 applies 100 000 bps, and a guess at or above the
                    // configured rate applies the configured rate. An unchanged result returns
                    // early, so the encoder is not touched.
                    if (dialogInfo.iGuessBandwidthSend >= bitRate) {
                        if (CameraParam.tempTransBitrate / 1000 == bitRate) {
                            break;
                        }
                        CameraParam.tempTransBitrate = (bitRate * 1000);
                    } else if (dialogInfo.iGuessBandwidthSend <= 100) {
                        if (CameraParam.tempTransBitrate / 1000 == 100) {
                            break;
                        }
                        CameraParam.tempTransBitrate = 100 * 1000;//最低码率
                    } else {
                        CameraParam.tempTransBitrate = (dialogInfo.iGuessBandwidthSend * 1000);
                    }
                    Log.i("MainService", "SetParameters bitrate = " + CameraParam.tempTransBitrate);
                    // O and later change the bitrate on the running encoder. Older versions must
                    // stop and restart it, and the larger threshold above limits how often that
                    // happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//动态码率
                        BVCU.getSDK().SetMediaCodecParameters(BVCU_PasvDialogCmd.hTransferDialog, CameraParam.tempTransBitrate);
                    } else {
                        BVCU.getSDK().StopVideoMediaCodec(BVCU_PasvDialogCmd.hTransferDialog);
                        BVCU.getSDK().StartVideoMediaCodec(BVCU_PasvDialogCmd.hTransferDialog, CameraParam.tempTransBitrate);
                    }
                }
            }
            break;
            case 602:
                // Waits 2 s, then clears the cached conf list and fetches it again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConfObserver.getBaseInfosWithoutMe().clear();
                        IMControl.getConfList(3);//重新拉一遍
                    }
                }, 2000);

                break;
            case 607: {
                String confId = (String) event.getObjectArray()[0];
                BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) event.getObjectArray()[1];
                Log.i("MainService", "return conf again, confID = " + confId + ", pInfo = " + gson.toJson(pInfo));
                BVCU_Conf_BaseInfo infoForID = PrimaryActivity.getBaseInfoForID(confId);
                if (infoForID != null && infoForID.iConfStatus == 1) {
                    // After 1 s, sends a return request for the last group conf. confId only gates
                    // whether it runs.
                    handler.postDelayed(() -> {
                        int iReturnToken = IMControl.requestReturnConf(mcu.getLastGroupConfID(), pInfo);
                        Log.i("MainService", "return conf again, returnToken:" + iReturnToken);
                    }, 1000);
                }
            }
            break;
            case 704: {
                String szCuID = (String) event.getObjectArray()[0];
                String szFromID = (String) event.getObjectArray()[1];
                // Both IDs are required. The notification is shown whenever the user is known,
                // even without error chats to rename.
                if (TextUtils.isEmpty(szCuID) || TextUtils.isEmpty(szFromID)) {
                    return;
                }
                BVCU_UCFG_User user = UserObserver.getUserForUserName(szCuID);
                if (user != null) {
                    ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
                    chatListDBTools.openDatabase();
                    // Only when an error chat exists for szFromID are its chat and message rows
                    // renamed to the user. An existing chat under the user's ID is deleted first,
                    // so only one remains.
                    if (chatListDBTools.hasExitErrorChat(szFromID)) {
                        GroupEntity chat = new GroupEntity();
                        chat.setID(szCuID);//设置会话邀请人
                        chat.setSourceUserName(szCuID);//设置用户名
                        chat.setName(user.sName + "(" + szCuID + ")");//设置会话名称

                        if (chatListDBTools.getChatForID(chat.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, chat.getSourceUserName())) {
                            //删除无用的会话记录
                            chatListDBTools.delete(chat.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, chat.getSourceUserName());
                        }
                        //更新聊天列表
                        chatListDBTools.updateBySourceId(chat, szFromID);

                        //更名所有error的消息对象
                        if (chatListDBTools.getChatDetailForID(szFromID)) {
                            ChatMsgEntity chatMsg = new ChatMsgEntity();
                            chatMsg.setName(user.sName + "(" + user.sId + ")");//设置用户名
                            chatMsg.setSourceUserName(user.sId);//设置用户名
                            chatMsg.setUserName(user.sId);//设置用户名
                            chatListDBTools.updateChatDetail(chatMsg, szFromID);
                        }
                    }
                    chatListDBTools.closeDatabase();
                    if (mcu.getDispatchActivity() != null) {
                        BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 701);
                    }

                    //发送通知弹框
                    BVCU_IM_Msg msg = new BVCU_IM_Msg();
                    msg.szSourceID = szFromID;
                    msg.szTargetID = mcu.getServerParam().szClientID;
                    msg.iSourceIndex = UserObserver.getApplierIdByUserID(szCuID);

                    mcu.getChatHandler().showNotify(msg, user.sName + "(" + user.sId + ")", getString(R.string.Dispatch_message));
                }
            }
            break;

            case 3366: {
                PTTFloatingButtonManager.updateSpeakingDialogStatus(MainService.this,
                        (boolean)event.getObjectArray()[0]);
            }
            break;
            case 3368: {
                int iCodeType = (int) event.getObjectArray()[0];
                String codeType = JsonCmdResult.getInstance(mcu).getStringResult(iCodeType);
                ToastUtils.showToast(mcu, codeType);
            }
            break;
            case 3363: {
                //开启或关闭扫码识别、录像
                boolean on = (boolean) event.getObjectArray()[0];
                DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SCAN_RECORD_IMPL, on);
            }
            break;

            // Auth runs again on every 801 while the status is none or 8.
            case 801:
                //鉴权状态应该一直监听
                if (mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_NONE || mcu.getAuthEntity().getAuthStatus() == 8) {
                    BillTool.getInstance(mcu).auth();
                }

                if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                    if (!mcu.getMcuShareDate().isLogin()) {
                        if (!mcu.getMcuShareDate().isHandMovementLogout() && mcu.getMcuShareDate().isAutoLogin() && !TextUtils.isEmpty(mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr())) {
                            //这里进行与登录无关链路的BV28181 相关登录
                            commonDelayScheduler.schedule(() -> {
                                BV28181.getSDK().login(Utils.get28181LoginParam(mcu));
                            }, 1, TimeUnit.SECONDS);

                        }
                    }
                } else if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
                    if (mcu.getMcuShareDate().isLogin()) {
                        //延迟3s重启RTSP服务
                        commonDelayScheduler.schedule(() -> {
                            mcu.getConnection().restartRtspServer();
                        }, 3, TimeUnit.SECONDS);
                    }
                } else if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
                    if (mcu.getMcuShareDate().isLogin()) {
                        // RTMP is restarted immediately with the current URL. Platform 2 instead
                        // restarts RTSP after 3 s.
                        mConnection.stopRtmp();
                        mConnection.startRtmp(mcu.getMcuShareDate().getSzRtmpUrl());
                    }
                }
                break;
            // 2501 is a PTT press and 2502 a release. With the standalone PoC button, a source
            // value of 1 is ignored. While the new-message screen is open, both are ignored.
            case 2501:
            case 2502: {
                boolean standalonePttButton = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_STANDALONE_POC_PTT_BUTTON, false);
                if ((int) event.getObjectArray()[0] == 1 && standalonePttButton) {//独立PoC面板 监控按键时
                    return;
                }
                if (mcu.getNewMsgActivity() != null) {
                    return;
                }

                // Platform 1 only forwards press and release to BV28181, and only when it has PTT
                // control. It never reaches the conference logic below.
                if (mcu.getMcuShareDate().getPlatformIndex() == 1 ) {
                    if (mcu.getMPUApplication().getMpuShareDate().isPttHDX28181Enable()) {//只要有控制权了，就进行按压与抬起的控制
                        Log.d("28181HDXTAG","ptt state "+ (event.getMessageType() == 2501));
                        BV28181.getData().setPttState(true, event.getMessageType() == 2501);
                    }
                    return;
                }

                BVCU_Conf_Participator_Info participator = ConfUtils.getMeParticipatorInfo(mcu.getLastGroupConfID());
                BVCU_Conf_BaseInfo conf_baseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                if (participator == null) {
                    return;
                }
                if (conf_baseInfo == null) {
                    return;
                }
                Log.i("MainService", "message.getMessageType()=" + event.getMessageType());
                if (event.getMessageType() == 2501) {
                    //若被禁音，不处理
                    if (participator.iAllowedMediaDir == 8) {
                        if (!Utils.pttStateIsOK(this)) {
                            ToastUtils.showToastInCenter(MainService.this, getString(R.string.Dispatch_you_have_been_banned));
                            ConfStatusPromptManage.speakFailedTohesControl(MainService.this, true);
                        }
                        return;
                    }
                    //必须在被选看的状态下才能发送对讲数据
                    if (conf_baseInfo.iConfStatus == 1 && (participator.iStatus == 2 || participator.iStatus == 3)) {
                        if (standalonePttButton) {
                            Utils.setPttDir(0);
                        }
                        if (participator.iStatus != 3) {
                            if (ConfSpeakPost.getConfSpeakPostInstance().postStartSpeak()) {
                                // bSpeak is true only after a successful start post, so a release
                                // ends only a speak that actually began.
                                bSpeak = true;
                            }
                        }
                    } else {
                        if (!Utils.pttStateIsOK(this)) {
                            ToastUtils.showToastInCenter(MainService.this, getString(R.string.Dispatch_call_not_started_or_not_joined));
                            ConfStatusPromptManage.speakFailedTohesControl(MainService.this, true);
                        }
                        return;
                    }
                } else if (event.getMessageType() == 2502) {
                    ConfStatusPromptManage.speakFailedTohesControl(MainService.this, false);

                    if (PrimaryActivity.isSingleChat(mcu.getLastGroupConfID())) {
                        return;
                    }

                    Log.i("MainService", "bSpeak=" + bSpeak);

                    if (bSpeak) {
                        PlayConfBell.playBell(MainService.this, R.raw.end);
                        // If the end post fails, bSpeak stays true and the next release tries
                        // again.
                        if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
                            bSpeak = false;
                        }
                        if (mcu.getMcuShareDate().isVoiceFragment()) {
                            // 延迟150ms后处理并发送语音片段
                            handler.postDelayed(() -> {
                                AudioHelper.GetAudioHelper().voiceFragmentEnd();
                                Log.d("MainService", "文件路径 ： " + mcu.getConfAudioFileEntity().getFilePath());
                                Log.d("MainService", "文件时间 ： " + mcu.getConfAudioFileEntity().getFileLength());

                                BVLog.d("MainService", "语音片段路径 = " + mcu.getConfAudioFileEntity().getFilePath());
                                if (mcu.getConfAudioFileEntity().getFilePath() != null) {
                                    File f = new File(mcu.getConfAudioFileEntity().getFilePath());
                                    if (f.exists() && f.length() > 0 && mcu.getConfAudioFileEntity().getFileLength() > 0) {//片段时间 >0
                                        if (mcu.getConfAudioFileEntity().getFileLength() >= 2) {

                                            BVLog.d("MainService", "语音片段大小 = " + f.length());
                                            sendAudio(mcu.getConfAudioFileEntity().getFilePath(), mcu.getConfAudioFileEntity().getFileLength(), 4);

                                        } else {
                                            ToastUtils.showToastInCenter(MainService.this, getString(R.string.Dispatch_recording_time_is_too_short));
                                            BVLog.d("MainService", "语音片段过短!");
                                        }
                                    } else {
                                        BVLog.d("MainService", "语音片段不存在!");
                                    }
                                    BVLog.d("MainService", "-------------------------------");
                                    mcu.getConfAudioFileEntity().setFileLength(0);
                                    mcu.getConfAudioFileEntity().setFilePath(null);
                                }
                            }, 150);
                        }
                    }


                    if (standalonePttButton && mpu.getMpuShareDate().isPttHDXEnable()) {
                        Utils.changePttState(mcu.getPUDeviceinfo().getMediaDir());
                    }

                    // In speak mode 0, a connected headset keeps full duplex after release.
                    // Otherwise PTT direction goes to 8 and capture stops.
                    if (BVCU_CONF_MODE.getModeSpeak(conf_baseInfo.iMode) == 0) {
                        //如果已经连接耳机则保持抬起状态的双工
                        if (mcu.getMcuShareDate().getiTotalHeadsetCount() > 0) {
                            return;
                        }
                        if (Utils.pttStateIsOK(MainService.this)) {
                            Utils.setPttDir(8);
                        }
                        AudioHelper.GetAudioHelper().CaptureControl(false);

                        AudioHelper.GetAudioHelper().stopRecordByCounter();
                        PlayConfBell.playBell(MainService.this, R.raw.end);
                    }
                }
            }
            break;

            case 3101:
                // Every ping records its time, clears a pending 5001, and schedules 5000 for 60 s
                // later.
                lRecvBVPUPingCmdTime = System.currentTimeMillis();
                //重置网络检查
                handler.removeMessages(5001);
                BVHandlerUtils.sendMessageDelayed(handler, 5000, null, 60000);
                break;
            default:
                break;
        }
    }

}
