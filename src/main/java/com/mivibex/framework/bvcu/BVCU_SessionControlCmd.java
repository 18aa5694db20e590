/*
 * Receives platform control commands for this device and applies each one to local settings,
 * camera, encoder, on-screen overlay (OSD), audio, location, storage, recording, calls,
 * conferences or upgrade state. OnSessionControlCmd switches on iSubMethod and calls a handler
 * that returns a BVCU_Result code, 0 meaning success. The code is then usually sent back through
 * mcu.getConnection().HandleCmd with the same pCmd and hCmd. Many handlers replace
 * pCmd.stMsgContent first, so the reply carries that new content rather than the request payload.
 * Incoming calls, conference commands and single snapshots are answered later, by a popup,
 * ConfObserver, the snapshot pipeline or a watchdog timer. State is shared through the application
 * objects (mcu, mpu and their share-data), SharedPreferences via SharedTools, and this instance's
 * timers and manualRecordType.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_CHANNEL_DEV_CONNECT_TYPE;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_CmdMsgInfo;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_NRUCFG_DeleteFileReq;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_AudioOut;
import com.mivibex.adapter.BVCU_PUCFG_CMOSChannelConfig;
import com.mivibex.adapter.BVCU_PUCFG_ChannelDevConnectCfg;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_GPSParam;
import com.mivibex.adapter.BVCU_PUCFG_Language;
import com.mivibex.adapter.BVCU_PUCFG_ManualRecord;
import com.mivibex.adapter.BVCU_PUCFG_OVERLAY;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_SATELLITE;
import com.mivibex.adapter.BVCU_PUCFG_SensorData;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_Snapshot;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Media;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Rule;
import com.mivibex.adapter.BVCU_PUCFG_Subscribe;
import com.mivibex.adapter.BVCU_PUCFG_Upgrade;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_Kickout;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.adapter.BVPU_VIDEO_COLOR;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.PULoginConfig;
import com.mivibex.common.SchemaGeneratorGsonNoFile;
import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.UsbClientTool;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.mcu.VideoPreviewHelper;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.update.RemoteUpgradeManager;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Every context-derived reference is resolved once in the constructor. The timer fields and
 * manualRecordType are per instance, so a timed manual recording is only stopped consistently when
 * the same instance handles both its start and its stop command.
 */
public class BVCU_SessionControlCmd {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private MCUApplication mcu;
    private Gson gson;
    private MPUApplication mpu;
    private SharedTools sharedTools;
    private MCUDBHelper mHelper;
    /**
     * Used only to scale the platform's percentage volume onto the music stream's own volume
     * range.
     */
    private final AudioManager mAudioManager;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so every
     * postDelayed block below runs on that thread.
     */
    private Handler handler = new Handler();
    //手动录制相关定时器
    private Timer keepRecordTimer;
    /**
     * The single pending auto-stop task. It is replaced whenever a new timed recording starts, so
     * only the latest duration is in effect.
     */
    private TimerTask autoStopRecordTimerTask;
    /**
     * -1 when no remote manual recording is active, 8 for an audio-only recording and 1 for a
     * video recording. The auto-stop task reads it to choose which recorder to end.
     */
    private int manualRecordType = -1;

