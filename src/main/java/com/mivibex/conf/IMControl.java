/*
 * Builds BVCU command, dialog and file-transfer requests for chat messages, conferences, device
 * queries and media, and hands them to the application's connection or to FileSync2. Every send
 * path reads the static state that setContext fills in: the application, Gson and the FileSync2
 * instance, with this class's listener registered under key 101. Transfer results come back
 * through onFileTransfer, which uses mMsgMap to match download tokens to their messages and steps
 * the upload queue. Incoming message batches enter through processConfMsg. Both paths report to
 * the single ConfMsgHandler set by setConfMsgHandler.
 */
package com.mivibex.conf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CTRL_RTSP;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Invite;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_FileTarget;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_ManualRecord;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_PUCFG_RecordStatus;
import com.mivibex.adapter.BVCU_PUCFG_Subscribe;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_IMMsgFilter;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_UAListFilter;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_User_Cmp;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.entity.DeviceStatusEntity;
import com.mivibex.framework.bvcu.BVCU_SessionQueryCmd;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议指挥控制类
 */
public class IMControl {

    private static final String TAG = "IMControl";

    /**
     * 自动下载档大小 500KB
     */
    public static final int maxAutoDownloadBytes = 500 * 1024;
    /**
     * Links a download transfer token to the chat message that asked for it. downloadManually and
     * processConfMsg fill it, and the end-of-download callback reads the entry and then removes
     * it, whether the download succeeded or failed.
     */
    private static Map<Integer, BVCU_IM_Msg> mMsgMap = new HashMap<>();
    /**
     * Shared Gson instance, created only in setContext, so sendAVCallCmd and notifyDeviceStatus
     * need setContext to have run first.
     */
    private static Gson gson;
    /**
     * The application object that every send method uses for its connection, server parameters and
     * login state. It is null until setContext runs.
     */
    private static MCUApplication mcu;
    private static MPUApplication mpu;
    /**
     * The one receiver for all message and transfer callbacks. Each call to setConfMsgHandler
     * replaces it, and while it is null most notifications are dropped.
     */
    private static ConfMsgHandler mConfMsgHandler;
    /**
     * Transfer engine obtained in setContext. downloadFile and uploadFile start transfers on it
     * and register their tokens under key 101.
     */
    private static FileSync2 fileSync2;
    private static Context mContext;
    //未自动下载的文件消息使用的本地token
    private static int mFileToken;
    //文件传输回调
    static FileSync2.OnFileTransferListener onFileTransferListener = new FileSync2.OnFileTransferListener() {
        // FileSync2 calls this for transfers whose tokens were added under key 101. While a
        // transfer runs, progress is routed by the bUpload flag; when it ends, the result is
        // reported, and for uploads the queue moves on to its next entry.
        @Override
        public void onFileTransfer(int iErrCode, int iProgress, String szErr, BVCU_File_TransferInfos info) {
            Log.i(TAG, "传输回调 ： Token : " + info.token);
            // Returning here also skips the mMsgMap removal and the upload-queue step further
            // down, so both of those depend on a handler being set.
            if (mConfMsgHandler == null) return;
            // Any code other than TRANSFER_ING is treated as the end of the transfer.
            // TRANSFER_SUCCESS means success, and every other code is passed to the handler as the
            // error.
            if (iErrCode == FileSync2.TRANSFER_ING) {
                // A bUpload of 0 is a download and 1 is an upload. Any other value is ignored in
                // both branches.
                if (info.info.stParam.bUpload == 0) { // 下载中 进度 回调
                    Log.i(TAG, szErr + " 下载中 进度 ： " + iProgress);
                    mConfMsgHandler.OnDownFileProgress(info.token, iProgress, info.info.stParam.pLocalFilePathName, info.info.stParam.pRemoteFilePathName);
                } else if (info.info.stParam.bUpload == 1) { // 上传中 进度 回调
                    Log.i(TAG, szErr + " 上传中 进度 ： " + iProgress);
                    mConfMsgHandler.OnUploadFileProgress(info.token, iProgress, info.info.stParam.pLocalFilePathName);
                }
            } else {
                if (info.info.stParam.bUpload == 0) {// 下载结束
                    Log.i(TAG, szErr + " 下载结束 " + ((iErrCode == FileSync2.TRANSFER_SUCCESS) ? "成功" : "失败"));
                    if (iErrCode == FileSync2.TRANSFER_SUCCESS) {
                        // The message is present only when the download was started through
                        // downloadManually or processConfMsg. Otherwise msg is null and
                        // OnRecvFileMsg receives null.
                        BVCU_IM_Msg msg = mMsgMap.get(info.token);
                        // OnDownFileResponse is sent first with result 0, and then OnRecvFileMsg
                        // delivers the message together with the local file path.
                        mConfMsgHandler.OnDownFileResponse(info.token, 0, info.info.stParam.pRemoteFilePathName, info.info.stParam.szTargetID);
                        mConfMsgHandler.OnRecvFileMsg(info.token, msg, info.info.stParam.pLocalFilePathName);
                    } else {
                        mConfMsgHandler.OnDownFileResponse(info.token, iErrCode, info.info.stParam.pRemoteFilePathName, info.info.stParam.szTargetID);
                    }
                    // The entry is removed after both outcomes, so a failed download keeps no
                    // stale entry behind.
                    mMsgMap.remove(info.token);
                } else if (info.info.stParam.bUpload == 1) { // 上传结束
                    Log.i(TAG, szErr + " 上传结束 " + ((iErrCode == FileSync2.TRANSFER_SUCCESS) ? "成功" : "失败") + " NRUID : " + info.info.stParam.szTargetID);
                    if (iErrCode == FileSync2.TRANSFER_SUCCESS) {
                        // The upload reports the remote path, the target ID and the local path, so
                        // the handler can match the result to the file it queued.
                        mConfMsgHandler.OnUploadFileResponse(info.token, 0, info.info.stParam.pRemoteFilePathName, info.info.stParam.szTargetID, info.info.stParam.pLocalFilePathName);
                    } else {
                        mConfMsgHandler.OnUploadFileResponse(info.token, iErrCode, info.info.stParam.pRemoteFilePathName, info.info.stParam.szTargetID, info.info.stParam.pLocalFilePathName);
                    }
                    // 上传队列：当前文件结束后开始上传下一个
                    Log.i(TAG, "pLocalFilePathName=" + info.info.stParam.pLocalFilePathName);
                    // The head of the queue counts as the upload in progress, and it is matched by
                    // local path. An upload started outside the queue, for a different file,
                    // leaves the queue alone. If two queued entries share a path, the first match
                    // removes only the head.
                    if (uploadFileList.size() > 0 && info.info.stParam.pLocalFilePathName.equals(uploadFileList.get(0).filePath)) {
                        // Removing the head and starting the next entry keeps only one queued
                        // upload in flight at a time.
                        uploadFileList.remove(0);
                        if (uploadFileList.size() > 0) {
                            uploadListFile(uploadFileList.get(0));
                        }
                    }
                }
            }
        }
    };
    /**
     * FIFO of pending uploads whose head is the transfer in progress. addUploadFileList appends to
     * it, and both the end callback and uploadListFile remove the head.
     */
    private static ArrayList<UploadFileInfo> uploadFileList = new ArrayList<>();