    /**
     * The application context is expected to be an MCUApplication; the cast fails on any other
     * Application class. All collaborators are taken from it once here and reused for every
     * command.
     */
    public BVCU_SessionControlCmd(Context context) {
        this.context = context.getApplicationContext();
        mcu = (MCUApplication) context.getApplicationContext();
        gson = new Gson();
        mpu = mcu.getMPUApplication();
        sharedTools = new SharedTools(context);
        mHelper = new MCUDBHelper(mcu);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Every branch but one passes hCmd back with pCmd when replying, because that handle
     * identifies which request the reply answers. The exception is a single snapshot that starts
     * normally: its success reply is not sent from this class.
     */
    public void OnSessionControlCmd(int hCmd, BVCU_Command pCmd) {
        Log.i(TAG, "OnSessionControlCmd iSubMethod: " + pCmd.iSubMethod);
        // 服务器配置命令中含有登录密码，不输出完整内容
        if (pCmd.iSubMethod != BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS) {
            Log.i(TAG, "pCmd: " + gson.toJson(pCmd));
        }
        // Defaults to unsupported. A branch that never assigns a code, such as a subscribe request
        // with a type other than "GPS", replies with this value.
        int access = BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
        switch (pCmd.iSubMethod) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO:
                // Handlers that take an int access argument receive 0 and return it unchanged on
                // success, so 0 is the success reply code.
                access = subMethodDeviceInfoCmd((BVCU_PUCFG_DeviceInfo) pCmd.stMsgContent.pData, 0, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS:
                access = subMethodServersCmd((BVCU_PUCFG_Servers) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL:
                access = subMethodEncoderChannelCmd((BVCU_PUCFG_EncoderChannel) pCmd.stMsgContent.pData, 0, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN:
                access = subMethodVideoInCmd((BVCU_PUCFG_VideoIn) pCmd.stMsgContent.pData, 0, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                return;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOIN:
                access = subMethodAudioInCmd((BVCU_PUCFG_AudioIn) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOOUT:
                access = subMethodAudioOutCmd((BVCU_PUCFG_AudioOut) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPS:
                access = subMethodGPSParamCmd((BVCU_PUCFG_GPSParam) pCmd.stMsgContent.pData, 0);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_FORMAT:
                access = subMethodStorageFormatParamCmd(0, pCmd.iTargetIndex);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOTPARAM:
                // The camera must be delivering frames while snapshot parameters are applied. In
                // Camera2 mode, capture is started through the proxy. Otherwise the preview
                // reference counter is raised here and lowered after the call on both the success
                // and the failure path.
                if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().startCameraToGetData();
                    try {
                        subMethodSnapshotParamCmd(pCmd.stMsgContent.pData, pCmd);
                    } catch (Exception e) {
                        Log.w(TAG, "subMethodSnapshotParamCmd error = " + e.toString());
                        access = BVCU_Result.BVCU_RESULT_E_FAILED;
                        mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                        return;
                    }
                } else {
                    CameraHolder.getCameraHolder(context).startPreviewByCounter();
                    try {
                        subMethodSnapshotParamCmd(pCmd.stMsgContent.pData, pCmd);
                    } catch (Exception e) {
                        Log.w(TAG, "subMethodSnapshotParamCmd error = " + e.toString());
                        CameraHolder.getCameraHolder(context).stopPreviewByCounter();
                        access = BVCU_Result.BVCU_RESULT_E_FAILED;
                        mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                        break;
                    }
                    CameraHolder.getCameraHolder(context).stopPreviewByCounter();
                }
                // Reached only when subMethodSnapshotParamCmd did not throw, so the reply is a
                // fixed 0. The photo OSD items it just enabled or disabled are then persisted as a
                // string under "photo.osd.config".
                mcu.getConnection().HandleCmd(pCmd, hCmd, 0);
                EventBus.getDefault().post(new EventBusMessage(2202));
                sharedTools.setShareString("photo.osd.config", mpu.getPhotoOSDConfigString());
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER:
                access = subMethodPowerCmd((BVCU_PUCFG_Power) pCmd.stMsgContent.pData, 0);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS:
                // CMOS video-input configuration is rejected without being examined.
                access = BVCU_Result.BVCU_RESULT_E_FAILED;
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ZFYINFO:
                // ZFY设备信息配置
                access = subMethodZFYInfoCmd((BVCU_PUCFG_ZFYInfo) pCmd.stMsgContent.pData, 0);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD:
                // 记录文件自动上传配置信息
                access = subMethodPuUploadConfigCmd((BVCU_PUCFG_UploadConfig) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG:
                // PU配置控制
                access = subMethodPuConfigCmd((BVCU_PUCFG_Config) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SENSORDATA:
                // PU传感器params
                access = subMethodControlPUASensorDataCmd((BVCU_PUCFG_SensorData[]) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_LANGUAGE:
                // 语言
                access = subMethodControlLanguageCmd((BVCU_PUCFG_Language) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI:
                access = subMethodPuWifiCmd((BVCU_PUCFG_Wifi) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_MEDIA:
                access = subMethodPuStorageMedia((BVCU_PUCFG_Storage_Media[]) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_RULE:
                // 存储管理（存储空间满的处理方式）
                access = subMethodStorageRuleParamCmd((BVCU_PUCFG_Storage_Rule) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_REBOOT:
                //重启
                mcu.getConnection().HandleCmd(pCmd, hCmd, 0);
                BVLog.Info(BVLog.MessageType.STATUS, "MCP Restart");
                // 重启MCP工程项目
                mcu.exitApplication();
                // Relaunches the app's own launcher activity with CLEAR_TOP. System.exit then ends
                // the current process.
                Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(restartIntent);
                System.exit(0);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SHUTDOWN:
                //关机
                access = BVCU_Result.BVCU_RESULT_E_FAILED;
                if (BVToolServiceConnection.getInstance().sendShutdown()) {
                    access = 0;
                    BVLog.Info(BVLog.MessageType.STATUS, "MCP Shutdown");

                }
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:
                // No reply is sent in this case; subMethodIMAvCallCmd sends it for hang-up and
                // busy, and hands pCmd and hCmd to the popup for a call that can ring.
                BVCU_IM_AVCall imAvCall = (BVCU_IM_AVCall) pCmd.stMsgContent.pData;
                String jsonImAvCall = gson.toJson(imAvCall);
                Log.i(TAG, "-----[ cmd pu im av call ]-----");
                Log.i(TAG, "----imAvCall: " + jsonImAvCall);
                Log.i(TAG, "---------------------------------------------");
                // 点呼
                subMethodIMAvCallCmd(imAvCall, pCmd, hCmd);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_KICKOUT_CMD:
                // The kick-out payload is only logged; the command is always answered with a
                // failure code.
                BVCU_UCFG_Kickout kickOut = (BVCU_UCFG_Kickout) pCmd.stMsgContent.pData;
                BVCU_CmdMsgInfo kickOutMsgInfo = getMsgInfoFromCommand(pCmd);
                String jsonKickOut = gson.toJson(kickOut);
                Log.i(TAG, "-----[ cmd user kick out ]-----");
                Log.i(TAG, "----kickOut: " + jsonKickOut);
                Log.i(TAG, "---------------------------------------------");
                access = BVCU_Result.BVCU_RESULT_E_FAILED;
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOT:
                //快照
                access = subMethodSnapshotCmd((BVCU_PUCFG_Snapshot) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_MANUALRECORD:
                access = subMethodManualRecordCmd((BVCU_PUCFG_ManualRecord) pCmd.stMsgContent.pData, 0, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL:
                access = subMethodPtzControlCmd((BVCU_PUCFG_PTZControl) pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPGRADE:
                access = subMethodUpgradeCmd(pCmd.stMsgContent.pData);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START_CMD:
                // The conference flag is set and any direct talk is ended before the broadcast and
                // the ConfObserver hand-off. Observers of the broadcast therefore see the
                // conference as already started.
                BVCU_Conf_BaseInfo confBaseInfo = (BVCU_Conf_BaseInfo) pCmd.stMsgContent.pData;
                BVCU_CmdMsgInfo confStartMsgInfo = getMsgInfoFromCommand(pCmd);
                Object[] confStartParams = new Object[]{confBaseInfo, confStartMsgInfo};

                ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                ConfSpeakPost.getConfSpeakPostInstance().postEndSpeakDirect();
                //发送群组通话过来的广播通知
                MCUBroadCast.sendConfBroadCast("mcu_action_conf", "mcu_conf_start", context);

                String jsonStartConfInfo = gson.toJson(confBaseInfo);
                Log.i(TAG, "-----[ cmd conf start ]-----");
                Log.i(TAG, "----baseInfo: " + jsonStartConfInfo);
                Log.i(TAG, "---------------------------------------------");
                ConfObserver.processConfSessionCmd(pCmd, hCmd, pCmd.iMethod, pCmd.iSubMethod, confStartParams);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD:
                BVCU_Conf_BaseInfo addBaseInfo = (BVCU_Conf_BaseInfo) pCmd.stMsgContent.pData;
                // The participator record is read from the second node of the message content
                // (pNext), so this command must carry two linked payloads.
                BVCU_Conf_Participator_Info addParticipatorInfo = (BVCU_Conf_Participator_Info) pCmd.stMsgContent.pNext.pData;
                BVCU_CmdMsgInfo addParticipatorMsgInfo = getMsgInfoFromCommand(pCmd);
                Object[] addParticipatorParams = new Object[]{addBaseInfo, addParticipatorInfo, addParticipatorMsgInfo};
                ConfObserver.processConfSessionCmd(pCmd, hCmd, pCmd.iMethod, pCmd.iSubMethod, addParticipatorParams);

                String jsonAddBaseInfo = gson.toJson(addBaseInfo);
                String jsonAddParticipatorInfo = gson.toJson(addParticipatorInfo);
                Log.i(TAG, "-----[ cmd conf participator add ]-----");
                Log.i(TAG, "----baseInfo: " + jsonAddBaseInfo);
                Log.i(TAG, "----participatorInfo: " + jsonAddParticipatorInfo);
                Log.i(TAG, "---------------------------------------------");
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK_CMD:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_CMD:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_CMD:
                BVCU_Conf_Participator_Info newParticipatorInfo = (BVCU_Conf_Participator_Info) pCmd.stMsgContent.pData;
                BVCU_CmdMsgInfo newParticipatorMsgInfo = getMsgInfoFromCommand(pCmd);
                // Slots in order: target ID, participator info, message info, applier ID and
                // server user name. Slot 4 stays null when no server parameters exist yet.
                Object[] newParticipatorParams = new Object[5];
                newParticipatorParams[0] = pCmd.szTargetID;
                newParticipatorParams[1] = newParticipatorInfo;
                newParticipatorParams[2] = newParticipatorMsgInfo;
                newParticipatorParams[3] = mcu.getApplierID();
                if (mcu.getServerParam() != null) {
                    newParticipatorParams[4] = mcu.getServerParam().szUserName;
                }
                if (pCmd.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_CMD) {
                    Log.i(TAG, "-----[ cmd conf participator join ]-----");
                } else if (pCmd.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_CMD) {
                    // 申请发言
                    Log.i(TAG, "-----[ cmd conf participator apply start speak ]-----");
                } else {
                    Log.i(TAG, "-----[ cmd conf participator invite speak ]-----");
                }
                String jsonParticipatorInfo = gson.toJson(newParticipatorInfo);
                Log.i(TAG, "----participatorInfo: " + jsonParticipatorInfo);
                Log.i(TAG, "---------------------------------------------");
                ConfObserver.processConfSessionCmd(pCmd, hCmd, pCmd.iMethod, pCmd.iSubMethod, newParticipatorParams);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_RECORDFILE_DELETE:
                access = subMethodRecordFileDeleteCmd((BVCU_NRUCFG_DeleteFileReq) pCmd.stMsgContent.pData, pCmd);
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG_CMD:
                BVCU_PUCFG_OpenDialog openDialog = (BVCU_PUCFG_OpenDialog) pCmd.stMsgContent.pData;
                BVCU_CmdMsgInfo openDialogMsgInfo = getMsgInfoFromCommand(pCmd);
                String jsonOpenDialog = gson.toJson(openDialog);
                Log.i(TAG, "-----[ cmd pu open dialog ]-----");
                Log.i(TAG, "----puOpenDialog: " + jsonOpenDialog);
                Log.i(TAG, "---------------------------------------------");
                // A result of 0 returns without replying. For an incoming call, the popup receives
                // pCmd and hCmd and answers later; the hang-up and busy results are replied to
                // just below.
                access = subMethodPuOpenDialogCmd(openDialog, pCmd, hCmd);
                if (access == 0) return;
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOT_ONE:
                // Only one single-shot snapshot can be outstanding; a second request while the
                // flag is set is refused as busy.
                if (mpu.getSnapshotOne().isSnapshot) {
                    access = BVCU_Result.BVCU_RESULT_E_BUSY;
                    mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                } else {
                    subMethodSnapshotOneCmd(pCmd, hCmd);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SUBSCRIBE:
                // A null payload is an invalid argument. A non-null payload succeeds only for type
                // "GPS"; any other type keeps the default unsupported code.
                BVCU_PUCFG_Subscribe subscribe = (BVCU_PUCFG_Subscribe) pCmd.stMsgContent.pData;
                if (subscribe != null) {
                    Log.i(TAG, "subscribe = " + gson.toJson(subscribe));
                    if ("GPS".equals(subscribe.szType)) {
                        // Only bStart == 1 turns the subscription on; any other value turns it
                        // off.
                        mcu.setGpsSubscribe(subscribe.bStart == 1);
                        // The event carries 0x10000 while GPS is subscribed and 0 otherwise, so
                        // listeners get the new state in the event itself.
                        EventBusCustom.post(3052, mcu.isGpsSubscribe() ? 0x10000 : 0);
                        access = 0;
                    }
                } else {
                    access = BVCU_Result.BVCU_RESULT_E_INVALIDARG;
                }
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
            default:
                access = BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
                mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                break;
        }
    }

    /**
     * Only zoom-in and zoom-out commands with bStop == 0 have an effect, as a step of +5 or -5 on
     * the preview zoom progress; for example, zoom-out with bStop 0 gives -5. Every other command,
     * including a stop, returns 0 with no action.
     */
    private int subMethodPtzControlCmd(BVCU_PUCFG_PTZControl ptzControl) {
        int zoom = 0;
        if (ptzControl.iPTZCommand == BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC && ptzControl.bStop == 0)
            zoom = 5;
        else if (ptzControl.iPTZCommand == BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC && ptzControl.bStop == 0)
            zoom = -5;
        Log.i(TAG, "zoom=" + zoom);
        if (zoom != 0) {
            // The zoom progress is initialised before each step is added, so a step applies to a
            // prepared progress value.
            VideoPreviewHelper.getInstance(mcu).initZoomProgress();
            VideoPreviewHelper.getInstance(mcu).addZoomProgress(zoom);
        }
        return 0;
    }

    /**
     * Direction 0 hangs up any audio/video session and returns a failure code, which the caller
     * replies with. Directions 15 and 64 are incoming calls that either return busy or open the
     * ringing popup and return 0. Any other direction also returns 0 and causes no action.
     */
    private int subMethodPuOpenDialogCmd(BVCU_PUCFG_OpenDialog puOpenDialog, BVCU_Command pCmd, int hCmd) {
        Log.i(TAG, "subMethodPuOpenDialogCmd");
        // 记录M平台角色ID
        pCmd.iSourceID = puOpenDialog.iApplierID;
        if (puOpenDialog.iAVStreamDir == 0) {
            // 关闭
            // 挂断音视频会话
            EventBus.getDefault().post(new EventBusMessage(301));
            EventBus.getDefault().post(new EventBusMessage(302));
            return BVCU_Result.BVCU_RESULT_E_FAILED;
        } else if (puOpenDialog.iAVStreamDir == 15 || puOpenDialog.iAVStreamDir == 64) {
            // 来电
            if (mcu.getVideoCallHolder() != null || mcu.isAudioCallBoolean() || PopupGroupActivity.bellInstanceCount > 0) {
                //如果点对点或者组呼中，返回相机忙
                return BVCU_Result.BVCU_RESULT_E_BUSY;
            }
            HandleCmdEntity handleCmdEntity = new HandleCmdEntity();
            handleCmdEntity.setCmd(pCmd);
            handleCmdEntity.setEvent(hCmd);

            if (puOpenDialog.iAVStreamDir == 64) {
                // 音频
                handleCmdEntity.setPopupType(107);
            } else {
                // 视频
                handleCmdEntity.setPopupType(105);
            }

            // Title priority: the user name resolved from the applier user ID, then that raw ID
            // when no name is found, then szID when no applier user ID was sent.
            String titleStr = "";
            if (!TextUtils.isEmpty(puOpenDialog.szApplyerUserID)) {
                titleStr = UserObserver.getUserNameForID(puOpenDialog.szApplyerUserID);
                if (TextUtils.isEmpty(titleStr)) {
                    titleStr = puOpenDialog.szApplyerUserID;
                }
            } else {
                titleStr = puOpenDialog.szID;
            }
            handleCmdEntity.setTitleStr(titleStr);
            Intent intent = new Intent(context, PopupGroupActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Gson gson = new Gson();
            String detailStr = context.getString(R.string.IncomingCall);
            handleCmdEntity.setDetailStr(detailStr);
            handleCmdEntity.setObject(puOpenDialog.szApplyerUserID);
            handleCmdEntity.setCallID(puOpenDialog.szCallID);
            handleCmdEntity.setID(puOpenDialog.szID);
            handleCmdEntity.setMediaDir(puOpenDialog.iAVStreamDir);
            // The popup activity gets the whole call, including pCmd and hCmd, as JSON under this
            // exact key (spelling included), so that it can send the reply itself.
            intent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(handleCmdEntity));
            context.startActivity(intent);
        }
        return 0;
    }

    /**
     * A hang-up posts the same two end-of-session events as the open-dialog path and replies 0. A
     * call while busy is answered at once. A call while idle opens the popup and defers the reply.
     * Other codes get no handling or reply here.
     */
    private void subMethodIMAvCallCmd(BVCU_IM_AVCall imAvCall, BVCU_Command pCmd, int hCmd) {
        Log.i(TAG, "subMethodIMAvCallCmd");
        if (imAvCall.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye) {
            // 点呼挂断
            EventBus.getDefault().post(new EventBusMessage(301));
            EventBus.getDefault().post(new EventBusMessage(302));
            mcu.getConnection().HandleCmd(pCmd, hCmd, 0);
        } else if (imAvCall.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Call) {
            // 来电
            if (mcu.getVideoCallHolder() != null || mcu.isAudioCallBoolean() || PopupGroupActivity.bellInstanceCount > 0) {
                // 通话中，回复忙
                imAvCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Busy;
                pCmd.stMsgContent.pData = imAvCall;
                mcu.getConnection().HandleCmd(pCmd, hCmd, 0);
            } else {
                HandleCmdEntity handleCmdEntity = new HandleCmdEntity();
                handleCmdEntity.setCmd(pCmd);
                handleCmdEntity.setEvent(hCmd);
                // Bit value 2 of iStreamDir picks a video popup. For example, iStreamDir 3 has
                // that bit and rings as video, while 1 lacks it and rings as audio.
                if ((imAvCall.iStreamDir & 2) == 2) {
                    // 视频
                    handleCmdEntity.setPopupType(105);
                } else {
                    // 音频
                    handleCmdEntity.setPopupType(107);
                }

                handleCmdEntity.setTitleStr(imAvCall.szName);
                Intent intent = new Intent(context, PopupGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Gson gson = new Gson();
                String detailStr = context.getString(R.string.IncomingCall);
                handleCmdEntity.setDetailStr(detailStr);
                handleCmdEntity.setObject(imAvCall.szUser);
                handleCmdEntity.setCallID(imAvCall.szCallID);
                handleCmdEntity.setID(imAvCall.szID);
                // Marks the entity as coming from this call path rather than the open-dialog path,
                // and adds the channel index, which the open-dialog path never sets.
                handleCmdEntity.setNewAVCall(true);
                handleCmdEntity.setChannelIndex(imAvCall.iChannelIndex);
                handleCmdEntity.setMediaDir(imAvCall.iStreamDir);
                intent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(handleCmdEntity));
                context.startActivity(intent);
            }
        }
    }

    /**
     * ZFY设备信息配置
     */
    private int subMethodZFYInfoCmd(BVCU_PUCFG_ZFYInfo zfyInfo, int access) {
        if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SUPPORT_ZFY_INFO_CMD, false)) {
            mpu.getMpuShareDate().setmZFYInfo(zfyInfo);
            // 更新本地设备信息
            String pid = UsbClientTool.getPID();
            if (UsbClientTool.getDID().equals(zfyInfo.szSerial) && pid.equals(zfyInfo.szUserNo)) {
                return access;
            } else {
                UsbClientTool.setDID(zfyInfo.szSerial);
                UsbClientTool.setPID(zfyInfo.szUserNo);
                // 新旧PID不匹配，则替换路径
                if (!pid.equals(zfyInfo.szUserNo)) {
                    updatePathByID(pid, zfyInfo.szUserNo);
                }
                // 更新参数,更新OSD内容
                updateOSDConfigAndRefreshUI();
            }
        } else {
            access = BVCU_Result.BVCU_RESULT_E_FAILED;
        }
        return access;
    }

    /**
     * 替换路径中的PID
     */
    private void updatePathByID(String oldPid, String newPid) {
        try {
            MCUPath.MCU_PATH_CUSTOMIZE = MCUPath.MCU_PATH_CUSTOMIZE.replace(oldPid, newPid);
            MCUPath.createFileMCU();
        } catch (NullPointerException e) {
            Log.e("MPUApplication", "replace PID error!");
        }
    }

    /**
     * 更新OSD内容
     */
    private void updateOSDConfigAndRefreshUI() {
        if (!mpu.getMpuShareDate().isOsdCustomText()) {
            if (mpu.getOSDConfig() != null) {
                mpu.getOSDConfig().szCustomText = UsbClientTool.getDID() + " " + UsbClientTool.getPID();
            }
            if (mpu.getPhotoOSDConfig() != null) {
                mpu.getPhotoOSDConfig().szCustomText = UsbClientTool.getDID() + " " + UsbClientTool.getPID();
            }

            if (mpu.getmConnection() != null) {
                mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
            }
        }
    }

    /**
     * Opens the preview activity when it is not showing and a start is requested. It stores the
     * parameters, clears the timed-photo flag, posts event 2203 and starts or stops the burst with
     * iCycleCount. The reply replaces the request payload with a fresh content object whose count
     * is 1.
     */
    private int subMethodSnapshotCmd(BVCU_PUCFG_Snapshot pSnapShot, BVCU_Command pCmd) {
        Log.i(TAG, "snapshot.bStart=" + pSnapShot.bStart + ",snapshot.iCycleCount=" + pSnapShot.iCycleCount);
        int access = 0;
        if (mcu.getVideoPreviewActivity() == null && pSnapShot.bStart != 0) {
            Intent intent = new Intent(context, VideoPreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        mpu.setSnapshot(pSnapShot);
        mpu.getMpuShareDate().setTimePhoto(false);
        EventBus.getDefault().post(new EventBusMessage(2203, new Object[]{true}));
        // A positive bStart starts the burst; zero or a negative value stops it.
        if (pSnapShot.bStart > 0) {
            StorageMgr.getInst().startBurst(true, pSnapShot.iCycleCount);
        } else {
            StorageMgr.getInst().startBurst(false, pSnapShot.iCycleCount);
        }
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 1;
        return access;
    }

    /**
     * Marks the shared single-snapshot record as busy and stores the handle and command in it.
     * jpgPath is cleared so that the watchdog can tell whether a picture arrived. The success
     * reply is not sent from this class.
     */
    private void subMethodSnapshotOneCmd(BVCU_Command pCmd, int hCmd) {
        mpu.getSnapshotOne().isSnapshot = true;
        mpu.getSnapshotOne().hCmd = hCmd;
        mpu.getSnapshotOne().command = pCmd;
        mpu.getSnapshotOne().jpgPath = "";
        StorageMgr.getInst().isSavePhoto(false);
        // Only one watchdog runs at a time; a leftover one is cancelled so it cannot fail the new
        // request.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // After 5 s, if the request is still marked busy and no JPEG path has been recorded, the
        // busy flag is cleared and a failure reply is sent. This runs on the Timer's own thread,
        // not the handler thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mpu.getSnapshotOne().isSnapshot && TextUtils.isEmpty(mpu.getSnapshotOne().jpgPath)) {
                    mpu.getSnapshotOne().isSnapshot = false;
                    int access = BVCU_Result.BVCU_RESULT_E_FAILED;
                    mcu.getConnection().HandleCmd(pCmd, hCmd, access);
                }
            }
        }, 5 * 1000);

    }

    /**
     * Watchdog for the single-snapshot request; replaced on every such request.
     */
    private Timer timer = null;

    /**
     * The reply content is reset before any check, so every result carries an empty payload with
     * count 1. With bStart 1: iLength > 0 records for that many seconds, -1 records with no
     * auto-stop, and any other length fails. iFileType 8 records audio; a type with both bits 1
     * and 8 set, such as 9, records video; other types are unsupported. bStart 0 stops everything;
     * other bStart values return 0 with no action.
     */
    private int subMethodManualRecordCmd(BVCU_PUCFG_ManualRecord manualRecord, int access, BVCU_Command pCmd) {
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 1;
        Log.i(TAG, "manualRecord = " + gson.toJson(manualRecord));
        if (manualRecord.bStart == 1) {
            if (manualRecord.iLength > 0 || manualRecord.iLength == -1) {
                // 8 为音频
                if (manualRecord.iFileType == 8) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Control Audio Start", "Time:" + (manualRecord.iLength * 1000) + "ms");
                    manualRecordType = 8;
                    // A recording already running is ended with the same calls the stop branch
                    // uses. The final call below then begins a fresh recording under the new
                    // remote file name.
                    if (mpu.getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }
                    if (mpu.getMpuShareDate().isRecord()) {
                        StorageMgr.getInst().isRecord();
                    }
                    StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
                    //文件名长度不能超过128
                    String fileName = Utils.cutString(manualRecord.szFileName, 128, true, "_");
                    mcu.getMcuShareDate().setRemoteManualRecordFileName(fileName);
                    //开启音频录制
                    StorageMgr.getInst().isAudio();
                } else if ((manualRecord.iFileType & 1) == 1
                        && (manualRecord.iFileType & 8) == 8) {
                    BVLog.Info(BVLog.MessageType.ACTION, "Control Record Start", "Time:" + (manualRecord.iLength * 1000) + "ms");
                    manualRecordType = 1;
                    if (mpu.getMpuShareDate().isRecord()) {
                        StorageMgr.getInst().isRecord();
                    }
                    if (mpu.getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }
                    StorageMgr.getInst().getStorageAction().setBtnClickTime(0);
                    //文件名长度不能超过128
                    String fileName = Utils.cutString(manualRecord.szFileName, 128, true, "_");
                    mcu.getMcuShareDate().setRemoteManualRecordFileName(fileName);
                    //开启录像
                    StorageMgr.getInst().isRecord();
                } else {
                    return BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
                }
            } else {
                return BVCU_Result.BVCU_RESULT_E_FAILED;
            }
            // Only a positive length arms the auto-stop timer, with seconds converted to
            // milliseconds; for example, iLength 30 schedules the stop after 30000 ms. A length of
            // -1 records until an explicit stop command.
            if (manualRecord.iLength > 0) {
                // 添加定时器,传入的时间是毫秒级的
                startStopRecordTimerTask(manualRecord.iLength * 1000);
            }
        } else if (manualRecord.bStart == 0) {
            BVLog.Info(BVLog.MessageType.ACTION, "Control Record or Audio Stop");
            // The pending auto-stop is cancelled first, so it cannot toggle the recorder again
            // after this manual stop.
            stopRecordTimerTask();
            manualRecordType = -1;
            if (mpu.getMpuShareDate().isAudio()) {
                BVLog.Info(BVLog.MessageType.ACTION, "Control Audio Stop");
                StorageMgr.getInst().isAudio();
            }
            if (mpu.getMpuShareDate().isRecord()) {
                BVLog.Info(BVLog.MessageType.ACTION, "Control Record Stop");
                StorageMgr.getInst().isRecord();
                // The feature hook runs only when a video recording is stopped, not an audio one.
                DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PU_MANUALRECORD_CMD, "");
            }
        }
        return access;
    }

    /**
     * 启动到时自动停止录制的定时器
     */
    private void startStopRecordTimerTask(int time) {
        if (keepRecordTimer != null) {
            if (autoStopRecordTimerTask != null) {
                autoStopRecordTimerTask.cancel();
            }
        } else {
            keepRecordTimer = new Timer(true);
        }
        // A new task object is needed each time because a TimerTask cannot be scheduled twice.
        autoStopRecordTimerTask = new timerTask();
        keepRecordTimer.schedule(autoStopRecordTimerTask, time);
    }

    /**
     * 停止定时器
     */
    private void stopRecordTimerTask() {
        if (keepRecordTimer != null) {
            keepRecordTimer.cancel();
            keepRecordTimer = null;
        }
        if (autoStopRecordTimerTask != null) {
            autoStopRecordTimerTask.cancel();
            autoStopRecordTimerTask = null;
        }
    }

    /**
     * Runs on the timer thread. It ends only the kind of recording that was started, and only if
     * share-data still shows it running, then resets manualRecordType and drops the timer.
     */
    private class timerTask extends TimerTask {
        @Override
        public void run() {
            if (manualRecordType == 1) {
                if (mpu.getMpuShareDate().isRecord()) {
                    StorageMgr.getInst().isRecord();
                }
            } else if (manualRecordType == 8) {
                if (mpu.getMpuShareDate().isAudio()) {
                    StorageMgr.getInst().isAudio();
                }
            }
            manualRecordType = -1;
            stopRecordTimerTask();
        }
    }

    //将服务器下发的登录信息写入历史登录记录表
    private void setLoginRecordInfo(String mServerIP, int mServerPort) {
        MCUDBHelper mMCUHelper = new MCUDBHelper(context);
        HistoryDBTools tool = new HistoryDBTools(mMCUHelper);
        ArrayList<LoginInfoEntity> mArr = tool.getAllLoginInfo();
        //本次登陆信息
        LoginInfoEntity mLoginInfoEntity = new LoginInfoEntity();
        mLoginInfoEntity.setServerPort(mServerPort + "");
        mLoginInfoEntity.setServerIP(mServerIP);
        mLoginInfoEntity.setUserName(mcu.getServerParam().szUserName);
        mLoginInfoEntity.setUserPassword(mcu.getServerParam().szPassword);
        mLoginInfoEntity.setServerName(mLoginInfoEntity.getServerIP() + ":" + mLoginInfoEntity.getUserName());
        //是否已有历史登陆记录
        boolean isExist = false;
        for (LoginInfoEntity mEntity : mArr) {
            if (mEntity.getServerName() != null && mEntity.getServerName().equals(mLoginInfoEntity.getServerName())) {
                isExist = true;
                //沿用已有记录的别名
                mLoginInfoEntity.setServerAlias(mEntity.getServerAlias());
                break;
            }
        }
        if (isExist) {
            tool.update(mLoginInfoEntity);
        } else {
            tool.insert(mLoginInfoEntity);
        }
        tool.close();
        //保存登录信息（不含密码）
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loginIP", mServerIP);
        editor.putString("loginPort", mServerPort + "");
        editor.putString("loginName", mcu.getServerParam().szUserName);
        editor.commit();
    }

    /**
     * Copies the register-server address, port and credentials into the shared server parameters,
     * records the login, and rebuilds the derived server parameters. A logout is then scheduled.
     * The reply content is emptied with count 0.
     */
    private int subMethodServersCmd(BVCU_PUCFG_Servers pServers, BVCU_Command pCmd) {
        mcu.getServerParam().szServerAddr = pServers.stRegisterServer.szAddr;
        mcu.getServerParam().iServerPort = pServers.stRegisterServer.iPort;
        mcu.getServerParam().szUserName = pServers.stRegisterServer.szUserName;
        mcu.getServerParam().szPassword = pServers.stRegisterServer.szPassword;
        Log.d(TAG, "control server param");
        setLoginRecordInfo(mcu.getServerParam().szServerAddr, mcu.getServerParam().iServerPort);
        mcu.setBvpuServerParam(PULoginConfig.getInstance(context).getPUServerParam(mcu.getServerParam()));
        // The 3 s delay lets the success reply, sent right after this returns, go out on the
        // current connection before logout. Event 404 is then posted on the handler thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mcu.getConnection().logout();
                EventBus.getDefault().post(new EventBusMessage(404));
            }
        }, 3000);
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 0;
        return 0;
    }

    /**
     * Only the half-duplex flag is applied, as true when iEnableHalfDuplex is 1; it is persisted
     * under "mpu.ptt.hdx".
     */
    private int subMethodAudioInCmd(BVCU_PUCFG_AudioIn audioIn, BVCU_Command pCmd) {
        if (audioIn == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        mpu.getMpuShareDate().setPttHDXEnable(audioIn.iEnableHalfDuplex == 1);
        sharedTools.setShareBoolean("mpu.ptt.hdx", mpu.getMpuShareDate().isPttHDXEnable());
        return 0;
    }

    /**
     * Treats iVolume as a percentage of the music stream's maximum. For example, 50 with a maximum
     * of 15 gives 7.5, truncated to 7. Values above 100 are capped at 100, and any result below 1,
     * including 0 or a negative input, becomes 1. Flags 0 sets the volume without showing volume
     * UI.
     */
    private int subMethodAudioOutCmd(BVCU_PUCFG_AudioOut audioOut, BVCU_Command pCmd) {
        if (audioOut == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        Log.i(TAG, "audioOut = " + gson.toJson(audioOut));
        int volume = audioOut.iVolume;
        volume = volume > 100 ? 100 : volume;
        volume = (int) ((volume / 100.0f) * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume = volume < 1 ? 1 : volume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return 0;
    }

    /**
     * A non-null list is only logged and accepted; nothing is applied.
     */
    private int subMethodPuStorageMedia(BVCU_PUCFG_Storage_Media[] storageMedias, BVCU_Command pCmd) {
        if (storageMedias == null) {
            return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        }
        Log.i(TAG, "storageMedias = " + gson.toJson(storageMedias));
        return 0;
    }

    /**
     * Refused as busy during a point-to-point or group video call. Otherwise it checks the
     * requested connection against the camera in use and works out whether a reopen is needed. It
     * then applies colour, OSD positions, title text and font size, which are saved even when the
     * camera stays open.
     */
    private int subMethodVideoInCmd(BVCU_PUCFG_VideoIn puConfig, int access, BVCU_Command pCmd) {
        //点对点通话中不允许后台修改相机
        if (mcu.getVideoCallHolder() != null) {
            Log.i(TAG, "点对点通话不允许后台修改相机参数");
            return BVCU_Result.BVCU_RESULT_E_BUSY;
        }
        //群组视频会话中不允许后台修改相机
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().isMeInVideoMeeting()) {
            Log.i(TAG, "群组视频通话中，不允许后台修改相机参数");
            return BVCU_Result.BVCU_RESULT_E_BUSY;
        }
        int finalMediaCameraType = -1;
        int finalLensType = 0;
        boolean hasExtCamera = mpu.isHasExtCamera();
        BVCU_PUCFG_ChannelDevConnectCfg curChannelDevConnectCfg = puConfig.stChannelDevConnectCfg;
        int currentConnectTag = curChannelDevConnectCfg.iCurrentConnectTag;
        int channelConnectType = curChannelDevConnectCfg.iChannelConnectType;
        // The lens index and the connect type both come from iCurrentConnectTag, through
        // Utils.high8Order and Utils.secondHigh8Order.
        finalLensType = Utils.high8Order(currentConnectTag);
        int connectType = Utils.secondHigh8Order(currentConnectTag);
        boolean needReOpenCamera = false;
        // Camera index 3 is the one this method assigns for a USB connection. The tag must then
        // report USB. Staying on USB needs no reopen; switching to CMOS needs a valid CMOS slot
        // and an index inside iCMOSCount.
        if (mcu.getCameraIndex() == 3) {
            if (connectType != BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB) {
                return BVCU_Result.BVCU_RESULT_E_FAILED;
            }
            if (channelConnectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB) {
                //只连接USB，无需重开相机
            } else if (channelConnectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
                int posCmos = findCmosPosInStructureArray(curChannelDevConnectCfg);
                if (posCmos == -1) {
                    return BVCU_Result.BVCU_RESULT_E_FAILED;
                }
                BVCU_PUCFG_CMOSChannelConfig cmosChannelConfig = curChannelDevConnectCfg.stCMOSChannelConfig[posCmos];
                if (cmosChannelConfig.iConnectIndex >= 0 && cmosChannelConfig.iConnectIndex < cmosChannelConfig.iCMOSCount) {
                    needReOpenCamera = true;
                    //先获取当前连接的摄像头类型
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cmosChannelConfig.iConnectIndex, info);
                    // Only front-facing (facing 1) maps to index 1; any other facing maps to 0.
                    finalMediaCameraType = info.facing == 1 ? 1 : 0;
                } else {
                    return BVCU_Result.BVCU_RESULT_E_FAILED;
                }
            } else {
                return BVCU_Result.BVCU_RESULT_E_FAILED;
            }
        } else if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1) {
            //正在使用后置或者前置
            boolean matchCamera = false;
            Camera.CameraInfo info = new Camera.CameraInfo();
            if (connectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
                Camera.getCameraInfo(finalLensType, info);
                if ((mcu.getCameraIndex() == 0 && info.facing == 0) || (mcu.getCameraIndex() == 1 && info.facing == 1)) {
                    matchCamera = true;
                }
            }
            if (connectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
                //连接摄像头匹配
                if (matchCamera) {
                    if (channelConnectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
                        int posCmos = findCmosPosInStructureArray(curChannelDevConnectCfg);
                        if (posCmos == -1) {
                            return BVCU_Result.BVCU_RESULT_E_FAILED;
                        }
                        BVCU_PUCFG_CMOSChannelConfig cmosChannelConfig = curChannelDevConnectCfg.stCMOSChannelConfig[posCmos];
                        if (cmosChannelConfig.iConnectIndex >= 0 && cmosChannelConfig.iConnectIndex < cmosChannelConfig.iCMOSCount) {
                            //连接的摄像头发生改变时，先获取其类型
                            if (cmosChannelConfig.iConnectIndex != finalLensType) {
                                needReOpenCamera = true;
                                Camera.getCameraInfo(cmosChannelConfig.iConnectIndex, info);
                                finalMediaCameraType = info.facing == 1 ? 1 : 0;
                            }
                        } else {
                            return BVCU_Result.BVCU_RESULT_E_FAILED;
                        }
                    } else if (channelConnectType == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB) {
                        // Switching to USB needs an external camera; the target index becomes 3.
                        if (!hasExtCamera) {
                            return BVCU_Result.BVCU_RESULT_E_FAILED;
                        }
                        needReOpenCamera = true;
                        finalMediaCameraType = 3;
                    } else {
                        return BVCU_Result.BVCU_RESULT_E_FAILED;
                    }
                } else {
                    return BVCU_Result.BVCU_RESULT_E_FAILED;
                }
            } else {
                return BVCU_Result.BVCU_RESULT_E_FAILED;
            }
        } else {
            return BVCU_Result.BVCU_RESULT_E_FAILED;
        }

        // One colour set, taken from stVCC[0], is applied to both the shared colour configuration
        // and the camera.
        BVPU_VIDEO_COLOR vc = mpu.getPhoneCameraColor();
        BVPU_OSD_CONFIG osdConfig = mpu.getOSDConfig();
        if (vc != null) {
            // 前后相机同时使用相同参数
            vc.cBrightness = puConfig.stVCC[0].cBrightness;
            vc.cContrast = puConfig.stVCC[0].cContrast;
            vc.cSaturation = puConfig.stVCC[0].cSaturation;
            vc.cHue = puConfig.stVCC[0].cHue;
            // 设置相机参数
            CameraUtils.setCameraVideoColorCtl(puConfig.stVCC[0], mpu, context);
        }

        int width = mcu.getCameraParam().width;
        int height = mcu.getCameraParam().height;
        if (osdConfig != null) {
            // Items 0, 1, 2 and 4 take the time, title, GPS and name positions; item 3 and any
            // beyond 4 keep their values. The scale is the position as a percentage of the preview
            // size. For example, iLeft 640 on a width of 1280 gives 50.
            for (int i = 0; i < osdConfig.iCount; i++) {
                // 对应BVPU_OSD_ITEM枚举项顺序
                if (i == 0) {
                    osdConfig.stItem[i].iPosX = puConfig.stOSDTimePos.iLeft;
                    osdConfig.stItem[i].iPosY = puConfig.stOSDTimePos.iTop;
                } else if (i == 1) {
                    osdConfig.stItem[i].iPosX = puConfig.stOSDTitlePos.iLeft;
                    osdConfig.stItem[i].iPosY = puConfig.stOSDTitlePos.iTop;
                } else if (i == 2) {
                    osdConfig.stItem[i].iPosX = puConfig.stOSDGPSPos.iLeft;
                    osdConfig.stItem[i].iPosY = puConfig.stOSDGPSPos.iTop;
                } else if (i == 4) {
                    osdConfig.stItem[i].iPosX = puConfig.stOSDNamePos.iLeft;
                    osdConfig.stItem[i].iPosY = puConfig.stOSDNamePos.iTop;
                } else {
                    continue;
                }
                osdConfig.stItem[i].iScaleX = osdConfig.stItem[i].iPosX * 100 / width;
                osdConfig.stItem[i].iScaleY = osdConfig.stItem[i].iPosY * 100 / height;
            }
            // The server title replaces the custom text only when custom OSD text is enabled.
            if (mpu.getMpuShareDate().isOsdCustomText()) {
                osdConfig.szCustomText = puConfig.szOSDTitle;
            }
            // The font size is clamped to 1..100 in the request object too; for example, 0 becomes
            // 1 and 150 becomes 100.
            if (puConfig.iOSDTitleFontSize > 100) {
                puConfig.iOSDTitleFontSize = 100;
            } else if (puConfig.iOSDTitleFontSize < 1) {
                puConfig.iOSDTitleFontSize = 1;
            }
            osdConfig.iFontSize = puConfig.iOSDTitleFontSize;
        }

        // 保存osd配置
        mpu.setOSDConfig(osdConfig);
        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
        sharedTools.setShareString("osd.config", mpu.getOSDConfigString());
        // Without a reopen, the access value passed in (0) is returned. With one, transfer and
        // recording are closed first. The camera is reopened only if one is currently active;
        // otherwise the new index is only stored for the next open.
        if (!needReOpenCamera) {
            return access;
        } else {
            Utils.closeTransAndRecord(mcu);
            Log.i(TAG, "connectingIndex = " + finalMediaCameraType);
            if (CameraHolder.getCameraHolder(context).getCount() > 0 ||
                    Camera2Proxy.getInstance().getCount() > 0 || CameraUtils.getExtCamState()) {
                reOpenCamera(finalMediaCameraType);
            } else {
                //相机未启动
                mcu.setCameraIndex(finalMediaCameraType);
            }
        }
        return 0;
    }

    /**
     * Clamps the request before storing it. The interval is kept between 3000 ms and 24 h
     * (86400000 ms); for example, 1000 becomes 3000. Picture count is capped at 3 unless Camera2
     * is used, sequence count at 1000 and delay at 24 h. Overlay bits then switch photo OSD items
     * 0–4, which needs a photo OSD with at least five items. Any exception reaches the caller,
     * which replies with a failure.
     */
    private void subMethodSnapshotParamCmd(Object pData, BVCU_Command pCmd) {
        BVCU_PUCFG_SnapshotParam bvcu_snapshot_param = (BVCU_PUCFG_SnapshotParam) pData;
        if (bvcu_snapshot_param.iSequenceInterval < 3 * 1000) {
            bvcu_snapshot_param.iSequenceInterval = 3 * 1000;
        }
        bvcu_snapshot_param.iSequencePicCount = mcu.getMcuShareDate().isbWhetherUserCamera2() ?
                bvcu_snapshot_param.iSequencePicCount : Math.min(bvcu_snapshot_param.iSequencePicCount, 3);
        bvcu_snapshot_param.iMaxSequenceCount = Math.min(bvcu_snapshot_param.iMaxSequenceCount, 1000);
        bvcu_snapshot_param.iSequenceInterval = Math.min(bvcu_snapshot_param.iSequenceInterval, 24 * 60 * 60 * 1000);
        bvcu_snapshot_param.iSequenceDelay = Math.min(bvcu_snapshot_param.iSequenceDelay, 24 * 60 * 60 * 1000);
        mpu.setSnapshotParam(bvcu_snapshot_param);
        EventBus.getDefault().post(new EventBusMessage(3361));
        BVPU_OSD_CONFIG photo_osd_config = mpu.getPhotoOSDConfig();
        photo_osd_config.stItem[0].iEnable = (bvcu_snapshot_param.iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TIME ? 1 : 0;
        photo_osd_config.stItem[1].iEnable = (bvcu_snapshot_param.iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_TEXT ? 1 : 0;
        photo_osd_config.stItem[2].iEnable = (bvcu_snapshot_param.iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_GPS ? 1 : 0;
        photo_osd_config.stItem[3].iEnable = (bvcu_snapshot_param.iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_ALARM ? 1 : 0;
        photo_osd_config.stItem[4].iEnable = (bvcu_snapshot_param.iOverlay & BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME) == BVCU_PUCFG_OVERLAY.BVCU_PUCFG_OVERLAY_NAME ? 1 : 0;

        // The reply replaces the request payload with a new content object whose count is 1.
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 1;
        return;
    }

    /**
     * The index is stored before anything is released, so the reopen uses the new camera. Indexes
     * 0, 1 and 4 reset the built-in camera and refresh the preview surface. Index 3 resets it and
     * opens the external camera. Every branch broadcasts the preview UI update.
     */
    private void reOpenCamera(int currentLensType) {
        mcu.setCameraIndex(currentLensType);
        if (currentLensType == 0 || currentLensType == 1 || currentLensType == 4) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                //自带直接更改连接摄像头ID，立即生效
                Camera2Proxy.getInstance().resetAndRelease();
            } else {
                //更改变量
                CameraHolder.getCameraHolder(context).previewCounterReSet();
                //后台复位避免崩溃
                CameraHolder.getCameraHolder(context).closeJavaCamera();
            }
            //刷新预览surface
            CameraUtils.getInstance(context).surfaceRefresh();
            DialogBroadCast.sendDialogBroadCast("mpu.video.preview.update.ui", context);
        } else if (currentLensType == 3) {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                //自带直接更改连接摄像头ID，立即生效
                Camera2Proxy.getInstance().resetAndRelease();
            } else {
                //更改变量
                CameraHolder.getCameraHolder(context).previewCounterReSet();
                //后台复位避免崩溃
                CameraHolder.getCameraHolder(context).closeJavaCamera();
            }
            CameraUtils.getInstance(context).openExtCamera();
            DialogBroadCast.sendDialogBroadCast("mpu.video.preview.update.ui", context);
        } else {
            DialogBroadCast.sendDialogBroadCast("mpu.video.preview.update.ui", context);
        }
    }

    /**
     * pParams[0], when its stream type is 1, sets transfer resolution, codecs, frame rate, bitrate
     * and OSD overlay. pParams[1], when its stream type is 0, sets the recording stream. The
     * changes are tracked in three flags: a camera reopen (encoderChanged), a closed transfer
     * dialog (encoderChanged or transcodeChanged) and a recording restart (recordChanged or
     * encoderChanged).
     */
    private int subMethodEncoderChannelCmd(BVCU_PUCFG_EncoderChannel encoderChannel, int access, BVCU_Command pCmd) {
        //点对点通话中不允许后台修改相机
        if (mcu.getVideoCallHolder() != null) {
            Log.i(TAG, "点对点通话不允许后台修改相机参数");
            return BVCU_Result.BVCU_RESULT_E_BUSY;
        }
        //群组视频会话中不允许后台修改相机
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().isMeInVideoMeeting()) {
            Log.i(TAG, "群组视频通话中，不允许后台修改相机参数");
            return BVCU_Result.BVCU_RESULT_E_BUSY;
        }
        // The record size is captured before any change, so the feature hook below receives the
        // old size.
        int cameraWidth = mcu.getCameraParam().recordWidth;
        int cameraHeight = mcu.getCameraParam().recordHeight;
        // True only when a second parameter set exists and is a storage stream (type 0). pParams
        // must hold at least one entry either way.
        boolean hasRecordParamter = encoderChannel.pParams.length >= 2 && (encoderChannel.pParams[1].iStreamType == 0);
        boolean encoderChanged = false;
        boolean transcodeChanged = false;
        boolean recordChanged = false;
        if (encoderChannel.pParams[0].iStreamType == 1) {
            int currentConfigIndex = encoderChannel.pParams[0].pstParams[0].iImageSizeIndex;
            int videoCodecIndex = encoderChannel.pParams[0].pstParams[0].iVideoCodecIndex;
            int iAudioCodecIndex = encoderChannel.pParams[0].pstParams[0].iAudioCodecIndex;
            // Each selected index must fall inside its option array before that array is read;
            // otherwise the whole command is rejected with nothing applied.
            if (currentConfigIndex < 0 || currentConfigIndex >= encoderChannel.pParams[0].pstParams[0].iImageSizeAll.length
                    || videoCodecIndex < 0 || videoCodecIndex >= encoderChannel.pParams[0].pstParams[0].iVideoCodecAll.length
                    || iAudioCodecIndex < 0 || iAudioCodecIndex >= encoderChannel.pParams[0].pstParams[0].iAudioCodecAll.length) {
                return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
            }
            BVCU_ImageSize imageSize = encoderChannel.pParams[0].pstParams[0].iImageSizeAll[currentConfigIndex];
            int videoCodec = encoderChannel.pParams[0].pstParams[0].iVideoCodecAll[videoCodecIndex];
            int testTransEncode = mpu.getMpuShareDate().getTransEncode();
            // H264 maps to transfer encoding 0 and H265 to 1; any other codec leaves the setting
            // unchanged. A change of value marks transcoding as changed.
            if (videoCodec == SAVCodec_ID.SAVCODEC_ID_H264) {
                mpu.getMpuShareDate().setTransEncode(0);
                sharedTools.setShareInt("mcu_tran_encode", 0);
            } else if (videoCodec == SAVCodec_ID.SAVCODEC_ID_H265) {
                mpu.getMpuShareDate().setTransEncode(1);
                sharedTools.setShareInt("mcu_tran_encode", 1);
            }
            transcodeChanged = testTransEncode != mpu.getMpuShareDate().getTransEncode();

            // The frame rate is sent in thousandths, so 25000 becomes 25. Inputs below 1000 give
            // 0, which is stored as 1.
            int fps = encoderChannel.pParams[0].pstParams[0].iFramesPerSec / 1000;
            CameraParam camParam = mcu.getCameraParam();

            if (mcu.isPhoneCamera()) {
                Log.i(TAG, "分辨率----->" + imageSize.iWidth + " " + imageSize.iHeight);
                if (imageSize.iWidth <= 0 || imageSize.iHeight <= 0) {
                    return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
                }
                if (camParam.width != imageSize.iWidth || camParam.height != imageSize.iHeight) {
                    encoderChanged = true;
                    // In Camera2 mode the record size is left alone because the storage stream
                    // sets it separately below. Otherwise recording follows the transfer size.
                    if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        camParam.recordHeight = imageSize.iHeight;
                        camParam.recordWidth = imageSize.iWidth;
                    }
                    camParam.height = imageSize.iHeight;
                    camParam.width = imageSize.iWidth;
                    transcodeChanged = true;
                    // Without storage-stream parameters the recording shares the new size, so it
                    // must restart too.
                    if (!hasRecordParamter) recordChanged = true;

                    DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PU_ENCODERCHANNEL_CMD, cameraWidth, cameraHeight);
                }
                //1080p不支持H265时改用720p
                if (MediaSettingUtils.is1080pNotSupportH265(camParam.width, camParam.height)) {
                    if (mpu.getMpuShareDate().getTransEncode() == 1 || mpu.getMpuShareDate().getRecordEncode() == 1) {
                        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                            camParam.recordHeight = 720;
                            camParam.recordWidth = 1280;
                        }
                        camParam.width = 1280;
                        camParam.height = 720;
                    }
                }

                if (fps != camParam.outputFrameRate) {
                    camParam.outputFrameRate = fps > 0 ? fps : 1;
                    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        if (Camera2Proxy.getInstance().getCount() > 0) {
                            //重启预览
                            Camera2Proxy.getInstance().restartPreview();
                        }
                    } else {
                        CameraUtils.getInstance(context).SetFps(camParam.outputFrameRate);
                    }
                }
            } else if (mcu.getCameraType() == 2) {
                CameraParam camParamUSB = mcu.getCameraParam(2);
                if (camParamUSB.width != imageSize.iWidth || camParamUSB.height != imageSize.iHeight) {
                    encoderChanged = true;
                    camParamUSB.recordHeight = imageSize.iHeight;
                    camParamUSB.recordWidth = imageSize.iWidth;
                    camParamUSB.height = imageSize.iHeight;
                    camParamUSB.width = imageSize.iWidth;
                    transcodeChanged = true;
                    recordChanged = true;
                }
                if (fps != camParamUSB.outputFrameRate) {
                    camParamUSB.outputFrameRate = fps > 0 ? fps : 1;
                    CameraUtils.getInstance(context).SetFps(camParamUSB.outputFrameRate);
                    transcodeChanged = true;
                    recordChanged = true;
                    encoderChanged = true;
                }
            }


            // A positive custom rate is in kbps and stored in bps; for example, 2048 becomes
            // 2048000. Zero or less switches to the suggested bitrate computed by
            // Utils.updateBitrate.
            int iKbpsCustom = encoderChannel.pParams[0].pstParams[0].iKbpsCustom;
            int iKbpsLimitCurrent = encoderChannel.pParams[0].pstParams[0].iKbpsLimitCurrent;
            if (iKbpsCustom > 0) {
                mcu.getMcuShareDate().setSuggestBitrate(false);
                camParam.transBitrate = iKbpsCustom * 1000;
                Log.d(TAG, "CameraParam.bitrate = " + camParam.transBitrate);
            } else {
                mcu.getMcuShareDate().setSuggestBitrate(true);
                Utils.updateBitrate(context);
            }
            // On API 26+ the running transfer encoder takes the new bitrate in place. Earlier
            // versions stop and restart the codec on the transfer dialog handle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BVCU.getSDK().SetMediaCodecParameters(BVCU_PasvDialogCmd.hTransferDialog, camParam.transBitrate);
            } else {
                BVCU.getSDK().StopVideoMediaCodec(BVCU_PasvDialogCmd.hTransferDialog);
                BVCU.getSDK().StartVideoMediaCodec(BVCU_PasvDialogCmd.hTransferDialog, camParam.transBitrate);
            }
            Log.d(TAG, "bitrate = " + camParam.transBitrate);

            // Bits 0–4 of iOverlay enable video OSD items 0–4. For example, iOverlay 5 (binary
            // 101) enables items 0 and 2 and disables the rest.
            int iOverlay = encoderChannel.pParams[0].pstParams[0].iOverlay;
            for (int i = 0; i <= 4; i++) {
                if (((1 << i) & iOverlay) != 0) {
                    mpu.getOSDConfig().stItem[i].iEnable = 1;
                } else {
                    mpu.getOSDConfig().stItem[i].iEnable = 0;
                }
            }
            int audio_codecID = encoderChannel.pParams[0].pstParams[0].iAudioCodecAll[iAudioCodecIndex].iCodecID;
            Log.d(TAG, "audio_codecID = " + encoderChannel.pParams[0].pstParams[0].iAudioCodecAll[iAudioCodecIndex].iCodecID);
            int testTransAudioEncode = mpu.getMpuShareDate().getTransAudioEncode();
            //PCMA 0  G726 1  AAC 2
            if (audio_codecID == SAVCodec_ID.SAVCODEC_ID_AAC) {
                mpu.getMpuShareDate().setTransAudioEncode(2);
            } else if (audio_codecID == SAVCodec_ID.SAVCODEC_ID_G726) {
                mpu.getMpuShareDate().setTransAudioEncode(1);
            } else if (audio_codecID == SAVCodec_ID.SAVCODEC_ID_G711A) {
                mpu.getMpuShareDate().setTransAudioEncode(0);
            }
            if (testTransAudioEncode != mpu.getMpuShareDate().getTransAudioEncode()) {
                transcodeChanged = true;
            }
        }
        // Storage-stream settings apply only with Camera2 and the phone camera, where recording
        // can differ from the transfer size.
        if (hasRecordParamter && mcu.getMcuShareDate().isbWhetherUserCamera2() && mcu.isPhoneCamera()) {
            int videoCodecIndex2 = encoderChannel.pParams[1].pstParams[0].iVideoCodecIndex;
            int currentConfigIndex2 = encoderChannel.pParams[1].pstParams[0].iImageSizeIndex;
            if (videoCodecIndex2 < 0 || videoCodecIndex2 >= encoderChannel.pParams[1].pstParams[0].iVideoCodecAll.length
                    || currentConfigIndex2 < 0 || currentConfigIndex2 >= encoderChannel.pParams[1].pstParams[0].iImageSizeAll.length) {
                return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
            }
            int videoCodec2 = encoderChannel.pParams[1].pstParams[0].iVideoCodecAll[videoCodecIndex2];

            // H264 maps to record encoding 0 and H265 to 1, persisted under "mcu_record_encode"; a
            // change of value forces a recording restart.
            int testRecordEncode = mpu.getMpuShareDate().getRecordEncode();
            if (videoCodec2 == SAVCodec_ID.SAVCODEC_ID_H264) {
                mpu.getMpuShareDate().setRecordEncode(0);
                sharedTools.setShareInt("mcu_record_encode", 0);
            } else if (videoCodec2 == SAVCodec_ID.SAVCODEC_ID_H265) {
                mpu.getMpuShareDate().setRecordEncode(1);
                sharedTools.setShareInt("mcu_record_encode", 1);
            }

            if (testRecordEncode != mpu.getMpuShareDate().getRecordEncode()) {
                recordChanged = true;
            }

            BVCU_ImageSize imageSize2 = encoderChannel.pParams[1].pstParams[0].iImageSizeAll[currentConfigIndex2];
            int fps2 = encoderChannel.pParams[1].pstParams[0].iFramesPerSec / 1000;
            CameraParam camParam = mcu.getCameraParam();

            Log.i(TAG, "存储流分辨率----->" + imageSize2.iWidth + " " + imageSize2.iHeight);
            if (imageSize2.iWidth <= 0 || imageSize2.iHeight <= 0) {
                return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
            }

            if (camParam.recordWidth != imageSize2.iWidth || camParam.recordHeight != imageSize2.iHeight) {
                camParam.recordWidth = imageSize2.iWidth;
                camParam.recordHeight = imageSize2.iHeight;
                DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PU_ENCODERCHANNEL_CMD, cameraWidth, cameraHeight);
                recordChanged = true;
                encoderChanged = true;
            }
            //1080p不支持H265时改用720p
            if (MediaSettingUtils.is1080pNotSupportH265(camParam.recordWidth, camParam.recordHeight)) {
                if (mpu.getMpuShareDate().getRecordEncode() == 1) {
                    camParam.recordWidth = 1280;
                    camParam.recordHeight = 720;
                }
            }

            // Same kbps-to-bps rule as the transfer stream. Zero or less switches recording to the
            // suggested bitrate.
            int iKbpsCustomRecord = encoderChannel.pParams[1].pstParams[0].iKbpsCustom;
            if (iKbpsCustomRecord > 0) {
                mcu.getMcuShareDate().setSuggestRecordBitrate(false);
                camParam.recordBitrate = iKbpsCustomRecord * 1000;
            } else {
                mcu.getMcuShareDate().setSuggestRecordBitrate(true);
                Utils.updateBitrate(context);
            }
            Log.d(TAG, "record bitrate = " + camParam.recordBitrate);
        }
        // Runs whenever validation passed, even when nothing changed: the OSD is reapplied and
        // persisted, the reply is emptied with count 0 and media parameters are saved.
        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
        sharedTools.setShareString("osd.config", mpu.getOSDConfigString());
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 0;
        MCUSaveConfig.getInstance(mcu).saveMediaParam();
        boolean needRecordRestart = true;
        // A restart is needed only while recording is on and either the encoder or the recording
        // parameters changed. In that case, recording is stopped now and restarted after the delay
        // below.
        if (!recordChanged && !encoderChanged || !mpu.getMpuShareDate().isRecord()) {
            needRecordRestart = false;
        } else {
            StorageMgr.getInst().isRecord();
        }
        if (encoderChanged || transcodeChanged) {
            // Unless the device is in no-stream mode, the transfer dialog is closed. The new size
            // is published to the OSD state map as "width×height", for example "1280x720".
            if (mcu.getPUDeviceinfo().getMediaDir() != 0) {//不是无流模式才需要重连
                BVCU.getSDK().closePuDialog(0);
            }
            mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.RESOLUTION_TRANS.getValue(), mcu.getCameraParam().width + "x" + mcu.getCameraParam().height);
        }
        final boolean mNeedosCameraChangeParamReStart = encoderChanged;
        final boolean mNeedRecordReStart = needRecordRestart;
        // After 800 ms the camera is reopened once, only if the encoder changed and a camera is
        // active. Recording is restarted only if it is still off, so a recording restarted
        // meanwhile is not toggled off again.
        handler.postDelayed(() -> {
            if (mNeedosCameraChangeParamReStart && (CameraHolder.getCameraHolder(context).getCount() > 0 ||
                    Camera2Proxy.getInstance().getCount() > 0 || CameraUtils.getExtCamState())) {
                //重开相机是个异步重开过程，尽量不要做多次重开相机
                reOpenCamera(mcu.getCameraIndex());
            }
            if (mNeedRecordReStart && !mpu.getMpuShareDate().isRecord()) {
                //需要重开录像且当前录像状态关闭，则立即开启，否则沿用之前设置
                StorageMgr.getInst().isRecord();
            }
        }, 800);
        return access;
    }

    /**
     * Carriage returns and line feeds are removed from the name; for example, "Cam\r\n1" becomes
     * "Cam1". The name is then saved to preferences and share-data, the ZFY OSD text is refreshed
     * and the name-change broadcast is sent. Expects the server parameters to exist.
     */
    private int subMethodDeviceInfoCmd(BVCU_PUCFG_DeviceInfo deviceInfo, int access, BVCU_Command pCmd) {
        BVPU_ServerParam bvpuServerParam = mcu.getBvpuServerParam();
        bvpuServerParam.szDeviceName = deviceInfo.szName.replaceAll("[\r\n]", "");
        sharedTools.setShareString("device_name", bvpuServerParam.szDeviceName);
        mcu.getMcuShareDate().setDeviceName(bvpuServerParam.szDeviceName);
        //更新ZFY信息OSD文本
        Utils.updateZFYInfoOSD(mcu);
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("mcu.update.device.name.osd.text");
        mcu.sendBroadcast(intentBroadcast);
        pCmd.stMsgContent = new BVCU_CmdMsgContent();
        pCmd.stMsgContent.iDataCount = 0;
        return 0;
    }

    /**
     * Returns the first of the four option slots that holds a CMOS connect type, or -1 when none
     * does; the option array must have at least four entries.
     */
    private int findCmosPosInStructureArray(BVCU_PUCFG_ChannelDevConnectCfg curChannelDevConnectCfg) {
        int posCmos = -1;
        for (int i = 0; i < 4; i++) {
            if (curChannelDevConnectCfg.szChannelConnectTypeOption[i] == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
                posCmos = i;
                break;
            }
        }
        return posCmos;
    }