    /**
     * Context
     *
     * @param context
     */
    public static void setContext(Context context) {
        // Must run before any other method here, because it fills in mcu, mpu, gson and fileSync2.
        IMControl.mContext = context;
        // The application context has to be an MCUApplication, or the cast throws
        // ClassCastException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        gson = new Gson();
        fileSync2 = FileSync2.getInstance(mContext);
        // Key 101 is the same key that downloadFile and uploadFile pass to addToken for their
        // tokens. That shared key is how their progress and end events reach
        // onFileTransferListener.
        fileSync2.addFileTransferListener(101, onFileTransferListener);
    }

    /**
     * 设置 会议消息 Handler
     *
     * @param confMsgHandler
     */
    public static void setConfMsgHandler(ConfMsgHandler confMsgHandler) {
        // Only one handler is kept, and a later call replaces the earlier one. Passing null stops
        // most notifications.
        mConfMsgHandler = confMsgHandler;
    }

    public static ConfMsgHandler getConfMsgHandler() {
        return mConfMsgHandler;
    }

    /***
     * 通信命令方式的发送消息 (参数为多个文本消息，文件的URL) 内嵌message的方式
     */
    public static int sendMsgs(String destID, BVCU_IM_Msgs msgs, int mode) {
        // Wraps a caller-built batch in an IM_MSG control command. iDataCount is copied from
        // msgs.iCount, so that count must match the im_Msg array. A mode of -1 leaves iTargetIndex
        // at its default value. The result is the token from sendCmd.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG;
        cmd.szTargetID = destID;
        if (mode != -1)
            cmd.iTargetIndex = mode;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = msgs.iCount;
        cmd.stMsgContent.pData = msgs;
        int token = mcu.getConnection().sendCmd(cmd);
        return token;
    }

    /**
     * 以命令方式发送文本消息
     */
    public static int sendTextMsg(String destID, String strContent) {
        // Builds a one-message batch of type 1 that carries only the text. Unlike the other
        // senders it takes no mode, so iTargetIndex keeps its default.
        BVCU_IM_Msgs imMsgs = new BVCU_IM_Msgs();
        imMsgs.iCount = 1;
        imMsgs.im_Msg = new BVCU_IM_Msg[imMsgs.iCount];
        imMsgs.im_Msg[0] = new BVCU_IM_Msg();
        imMsgs.im_Msg[0].szTextMsg = strContent;
        imMsgs.im_Msg[0].iType = 1;

        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG;
        cmd.szTargetID = destID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = imMsgs;
        int token = mcu.getConnection().sendCmd(cmd);
        return token;
    }

    /**
     * 以命令方式发送定位消息
     */
    public static int sendLocationMsg(String destID, BVCU_PUCFG_GPSData gpsData, int mode) {
        // Same shape as sendTextMsg, except that the single message has type 3 and carries the GPS
        // data instead of text.
        BVCU_IM_Msgs imMsgs = new BVCU_IM_Msgs();
        imMsgs.iCount = 1;
        imMsgs.im_Msg = new BVCU_IM_Msg[imMsgs.iCount];
        imMsgs.im_Msg[0] = new BVCU_IM_Msg();
        imMsgs.im_Msg[0].iType = 3;
        imMsgs.im_Msg[0].stGPSData = gpsData;

        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG;
        cmd.szTargetID = destID;
        if (mode != -1)
            cmd.iTargetIndex = mode;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = imMsgs;
        int token = mcu.getConnection().sendCmd(cmd);
        return token;
    }

    /**
     * Picture messages are file messages of type 5. The upload that produces imFile is done
     * separately.
     */
    public static int sendPicMsg(String destID, BVCU_IM_File imFile, int mode) {
        return sendFileMsg(destID, 5, imFile, mode);
    }

    /**
     * Audio messages use type 6 on the same file-message path.
     */
    public static int sendAudioMsg(String destID, BVCU_IM_File imFile, int mode) {
        return sendFileMsg(destID, 6, imFile, mode);
    }

    /**
     * Conference audio uses type 8. Types 4 through 8 are the ones that processConfMsg and
     * downloadManually treat as file messages.
     */
    public static int sendConfAudioMsg(String destID, BVCU_IM_File imFile, int mode) {
        return sendFileMsg(destID, 8, imFile, mode);
    }

    /**
     * Shared builder for file-type messages. imType is copied as given, and mode follows the same
     * -1 rule as sendMsgs.
     */
    public static int sendFileMsg(String destID, int imType, BVCU_IM_File imFile, int mode) {
        BVCU_IM_Msgs imMsgs = new BVCU_IM_Msgs();
        imMsgs.iCount = 1;
        imMsgs.im_Msg = new BVCU_IM_Msg[imMsgs.iCount];
        imMsgs.im_Msg[0] = new BVCU_IM_Msg();
        imMsgs.im_Msg[0].iType = imType;
        imMsgs.im_Msg[0].stFile = imFile;

        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG;
        cmd.szTargetID = destID;
        if (mode != -1)
            cmd.iTargetIndex = mode;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = imMsgs;
        int token = mcu.getConnection().sendCmd(cmd);
        return token;
    }