    /**
     * Formatting storage is not supported; the arguments are ignored.
     */
    private int subMethodStorageFormatParamCmd(int access, int iTargetIndex) {
        return BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
    }

    /**
     * Copies the addressing fields of the command for observers that need to answer it. pUserData
     * must be a Long or null for the cast to succeed.
     */
    private BVCU_CmdMsgInfo getMsgInfoFromCommand(BVCU_Command command) {
        BVCU_CmdMsgInfo msgInfo = new BVCU_CmdMsgInfo();
        msgInfo.szSourceID = command.szSourceID;
        msgInfo.szTargetID = command.szTargetID;
        msgInfo.iSourceIndex = command.iSourceID;
        msgInfo.iTargetIndex = command.iTargetIndex;
        msgInfo.iTimeOut = command.iTimeOut;
        // The cast fails for any user-data object that is not a Long.
        msgInfo.pUserData = (Long) command.pUserData;
        return msgInfo;
    }

    /**
     * The threshold arrives in thousandths and is capped at 15. For example, 20000 gives 20,
     * capped to 15; 10000 gives 10; 999 gives 0. A disabled alarm cancels the low-battery warning.
     * An enabled alarm cancels and restarts it, so the new threshold takes effect immediately.
     */
    private int subMethodPowerCmd(BVCU_PUCFG_Power storage_rule, int access) {
        if ((storage_rule.iMinPowerAlarm / 1000) > 15) {
            mpu.getMpuShareDate().setLowPowerPrice(15);
        } else {
            mpu.getMpuShareDate().setLowPowerPrice(storage_rule.iMinPowerAlarm / 1000);
        }

        if (storage_rule.bLowPowerAlarm == 0) {
            mpu.getMpuShareDate().setLowPowerEnable(false);
            StatusBarCommon.getInstance().cancelLowBatteryWarn();
        } else {
            mpu.getMpuShareDate().setLowPowerEnable(true);
            //先取消再重新开启低电量提醒
            StatusBarCommon.getInstance().cancelLowBatteryWarn();
            StatusBarCommon.getInstance().startLowBatteryWarn();
        }

        return access;
    }

    /**
     * Static, so the latest upgrade's local file path and transfer token are shared by every
     * instance. Each upgrade command overwrites them.
     */
    static String upgrade_pkg;
    static int upgrade_token;

    /**
     * Resets the upgrade state, deletes any earlier package at the fixed local path, then opens a
     * transfer of "szFilePath/szFileName" from the given FTP ID. A non-negative token registers
     * the upgrade listener and succeeds. A negative token sets the download percent to -1 and
     * error -65536, and returns failure.
     */
    private int subMethodUpgradeCmd(Object pData) {
        mcu.getMPUApplication().getMpuShareDate().clearUpgradeStateEntity();
        BVCU_PUCFG_Upgrade upgrade = (BVCU_PUCFG_Upgrade) pData;
        Log.i(TAG, "subMethodUpgradeCmd upgrade = " + gson.toJson(upgrade));
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mcp.apk";
        String remotePath = upgrade.szFilePath + "/" + upgrade.szFileName;
        upgrade_pkg = localPath;
        mpu.getMpuShareDate().getUpgradeStateEntity().setError(0);
        mpu.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(0);
        File file = new File(localPath);
        // A failed delete is only logged; the transfer is still opened to the same path.
        if (file.exists()) {
            boolean delete = file.delete();
            if (!delete) Log.w(TAG, "WARNING::upgrade delete old file fail");
        }

        Log.i(TAG, "subMethodUpgradeCmd remotePath = " + remotePath + ", localPath = " + localPath);
        upgrade_token = mpu.getmConnection().openFileTransfer(upgrade.szFTPID, 0, remotePath, localPath);
        if (upgrade_token >= 0) {
            RemoteUpgradeManager.setListener(context, upgrade_token, upgrade_pkg, mpu);
            return 0;
        } else {
            Log.e(TAG, "subMethodUpgradeCmd openFileTransfer fail = " + upgrade_token);
            mpu.getMpuShareDate().getUpgradeStateEntity().setDownloadPercent(-1);
            mpu.getMpuShareDate().getUpgradeStateEntity().setError(-65536);
            return BVCU_Result.BVCU_RESULT_E_FAILED;
        }
    }