    /**
     * Sends the call data to the fixed target "CMS_" with a 30000 timeout. The token from sendCmd
     * is discarded, so the caller cannot match the reply to this request.
     */
    public static void sendAVCallCmd(BVCU_IM_AVCall data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL;
        cmd.szTargetID = "CMS_";
        cmd.iTimeOut = 30000;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        Log.i(TAG, "sendAVCallCmd = " + gson.toJson(data));
        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 下语音点呼
     *
     * @param DeviceID
     * @param iAVStreamDir (BVCU_MEDIA_PUSH)下语音点呼否/（BVCU_MEDIA_PULL）上语音点呼
     */
    public static void sendOpenDialogAvCallCmd(String DeviceID, int iAVStreamDir, String mIDStr) {
        // With no connection the method returns silently and nothing is sent.
        if (mcu.getConnection() == null) return;
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG;
        cmd.szTargetID = DeviceID;
        cmd.iTimeOut = 30000;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;

        BVCU_PUCFG_OpenDialog lpDialog = new BVCU_PUCFG_OpenDialog();
        // The applicant is taken from the server parameters: the client ID and the user name. The
        // applicant ID is always 0, and the applicee is mIDStr.
        lpDialog.szID = mcu.getServerParam().szClientID;
        lpDialog.iType = 1;
        lpDialog.szApplyerUserID = mcu.getServerParam().szUserName;
        lpDialog.szApplyeeUserID = mIDStr;
        lpDialog.iChannelIndex = 0;
        lpDialog.iStreamIndex = 0;
        lpDialog.iAVStreamDir = iAVStreamDir;
        lpDialog.bRecord = 0;
        lpDialog.iApplierID = 0;
        cmd.stMsgContent.pData = lpDialog;
        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 发送 开始语音点呼 命令
     *
     * @param pServer
     * @param iAVStreamDir
     */
    public static void sendOpenDialogCmd(BVPU_ServerParam pServer, int iAVStreamDir) {
        // Nothing is sent unless the user is logged in, a connection exists and pServer is not
        // null.
        if (!mcu.getMcuShareDate().isLogin()) return;
        if (mcu.getConnection() == null || pServer == null) return;
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG;
        cmd.szTargetID = pServer.szServerAddr;
        cmd.iTimeOut = 3000;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;

        BVCU_PUCFG_OpenDialog lpDialog = new BVCU_PUCFG_OpenDialog();
        // The device ID is formatted as eight uppercase hex digits. For example, iDeviceID 255
        // gives "PU_000000FF".
        lpDialog.szID = String.format("PU_%08X", pServer.iDeviceID);
        lpDialog.iChannelIndex = 0;
        lpDialog.iStreamIndex = 0;
        lpDialog.iAVStreamDir = iAVStreamDir;
        lpDialog.bRecord = 0;
        // This path sets iApplierID to -1, while sendOpenDialogAvCallCmd sets 0. It also uses a
        // shorter timeout of 3000.
        lpDialog.iApplierID = -1;
        cmd.stMsgContent.pData = lpDialog;
        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Opens playback of a remote file through invite instead of sendCmd. The dialog targets
     * deviceId with the given stream direction, start and end times of -1, and a render surface at
     * zoom 1 with no rotation. The returned token identifies the dialog.
     */
    public static int openRemotePlayback(String deviceId, int type, Surface lpHwnd, String filePath) {
        BVCU_DialogInfo stDlgInfo = new BVCU_DialogInfo();
        stDlgInfo.stParam = new BVCU_DialogParam();
        stDlgInfo.stParam.iTargetCount = 1;
        stDlgInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        stDlgInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
        stDlgInfo.stParam.pTarget[0].iIndexMajor = 66048;
        stDlgInfo.stParam.pTarget[0].iIndexMinor = -1;
        stDlgInfo.stParam.pTarget[0].szID = deviceId;
        stDlgInfo.stParam.stFileTarget = new BVCU_FileTarget();
        stDlgInfo.stParam.stFileTarget.pPathFileName = filePath;
        stDlgInfo.stParam.stFileTarget.iStartTime = -1;
        stDlgInfo.stParam.stFileTarget.iEndTime = -1;
        stDlgInfo.stParam.iAVStreamDir = type;

        stDlgInfo.stControlParam = new BVCU_DialogControlParam();
        stDlgInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        stDlgInfo.stControlParam.stRender.hWnd = lpHwnd;
        BVCU_Display_Param lpDisplay = new BVCU_Display_Param();
        lpDisplay.fMulZoom = 1;
        lpDisplay.iAngle = 0;
        stDlgInfo.stControlParam.stRender.stDisplayParam = lpDisplay;

        int token = mcu.getConnection().invite(stDlgInfo);
        Log.i(TAG, "openRemotePlayback token = " + token + ", deviceID = " + deviceId + ", iAVStreamDir = " + type + ", filePath = " + filePath);
        return token;
    }

    /**
     * 远程回放控制
     *
     * @param mcu
     * @param pRtsp
     * @param forwardID
     * @return
     */
    public static int sendControlRemotePlaybackCmd(MCUApplication mcu, BVCU_CTRL_RTSP pRtsp, String forwardID) {
        // The mcu parameter shadows the static field, so this method sends on the connection of
        // the application that was passed in.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_RTSP;
        cmd.szTargetID = forwardID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = pRtsp;
        cmd.stMsgContent.iDataCount = 1;
        int token = mcu.getConnection().sendCmd(cmd);
        Log.i(TAG, "sendControlRemotePlaybackCmd token = " + token);
        return token;
    }

    /**
     * 获取服务器http api地址
     */
    public static int getServerHttpApi() {
        // A query with no payload sent to "CMS_" at index 1. The answer arrives later, matched by
        // the returned token.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CMS_HTTPAPI;
        cmd.szTargetID = "CMS_";
        cmd.iTargetIndex = 1;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 发送订阅命令
     *
     * @param pSubscribe
     * @return 请求token
     */
    public static int sendControlSubscribe(BVCU_PUCFG_Subscribe pSubscribe) {
        // Sends the subscription to "CMS_". The caller builds pSubscribe or uses
        // sendControlSubscribeGPS.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_SUBSCRIBE;
        cmd.szTargetID = "CMS_";
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = pSubscribe;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 订阅GPS
     *
     * @param subscribe true 开始订阅 | false 停止订阅
     * @param source    订阅成员集合
     */
    public static int sendControlSubscribeGPS(boolean subscribe, String... source) {
        // Builds a GPS subscription with interval 5. bStart is 1 to start and 0 to stop.
        BVCU_PUCFG_Subscribe pSubscribe = new BVCU_PUCFG_Subscribe();
        pSubscribe.bStart = subscribe ? 1 : 0;
        pSubscribe.iInterval = 5;
        pSubscribe.szType = "GPS";
        pSubscribe.szSource = source;
        int token = sendControlSubscribe(pSubscribe);
        // Only the first source appears in the log. With no sources it logs an empty name.
        Log.i(TAG, "Subscribe [" + (source != null && source.length > 0 ? source[0] : "") + "] GPS start = " + subscribe + ", token = " + token);
        return token;
    }

    /**
     * 查询 上传信息设置 命令
     *
     * @param cmcu UA 或 PU
     * @return 请求token
     */
    public static int sendQueryUploadConfig(String cmcu) {
        // Query with no message content. The target ID is passed through as given.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD;
        cmd.szTargetID = cmcu;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 设置 上传信息设置 命令
     *
     * @param cmcu          UA 或 PU
     * @param pUploadConfig 数据
     * @return 请求token
     */
    public static int sendControlUploadConfig(String cmcu, BVCU_PUCFG_UploadConfig pUploadConfig) {
        // A null config still sends a content object, but with no data and the default count.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD;
        cmd.szTargetID = cmcu;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        if (pUploadConfig != null) {
            cmd.stMsgContent.pData = pUploadConfig;
            cmd.stMsgContent.iDataCount = 1;
        }
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 查询 联系人列表 命令
     *
     * @param mcu
     * @param filter
     * @param iPostition
     * @param iCount
     * @return
     */
    public static int sendQueryUAList(MCUApplication mcu, BVCU_Search_UAListFilter filter, int iPostition, int iCount) {
        // Searches with type 10 at the given position and count. A null filter is replaced by an
        // empty one so the request always has a filter object. The mcu parameter shadows the
        // static field.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST;

        BVCU_Search_Request req = new BVCU_Search_Request();
        req.stSearchInfo = new BVCU_SearchInfo();
        req.stSearchInfo.iPostition = iPostition;
        req.stSearchInfo.iType = 10;
        req.stSearchInfo.iCount = iCount;
        req.stUAListFilter = filter != null ? filter : new BVCU_Search_UAListFilter();

        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = req;
        cmd.stMsgContent.iDataCount = 1;
        int token = mcu.getConnection().sendCmd(cmd);
        Log.i(TAG, "sendQueryUAList token = " + token);
        return token;
    }

    /**
     * @param mcu
     * @param recordManual
     * @param CMCU
     * @return
     */
    public static int sendManualRecordCmd(MCUApplication mcu, BVCU_PUCFG_ManualRecord recordManual, String CMCU) {
        // Sends the manual-record settings to the given target on the connection of the mcu
        // argument.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_MANUALRECORD;
        cmd.szTargetID = CMCU;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = recordManual;
        cmd.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 查询录像状态
     *
     * @param mcu
     * @param destID
     * @return
     */
    public static int sendQueryPuRecordStatusCmd(MCUApplication mcu, String destID) {
        // Query with no content. The status reply is matched by the returned token.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS;
        cmd.szTargetID = destID;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 更新录像状态通知CMS
     *
     * @return
     */
    public static int sendPuRecordStatusChangeNotifyCmd() {
        // Returns -1 without sending when the user is not logged in or no server parameters exist.
        if (!mcu.getMcuShareDate().isLogin() || mcu.getServerParam() == null) {
            return -1;
        }
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_NOTIFY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS_NOTIFY;
        cmd.szTargetID = mcu.getServerParam().szServerAddr;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_RecordStatus lpData = new BVCU_PUCFG_RecordStatus();
        // The status payload is filled from the mpu captured in setContext before it is sent to
        // the server address.
        BVCU_SessionQueryCmd.updateRecordStatusEntity(mpu, lpData);
        cmd.stMsgContent.pData = lpData;
        cmd.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 设定设备配置
     *
     * @param mcu
     * @param pJsonConfig
     * @param CMCU
     * @return
     */
    public static int sendPuConfigCmd(MCUApplication mcu, String pJsonConfig, String CMCU) {
        // Sends the JSON config with an empty schema string and one data item.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG;
        cmd.szTargetID = CMCU;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_Config configEntity = new BVCU_PUCFG_Config();
        configEntity.pJsonSchema = "";
        configEntity.pJsonConfig = pJsonConfig;
        cmd.stMsgContent.pData = configEntity;
        cmd.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 查询设备配置
     *
     * @param mcu
     * @param CMCU
     * @return
     */
    public static int sendQueryPuConfigCmd(MCUApplication mcu, String CMCU) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG;
        cmd.szTargetID = CMCU;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 创建默认会议
     *
     * @param defaultCMCU 默认会议号
     * @return 请求token
     */
    public static int confDefault(String defaultCMCU, BVCU_Conf_BaseInfo[] confBaseInfo) {
        // A one-element array is unwrapped and sent as a single object, while longer arrays are
        // sent whole, with iDataCount set to the length. For example, one entry gives pData set to
        // confBaseInfo[0] and a count of 1. A null array throws NullPointerException.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEFAULT;
        cmd.szTargetID = defaultCMCU;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = confBaseInfo.length;
        if (confBaseInfo.length == 1) {
            cmd.stMsgContent.pData = confBaseInfo[0];
        } else {
            cmd.stMsgContent.pData = confBaseInfo;
        }
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 创建会议
     */
    public static int confCreate(BVCU_Conf_BaseInfo confBaseInfo) {
        // Creation goes to "CMS_" and not to a conference ID, since the conference does not exist
        // yet.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE;
        cmd.szTargetID = "CMS_";
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = confBaseInfo;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 删除会议
     */
    public static int confDelete(String confID) {
        // Delete, start, stop and exit send no payload. The conference ID in szTargetID selects
        // the conference.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 开始会议
     */
    public static int confStart(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 停止会议
     */
    public static int confStop(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 设置会议基本信息
     */
    public static int setConfBaseInfo(String confID, BVCU_Conf_BaseInfo confBaseInfo) {
        // Sends new base info for an existing conference, addressed by its ID.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = confBaseInfo;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 增加会议与会者
     */
    public static int confParticipatorAdd(String confID, BVCU_Conf_Participator_Info data) {
        // Single-participant form. The array overload below handles batches.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * As in confDefault, one element is sent unwrapped and longer arrays are sent as they are.
     */
    public static int confParticipatorAdd(String confID, BVCU_Conf_Participator_Info[] data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = data.length;
        if (data.length == 1) {
            cmd.stMsgContent.pData = data[0];
        } else {
            cmd.stMsgContent.pData = data;
        }
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 删除会议与会者
     */
    public static int confParticipatorRemove(String confID, BVCU_Conf_Participator_Info data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Unlike the add overload, this one always passes the array, even when it has one element.
     */
    public static int confParticipatorRemove(String confID, BVCU_Conf_Participator_Info[] data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = data.length;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 修改会议与会者
     */
    public static int confParticipatorModify(String confID, BVCU_Conf_Participator_Info data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Passes the array as it is, with the count taken from its length.
     */
    public static int confParticipatorModify(String confID, BVCU_Conf_Participator_Info[] data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = data.length;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 会议与会者信息
     */
    public static int confParticipatorInfo(String confID, BVCU_Conf_Participator_Info data) {
        // Sends the participant info record to the conference with the INFO sub-method.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 会议与会者音量
     */
    public static int confParticipatorVolume(String confID, BVCU_Conf_Participator_Info data) {
        // Builds the same INFO command as confParticipatorInfo, so what changes depends on the
        // fields set in data.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 会议邀请用户开始发言
     */
    public static int confParticipatorInviteSpeak(String confID, BVCU_Conf_Participator_Info data) {
        // The participant named in data is the one invited to speak.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 终止与会者发言
     */
    public static int confParticipatorTerminateSpeak(String confID, BVCU_Conf_Participator_Info data) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 邀请与会者
     */
    public static int confParticipatorInvite(String confID, BVCU_Conf_Participator_Invite data) {
        // The payload is an invite record rather than participant info, and it goes to the
        // conference ID.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_JOIN;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 加入会议
     */
    public static int confParticipatorJoin(String confID, BVCU_Conf_Participator_Join data) {
        // Join carries a join record. Exit, apply-to-speak and apply-to-end-speak carry none.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = data;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 退出会议
     */
    public static int confParticipatorExit(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 与会者申请发言
     */
    public static int confParticipatorApplyForStartSpeak(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 与会者申请结束发言
     */
    public static int confParticipatorApplyForEndSpeak(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取删除会议
     */
    public static int getConfDeletedList() {
        // List queries go to "CMS_" with index 1 and no payload.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEL_LIST;
        cmd.szTargetID = "CMS_";
        cmd.iTargetIndex = 1;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取会议列表
     */
    public static int getConfList() {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST;
        cmd.szTargetID = "CMS_";
        cmd.iTargetIndex = 1;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取会议列表
     */
    public static int getConfList(int mode) {
        // Same request as getConfList(), except that the caller chooses the target index instead
        // of 1.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST;
        cmd.szTargetID = "CMS_";
        cmd.iTargetIndex = mode;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取默认会议列表
     */
    public static int getDefConfList(String defaultCMCU) {
        // Queries the default-conference sub-method without a payload, addressed to defaultCMCU.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEFAULT;
        cmd.szTargetID = defaultCMCU;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取会议信息
     */
    public static int getConfInfo(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 获取会议基本信息
     */
    public static int getConfBaseInfo(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 邀请加入会议
     */
    public static int requestInviteConf(String DeviceID) {
        // Opens a dialog toward DeviceID through invite with stream direction 12 and no control
        // parameters, so no render surface is attached. It returns 0 when the application or
        // connection is missing, and the invite token otherwise.
        BVCU_DialogInfo stDlgInfo = new BVCU_DialogInfo();
        stDlgInfo.stParam = new BVCU_DialogParam();
        stDlgInfo.stParam.iTargetCount = 1;
        stDlgInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        stDlgInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
        stDlgInfo.stParam.pTarget[0].iIndexMajor = 0;
        stDlgInfo.stParam.pTarget[0].iIndexMinor = 0;
        stDlgInfo.stParam.pTarget[0].szID = DeviceID;
        stDlgInfo.stParam.iAVStreamDir = 12;
        stDlgInfo.stControlParam = null;

        int iToken = 0;
        if (mcu != null && mcu.getConnection() != null) {
            iToken = mcu.getConnection().invite(stDlgInfo);
        }
        return iToken;
    }

    /**
     * 返回重新加入会议
     */
    public static int requestReturnConf(String confID, BVCU_Conf_Participator_Info stParticipatorInfo) {
        // Sends the participant record to rejoin the given conference.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = stParticipatorInfo;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 离开会议
     */
    public static int requestLeaveConf(String confID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE;
        cmd.szTargetID = confID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 请求服务器推送新消息
     *
     * @return
     */
    public static int queryOfflineMsg() {
        // Returns -1 without sending when there is no connection or no server parameters.
        if (mcu.getConnection() == null || mcu.getServerParam() == null) {
            return -1;
        }
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST;

        BVCU_Search_Request req = new BVCU_Search_Request();
        req.stSearchInfo = new BVCU_SearchInfo();
        // Search type 9 is limited to 512 results and filtered to the current user as receiver.
        req.stSearchInfo.iType = 9;
        req.stSearchInfo.iCount = 512;

        BVCU_Search_IMMsgFilter filter = new BVCU_Search_IMMsgFilter();
        filter.szRecvUserID = mcu.getServerParam().szUserName;
        filter.iHasBeenRecv = 0;
        filter.iMsgType = 0;
        filter.iOption = 0;
        filter.iEndTime = 0;
        // 最近两天内的消息
        filter.iStartTime = (System.currentTimeMillis() / 1000) - 172800;

        req.stIMMsgFilter = filter;

        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = req;
        cmd.stMsgContent.iDataCount = 1;
        int token = mcu.getConnection().sendCmd(cmd);
        Log.i(TAG, "queryOfflineMsg token = " + token);
        return token;
    }

    /**
     * 查询 历史消息 命令
     *
     * @param stIMMsgFilter
     * @param stSearchInfo
     * @return 请求token
     */
    public static int queryHistoryMsg(BVCU_Search_IMMsgFilter stIMMsgFilter, BVCU_SearchInfo stSearchInfo) {
        // Filter and search info are passed through unchanged. Without an application or
        // connection it returns -1 instead of throwing.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST;
        BVCU_Search_Request req = new BVCU_Search_Request();
        req.stSearchInfo = stSearchInfo;
        req.stIMMsgFilter = stIMMsgFilter;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = req;
        cmd.stMsgContent.iDataCount = 1;
        if (mcu != null && mcu.getConnection() != null) {
            return mcu.getConnection().sendCmd(cmd);
        }
        return -1;
    }

    /**
     * 查询 设备权限等级 命令
     *
     * @param pUser 认证信息
     * @return 请求token
     */
    public static int queryPermissionLevel(BVCU_UCFG_User_Cmp pUser) {
        // No target ID is set, so the command goes with the default target.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_CMP;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = pUser;
        cmd.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(cmd);
    }

    //PU的交互命令

    /**
     * 查询分组列表
     */
    public static int getPuGroupList() {
        // Queries the group list without a payload or target ID.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPLIST;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        cmd.stMsgContent.pData = null;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 查询分组信息
     */
    public static int getPuGroupInfo(BVCU_PUCFG_GroupItem pGroupItem) {
        // The group item passed in names the group being queried.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPINFO;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = pGroupItem;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Generic query with no content for any sub-method and index. The sendCmd token is discarded,
     * so replies cannot be matched to this call by token.
     */
    public static void queryRemoteConfig(String targetID, int subMethod, int index) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = subMethod;
        cmd.szTargetID = targetID;
        cmd.iTargetIndex = index;
        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 设置远程设备信息
     *
     * @param callNum
     * @param pDeviceInfo
     * @return
     */
    public static int controlDeviceInfo(String callNum, BVCU_PUCFG_DeviceInfo pDeviceInfo) {
        // Sends the device info to the target given by callNum as one data item.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO;
        cmd.szTargetID = callNum;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = pDeviceInfo;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 设备上报设备电量 状态 信息
     *
     * @param deviceStatusEntity
     * @return
     */
    public static int notifyDeviceStatus(DeviceStatusEntity deviceStatusEntity) {
        // The status entity is sent as a JSON string, and iDataCount is its character length
        // rather than 1. For example, "{}" gives a count of 2. The entity is serialised again for
        // the log line.
        BVCU_Command cmd = new BVCU_Command();
        String pJsonConfig = gson.toJson(deviceStatusEntity);
        cmd.iMethod = BVCU_Method.BVCU_METHOD_NOTIFY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SUBSCRIBE_STATUS;
        cmd.szTargetID = "CMS_";
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = pJsonConfig.length();
        cmd.stMsgContent.pData = pJsonConfig;
        int token = mcu.getConnection().sendCmd(cmd);
        Log.i(TAG, "notifyDeviceStatus token = " + token + ", deviceStatusEntity = " + gson.toJson(deviceStatusEntity));
        return token;
    }

    /**
     * 查询设备电量
     *
     * @param targetID 可为 UA_ ，PU_
     * @return
     */
    public static int queryDeviceBattery(String targetID) {
        // Query with no content. The target may be a UA_ or PU_ ID.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER;
        cmd.szTargetID = targetID;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Shortcut that uses target index 0.
     */
    public static void queryRemoteConfig(String targetID, int subMethod) {
        queryRemoteConfig(targetID, subMethod, 0);
    }

    /**
     * 自定义 json 交互协议
     */
    public static int jsonCmdForControl(String targetID, String jsonData) {
        // Sends the raw JSON string as one data item with the CONTROL method and the JSON_CMD
        // sub-method.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_JSON_CMD;
        cmd.szTargetID = targetID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = jsonData;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 自定义 json 交互协议
     */
    public static int jsonCmdForQuery(String targetID, String jsonData) {
        // Builds the same CONTROL command as jsonCmdForControl, with the same fields.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_JSON_CMD;
        cmd.szTargetID = targetID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = jsonData;
        return mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 从服务器下载文件
     *
     * @param pRemoteFilePathName remote path
     * @param pLocalFilePathName  local path
     * @param srcID               UA_xxxx or PU_xxxx
     * @return Token
     */
    private static int downloadFile(String pRemoteFilePathName, String pLocalFilePathName, String srcID) {
        // Returns -1 before contacting FileSync2 when the remote path is null. An empty local path
        // is derived by getLocalPath, and a null result from it also gives -1. Only a positive
        // token is added under key 101, so failed starts get no callbacks.
        BVCU_File_TransferParam stParam = new BVCU_File_TransferParam();
        stParam.bUpload = 0;
        stParam.pRemoteFilePathName = pRemoteFilePathName;
        if (pRemoteFilePathName == null) {
            return -1;
        }
        // The empty check is what lets processConfMsg pass null and have the local path derived
        // from the remote path.
        if (TextUtils.isEmpty(pLocalFilePathName)) {
            stParam.pLocalFilePathName = IMControl.getLocalPath(pRemoteFilePathName);
            if (stParam.pLocalFilePathName == null) {
                return -1;
            }
        } else {
            stParam.pLocalFilePathName = pLocalFilePathName;
        }
        stParam.szTargetID = srcID;

        // 发起下载
        int token = fileSync2.startFileTransfer(stParam);
        if (token > 0) {
            fileSync2.addToken(token, 101);
        }
        return token;
    }

    /**
     * 上传文件
     *
     * @param pLocalFilePathName local path
     * @return Token
     */
    public static int uploadFile(String pLocalFilePathName) {
        // Files of Integer.MAX_VALUE bytes or more are refused with a toast and -1. A file that
        // does not exist skips this check and goes on to the transfer.
        File file = new File(pLocalFilePathName);
        if (file.exists() && file.length() >= Integer.MAX_VALUE) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.File_size_cannot_over_2GB));
            return -1;
        }
        String currentDate = BVTimeUtils.getCurrentTime("yyyy-MM-dd");
        String md5 = FileUtils.getMD5(pLocalFilePathName) + "/";
        // The remote path has the form "/temp/<yyyy-MM-dd>/<md5>/<name>". Split on "/", that gives
        // five segments ("", "temp", date, md5, name), the shape that getLocalPath maps to a temp
        // path built from the date, the md5 and the name.
        String remotePath = "/temp/" + currentDate + "/" + md5 + Utils.getFileName(pLocalFilePathName);

        BVCU_File_TransferParam stParam = new BVCU_File_TransferParam();
        stParam.bUpload = 1;
        stParam.pRemoteFilePathName = remotePath;
        stParam.pLocalFilePathName = pLocalFilePathName;
        // 发起传输功能
        int token = fileSync2.startFileTransfer(stParam);
        // As in downloadFile, only a positive token is added under key 101, so a transfer that
        // fails to start gets no callbacks.
        if (token > 0) {
            fileSync2.addToken(token, 101);
        }
        return token;
    }

    /**
     * Appends one entry per path. An upload starts only if the queue was empty before this call;
     * otherwise the current upload's end callback moves on to the new entries later. An empty list
     * adds nothing and starts nothing.
     */
    public static void addUploadFileList(List<String> filePaths, String confId, String sourceUserName) {
        int startUpload = uploadFileList.size();
        for (String path : filePaths) {
            Log.i(TAG, "addUploadFile:" + path + ",confId=" + confId);
            uploadFileList.add(new UploadFileInfo(path, confId, sourceUserName));
        }
        if (startUpload == 0 && !uploadFileList.isEmpty()) {
            uploadListFile(uploadFileList.get(0));
        }
    }

    /**
     * Starts the upload for a queue entry. When the open chat screen belongs to the same
     * conference, that screen's sendPhoto handles it. Otherwise only the file is uploaded, and a
     * pending outgoing photo entry is recorded so the chat code can track it by token.
     */
    public static void uploadListFile(UploadFileInfo info) {
        Log.i(TAG, "uploadListFile:" + info.filePath + ", confId=" + info.confId);
        int token;
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().confID.equals(info.confId)) {
            token = mcu.getNewMsgActivity().sendPhoto(info.filePath);
        } else {
            //不是当前群组，只上传文件
            token = uploadFile(info.filePath);
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

            // The display name is the user's name followed by the user name in brackets, or the
            // bare user name when no name is known. For example, sName "A" and user name "u1" give
            // "A [u1]".
            BVCU_UCFG_User data = UserObserver.getUserForUserName(mcu.getServerParam().szUserName);
            if (data != null) {
                if (TextUtils.isEmpty(data.sName)) {
                    entity.setName(mcu.getServerParam().szUserName);
                } else {
                    entity.setName(data.sName + " [" + mcu.getServerParam().szUserName + "]");
                }
            } else {
                entity.setName(mcu.getServerParam().szUserName);
            }

            // Marks the entry as outgoing, with state 0 and download state 0, before the upload
            // completes.
            entity.setMsgType(false);  //false 将状态改为发送
            entity.setText("[" + mcu.getString(R.string.ChatMsgPhoto) + "]");
            entity.setFilePath(info.filePath);
            entity.setFileType(1);
            entity.setState(0);
            entity.setDownloadState(0);
            entity.setToken(token);
            entity.setServerIp(mcu.getServerParam().szServerAddr);
            entity.setUserName(mcu.getServerParam().szUserName);
            entity.setBelongUser(mcu.getServerParam().szUserName);
            entity.setSourceUserName(info.sourceUserName);

            entity.setConfID(info.confId);

            // The entry is registered under the upload token, so a later upload result can be
            // matched to it.
            mcu.getChatHandler().putUploadingMsg(token, info.filePath, entity);
            mcu.getChatMsgSendingList().add(entity);
        }
        // A transfer that did not start sends no end callback, so the queue advances here.
        if (token <= 0 && !uploadFileList.isEmpty() && uploadFileList.get(0) == info) {
            uploadFileList.remove(0);
            if (!uploadFileList.isEmpty()) {
                uploadListFile(uploadFileList.get(0));
            }
        }
    }

    /**
     * 手动下载
     *
     * @param pLocalFilePathName 本地保存路径（为空时根据远程路径生成）
     * @return 请求token
     */
    public static int downloadManually(BVCU_IM_Msg msg, String pLocalFilePathName) {
        // Only types 4 through 8 start a download. A null message or any other type returns -1
        // without a transfer. The message is stored under the returned token so the end callback
        // can hand it to OnRecvFileMsg.
        if (msg == null) {
            return -1;
        }
        switch (msg.iType) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: { // 文件类消息
                int token = downloadFile(msg.stFile.szFilePath, pLocalFilePathName, msg.stFile.szID);
                mMsgMap.put(token, msg);
                return token;
            }
        }
        return -1;
    }

    /**
     * Returns -1 for a null or empty batch, and 0 otherwise. isOpenActivity lets the handler be
     * called at most once per batch. For example, in a batch of a text message followed by a small
     * file, the text triggers OnRecvNormalMsg for the whole batch, and the file is downloaded but
     * gets no immediate OnRecvFileMsg. The file is announced later by the transfer callback.
     */
    public static int processConfMsg(BVCU_IM_Msgs imMsgs) {
        if (imMsgs == null || imMsgs.iCount <= 0) return -1;
        // 每批消息只通知一次
        boolean isOpenActivity = false;
        for (int i = 0; i < imMsgs.iCount; i++) {
            BVCU_IM_Msg msg = imMsgs.im_Msg[i];
            // Null entries are skipped, and types not listed here are ignored.
            if (msg == null) continue;
            switch (msg.iType) {
                case 1: {
                    // 会议消息
                    if (mcu.getMcuShareDate().isPlatFormTextToSpeech() && msg.szTextMsg != null) {
                        // The broadcast prefixes are checked on each text message of the batch.
                        // Everything after the first '#' is spoken. For example, "play#a#b" speaks
                        // "a#b".
                        if (msg.szTextMsg.startsWith("播报#")
                                || msg.szTextMsg.startsWith("播報#")
                                || msg.szTextMsg.startsWith("播放#")
                                || msg.szTextMsg.startsWith("play#")) {
                            // 语音播报
                            String strTTS = msg.szTextMsg;
                            int index = strTTS.indexOf("#");
                            String tts = strTTS.substring(index + 1, strTTS.length());
                            // Speech needs the platform text-to-speech setting enabled and uses
                            // the context saved in setContext.
                            TTSManager.speak(mContext, tts);
                        }
                    }
                    if (mConfMsgHandler != null && !isOpenActivity) {
                        // The handler receives the whole batch and not only this message.
                        mConfMsgHandler.OnRecvNormalMsg(imMsgs);
                        isOpenActivity = true;
                    }
                    break;
                }
                // These types carry no file to fetch, so they only trigger the once-per-batch
                // notification.
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                case 12:
                case 31: {
                    if (mConfMsgHandler != null && !isOpenActivity) {
                        mConfMsgHandler.OnRecvNormalMsg(imMsgs);
                        isOpenActivity = true;
                    }
                    break;
                }
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    int token = mFileToken++;
                    if (msg.stFile.iFileSize <= maxAutoDownloadBytes) {
                        // A null local path makes downloadFile derive the location from the remote
                        // path through getLocalPath.
                        token = downloadFile(msg.stFile.szFilePath, null, msg.stFile.szID);
                        mMsgMap.put(token, msg);
                    }
                    if (mConfMsgHandler != null && !isOpenActivity) {
                        // The path is empty here because any download has only just started. The
                        // local path follows later in the end-of-download callback.
                        mConfMsgHandler.OnRecvFileMsg(token, msg, "");
                        isOpenActivity = true;
                    }
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Passes the send result straight to the handler, and does nothing when no handler is set.
     */
    public static void processSendResponse(int token, int result, BVCU_IM_Msg imMsg) {
        if (mConfMsgHandler != null) {
            mConfMsgHandler.OnSendMsgResponse(token, result, imMsg);
        }
    }

    /**
     * 根据远程路径获取本地下载路径
     *
     * @param remotePath 分为5段时取后3段拼到 MCU_PATH_TEMP 下，否则取文件名
     * @return local path，路径段为 "." 或 ".." 时返回 null
     */
    public static String getLocalPath(String remotePath) {
        // A remote path of five "/"-separated segments, like "/temp/d/m/a.jpg", becomes
        // MCU_PATH_TEMP + "d/m" + "/a.jpg". Any other shape uses only the file name under
        // MCU_PATH_TEMP. Null input gives null.
        if (remotePath == null) return null;
        String localPath = null;
        String[] paths = remotePath.split("/");
        if (paths.length == 5) {
            // Any "." or ".." segment returns null, which makes downloadFile return -1 without
            // starting a transfer.
            if (isRelativeSegment(paths[2]) || isRelativeSegment(paths[3]) || isRelativeSegment(paths[4])) {
                return null;
            }
            localPath = MCUPath.MCU_PATH_TEMP + paths[2] + "/" + paths[3]; //Temp path
            // creatFile is called on the directory part before the file name is appended.
            MCUPath.creatFile(localPath);
            localPath = localPath + "/" + paths[4]; //Temp file path
        } else {
            String fileName = Utils.getFileName(remotePath);
            if (isRelativeSegment(fileName)) {
                return null;
            }
            localPath = MCUPath.MCU_PATH_TEMP + fileName;
        }
        return localPath;
    }

    /**
     * Only exact "." or ".." match. Names such as "..a" or an empty string are accepted.
     */
    private static boolean isRelativeSegment(String segment) {
        return ".".equals(segment) || "..".equals(segment);
    }

    /**
     * 判断选择的用户是否为自己
     */
    public static boolean isMe(BVCU_Conf_Participator_Info data) {
        // When szUserName is set, it must equal the logged-in user name. Otherwise szID must equal
        // "UA_" plus the uppercased device ID; for example, device ID "ab12" matches "UA_AB12".
        if ((!TextUtils.isEmpty(data.szUserName) && data.szUserName.equals(mcu.getServerParam().szUserName))
                || (TextUtils.isEmpty(data.szUserName) && data.szID.equals("UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase()))
                ) {
            Log.i(TAG, "is me");
            return true;
        } else {
            Log.i(TAG, "not is me");
            return false;
        }
    }

    /**
     * The string matches either the logged-in user name or "UA_" plus the uppercased device ID. A
     * null argument throws NullPointerException.
     */
    public static boolean isMe(String data) {
        if (data.equals(mcu.getServerParam().szUserName)
                || (data.equals("UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase()))
        ) {
            Log.i(TAG, "is me");
            return true;
        } else {
            Log.i(TAG, "not is me");
            return false;
        }
    }

    /**
     * Callbacks fed by this class. processConfMsg and processSendResponse call the receive and
     * send methods, and onFileTransferListener calls the progress and result methods. For a
     * successful download, OnDownFileResponse comes before OnRecvFileMsg.
     */
    public interface ConfMsgHandler {

        /***
         * 文本或普通消息处理
         * @param Msgs
         */
        void OnRecvNormalMsg(BVCU_IM_Msgs Msgs);

        /***
         * 图片/语音等消息的处理
         * @param token 下载文件唯一标识token
         * @param imMsg 接收到的消息
         * @param path 收到的文件的存储地址
         */
        void OnRecvFileMsg(int token, BVCU_IM_Msg imMsg, String path);

        /***
         * 发送消息回调
         * @param token 消息的唯一标识
         * @param iResult 消息发送结果
         * @param imMsg 已发送消息的内容
         */
        void OnSendMsgResponse(int token, int iResult, BVCU_IM_Msg imMsg);

        /***
         * 下载进度回调
         * @param token 文件校验信息token
         * @param percent 下载进度，百分比的形式
         * @param szDownLocalFileName 保存下载文件的本地路径
         * @param szDownRemoteFileName 远程服务器端保存的文件地址
         */
        void OnDownFileProgress(int token, int percent, String szDownLocalFileName, String szDownRemoteFileName);

        /***
         * 下载结果回调
         * @param token 文件校验信息token
         * @param iResult 下载结果
         * @param szDownLocalFileName 远程服务器端保存的文件地址
         * @param fileUserName 文件来源ID
         */
        void OnDownFileResponse(int token, int iResult, String szDownLocalFileName, String fileUserName);

        /***
         * 上传进度回调
         * @param token 文件校验信息token
         * @param percent 上传进度，百分比
         * @param szUploadFileName 上传文件的路径
         */
        void OnUploadFileProgress(int token, int percent, String szUploadFileName);

        /***
         * 上传结果回调
         * @param token 上传的唯一标识
         * @param iResult 上传结果
         * @param szUploadFileName 上传的远程服务器端，保存的文件路径
         */
        void OnUploadFileResponse(int token, int iResult, String szUploadFileName, String destUserName, String localPath);
    }

    public static class JsonCmdEntity {
        public String url;
        public String data;
    }

    public static class JsonCmdDataEntity {
        public String memberID;
        public JsonCmdDataVideoEntity video;
    }

    public static class JsonCmdDataVideoEntity {
        public String id;
        public int index;
    }

    /**
     * 文件上传时的实体对象
     */
    private static class UploadFileInfo {
        /**
         * filePath matches the transfer callback to the queue head, confId decides whether the
         * open chat screen sends it, and sourceUserName is copied into the chat entry.
         */
        public String filePath;
        public String confId;
        public String sourceUserName;

        public UploadFileInfo(String filePath, String confId, String sourceUserName) {
            this.filePath = filePath;
            this.confId = confId;
            this.sourceUserName = sourceUserName;
        }
    }
}