    /**
     * A report interval of zero or less is rejected before anything changes. The cell-tower bit
     * sets the base-station flag. A new interval is applied only when location tools exist and it
     * differs from the stored one; in that case it is broadcast, a report is sent, the setting is
     * saved and location is reinitialised.
     */
    private int subMethodGPSParamCmd(BVCU_PUCFG_GPSParam gspParam, int access) {
        Log.d(TAG, "subMethodGPSParamCmd gspParam = " + gson.toJson(gspParam));
        if (gspParam.iReportInterval <= 0)
            return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        if ((gspParam.iSetupSatelliteSignal & BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_CELLTOWER) == BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_CELLTOWER) {
            mpu.getMpuShareDate().setBaseStation(true);
        } else {
            mpu.getMpuShareDate().setBaseStation(false);
        }
        if (mcu.getBaiduLocationTools() != null && gspParam.iReportInterval != mcu.getMcuShareDate().getGpsLocationFrequency()) {
            mcu.getMcuShareDate().setGpsLocationFrequency(gspParam.iReportInterval);
            Intent intent = new Intent("mcu.gps.upload.interval");
            mcu.sendBroadcast(intent);
            mcu.getBaiduLocationTools().reportGps();
            MCUSaveConfig.getInstance(mcu).saveGpsConfig();
            mcu.getBaiduLocationTools().doSomethingInitialize();
        }
        return access;
    }

    /**
     * Photo auto-upload and delete-after-upload are true only when their flags equal 1. The file
     * auto-upload value is kept as an int. All three are persisted.
     */
    private int subMethodPuUploadConfigCmd(BVCU_PUCFG_UploadConfig uploadConfig) {
        if (uploadConfig == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        mpu.getMpuShareDate().setAutoPhotoSync(uploadConfig.snapshotAutoUpload == 1);
        mpu.getMpuShareDate().setAutoAudioVideoSync(uploadConfig.iFileAutoUpload);
        mpu.getMpuShareDate().setSyncFileDelete(uploadConfig.delUploadedFile == 1);
        sharedTools.setShareBoolean("mpu.photo.sync", mpu.getMpuShareDate().isAutoPhotoSync());
        sharedTools.setShareInt("mpu.audio_video.sync", mpu.getMpuShareDate().getAutoAudioVideoSync());
        sharedTools.setShareBoolean("sync.file.delete", mpu.getMpuShareDate().isSyncFileDelete());
        return 0;
    }

    /**
     * The raw JSON is passed in this order to the network-transfer parser, the feature hook and
     * the brand parser; each reads its own part.
     */
    private int subMethodPuConfigCmd(BVCU_PUCFG_Config puConfig) {
        if (puConfig == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        Log.i(TAG, "subMethodPuConfigCmd puConfig.pJsonConfig = " + puConfig.pJsonConfig);
        SchemaGeneratorGsonNoFile.parseNetworkTransferConfig(mcu, puConfig.pJsonConfig);
        DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PU_CONFIG_CONTROL_CMD, puConfig.pJsonConfig);
        // 品牌参数解析
        BrandUtils.parseBrandParamJson(mcu, puConfig.pJsonConfig);
        return 0;
    }

    /**
     * Sensor thresholds are only logged; the command succeeds for any non-null array.
     */
    private int subMethodControlPUASensorDataCmd(BVCU_PUCFG_SensorData[] sensorData) {
        if (sensorData == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        for (BVCU_PUCFG_SensorData sensor : sensorData) {
            Log.i(TAG, "control pu sensor data szKey = " + sensor.szKey + ", iAlarmMin = " + sensor.iAlarmMin + ", iAlarmMax = " + sensor.iAlarmMax);
        }
        return 0;
    }

    /**
     * The language must appear in MCULanguage.languageArr. Its position is stored as a string; for
     * example, the third entry is stored as "2". The value is written through SharedTools and
     * again directly with a synchronous commit, and event 80 is then posted.
     */
    private int subMethodControlLanguageCmd(BVCU_PUCFG_Language language) {
        if (language == null || TextUtils.isEmpty(language.szLanguage))
            return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        Log.i(TAG, "control language = " + language.szLanguage);
        int index = Arrays.asList(MCULanguage.languageArr).indexOf(language.szLanguage);
        if (index == -1) {
            Log.w(TAG, "set language, but not support.");
            return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        }
        mcu.getSharedTools().setShareString(mcu.getString(R.string.KeyLanguage), String.valueOf(index));
        SharedPreferences sharedPreferences = mcu.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mcu.getString(R.string.KeyLanguage), String.valueOf(index));
        editor.commit();//提交数据存入到xml文件中
        EventBusCustom.post(80);
        return 0;
    }

    /**
     * Any non-zero iNoSpaceRule turns on circular storage.
     */
    private int subMethodStorageRuleParamCmd(BVCU_PUCFG_Storage_Rule iNoSpaceRule) {

        if (iNoSpaceRule.iNoSpaceRule == 0) {
            mpu.getMpuShareDate().setCirculatingStorage(false);
        } else {
            mpu.getMpuShareDate().setCirculatingStorage(true);
        }
        // File length in seconds becomes minutes clamped to 1..60: 30 s gives 1, 600 s gives 10
        // and 7200 s gives 60; 90 s gives 1 because of integer division.
        int storageTime = Math.max(iNoSpaceRule.iRecordFileLength, 60);
        storageTime /= 60;
        storageTime = Math.min(60, storageTime);
        mpu.getMpuShareDate().setStorageTime(storageTime);
        sharedTools.setShareInt("storageTime", storageTime);

        if (iNoSpaceRule.bRecordGPS == 0) {
            mpu.getMpuShareDate().setGpsRecord(false);
        } else {
            mpu.getMpuShareDate().setGpsRecord(true);
        }

        // Rule 4 is the custom file name. "ENC" shows a toast instead of replacing the stored
        // custom name, and the stored format type becomes 3. Any other rule is stored as sent.
        if (iNoSpaceRule.iVideoFileNameRule == 4) {
            if (iNoSpaceRule.szVideoFileName.equals("ENC")) {
                ToastUtils.showToast(context, context.getString(R.string.CustomFileNameToast));
            } else {
                mpu.getMpuShareDate().setVideoCustomName(iNoSpaceRule.szVideoFileName);
            }
            mpu.getMpuShareDate().setFileFormatType(iNoSpaceRule.iVideoFileNameRule - 1);
        } else {
            mpu.getMpuShareDate().setFileFormatType(iNoSpaceRule.iVideoFileNameRule);
        }
        if (iNoSpaceRule.iPicFileNameRule == 4) {
            if (iNoSpaceRule.szPicFileName.equals("ENC")) {
                ToastUtils.showToast(context, context.getString(R.string.CustomFileNameToast));
            } else {
                mpu.getMpuShareDate().setPhotoCustomName(iNoSpaceRule.szPicFileName);
            }
            mpu.getMpuShareDate().setPhotoFileFormatType(iNoSpaceRule.iPicFileNameRule - 1);
        } else {
            mpu.getMpuShareDate().setPhotoFileFormatType(iNoSpaceRule.iPicFileNameRule);
        }
        // Of the values set here, only storageTime is persisted directly. The other settings live
        // in share-data, and event 3131 is posted.
        EventBusCustom.post(3131);
        return 0;
    }

    /**
     * Any non-null Wi-Fi payload is accepted with no change.
     */
    private int subMethodPuWifiCmd(BVCU_PUCFG_Wifi wifi) {
        if (wifi == null) return BVCU_Result.BVCU_RESULT_E_INVALIDARG;
        return 0;
    }

    /**
     * Deleting recorded files is not supported; the request is ignored.
     */
    private int subMethodRecordFileDeleteCmd(BVCU_NRUCFG_DeleteFileReq iNoSpaceRule, BVCU_Command pCmd) {
        return BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
    }
}
