/*
 * Handles every callback from the BV28181 SDK and turns each one into a device action, a reply, or
 * both. Session events update login state, time sync and a background reconnect loop. MESSAGE,
 * SUBSCRIBE and INFO commands build a reply and send it through responseCmd, copying the request's
 * SN, device ID, session handle and user data. Dialog callbacks fill in codec, port and encoder
 * settings and then start or stop camera preview, audio recording or file playback. Static send
 * methods push alarms, record lists and notifications through sendCmd; they read mcu and mpu,
 * which only the constructor sets, so an instance must exist first.
 */
package com.mivibex.framework.bv28181;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Surface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bv28181.adapter.AlarmStatus;
import com.mivibex.bv28181.adapter.BVGB28181CSP_AudioCodec;
import com.mivibex.bv28181.adapter.BVGB28181CSP_AudioMediaDes;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_FileTarget;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_VideoCodec;
import com.mivibex.bv28181.adapter.BVGB28181CSP_VideoMediaDes;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Notify;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Notify_Info;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Response;
import com.mivibex.bv28181.adapter.BVGB28181_BasicParam_Query_Response;
import com.mivibex.bv28181.adapter.BVGB28181_Broadcast;
import com.mivibex.bv28181.adapter.BVGB28181_Catalog_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Catalog_Reponse;
import com.mivibex.bv28181.adapter.BVGB28181_Common_Base;
import com.mivibex.bv28181.adapter.BVGB28181_Common_Response;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrackList_Query;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrackList_Response;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrack_Query;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrack_Response;
import com.mivibex.bv28181.adapter.BVGB28181_DeviceConfig;
import com.mivibex.bv28181.adapter.BVGB28181_DeviceInfo_Query;
import com.mivibex.bv28181.adapter.BVGB28181_DeviceInfo_Response;
import com.mivibex.bv28181.adapter.BVGB28181_DragZoom_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Event_Dialog;
import com.mivibex.bv28181.adapter.BVGB28181_FormatSDCard_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Guard_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Guard_Response;
import com.mivibex.bv28181.adapter.BVGB28181_HomePositionCtrl_Response;
import com.mivibex.bv28181.adapter.BVGB28181_HomePosition_Control;
import com.mivibex.bv28181.adapter.BVGB28181_HomePosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_HomePosition_Response;
import com.mivibex.bv28181.adapter.BVGB28181_ItemFile;
import com.mivibex.bv28181.adapter.BVGB28181_MP_Item;
import com.mivibex.bv28181.adapter.BVGB28181_MediaStatus;
import com.mivibex.bv28181.adapter.BVGB28181_Method;
import com.mivibex.bv28181.adapter.BVGB28181_MobilePosition;
import com.mivibex.bv28181.adapter.BVGB28181_MobilePosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_MsgContent;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam_Control;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam_Query_Response;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPosition_Response;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPrecise_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PTZ_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_BasicParam;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_DevStatus;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_DevStatus_Req;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_FileInfo;
import com.mivibex.bv28181.adapter.BVGB28181_Preset_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Preset_Response;
import com.mivibex.bv28181.adapter.BVGB28181_RTSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181_RecordInfo_Response;
import com.mivibex.bv28181.adapter.BVGB28181_Record_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Record_Response;
import com.mivibex.bv28181.adapter.BVGB28181_ResetAlarm_Control;
import com.mivibex.bv28181.adapter.BVGB28181_ResetAlarm_Response;
import com.mivibex.bv28181.adapter.BVGB28181_SDCard;
import com.mivibex.bv28181.adapter.BVGB28181_SDCardStatus_Response;
import com.mivibex.bv28181.adapter.BVGB28181_SnapShotFile;
import com.mivibex.bv28181.adapter.BVGB28181_SnapShot_Control;
import com.mivibex.bv28181.adapter.BVGB28181_SubMethod;
import com.mivibex.bv28181.adapter.BVGB28181_TargetTrack_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Text;
import com.mivibex.bv28181.adapter.BVGB28181_UpSnapShotFinished_Notify;
import com.mivibex.bv28181.adapter.BVGB28181_UpgradeResult_Notify;
import com.mivibex.bv28181.adapter.BVGB28181_Upgrade_Control;
import com.mivibex.bv28181.adapter.BVGB28181_VideoParamOpt;
import com.mivibex.bv28181.adapter.BVGB28181_VideoParamOpt_Query_Response;
import com.mivibex.bv28181.adapter.DeviceItem;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.bv28181.sdk.BV28181_CallBack;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.codec.MediaExtractorHelper;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.common.MCUPath;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.Utils;
import com.mivibex.entity.Login28181Param;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.entity.SpeechNotify;
import com.mivibex.entity.SpeechSubscribe;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.mcu.StorageInfo;
import com.mivibex.mcu.VideoPreviewHelper;
import com.mivibex.playback.common.PlayBackUtils;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

/**
 * Instance fields hold per-callback state: the reconnect thread, the GPS timer and the flags that
 * pair camera and audio start/stop calls. Static fields are shared with the static send methods.
 * These include the alarm SN counter, guard state, the last upgrade request and the reused RTP
 * port.
 */
public class BVCU_BV28181_CallBack implements BV28181_CallBack {
    private final static String TAG = "BVCU_BV28181_CallBack";
    /**
     * Used only to turn payloads into JSON for log output.
     */
    private final static Gson gson = new Gson();
    /**
     * Static, and overwritten by each new instance, so the static send methods always use the
     * application of the most recently built callback.
     */
    private static MCUApplication mcu;
    private static MPUApplication mpu;
    /**
     * Handed to StorageFileDBTools when sendFileInfoCmd looks up recorded files for a RecordInfo
     * query.
     */
    private MCUDBHelper helper;
    /**
     * Timer for periodic GPS notifications. startSendGpsTask cancels any previous timer before
     * creating a new one, and null means nothing is scheduled.
     */
    private Timer timer;
    /**
     * SN and device ID copied into every periodic GPS notify. A catalog query sets them in
     * auto-GPS mode; a GPS subscription or its response event sets them otherwise. The timer task
     * sends nothing while either is empty.
     */
    private String tempSzSN;
    private String tempSzDeviceID;
    /**
     * Subscribe number echoed in GPS notifies when auto-GPS is off. In auto mode the task sends -1
     * instead.
     */
    private int tempSubscribeNum;
    /**
     * SN counter for subscribed alarms and media-status notifications. It starts at 1.
     */
    private static int alarmSN = 1;
    /**
     * Last Upgrade command. The Upgrade branch stores it, and sendUpgradeResultNotify reads its
     * SN, device ID, session and firmware, then sets it back to null.
     */
    private static BVGB28181_Upgrade_Control upgradeControl;
    /**
     * Port of the most recently opened UDP dialog. An open over TCP sets it to 0, and so does any
     * close. getRtpPort returns it as is when UDP port reuse is enabled.
     */
    private static int localPort = 0;

    /**
     * Cleared after the first external-camera dialog, so the one-off render open/close in
     * OnDialogEvent runs at most once per callback instance.
     */
    private boolean firstOpenDialog = true;
    private Context context;

    /**
     * Next port handed out in range mode. Starting at 0 puts it below any configured minimum, so
     * the first getRtpPort call resets it to the minimum.
     */
    private int rtpRangePort = 0;
    /**
     * True while the last alarm subscription had a positive expiry. sendAlarmCmd then uses NOTIFY
     * with the alarm SN counter instead of MESSAGE with the guard SN.
     */
    private static boolean subscribeAlarm = false;
    /**
     * Guard state reported in DeviceStatus replies. Disarm sets 0 and arm sets 1. An alarm sent
     * while unsubscribed moves 1 to 2, and an alarm reset moves any nonzero value back to 1.
     */
    private static int dutyStatus = 0;
    /**
     * SN of the last arm command, parsed to int. sendAlarmCmd uses it as the alarm SN when no
     * alarm subscription is active.
     */
    private static int dutySn = 0;

    /**
     * Last PTZ precise control received. PTZ position queries and subscriptions echo its pan, tilt
     * and zoom; before any control arrives, those reply fields stay as the response object was
     * constructed.
     */
    private BVGB28181_PTZPrecise_Control ptzPreciseControl;
    /**
     * Last home position control received. Home position queries echo its enable, reset time and
     * preset index, and report all three as 0 before any control arrives.
     */
    private BVGB28181_HomePosition_Control homePositionControl;

    /**
     * The application context must be an MCUApplication, since the cast would fail otherwise. The
     * MPU application and database helper are taken from it once here.
     */
    public BVCU_BV28181_CallBack(Context context) {
        this.context = context;
        mcu = (MCUApplication)context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        helper = new MCUDBHelper(context);
    }

    /**
     * Each flag makes sure that one successful open triggers exactly one start-by-counter call and
     * the matching close triggers exactly one stop-by-counter call. Repeated open or close events
     * for the same state are ignored.
     */
    private boolean bOpenCameraDialog = false;
    private boolean bOpenAudioDialog = false;

    /**
     * 会话事件回调（注册/注销结果）
     */
    @Override
    public void OnSessionEvent(int agentHandle, int eventCode, int times, BVGB28181CSP_SessionInfo sessionParam) {
        Log.d(TAG, "··· OnSessionEvent iEventCode : " + eventCode + " iResult : " + times);

        // 平台对时
        if (null != sessionParam && sessionParam.iServerTime > 0) {
            // Runs on every session event that carries a positive server time, logout events
            // included, but only when 28181 time adjustment is enabled and the tool service is
            // bound. The seconds value is multiplied by 1000 for Calendar, which splits it in the
            // default time zone. Calendar.MONTH is passed unchanged, so its zero-based value
            // reaches setSystemDateTime.
            if (mpu.getMpuShareDate().isEnable28181TimeAdjustment()) {
                if (BVToolServiceConnection.getInstance().isBound()) {
                    Log.d(TAG, "Time calibration: " + sessionParam.iServerTime);
                    BVLog.Info(BVLog.MessageType.ACTION, "28181校时：" + BVTimeUtils.getFormatTime(sessionParam.iServerTime * 1000, "yyyy-MM-dd HH:mm:ss"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(sessionParam.iServerTime * 1000);
                    BVToolServiceConnection.getInstance().setSystemDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                }
            }
        }

        // eventCode 1 reports a registration result and eventCode 2 a logout or disconnect. In
        // both cases times carries the result code, and 0 means success.
        if (1 == eventCode) {//注册
            if (times == 0) { //注册成功
                Log.d(TAG, "28181登录成功");
                // On success the OSD login state turns online and the shared login flag is set.
                // The login broadcast and event 902 with payload 1 follow, and then the reconnect
                // loop is told to stop.
                mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(), OsdDeviceStateListEnum.ONLINE.getIntValue());
                mcu.getMcuShareDate().setLogin(true);
                Utils.sendBroadcast(context, "mpu.login.success");
                DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, true, mcu.getMcuShareDate().getLogin28181Param().getUserName());
                ToastUtils.showToast(context, context.getString(R.string.LoginSuccessful));
                EventBus.getDefault().post(new EventBusMessage(902, new Object[]{1}));
                // stopLoginThread only clears the loop's flag, so a thread sleeping in its
                // 5-second wait exits at its next check instead of logging in again.
                stopLoginThread();

                // In auto-GPS mode a 5-second timer starts here. It sends nothing until a catalog
                // query has stored an SN and device ID in tempSzSN and tempSzDeviceID.
                if (mpu.getMpuShareDate().isAutoSendGps()) {
                    startSendGpsTask(5);
                }
            } else {
                Log.d(TAG, "28181登录失败");
                mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(), OsdDeviceStateListEnum.OFFLINE.getIntValue());
                mcu.getMcuShareDate().setLogin(false);
                // The -65522 result picks the RegisterFailed text and every other failure picks
                // LoginFail. The result and event codes are appended to the toast either way.
                if (times == -65522) { //注册失败
                    ToastUtils.showToast(context, context.getString(R.string.RegisterFailed) + " iResult : " + times + " iEventCode : " + eventCode);
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.LoginFail) + " iResult : " + times + " iEventCode : " + eventCode);
                }
                EventBus.getDefault().post(new EventBusMessage(902, new Object[]{-1}));
                // Reconnect is skipped after a manual logout and for result -61440. Any other
                // failure starts the loop, and startLoginThread does nothing if the loop is
                // already running.
                if (!mcu.getMcuShareDate().isHandMovementLogout()
                        && times != -61440) { //重连
                    startLoginThread();
                }
            }
        } else if (2 == eventCode) {//注销
            // The OSD offline state and GPS timer stop apply to every eventCode 2 result,
            // including a failed logout.
            mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(), OsdDeviceStateListEnum.OFFLINE.getIntValue());
            stopGpsTask();
            if (times == 0) {
                Log.d(TAG, "28181登出成功");
                mcu.getMcuShareDate().setLogin(false);
                Utils.sendBroadcast(context, "mpu.login.fail");
                DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, false, mcu.getMcuShareDate().getLogin28181Param().getUserName());
                EventBus.getDefault().post(new EventBusMessage(902, new Object[]{2}));
            } else {
                // Both codes are treated as a dropped session, and only -65516 shows the timeout
                // toast. Login state, broadcast and event 902 are the same as a normal logout, but
                // here a reconnect follows.
                if (times == -65515 || times == -65516) {
                    //网络断了或连接超时
                    if (times == -65516) {
                        Log.d(TAG, "28181连接超时");
                        ToastUtils.showToast(context, "连接超时");
                    } else {
                        Log.d(TAG, "28181连接被断开");
                    }
                    mcu.getMcuShareDate().setLogin(false);
                    Utils.sendBroadcast(context, "mpu.login.fail");
                    DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, false, mcu.getMcuShareDate().getLogin28181Param().getUserName());
                    EventBus.getDefault().post(new EventBusMessage(902, new Object[]{2}));
                    if (!mcu.getMcuShareDate().isHandMovementLogout()) { //重连
                        startLoginThread();
                    }
                } else {
                    // Any other logout failure only posts event 902 with -2 and leaves the login
                    // flag as it was.
                    Log.d(TAG, "28181登出失败");
                    EventBus.getDefault().post(new EventBusMessage(902, new Object[]{-2}));
                }
            }
        }
    }

    /**
     * Dispatches on iMethod and then iSubMethod. A query branch builds a reply, puts it in a new
     * command that copies the subscribe number, method, sub-method, session handle and user data
     * with a 60 s timeout, sends it with responseCmd and returns that result. Control branches
     * that build no reply (PTZ, TeleBoot, drag zoom, target track, precise PTZ, SD format) and
     * unmatched sub-methods fall through to return 0.
     */
    @Override
    public int OnSessionCommand(int agentHandle, final BVGB28181CSP_Command command) {
        Log.d(TAG, "··· OnSessionCommand");
        Log.d(TAG, "OnSessionCommand: ");
        Log.d(TAG, command.pUserData + "");
        Log.d(TAG, agentHandle + "");

        Log.d(TAG, "{");
        Log.d(TAG, "iSubMethod " + command.iSubMethod);
        Log.d(TAG, "iMethod " + command.iMethod);
        Log.d(TAG, "iTimeOut " + command.iTimeOut);
        Log.d(TAG, "szSourceID " + command.szSourceID);
        Log.d(TAG, "szTargetID " + command.szTargetID);
        Log.d(TAG, "}");

        //请求、控制命令
        if (command.iMethod == BVGB28181_Method.BVGB28181_METHOD_MESSAGE) {
            if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Catalog) { //目录查询
                // The type of pData depends on the sub-method, so each branch casts to the request
                // type it expects. A payload of another type throws ClassCastException.
                BVGB28181_Catalog_Query msg = (BVGB28181_Catalog_Query) command.stMsgContent.pData;

                List<DeviceItem> list = new ArrayList<>();
                // With audio and alarm channels enabled, three identical entries are built and
                // then given the video, audio and alarm channel IDs by position. Otherwise one
                // video entry is built.
                if (mpu.getMpuShareDate().isEnableAudioAlarmChannel28181()) {
                    for (int i = 0; i < 3; i++) {
                        DeviceItem deviceItem = new DeviceItem();
                        deviceItem.szDeviceName = mcu.getMcuShareDate().getDeviceName();
                        deviceItem.szManufacturer = "BesoVideo";
                        deviceItem.szModel = "MCP_" + BVCommonUtils.getVersionName(context);
                        deviceItem.szOwner = "Owner";
                        deviceItem.szCivilCode = mcu.getMcuShareDate().getLogin28181Param().getServerDomain();
                        deviceItem.szAddress = "Address";
                        deviceItem.bParental = 0;
                        deviceItem.szParentID = msg.szDeviceID;
                        deviceItem.iRegisterWay = 1;
                        deviceItem.bSecrecy = 0;
                        deviceItem.iStatus = 0;
                        if (null != mpu.getGPSData()) {
                            // GPS integers are degrees scaled by 10^7. For example, 301234567
                            // becomes 30.1234567. Without GPS data the coordinates keep their
                            // constructed values.
                            deviceItem.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
                            deviceItem.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
                        }
                        list.add(deviceItem);
                    }
                    // IDs are set by index after the loop, so list order is fixed as video, audio,
                    // alarm. Catalog paging below relies on that order.
                    list.get(0).szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getVideoChannelCodingId();
                    list.get(1).szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getAudioChannelCodingId();
                    list.get(2).szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getAlarmChannelCodingId();
                } else {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getVideoChannelCodingId();
                    deviceItem.szDeviceName = mcu.getMcuShareDate().getDeviceName();
                    deviceItem.szManufacturer = "BesoVideo";
                    deviceItem.szModel = "MCP_" + BVCommonUtils.getVersionName(context);
                    deviceItem.szOwner = "Owner";
                    deviceItem.szCivilCode = mcu.getMcuShareDate().getLogin28181Param().getServerDomain();
                    deviceItem.szAddress = "Address";
                    deviceItem.bParental = 0;
                    deviceItem.szParentID = msg.szDeviceID;
                    deviceItem.iRegisterWay = 1;
                    deviceItem.bSecrecy = 0;
                    deviceItem.iStatus = 0;
                    if (null != mpu.getGPSData()) {
                        deviceItem.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
                        deviceItem.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
                    }
                    list.add(deviceItem);
                }

                // In auto-GPS mode this query's SN and device ID become the ones used by every
                // periodic GPS notify. The 5-second timer started at login sends only after this
                // point.
                if (mpu.getMpuShareDate().isAutoSendGps()) {
                    tempSzDeviceID = msg.szDeviceID;
                    tempSzSN = msg.szSN;
                }

                // The list always holds one or three entries, so the loop below sends at least
                // once and mResult ends as the last responseCmd result.
                int mResult = 0;
                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.iMethod = command.iMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;

                // 每次最多回复两个目录项
                int size = list.size();
                // Sends at most two items per reply, each carrying the full total. With three
                // entries, i=0 sends items 0 and 1, then i=2 sends item 2, and both replies report
                // iSumNum 3. The same command is reused with only pData replaced. The first
                // nonzero result stops the loop and is returned.
                for (int i = 0; i < size; i += 2) {
                    int deviceCount = Math.min(size - i, 2);
                    BVGB28181_Catalog_Reponse response = new BVGB28181_Catalog_Reponse();
                    response.szDeviceID = msg.szDeviceID;
                    response.szSN = msg.szSN;
                    response.iItemCount = deviceCount;
                    response.iStatus = 0;
                    response.iSumNum = size;
                    response.pItem = new DeviceItem[deviceCount];
                    for (int j = 0; j < deviceCount; j++) {
                        response.pItem[j] = list.get(i + j);
                    }

                    msgCommand.stMsgContent.pData = response;
                    mResult = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);

                    Log.d(TAG, "responseCmd Catalog result " + mResult);
                    if (mResult != 0) {
                        Toast.makeText(context, "回复Catalog失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                return mResult;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DeviceStatus) { //设备状态查询
                // Reports a fixed online, encoding, not-recording state. The device time is epoch
                // seconds cast to int. The one alarm-status item carries the current guard state
                // under the alarm channel ID.
                BVGB28181_PUCFG_DevStatus_Req msg = (BVGB28181_PUCFG_DevStatus_Req) command.stMsgContent.pData;
                BVGB28181_PUCFG_DevStatus res = new BVGB28181_PUCFG_DevStatus();

                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;
                res.bOnline = 1;
                res.iStatus = 0;
                res.szReason = "";
                res.bEncode = 1;
                res.bRecord = 0;
                res.iDeviceTime = (int)(System.currentTimeMillis() / 1000);//从1970.1.1至今的秒数
                res.pItem = new AlarmStatus[1];
                res.pItem[0] = new AlarmStatus();
                res.pItem[0].dutyStatus = dutyStatus;
                res.pItem[0].szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getAlarmChannelCodingId();
                res.iItemCount = 1;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.iMethod = command.iMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;
                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd BVGB28181_SUBMETHOD_DeviceStatus result " + result);
                if (result != 0) {
                    Toast.makeText(context, "回复BVGB28181_SUBMETHOD_DeviceStatus失败", Toast.LENGTH_SHORT).show();
                }

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DeviceInfo) {//设备信息查询
                Log.d(TAG, "BVGB28181_SUBMETHOD_DeviceInfo");
                BVGB28181_DeviceInfo_Query msg = (BVGB28181_DeviceInfo_Query) command.stMsgContent.pData;
                // Only the device name comes from settings. Firmware and manufacturer are fixed
                // strings and the channel count is fixed at 1.
                BVGB28181_DeviceInfo_Response res = new BVGB28181_DeviceInfo_Response();
                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;
                res.szDeviceName = mcu.getMcuShareDate().getDeviceName();
                res.szFirmware = "V1.0";//software版本
                res.szManufacturer = "SM";
                res.iAVCount = 1;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.iMethod = command.iMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd deviceInfo result " + result);
                if (result != 0) {
                    Toast.makeText(context, "回复deviceInfo_response失败", Toast.LENGTH_SHORT).show();
                }

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_RecordInfo) { //SD文件查询
                Log.d(TAG, "BVGB28181_SUBMETHOD_RecordInfo");
                // The request object itself is echoed as the acknowledgement. The matching files
                // are sent afterwards by sendFileInfoCmd on a new thread, and only if the
                // acknowledgement returned 0, so the database query and 200 ms pauses never block
                // this callback.
                BVGB28181_PUCFG_FileInfo msg = (BVGB28181_PUCFG_FileInfo) command.stMsgContent.pData;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.iMethod = command.iMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = msg;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd RecordInfo result " + result);
                if (result == 0) {
                    new Thread(() -> sendFileInfoCmd(msg)).start();
                } else {
                    Toast.makeText(context, "回复RecordInfo失败", Toast.LENGTH_SHORT).show();
                }

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PresetQuery) { //预置位查询
                BVGB28181_Preset_Query msg = (BVGB28181_Preset_Query) command.stMsgContent.pData;
                // Always reports zero presets. Only SN and device ID come from the request.
                BVGB28181_Preset_Response res = new BVGB28181_Preset_Response();
                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;
                res.sumNum = 0;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd preset query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition) { //查询GPS
                BVGB28181_MobilePosition_Query msg = (BVGB28181_MobilePosition_Query) command.stMsgContent.pData;

                // A one-shot reply to a position query. Unlike most replies, the command also
                // copies the source and target IDs. Without GPS data, sumNum and item keep their
                // constructed values.
                BVGB28181_MobilePosition response = new BVGB28181_MobilePosition();
                response.szSN = msg.szSN;
                response.szDeviceID = msg.szDeviceID;

                Log.d(TAG, "查询GPS szSN : " + msg.szSN + " szDeviceID : " + msg.szDeviceID
                        + " iExpires :" + command.iSubscribeExpires + " iInterval :" + msg.iInterval);
                response.iStatus = 0;
                response.iTime = System.currentTimeMillis() / 1000;
                if (null != mpu.getGPSData()) {
                    response.sumNum = 1;
                    response.item = new BVGB28181_MP_Item();
                    // Height feeds both height and altitude, divided by 100. Angle and speed are
                    // divided by 1000, so iHeight 12345 gives 123.45 and iAngle 90000 gives 90.0.
                    response.item.height = (double) mpu.getGPSData().iHeight / 100;
                    response.item.fAltitude = (double) mpu.getGPSData().iHeight / 100;
                    response.item.fDirection = (double) mpu.getGPSData().iAngle / 1000;
                    response.item.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
                    response.item.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
                    response.item.fSpeed = (double) mpu.getGPSData().iSpeed / 1000;
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.szSourceID = command.szSourceID;
                msgCommand.szTargetID = command.szTargetID;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = response;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd MobilePosition result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZPosition) { //PTZ精准位置查询
                BVGB28181_PTZPosition_Response res = new BVGB28181_PTZPosition_Response();
                BVGB28181_PTZPosition_Query msg = (BVGB28181_PTZPosition_Query) command.stMsgContent.pData;
                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;

                // Echoes the last precise control stored by the PTZPreciseCtrl branch. No camera
                // position is read.
                if (ptzPreciseControl != null) {
                    res.pan = ptzPreciseControl.pan;
                    res.tilt = ptzPreciseControl.tilt;
                    res.zoom = ptzPreciseControl.zoom;
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd pts position result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CruiseTrackListQuery) { //巡航轨迹列表查询
                BVGB28181_CruiseTrackList_Query msg = (BVGB28181_CruiseTrackList_Query) command.stMsgContent.pData;
                // Always reports an empty cruise track list.
                BVGB28181_CruiseTrackList_Response res = new BVGB28181_CruiseTrackList_Response();
                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;
                res.sumNum = 0;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd cruise track query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_HomePositionQuery) { //看守位查询
                BVGB28181_HomePosition_Query msg = (BVGB28181_HomePosition_Query) command.stMsgContent.pData;
                // Reports disabled, reset time 0 and preset 0 until a home position control has
                // been stored. After that it echoes the stored values unchanged.
                BVGB28181_HomePosition_Response res = new BVGB28181_HomePosition_Response();
                res.szSN = msg.szSN;
                res.szDeviceID = msg.szDeviceID;
                res.enable = 0;
                res.resetTime = 0;
                res.presetIndex = 0;

                if (homePositionControl != null) {
                    res.enable = homePositionControl.enable;
                    res.resetTime = homePositionControl.resetTime;
                    res.presetIndex = homePositionControl.presetIndex;
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd home position query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_BasicParamQuery) { //基本参数查询
                BVGB28181_Common_Base base = (BVGB28181_Common_Base) command.stMsgContent.pData;
                BVGB28181_BasicParam_Query_Response res = new BVGB28181_BasicParam_Query_Response();
                // The request's base object is reused in the reply. Expiry and heartbeat values
                // come from the in-memory login parameters that the BasicParam configuration
                // branch updates.
                Login28181Param ins = mcu.getMcuShareDate().getLogin28181Param();
                res.base = base;
                res.param = new BVGB28181_PUCFG_BasicParam();
                res.param.szDeviceName = mcu.getMcuShareDate().getDeviceName();
                res.param.iExpiration = ins.getRegisterValidityPeriod();
                res.param.iHeartBeatInterval = ins.getHeartbeatCycle();
                res.param.iHeartBeatCount = ins.getHeartbeatTimeoutCount();
                res.iResult = 1;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd basic param query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_VideoParamOptQuery) { //视频参数范围查询
                BVGB28181_Common_Base base = (BVGB28181_Common_Base) command.stMsgContent.pData;
                BVGB28181_VideoParamOpt_Query_Response res = new BVGB28181_VideoParamOpt_Query_Response();
                res.base = base;
                res.param = new BVGB28181_VideoParamOpt();
                // Both option lists are fixed slash-separated strings and are not derived from the
                // camera.
                res.param.downloadSpeed = "1/2/4";
                res.param.resolution = "4/5/6";
                res.iResult = 1;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd video param query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CruiseTrackQuery) { //巡航轨迹查询
                BVGB28181_CruiseTrack_Query msg = (BVGB28181_CruiseTrack_Query) command.stMsgContent.pData;
                BVGB28181_CruiseTrack_Response res = new BVGB28181_CruiseTrack_Response();
                // This request nests SN and device ID under base. The reply always reports an
                // empty track with no name.
                res.szSN = msg.base.szSN;
                res.szDeviceID = msg.base.szDeviceID;
                res.num = 0;
                res.name = "";
                res.sumNum = 0;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd cruise track query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_OSDParamQuery) { //OSD参数查询
                BVGB28181_Common_Base base = (BVGB28181_Common_Base) command.stMsgContent.pData;
                BVGB28181_OSDParam_Query_Response res = new BVGB28181_OSDParam_Query_Response();
                // Frame size comes from the camera parameters; OSD item 0 supplies the time
                // position and enable flag, and item 1 the text enable flag and position. The
                // config must hold at least two items. Custom text is reported as one entry only
                // when non-empty, even if it spans several lines.
                CameraParam cameraParam = mcu.getCameraParam();
                BVPU_OSD_CONFIG config = mpu.getOSDConfig();
                res.base = base;
                res.param = new BVGB28181_OSDParam();
                res.param.width = cameraParam.width;
                res.param.length = cameraParam.height;
                res.param.timeX = config.stItem[0].iPosX;
                res.param.timeY = config.stItem[0].iPosY;
                res.param.timeEnable = config.stItem[0].iEnable;
                res.param.timeType = 0;
                res.param.textEnable = config.stItem[1].iEnable;
                if (!TextUtils.isEmpty(config.szCustomText)) {
                    res.param.sumNum = 1;
                    res.param.list = new BVGB28181_Text[1];
                    res.param.list[0] = new BVGB28181_Text();
                    res.param.list[0].text = config.szCustomText;
                    res.param.list[0].x = config.stItem[1].iPosX;
                    res.param.list[0].y = config.stItem[1].iPosY;
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd cruise track query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_SDCardStatus) { //存储卡状态查询
                BVGB28181_Common_Base base = (BVGB28181_Common_Base) command.stMsgContent.pData;
                BVGB28181_SDCardStatus_Response res = new BVGB28181_SDCardStatus_Response();
                res.szSN = base.szSN;
                res.szDeviceID = base.szDeviceID;

                // When storage is SD-only, non-removable entries are removed in place through the
                // iterator before counting.
                List<StorageInfo> storageList = MCUPath.listAvailableStorage(mcu);
                if (mpu.getMpuShareDate().isStorageSDOnly()) {
                    Iterator<StorageInfo> iterator = storageList.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isRemovable()) {
                            iterator.remove();
                        }
                    }
                }
                // At most two cards are reported. Three storages report the first two, and none
                // gives sumNum 0 with list left unset.
                res.sumNum = Math.min(storageList.size(), 2);
                if (res.sumNum > 0) {
                    res.list = new BVGB28181_SDCard[res.sumNum];
                    for (int i = 0; i < res.sumNum; i++) {
                        StorageInfo storageInfo = storageList.get(i);
                        long freeSpace = 0;
                        long capacity = 0;
                        try {
                            StatFs statFs = new StatFs(storageInfo.getPath());
                            // Bytes are divided twice by 1024 to give MiB. A 64 GiB card gives
                            // 65536, which is then cast to int.
                            capacity = statFs.getTotalBytes() / 1024 / 1024;
                            freeSpace = statFs.getAvailableBytes() / 1024 / 1024;
                        } catch (Throwable e) {
                            // 获取失败时容量按0上报
                        }
                        res.list[i] = new BVGB28181_SDCard();
                        // IDs are 1-based by position, and the name is the last path segment of
                        // the storage path. Status and format progress are always 0.
                        res.list[i].id = i + 1;
                        res.list[i].hddName = new File(storageInfo.getPath()).getName();
                        res.list[i].status = 0;
                        res.list[i].formatProgress = 0;
                        res.list[i].capacity = (int) capacity;
                        res.list[i].freeSpace = (int) freeSpace;
                    }
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd cruise track query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_BasicParam) { //设备配置
                // Expiry and heartbeat values go into the in-memory login parameters, where the
                // BasicParamQuery branch reads them back. Only the device name is also written to
                // shared storage here, under "device_name". The request object is returned as the
                // reply with iResult set to 1.
                BVGB28181_DeviceConfig config = (BVGB28181_DeviceConfig) command.stMsgContent.pData;
                Login28181Param ins = mcu.getMcuShareDate().getLogin28181Param();
                ins.setRegisterValidityPeriod(config.basicParam.iExpiration);
                ins.setHeartbeatCycle(config.basicParam.iHeartBeatInterval);
                ins.setHeartbeatTimeoutCount(config.basicParam.iHeartBeatCount);
                mcu.getMcuShareDate().setDeviceName(config.basicParam.szDeviceName);
                mcu.getSharedTools().setShareString("device_name", mcu.getMcuShareDate().getDeviceName());
                config.iResult = 1;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = config;
                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd video param query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Broadcast) {//广播
                // The dialog for a broadcast is opened later, in OnCmdEvent, when a Broadcast result
                // reports success.
                BVGB28181_Broadcast broadcast = (BVGB28181_Broadcast) command.stMsgContent.pData;
                // Only acknowledges the broadcast. OnCmdEvent opens the audio dialog once this
                // reply reports success.
                BVGB28181_Broadcast response = new BVGB28181_Broadcast();
                response.iResult = 1;
                response.szSN = broadcast.szSN;
                response.szSourceID = broadcast.szSourceID;
                response.szTargetID = broadcast.szTargetID;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = response;
                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd Broadcast result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZCmd) {//普通ptz控制
                BVGB28181_PTZ_Control PTZControl = (BVGB28181_PTZ_Control) command.stMsgContent.pData;
                // Only zoom (type 1) is acted on: cmd 5 adds 5 and cmd 6 adds -5 to the preview
                // zoom, each after initZoomProgress. No reply is sent, and the method returns 0 at
                // its end.
                if (PTZControl.iType == 1) { // 1：变倍控制；
                    if (PTZControl.zoom.cmd == 5) {//放大
                        VideoPreviewHelper.getInstance(context).initZoomProgress();
                        VideoPreviewHelper.getInstance(context).addZoomProgress(5);
                    } else if (PTZControl.zoom.cmd == 6) {
                        VideoPreviewHelper.getInstance(context).initZoomProgress();
                        VideoPreviewHelper.getInstance(context).addZoomProgress(-5);
                    }
                }
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_TeleBoot) { //远程重启
                BVLog.Info(BVLog.MessageType.STATUS, "28181 MCP Restart");
                // No reply is sent, and 0 is returned at once. After 1.5 s the app exits,
                // relaunches its own launch intent with CLEAR_TOP and ends the process with
                // System.exit(0).
                new Handler().postDelayed(() -> {
                    mcu.exitApplication();
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    System.exit(0);
                }, 1500);
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DragZoomIn) {   //拉框放大
                BVGB28181_DragZoom_Control dragZoom_control = (BVGB28181_DragZoom_Control) command.stMsgContent.pData;
                // Drag zoom and target track requests are only logged as JSON. No camera action or
                // reply follows.
                Log.d(TAG, "拉框放大: " + gson.toJson(dragZoom_control));
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DragZoomOut) { //拉框缩小
                BVGB28181_DragZoom_Control dragZoom_control = (BVGB28181_DragZoom_Control) command.stMsgContent.pData;
                Log.d(TAG, "拉框缩小: " + gson.toJson(dragZoom_control));
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_TargetTrack) { //目标跟踪
                BVGB28181_TargetTrack_Control targetTrack_control = (BVGB28181_TargetTrack_Control) command.stMsgContent.pData;
                Log.d(TAG, "目标跟踪: " + gson.toJson(targetTrack_control));
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZPreciseCtrl) {//PTZ精准控制
                BVGB28181_PTZPrecise_Control PTZPreciseCtrl = (BVGB28181_PTZPrecise_Control) command.stMsgContent.pData;

                Log.d(TAG, "水平角度：" + PTZPreciseCtrl.pan
                        + "垂直角度：" + PTZPreciseCtrl.tilt
                        + "变焦倍数：" + PTZPreciseCtrl.zoom);

                // Stored only for later position queries and subscriptions. The camera is not
                // moved and no reply is sent.
                ptzPreciseControl = PTZPreciseCtrl;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_FormatSDCard) { //格式化SD卡
                BVGB28181_FormatSDCard_Control fmSDCtrl = (BVGB28181_FormatSDCard_Control) command.stMsgContent.pData;
                // Only the card number is logged. Nothing is formatted and no reply is sent.
                Log.d(TAG, "格式化SD卡: " + fmSDCtrl.num);
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_RecordCmd) { //视频录像控制
                BVGB28181_Record_Control mBVGB28181_Record_Control = (BVGB28181_Record_Control) command.stMsgContent.pData;
                // Posting "sys.record" toggles recording, so it is posted only when the state must
                // change. cmd 1 starts recording only if idle and cmd 0 stops it only if
                // recording. Other values change nothing, and the reply reports 1 in every case.
                if (mBVGB28181_Record_Control.cmd == 1) {
                    if (!mpu.getMpuShareDate().isRecord()) {
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    }
                } else if (mBVGB28181_Record_Control.cmd == 0) {
                    if (mpu.getMpuShareDate().isRecord()) {
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    }
                }

                BVGB28181_Record_Response res = new BVGB28181_Record_Response();
                res.iResult = 1;
                res.szSN = mBVGB28181_Record_Control.szSN;
                res.szDeviceID = mBVGB28181_Record_Control.szDeviceID;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd record result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_GuardCmd) { //布防控制
                BVGB28181_Guard_Control mBVGB28181_Guard_Control = (BVGB28181_Guard_Control) command.stMsgContent.pData;
                // Arming records the command's SN, and parseSn keeps the previous SN if this one
                // is not numeric. Disarming leaves dutySn unchanged. Toasts are posted through the
                // connection's handler only when a connection exists.
                if (mBVGB28181_Guard_Control.cmd == 1) {//布防
                    dutyStatus = 1;
                    dutySn = parseSn(mBVGB28181_Guard_Control.szSN, dutySn);
                    Log.i(TAG, "布防");
                    if (mcu.getConnection() != null) {
                        mcu.getConnection().getHandler().post(() -> ToastUtils.showToast(context, "布防"));
                    }
                } else if (mBVGB28181_Guard_Control.cmd == 0) {
                    dutyStatus = 0;
                    Log.i(TAG, "撤防");
                    if (mcu.getConnection() != null) {
                        mcu.getConnection().getHandler().post(() -> ToastUtils.showToast(context, "撤防"));
                    }
                }

                BVGB28181_Guard_Response res = new BVGB28181_Guard_Response();
                res.iResult = 1;
                res.szSN = mBVGB28181_Guard_Control.szSN;
                res.szDeviceID = mBVGB28181_Guard_Control.szDeviceID;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd guard result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_AlarmCmd) {  //报警复位
                BVGB28181_ResetAlarm_Control mBVGB28181_ResetAlarm_Control = (BVGB28181_ResetAlarm_Control) command.stMsgContent.pData;
                // A reset turns state 2, set by an unsubscribed alarm, back to 1. Other cmd values
                // change nothing, yet the reply still reports success.
                if (mBVGB28181_ResetAlarm_Control.cmd == 1) {
                    if (dutyStatus != 0) { //复位报警不改变撤防状态，只有非撤防时才置为已布防
                        dutyStatus = 1;
                    }
                    Log.i(TAG, "报警复位");
                    if (mcu.getConnection() != null) {
                        mcu.getConnection().getHandler().post(() -> ToastUtils.showToast(context, "报警复位"));
                    }
                }
                BVGB28181_ResetAlarm_Response res = new BVGB28181_ResetAlarm_Response();
                res.iResult = 1;
                res.szSN = mBVGB28181_ResetAlarm_Control.szSN;
                res.szDeviceID = mBVGB28181_ResetAlarm_Control.szDeviceID;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd resetAlarm result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_HomePositionCtrl) { //看守位控制
                BVGB28181_HomePosition_Control mBVGB28181_HomePosition_Control = (BVGB28181_HomePosition_Control) command.stMsgContent.pData;

                BVGB28181_HomePositionCtrl_Response res = new BVGB28181_HomePositionCtrl_Response();
                res.szSN = mBVGB28181_HomePosition_Control.szSN;
                res.szDeviceID = mBVGB28181_HomePosition_Control.szDeviceID;
                res.iResult = 1;

                //看守位控制信息 存储
                homePositionControl = mBVGB28181_HomePosition_Control;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd home position control result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Upgrade) { //远程升级
                // Replaces any earlier stored upgrade request, since only one is kept. This branch
                // only acknowledges it, and the outcome is reported later by
                // sendUpgradeResultNotify from the stored fields.
                upgradeControl = (BVGB28181_Upgrade_Control) command.stMsgContent.pData;
                BVGB28181_Common_Response res = new BVGB28181_Common_Response();
                res.szSN = upgradeControl.szSN;
                res.szDeviceID = upgradeControl.szDeviceID;
                res.iResult = 1;

                Log.d(TAG, "url: " + upgradeControl.fileUrl + ", sessionId: " + upgradeControl.sessionId);

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = res;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd home position control result " + result);
                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_OSDParam) { //OSD参数设置
                BVGB28181_OSDParam_Control mBVGB28181_OSDParam_Control = (BVGB28181_OSDParam_Control) command.stMsgContent.pData;
                BVGB28181_Common_Response response = new BVGB28181_Common_Response();
                response.szSN = mBVGB28181_OSDParam_Control.base.szSN;
                response.szDeviceID = mBVGB28181_OSDParam_Control.base.szDeviceID;
                response.iResult = 1;

                // Changes the shared OSD config in place, then reapplies it with initOSD. An
                // exception, such as zero frame width or too few items, is only logged: changes
                // made before it stay, and the reply still reports 1.
                try {
                    CameraParam cameraParam = mcu.getCameraParam();
                    BVPU_OSD_CONFIG config = mpu.getOSDConfig();
                    //时间水印位置
                    config.stItem[0].iPosX = mBVGB28181_OSDParam_Control.param.timeX;
                    config.stItem[0].iPosY = mBVGB28181_OSDParam_Control.param.timeY;
                    // Scale is the coordinate as a percentage of the frame size; for example, width
                    // 1920 with timeX 960 gives 50, and a zero coordinate gives 0.
                    config.stItem[0].iScaleX = mBVGB28181_OSDParam_Control.param.timeX * 100 / cameraParam.width;
                    config.stItem[0].iScaleY = mBVGB28181_OSDParam_Control.param.timeY * 100 / cameraParam.height;
                    config.stItem[0].iEnable = mBVGB28181_OSDParam_Control.param.timeEnable;

                    config.stItem[1].iEnable = mBVGB28181_OSDParam_Control.param.textEnable;
                    // The text position comes from the first entry only, while all texts are
                    // joined with newlines, so "A" and "B" become "A\nB". With no list, the text
                    // item keeps its old position and text but its enable flag is still updated.
                    if (mBVGB28181_OSDParam_Control.param.sumNum > 0 && mBVGB28181_OSDParam_Control.param.list != null && mBVGB28181_OSDParam_Control.param.list.length > 0) {
                        config.stItem[1].iPosX = mBVGB28181_OSDParam_Control.param.list[0].x;
                        config.stItem[1].iPosY = mBVGB28181_OSDParam_Control.param.list[0].y;
                        config.stItem[1].iScaleX = mBVGB28181_OSDParam_Control.param.list[0].x * 100 / cameraParam.width;
                        config.stItem[1].iScaleY = mBVGB28181_OSDParam_Control.param.list[0].y * 100 / cameraParam.height;
                        StringBuilder builder = new StringBuilder();
                        for (BVGB28181_Text text: mBVGB28181_OSDParam_Control.param.list) {
                            if (builder.length() > 0) {
                                builder.append("\n");
                            }
                            builder.append(text.text);
                        }
                        config.szCustomText = builder.toString();
                    }
                    // Passes mpu's config object, the same instance changed above, together with
                    // the font path.
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                } catch (Exception e) {
                    Log.d(TAG, "OSDConfig failed: " + e.getMessage());
                }

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = response;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd cruise track query result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_SnapShotConfig) { //设备抓拍
                BVGB28181_SnapShot_Control mBVGB28181_SnapShot_Control = (BVGB28181_SnapShot_Control) command.stMsgContent.pData;
                // Only acknowledges the snapshot request. The finish notification is sent by
                // sendUploadSnapshotFinishNotify, which takes the control object as an argument.
                BVGB28181_Common_Response response = new BVGB28181_Common_Response();
                response.szSN = mBVGB28181_SnapShot_Control.szSN;
                response.szDeviceID = mBVGB28181_SnapShot_Control.szDeviceID;
                response.iResult = 1;

                Log.d(TAG, "url: " + mBVGB28181_SnapShot_Control.uploadUrl + ", sessionId: " + mBVGB28181_SnapShot_Control.sessionId);
                Log.d(TAG, "抓拍张数：" + mBVGB28181_SnapShot_Control.snapNum + ", 抓拍间隔：" + mBVGB28181_SnapShot_Control.interval);

                int iSnapNum = mBVGB28181_SnapShot_Control.snapNum;

                BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                msgCommand.iTimeOut = 60 * 1000;
                msgCommand.iSubscribeNum = command.iSubscribeNum;
                msgCommand.iMethod = command.iMethod;
                msgCommand.iSubMethod = command.iSubMethod;
                msgCommand.hSession = command.hSession;
                msgCommand.pUserData = command.pUserData;
                msgCommand.stMsgContent = new BVGB28181_MsgContent();
                msgCommand.stMsgContent.pNext = null;
                msgCommand.stMsgContent.iDataCount = 1;
                msgCommand.stMsgContent.iContentType = 1;
                msgCommand.stMsgContent.pData = response;

                int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                Log.d(TAG, "responseCmd snapshot result " + result);

                return result;
            } else if (command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CUSTOM) { //自定义xml请求，不支持
                // Custom XML messages get no responseCmd call; -65536 is returned straight to the
                // SDK.
                String xml = (String) command.stMsgContent.pData;
                return -65536;
            }
        } else if (command.iMethod == BVGB28181_Method.BVGB28181_METHOD_SUBSCRIBE) { // 订阅
            // Sub-methods here are matched by raw number. Any number other than 1, 17, 20, 23 or
            // 24 falls to the final return 0 without a reply.
            switch (command.iSubMethod) {
                case 1: { // 自定义xml订阅
                    String xml = (String) command.stMsgContent.pData;

                    // The reply carries no body, and the result of parseCustomXmlStr is passed as
                    // responseCmd's third argument: 0 when the XML parses as a Speech
                    // subscription, -65534 otherwise.
                    BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                    msgCommand.iTimeOut = 60 * 1000;
                    msgCommand.iSubscribeNum = command.iSubscribeNum;
                    msgCommand.iSubMethod = command.iSubMethod;
                    msgCommand.iMethod = command.iMethod;
                    msgCommand.hSession = command.hSession;
                    msgCommand.pUserData = command.pUserData;
                    msgCommand.stMsgContent = new BVGB28181_MsgContent();
                    msgCommand.stMsgContent.pNext = null;
                    msgCommand.stMsgContent.iDataCount = 0;
                    msgCommand.stMsgContent.iContentType = 1;
                    msgCommand.stMsgContent.pData = null;

                    return BV28181.getSDK().responseCmd(agentHandle, msgCommand, parseCustomXmlStr(xml, command));
                }
                case 17: { // 目录订阅
                    BVGB28181_Catalog_Query msg = (BVGB28181_Catalog_Query) command.stMsgContent.pData;
                    // Catalog subscriptions are acknowledged with an empty response of zero items.
                    // The catalog itself is sent only in reply to catalog queries.
                    BVGB28181_Catalog_Reponse res = new BVGB28181_Catalog_Reponse();
                    res.szDeviceID = msg.szDeviceID;
                    res.szSN = msg.szSN;
                    res.iItemCount = 0;
                    res.iStatus = 0;
                    res.iSumNum = 0;

                    BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                    msgCommand.iTimeOut = 60 * 1000;
                    msgCommand.iSubscribeNum = command.iSubscribeNum;
                    msgCommand.iSubMethod = command.iSubMethod;
                    msgCommand.iMethod = command.iMethod;
                    msgCommand.hSession = command.hSession;
                    msgCommand.pUserData = command.pUserData;
                    msgCommand.stMsgContent = new BVGB28181_MsgContent();
                    msgCommand.stMsgContent.pNext = null;
                    msgCommand.stMsgContent.iDataCount = 1;
                    msgCommand.stMsgContent.iContentType = 1;
                    msgCommand.stMsgContent.pData = res;

                    int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                    Log.d(TAG, "response subscribe catalog cmd result " + result);
                    if (result != 0) {
                        Toast.makeText(context, "回复目录订阅失败", Toast.LENGTH_SHORT).show();
                    }

                    return result;
                }
                case 20: {// 报警订阅
                    BVGB28181_Alarm_Query msg = (BVGB28181_Alarm_Query) command.stMsgContent.pData;

                    BVGB28181_Alarm_Response res = new BVGB28181_Alarm_Response();
                    res.szDeviceID = msg.szDeviceID;
                    res.szSN = msg.szSN;
                    res.iResult = 1;
                    // A positive expiry subscribes and zero or less unsubscribes. This decides
                    // whether sendAlarmCmd sends NOTIFY or MESSAGE.
                    subscribeAlarm = command.iSubscribeExpires > 0;

                    BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                    msgCommand.iTimeOut = 60 * 1000;
                    msgCommand.iSubscribeNum = command.iSubscribeNum;
                    msgCommand.iSubMethod = command.iSubMethod;
                    msgCommand.iMethod = command.iMethod;
                    msgCommand.hSession = command.hSession;
                    msgCommand.pUserData = command.pUserData;
                    msgCommand.stMsgContent = new BVGB28181_MsgContent();
                    msgCommand.stMsgContent.pNext = null;
                    msgCommand.stMsgContent.iDataCount = 1;
                    msgCommand.stMsgContent.iContentType = 1;
                    msgCommand.stMsgContent.pData = res;

                    int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                    Log.d(TAG, "response subscribe catalog cmd result " + result);
                    if (result != 0) {
                        Toast.makeText(context, "回复报警订阅失败", Toast.LENGTH_SHORT).show();
                    }

                    return result;
                }
                case 23: { // 订阅GPS
                    BVGB28181_MobilePosition_Query msg = (BVGB28181_MobilePosition_Query) command.stMsgContent.pData;

                    // Replies at once with the current position, using the same scaling as a
                    // position query, and then manages the periodic notify timer below.
                    BVGB28181_MobilePosition response = new BVGB28181_MobilePosition();
                    response.szSN = msg.szSN;
                    response.szDeviceID = msg.szDeviceID;

                    Log.d(TAG, "订阅GPS szSN : " + msg.szSN + " szDeviceID : " + msg.szDeviceID
                            + " iExpires :" + command.iSubscribeExpires + " iInterval :" + msg.iInterval);
                    response.iStatus = 0;
                    response.iTime = System.currentTimeMillis() / 1000;
                    if (null != mpu.getGPSData()) {
                        response.sumNum = 1;
                        response.item = new BVGB28181_MP_Item();
                        response.item.height = (double) mpu.getGPSData().iHeight / 100;
                        response.item.fAltitude = (double) mpu.getGPSData().iHeight / 100;
                        response.item.fDirection = (double) mpu.getGPSData().iAngle / 1000;
                        response.item.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
                        response.item.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
                        response.item.fSpeed = (double) mpu.getGPSData().iSpeed / 1000;
                    }

                    BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                    msgCommand.iMethod = command.iMethod;
                    msgCommand.iSubMethod = command.iSubMethod;
                    msgCommand.iSubscribeNum = command.iSubscribeNum;
                    msgCommand.iTimeOut = 60 * 1000;
                    msgCommand.hSession = command.hSession;
                    msgCommand.pUserData = command.pUserData;
                    msgCommand.szSourceID = command.szSourceID;
                    msgCommand.szTargetID = command.szTargetID;
                    msgCommand.stMsgContent = new BVGB28181_MsgContent();
                    msgCommand.stMsgContent.pNext = null;
                    msgCommand.stMsgContent.iDataCount = 1;
                    msgCommand.stMsgContent.iContentType = 1;
                    msgCommand.stMsgContent.pData = response;

                    int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                    Log.d(TAG, "responseCmd MobilePosition result " + result);
                    if (result != 0) {
                        Toast.makeText(context, "回复MobilePosition失败", Toast.LENGTH_SHORT).show();
                    }

                    // In auto-GPS mode the catalog-driven timer is left alone. Otherwise a
                    // positive expiry stores SN, device ID and subscribe number and restarts the
                    // timer at the requested interval, and expiry 0 stops it. An interval below 1
                    // cancels the old timer without scheduling a new one.
                    if (!mpu.getMpuShareDate().isAutoSendGps()) {
                        tempSzSN = msg.szSN;
                        tempSzDeviceID = msg.szDeviceID;

                        if (command.iSubscribeExpires > 0) {
                            Log.d(TAG, "开始订阅 GPS ： " + command.iSubscribeNum);
                            tempSubscribeNum = command.iSubscribeNum;
                            startSendGpsTask(msg.iInterval);
                        } else {
                            Log.d(TAG, "结束订阅 GPS： " + command.iSubscribeNum);
                            stopGpsTask();
                        }
                    }

                    return result;
                }
                case 24: { // 精准位置订阅
                    BVGB28181_PTZPosition_Query msg = (BVGB28181_PTZPosition_Query) command.stMsgContent.pData;

                    // Replies once with the stored precise values. No periodic position notifies
                    // are scheduled.
                    BVGB28181_PTZPosition_Response res = new BVGB28181_PTZPosition_Response();
                    res.szSN = msg.szSN;
                    res.szDeviceID = msg.szDeviceID;

                    if (ptzPreciseControl != null) {
                        res.pan = ptzPreciseControl.pan;
                        res.tilt = ptzPreciseControl.tilt;
                        res.zoom = ptzPreciseControl.zoom;
                    }

                    BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
                    msgCommand.iTimeOut = 60 * 1000;
                    msgCommand.iSubscribeNum = command.iSubscribeNum;
                    msgCommand.iSubMethod = command.iSubMethod;
                    msgCommand.iMethod = command.iMethod;
                    msgCommand.hSession = command.hSession;
                    msgCommand.pUserData = command.pUserData;
                    msgCommand.stMsgContent = new BVGB28181_MsgContent();
                    msgCommand.stMsgContent.pNext = null;
                    msgCommand.stMsgContent.iDataCount = 1;
                    msgCommand.stMsgContent.iContentType = 1;
                    msgCommand.stMsgContent.pData = res;

                    int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
                    Log.d(TAG, "response subscribe catalog cmd result " + result);
                    if (result != 0) {
                        Toast.makeText(context, "回复PTZ精准位置订阅失败", Toast.LENGTH_SHORT).show();
                    }

                    return result;
                }
            }
        } else if (command.iMethod == BVGB28181_Method.BVGB28181_METHOD_INFO && command.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Palyback_Control) {//回放控制
            // Forwards action, then speed scale, then range to the media extractor, in that order.
            // The reply carries no body, and its pData is never set.
            BVGB28181_RTSP_Command msg = (BVGB28181_RTSP_Command) command.stMsgContent.pData;

            MediaExtractorHelper.getInstance(context).controlAction(msg.iAction);
            MediaExtractorHelper.getInstance(context).controlSpeed(msg.iScale);
            MediaExtractorHelper.getInstance(context).controlRange(msg.range);

            Log.d(TAG, "recv play control: " + gson.toJson(msg));

            BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
            msgCommand.iMethod = command.iMethod;
            msgCommand.iSubMethod = command.iSubMethod;
            msgCommand.iSubscribeNum = command.iSubscribeNum;
            msgCommand.iTimeOut = 60 * 1000;
            msgCommand.hSession = command.hSession;
            msgCommand.pUserData = command.pUserData;
            msgCommand.szSourceID = command.szSourceID;
            msgCommand.szTargetID = command.szTargetID;
            msgCommand.stMsgContent = new BVGB28181_MsgContent();
            msgCommand.stMsgContent.pNext = null;
            msgCommand.stMsgContent.iDataCount = 0;
            msgCommand.stMsgContent.iContentType = 1;

            int result = BV28181.getSDK().responseCmd(agentHandle, msgCommand, 0);
            Log.d(TAG, "responseCmd BVGB28181_SUBMETHOD_Palyback_Control result " + result);
            if (result != 0) {
                Toast.makeText(context, "回复Palyback_Control失败", Toast.LENGTH_SHORT).show();
            }
            return result;
        }
        return 0;
    }

    /**
     * 命令发送结果回调
     */
    @Override
    public int OnCmdEvent(int agentHandle, BVGB28181CSP_Command cmdType, int commandID) {
        Log.d(TAG, "··· OnCmdEvent ··· iMethod ：" + cmdType.iMethod + " iSubMethod ：" + cmdType.iSubMethod + " iResult : " + commandID);

        // commandID carries the result of a command this device sent, and 0 means delivered. Only
        // MESSAGE Alarm and Broadcast results are acted on; the openDialog result is returned for
        // a delivered Broadcast and 0 otherwise.
        final Login28181Param ins = mcu.getMcuShareDate().getLogin28181Param();
        if (cmdType.iMethod == BVGB28181_Method.BVGB28181_METHOD_MESSAGE) {
            if (cmdType.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Alarm) {
                Log.d(TAG, "发送报警回复 iResult = " + commandID);
                if (commandID == 0) {
                    //发送成功
                    if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SOS_EMERGENCY_VOICE_PLAY, true)) {
                        EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.EMERGENCY_ALARM, mcu.getCameraIndex());
                    }
                }
            } else if (cmdType.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Broadcast) {
                if (commandID == 0) { //发送成功
                    // pData is the Broadcast reply built in OnSessionCommand. Its source ID
                    // becomes the dialog peer and its target ID the local ID.
                    BVGB28181_Broadcast msg = (BVGB28181_Broadcast) cmdType.stMsgContent.pData;
                    Log.d(TAG, "收到广播命令，准备调用 openDialog : " + msg.szSourceID);

                    CameraParam cameraParam = mcu.getCameraParam();

                    // This local variable hides the static localPort field. The port from
                    // getRtpPort serves both the audio and the video description.
                    int localPort = getRtpPort();

                    BVGB28181CSP_DialogParam dialogParam = new BVGB28181CSP_DialogParam();
                    dialogParam.szID = msg.szSourceID;
                    dialogParam.szLocalID = msg.szTargetID;

                    dialogParam.stFileTarget = new BVGB28181CSP_FileTarget();

                    dialogParam.iStreamType = 0;
                    // Stream type 0 with media direction 8. If OnDialogEvent later sees iMediaDir
                    // 8, both bit tests fail and bit 1 is clear, so its open path starts neither
                    // camera nor recording.
                    dialogParam.iMediaDir = 8;
                    dialogParam.szLocalIp = NetworkTools.getLocalIP(context);
                    dialogParam.szRemoteIp = "0.0.0.0";

                    dialogParam.stLocalAudioDes = new BVGB28181CSP_AudioMediaDes();

                    dialogParam.stLocalAudioDes.bOverTCP = ins.getIntercomProtocolType();

                    BVGB28181CSP_AudioCodec audio = new BVGB28181CSP_AudioCodec();

                    //编解码不一致导致当前设备喇叭出现杂音
                    if (mpu.getMpuShareDate().isUsePsCodeStream28181()) {
                        // The local and remote audio codecs use the same choice: 1 with PS
                        // streams, 4 otherwise. Both are mono, 64000 bps, sample format 1 and 8000
                        // Hz.
                        audio.codec = 1;
                    } else {
                        audio.codec = 4;
                    }
                    audio.iChannelCount = 1;
                    audio.iBitrate = 64000;
                    audio.iSampleFormat = 1;
                    audio.iSampleRate = 8000;

                    dialogParam.stLocalAudioDes.iCurIndex = 0;
                    dialogParam.stLocalAudioDes.stAudios = new ArrayList<BVGB28181CSP_AudioCodec>();
                    dialogParam.stLocalAudioDes.stAudios.add(audio);
                    dialogParam.stLocalAudioDes.iCount = dialogParam.stLocalAudioDes.stAudios.size();

                    Log.i(TAG, "stLocalAudioDes.iCount=" + dialogParam.stLocalAudioDes.iCount);

                    Log.i(TAG, "stLocalAudioDes.bOverTCP=" + dialogParam.stLocalAudioDes.bOverTCP);
                    /*端口*/
                    dialogParam.stLocalAudioDes.iPort = localPort;
                    //远程SDK的接口信息
                    dialogParam.stRemoteAudioDes = new BVGB28181CSP_AudioMediaDes();

                    BVGB28181CSP_AudioCodec audio_remote = new BVGB28181CSP_AudioCodec();

                    if (mpu.getMpuShareDate().isUsePsCodeStream28181()) {
                        audio_remote.codec = 1;
                    } else {
                        audio_remote.codec = 4;
                    }
                    audio_remote.iChannelCount = 1;
                    audio_remote.iBitrate = 64000;
                    audio_remote.iSampleFormat = 1;
                    audio_remote.iSampleRate = 8000;

                    dialogParam.stRemoteAudioDes.iCurIndex = 0;
                    dialogParam.stRemoteAudioDes.stAudios = new ArrayList<BVGB28181CSP_AudioCodec>();
                    dialogParam.stRemoteAudioDes.stAudios.add(audio_remote);
                    dialogParam.stRemoteAudioDes.iCount = dialogParam.stRemoteAudioDes.stAudios.size();

                    Log.i(TAG, "stRemoteAudioDes.iCount=" + dialogParam.stRemoteAudioDes.iCount);

                    dialogParam.stLocalVideoDes = new BVGB28181CSP_VideoMediaDes();

                    dialogParam.stLocalVideoDes.bOverTCP = ins.getIntercomProtocolType();

                    BVGB28181CSP_VideoCodec video = new BVGB28181CSP_VideoCodec();
                    // Codec 2 is the same value OnDialogCmd pairs with the H264 encoder type, and
                    // the encoder below is fixed to H264. Size, bitrate and frame rate come from
                    // the camera parameters.
                    video.codec = 2;
                    video.iHeight = cameraParam.height;
                    video.iWidth = cameraParam.width;
                    video.iBitrate = cameraParam.transBitrate;
                    video.iFrameRate = cameraParam.outputFrameRate;

                    dialogParam.stLocalVideoDes.iCurIndex = 0;
                    dialogParam.stLocalVideoDes.stVideos = new ArrayList<BVGB28181CSP_VideoCodec>();
                    dialogParam.stLocalVideoDes.stVideos.add(video);
                    dialogParam.stLocalVideoDes.iCount = dialogParam.stLocalVideoDes.stVideos.size();
                    /*端口*/
                    dialogParam.stLocalVideoDes.iPort = localPort;
                    Log.i(TAG, "stLocalVideoDes.iCount=" + dialogParam.stLocalVideoDes.iCount);
                    Log.i(TAG, "stLocalVideoDes.bOverTCP=" + dialogParam.stLocalVideoDes.bOverTCP);

                    dialogParam.stRemoteVideoDes = new BVGB28181CSP_VideoMediaDes();

                    //视频远程SDK的接口信息
                    BVGB28181CSP_VideoCodec videoRemote = new BVGB28181CSP_VideoCodec();
                    videoRemote.codec = 2;
                    videoRemote.iHeight = cameraParam.height;
                    videoRemote.iWidth = cameraParam.width;
                    videoRemote.iBitrate = cameraParam.transBitrate;
                    videoRemote.iFrameRate = cameraParam.outputFrameRate;

                    dialogParam.stRemoteVideoDes.iCurIndex = 0;
                    dialogParam.stRemoteVideoDes.stVideos = new ArrayList<BVGB28181CSP_VideoCodec>();
                    dialogParam.stRemoteVideoDes.stVideos.add(videoRemote);
                    dialogParam.stRemoteVideoDes.iCount = dialogParam.stRemoteVideoDes.stVideos.size();
                    Log.i(TAG, "stRemoteVideoDes.iCount=" + dialogParam.stRemoteVideoDes.iCount);

                    dialogParam.stEncode = new BVPU_VideoControl_Encode();
                    dialogParam.stEncode.iHeight = cameraParam.height;
                    dialogParam.stEncode.iWidth = cameraParam.width;

                    dialogParam.stEncode.iBitrate = cameraParam.transBitrate;
                    dialogParam.stEncode.iFramerate = cameraParam.outputFrameRate;

                    dialogParam.stEncode.iEncoderType = SAVCodec_ID.SAVCODEC_ID_H264;
                    dialogParam.stEncode.iColorFormat = CameraParam.encodeColorFormat;

                    // Camera index 3 is marked as the external camera, and it turns YUV conversion
                    // off. Other cameras use the configured conversion index.
                    if (mcu.getCameraIndex() == 3) { //外置摄像头
                        dialogParam.stEncode.iYUVConvert = 0;
                    } else {
                        dialogParam.stEncode.iYUVConvert = cameraParam.encodeCovertIndex;
                    }

                    Log.d(TAG, "java openDialog before");
                    int dialogResult = BV28181.getSDK().openDialog(dialogParam);
                    Log.d(TAG, "java openDialog result : " + dialogResult);
                    return dialogResult;
                }
            }
        }
        return 0;
    }


    /**
     * 回复命令回调
     */
    @Override
    public void OnResponseCmdEvent(int agentHandle, BVGB28181CSP_Command cmdType, int iResult, int iPercent) {
        Log.d(TAG, "··· OnResponseCmdEvent 回复命令回调 ··· iMethod ：" + cmdType.iMethod + " iSubMethod ：" + cmdType.iSubMethod + " iResult : " + iResult + " iPercent : " + iPercent);

        // Only subscription responses are examined. The catalog case is logged; the mobile
        // position case drives the GPS timer from iPercent, where 1 starts it and 100 stops it.
        if (cmdType.iMethod == BVGB28181_Method.BVGB28181_METHOD_SUBSCRIBE) {//订阅命令
            if (cmdType.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Catalog) { //目录订阅
                BVGB28181_Catalog_Query msg = (BVGB28181_Catalog_Query) cmdType.stMsgContent.pData;
                Log.d(TAG, "订阅目录 szSN : " + msg.szSN + " szDeviceID : " + msg.szDeviceID + ", subscribe: " + cmdType.iSubscribeNum + ", percent: " + iPercent);
            } else if (cmdType.iSubMethod == BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition) {//GPS定时上传
                // In auto-GPS mode the timer is driven by login and catalog queries, so
                // subscription progress is ignored.
                if (mpu.getMpuShareDate().isAutoSendGps()) {
                    return;
                }
                BVGB28181_MobilePosition_Query msg = (BVGB28181_MobilePosition_Query) cmdType.stMsgContent.pData;
                Log.d(TAG, "订阅GPS szSN : " + msg.szSN + " szDeviceID : " + msg.szDeviceID + " iInterval :" + msg.iInterval);

                // SN and device ID are overwritten for every progress value, even ones other than
                // 1 and 100.
                tempSzSN = msg.szSN;
                tempSzDeviceID = msg.szDeviceID;

                if (iPercent == 1) {
                    Log.d(TAG, "开始订阅 GPS ： " + cmdType.iSubscribeNum);
                    tempSubscribeNum = cmdType.iSubscribeNum;
                    startSendGpsTask(msg.iInterval);
                } else if (iPercent == 100) {
                    Log.d(TAG, "结束订阅 GPS： " + cmdType.iSubscribeNum);
                    stopGpsTask();
                }
            }
        }

    }

    /**
     * 打开点播/下载会话
     */
    @Override
    public int OnDialogCmd(int curHandle, BVGB28181CSP_DialogParam dialogParameter, BVGB28181_Event_Dialog event_dialog) {
        Log.d(TAG, "··· OnDialogCmd iResult : " + event_dialog.iResult + "iEventCode : " + event_dialog.iEventCode);
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ " + dialogParameter.szLocalIp);
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ " + dialogParameter.szRemoteIp);
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ " + dialogParameter.szID);
        Log.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ " + dialogParameter.iMediaDir);

        // Fills in the SDK's dialog parameters in place before the dialog opens, and always
        // returns 0. The audio, video and encode description objects must already exist in
        // dialogParameter.
        CameraParam cameraParam = mcu.getCameraParam();

        // Direction 1 becomes 5, which adds bit 4. OnDialogEvent then sees 5: 5&12 is 4 and bit 1
        // is set, so neither flag is true and camera plus recording start.
        if (dialogParameter.iMediaDir == 1) {
            dialogParameter.iMediaDir = 5;
        }
        Log.i(TAG, "java iMediaDir=" + dialogParameter.iMediaDir);

        // A setting chooses first data type 1 or 2.
        dialogParameter.firstDataType = mpu.getMpuShareDate().isFirstDataType() ? 1 : 2;

        Log.i(TAG, "java firstDataType=" + dialogParameter.firstDataType);

        // One port serves both audio and video. See getRtpPort for fixed, range and reuse modes.
        int localPort = getRtpPort();

        //本地协议栈层的音视频接口信息
        BVGB28181CSP_AudioCodec audio = new BVGB28181CSP_AudioCodec();

        if (mpu.getMpuShareDate().isUsePsCodeStream28181()) {
            audio.codec = 1;
        } else {
            audio.codec = 4;
        }
        audio.iChannelCount = 1;
        audio.iBitrate = 64000;
        audio.iSampleFormat = 1;
        audio.iSampleRate = 8000;

        dialogParameter.stLocalAudioDes.iCurIndex = 0;
        dialogParameter.stLocalAudioDes.stAudios = new ArrayList<>();
        dialogParameter.stLocalAudioDes.stAudios.add(audio);
        dialogParameter.stLocalAudioDes.iCount = dialogParameter.stLocalAudioDes.stAudios.size();
        /*端口*/
        dialogParameter.stLocalAudioDes.iPort = localPort;

        Log.i(TAG, "stLocalAudioDes.bOverTCP=" + dialogParameter.stLocalAudioDes.bOverTCP);

        dialogParameter.stLocalAudioDes.bOverTCP = dialogParameter.stLocalAudioDes.bOverTCP;

        //添加远程SDK的接口信息
        BVGB28181CSP_AudioCodec audioRemote = new BVGB28181CSP_AudioCodec();

        if (mpu.getMpuShareDate().isUsePsCodeStream28181()) {
            audioRemote.codec = 1;
        } else {
            audioRemote.codec = 4;
        }
        audioRemote.iChannelCount = 1;
        audioRemote.iBitrate = 64000;
        audioRemote.iSampleFormat = 1;
        audioRemote.iSampleRate = 8000;

        dialogParameter.stRemoteAudioDes.iCurIndex = 0;
        dialogParameter.stRemoteAudioDes.stAudios = new ArrayList<>();
        dialogParameter.stRemoteAudioDes.stAudios.add(audioRemote);
        dialogParameter.stRemoteAudioDes.iCount = dialogParameter.stRemoteAudioDes.stAudios.size();

        //添加本地协议栈层的视频接口信息
        BVGB28181CSP_VideoCodec codec = new BVGB28181CSP_VideoCodec();

        // transEncode 1 picks codec 3 and the H265 encoder, and any other value picks codec 2 and
        // H264. The same test appears for the local codec, the remote codec and the encoder type,
        // and all three must agree.
        if (mpu.getMpuShareDate().getTransEncode() == 1) { //H265
            codec.codec = 3;
        } else {
            codec.codec = 2;
        }
        // These dimensions are read before any platform resolution change below. The remote codec
        // and encoder settings read cameraParam afterwards.
        codec.iWidth = cameraParam.width;
        codec.iHeight = cameraParam.height;
        codec.iBitrate = cameraParam.transBitrate;
        codec.iFrameRate = cameraParam.outputFrameRate;

        dialogParameter.stLocalVideoDes.iCurIndex = 0;
        dialogParameter.stLocalVideoDes.stVideos = new ArrayList<>();
        dialogParameter.stLocalVideoDes.stVideos.add(codec);
        dialogParameter.stLocalVideoDes.iCount = dialogParameter.stLocalVideoDes.stVideos.size();
        /*端口*/
        dialogParameter.stLocalVideoDes.iPort = localPort;

        Log.i(TAG, "stLocalVideoDes.bOverTCP=" + dialogParameter.stLocalVideoDes.bOverTCP);

        dialogParameter.stLocalVideoDes.bOverTCP = dialogParameter.stLocalVideoDes.bOverTCP;

        //添加远程SDK的视频接口信息
        BVGB28181CSP_VideoMediaDes videoMediaDes = dialogParameter.stRemoteVideoDes;

        //启用平台下发的分辨率
        if (mpu.getMpuShareDate().isUsePlatformParam28181() && videoMediaDes.stVideos.size() > videoMediaDes.iCurIndex) {
            BVGB28181CSP_VideoCodec platformCodec = videoMediaDes.stVideos.get(videoMediaDes.iCurIndex);
            if (platformCodec.iWidth > 0 && platformCodec.iHeight > 0) {
                CameraUtils.getInstance(context).changeResolution(platformCodec.iWidth, platformCodec.iHeight);
                Log.d("28181ResTAG", "after change resolution. width: " + cameraParam.width + ", height: " + cameraParam.height);
            }
        }

        // The platform's remote video list is replaced by a single codec built from the device's
        // own settings.
        BVGB28181CSP_VideoCodec videoCodec = new BVGB28181CSP_VideoCodec();

        if (mpu.getMpuShareDate().getTransEncode() == 1) { //H265
            videoCodec.codec = 3;
        } else {
            videoCodec.codec = 2;
        }

        videoCodec.iWidth = cameraParam.width;
        videoCodec.iHeight = cameraParam.height;

        videoCodec.iBitrate = cameraParam.transBitrate;
        videoCodec.iFrameRate = cameraParam.outputFrameRate;

        dialogParameter.stRemoteVideoDes.iCurIndex = 0;
        dialogParameter.stRemoteVideoDes.stVideos = new ArrayList<>();
        dialogParameter.stRemoteVideoDes.stVideos.add(videoCodec);
        dialogParameter.stRemoteVideoDes.iCount = dialogParameter.stRemoteVideoDes.stVideos.size();

        dialogParameter.stEncode.iHeight = cameraParam.height;
        dialogParameter.stEncode.iWidth = cameraParam.width;
        //需要时交换宽高
        if (Utils.needRotateWidthAndHeight(mcu)) {
            dialogParameter.stLocalVideoDes.stVideos.get(0).iHeight = cameraParam.width;
            dialogParameter.stLocalVideoDes.stVideos.get(0).iWidth = cameraParam.height;

            dialogParameter.stRemoteVideoDes.stVideos.get(0).iHeight = cameraParam.width;
            dialogParameter.stRemoteVideoDes.stVideos.get(0).iWidth = cameraParam.height;

            dialogParameter.stEncode.iHeight = cameraParam.width;
            dialogParameter.stEncode.iWidth = cameraParam.height;
        }
        dialogParameter.stEncode.iBitrate = cameraParam.transBitrate;
        dialogParameter.stEncode.iFramerate = cameraParam.outputFrameRate;

        if (mpu.getMpuShareDate().getTransEncode() == 1) { //H265
            dialogParameter.stEncode.iEncoderType = SAVCodec_ID.SAVCODEC_ID_H265;
        } else {
            dialogParameter.stEncode.iEncoderType = SAVCodec_ID.SAVCODEC_ID_H264;
        }

        // The external camera uses no YUV conversion and color format 1. Other cameras use the
        // configured conversion index and the class-wide encode color format.
        if (mcu.getCameraIndex() == 3) { //外置摄像头
            dialogParameter.stEncode.iYUVConvert = 0;
            dialogParameter.stEncode.iColorFormat = 1;
        } else {
            dialogParameter.stEncode.iYUVConvert = cameraParam.encodeCovertIndex;
            dialogParameter.stEncode.iColorFormat = CameraParam.encodeColorFormat;
        }

        // The local IP is looked up again for each dialog, so a change of network between dialogs
        // is picked up.
        dialogParameter.szLocalIp = NetworkTools.getLocalIP(context);

        return 0;
    }

    /**
     * 打开/关闭点播会话回调
     */
    @Override
    public void OnDialogEvent(int curHandle, BVGB28181CSP_DialogParam dialogParameter, BVGB28181_Event_Dialog event_dialog) {
        Log.d(TAG, "··· OnDialogEvent iResult : " + event_dialog.iResult + "iEventCode : " + event_dialog.iEventCode + " hDialog : " + curHandle);
        Log.d(TAG, "OnDialogEvent bvgb28181CSP_dialogParam  : " + new Gson().toJson(dialogParameter));

        // Result -65528 is handled the same as 0. Any other result goes to the failure branch at
        // the end.
        if (event_dialog.iResult == 0
                || event_dialog.iResult == -65528) {
            int avDir = dialogParameter.iMediaDir;
            boolean audioResult = false;
            boolean videoResult = false;

            // audioResult needs bits 4 and 8 together, and videoResult needs bit 4 without bit 1.
            // For example, 12 sets audioResult, 4 sets videoResult, and 5 or 1 set neither.
            if ((avDir & 12) == 12) {
                audioResult = true;
            }

            if ((avDir & 4) == 4 && (avDir & 1) != 1) {
                videoResult = true;
            }

            if (event_dialog.iEventCode == 0) {//0:打开
                // The static port is kept only for UDP video, so getRtpPort's reuse mode hands out
                // the same port. Over TCP it becomes 0.
                if (dialogParameter.stLocalVideoDes.bOverTCP == 0) {
                    localPort = dialogParameter.stLocalVideoDes.iPort;
                } else {
                    localPort = 0;
                }
                if (dialogParameter.iStreamType == 0
                        || dialogParameter.iStreamType == 3) {//设备直播/语音广播
                    Log.d(TAG, "··· 打开网传成功 avDir : " + avDir);

                    // Directions accumulate by OR across open dialogs. An existing 1 plus a new 4
                    // gives 5.
                    mcu.setI28181MediaDir(mcu.getI28181MediaDir() | avDir);

                    // After each change to the media direction, the FTP upload pause is rechecked
                    // and event 3367 is posted.
                    FTPManager.getInstance(context).checkPauseUpload();
                    EventBusCustom.post(3367);

                    // When neither flag is set, camera and recording start only if bit 1 is set.
                    // When either flag is set, only recording starts.
                    if (!audioResult && !videoResult) {
                        //发送视频时打开摄像头和录音
                        boolean bWhetherStartPlay = (avDir & 1) == 1;
                        if (bWhetherStartPlay) {
                            if (!bOpenCameraDialog) {
                                // Indexes 0, 1 and 4 use the built-in camera path, through Camera2
                                // or the legacy holder as configured; 3 is the external camera and
                                // 2 the IPC.
                                if (mcu.getCameraIndex() == 1
                                        || mcu.getCameraIndex() == 0
                                        || mcu.getCameraIndex() == 4) {
                                    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                                        Camera2Proxy.getInstance().startPreviewByCounter();
                                    } else {
                                        CameraHolder.getCameraHolder(context).setCapture(true);
                                        CameraHolder.getCameraHolder(context).startPreviewByCounter();
                                    }
                                } else if (mcu.getCameraIndex() == 3) { //外置摄像头
                                    if (!CameraUtils.getExtCamState()) {
                                        CameraUtils.openExtCameraOnly(context);
                                    }
                                    // On the first external-camera dialog, with no preview
                                    // activity, a render is opened on an offscreen SurfaceTexture
                                    // at the camera size and closed right away.
                                    if (firstOpenDialog) {
                                        firstOpenDialog = false;
                                        if (mcu.getVideoPreviewActivity() == null) {
                                            BVPU_VideoControl_Render stVFilterParam = new BVPU_VideoControl_Render();
                                            CameraParam cameraParam = mcu.getCameraParam();
                                            stVFilterParam.iWidth = cameraParam.width;
                                            stVFilterParam.iHeight = cameraParam.height;
                                            stVFilterParam.hWnd = new Surface(new SurfaceTexture(10));
                                            stVFilterParam.iYUVConvert = mcu.getCameraParam().renderCovertIndex;
                                            stVFilterParam.iRotate = mpu.getMpuShareDate().getExtcamCameraRotateIndex();
                                            //打开视频
                                            mpu.getmConnection().openRender(stVFilterParam);
                                            mpu.getmConnection().closeRender();
                                        }
                                    }
                                } else if (mcu.getCameraIndex() == 2) { //IPC
                                    CameraUtils.openWifiIPCOnly(context);
                                }
                                // Set even when the camera index matches none of the branches, so
                                // the matching close still runs its stop logic.
                                bOpenCameraDialog = true;
                            }
                            if (!bOpenAudioDialog) {
                                AudioHelper.GetAudioHelper().startRecordByCounter();
                                bOpenAudioDialog = true;
                            }
                        }
                    } else {
                        if (!bOpenAudioDialog) {
                            AudioHelper.GetAudioHelper().startRecordByCounter();
                            bOpenAudioDialog = true;
                        }
                    }
                } else if (dialogParameter.iStreamType == 1 || dialogParameter.iStreamType == 2) {//回放/下载

                    Log.d(TAG, "··· 打开文件回放/下载成功 avDir : " + avDir + ", iStreamType = " + dialogParameter.iStreamType);
                    // File times arrive in seconds and are multiplied by 1000 for the extractor.
                    // Download speed is applied before decoding starts on this dialog handle.
                    long beginTime = dialogParameter.stFileTarget.iStartTime;
                    long endTime = dialogParameter.stFileTarget.iEndTime;
                    String beginTimeForamt = BVTimeUtils.getFormatTime(beginTime * 1000, "yyyyMMdd_HHmmss");
                    String endTimeForamt = BVTimeUtils.getFormatTime(endTime * 1000, "yyyyMMdd_HHmmss");

                    Log.d(TAG, "回放开始时间：" + beginTimeForamt + ", 回放结束时间：" + endTimeForamt);

                    MediaExtractorHelper.getInstance(context).controlSpeed(dialogParameter.iDownloadSpeed);
                    MediaExtractorHelper.getInstance(context).startResolve(curHandle, beginTime * 1000, endTime * 1000);
                }
            }
            // Every close clears the reusable port, whatever the stream type.
            if (event_dialog.iEventCode == 1) { //1:关闭
                localPort = 0;
                if (dialogParameter.iStreamType == 0
                        || dialogParameter.iStreamType == 3) {//设备直播/语音广播
                    Log.d(TAG, "··· 关闭网传成功 avDir : " + avDir);
                    // Closing a type-3 stream while bit 1 is set leaves direction 5, and any other
                    // live or broadcast close clears it to 0. For example, a direction of 5 stays
                    // 5 after a type-3 close and becomes 0 after a type-0 close.
                    if (dialogParameter.iStreamType == 3
                            && (mcu.getI28181MediaDir() & 1) == 1) {
                        mcu.setI28181MediaDir(5);
                    } else {
                        mcu.setI28181MediaDir(0);
                    }

                    FTPManager.getInstance(context).checkPauseUpload();
                    EventBusCustom.post(3367);
                    // Mirrors the open branch, using the same bit tests and flags, so each stop
                    // call matches an earlier start.
                    if (!audioResult && !videoResult) {
                        if ((avDir & 1) == 1) {
                            if (bOpenCameraDialog) {
                                if (mcu.getCameraIndex() == 1
                                        || mcu.getCameraIndex() == 0
                                        || mcu.getCameraIndex() == 4) {
                                    if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                                        Camera2Proxy.getInstance().stopPreviewByCounter();
                                    } else {
                                        CameraHolder.getCameraHolder(context).stopPreviewByCounter();
                                    }
                                } else if (mcu.getCameraIndex() == 3) {
                                    CameraUtils.closeExtCameraOnly(true);
                                } else if (mcu.getCameraIndex() == 2) {
                                    // The IPC is closed only when no preview activity is showing.
                                    if (mcu.getVideoPreviewActivity() == null) {
                                        CameraUtils.getInstance(context).closeWifiIPC();
                                    }
                                }
                                bOpenCameraDialog = false;
                            }

                            if (bOpenAudioDialog) {
                                AudioHelper.GetAudioHelper().stopRecordByCounter();
                                bOpenAudioDialog = false;
                            }
                        }
                    } else {
                        if (bOpenAudioDialog) {
                            AudioHelper.GetAudioHelper().stopRecordByCounter();
                            bOpenAudioDialog = false;
                        }
                    }
                } else if (dialogParameter.iStreamType == 1) {// 回放
                    Log.d(TAG, "··· 关闭文件回放成功 avDir : " + avDir);
                    MediaExtractorHelper.getInstance(context).stopResolveFile();
                }
            }
        } else {
            // A failed live dialog resets the media direction and rechecks FTP uploads. Failures
            // of other stream types change nothing.
            if (dialogParameter.iStreamType == 0) {
                mcu.setI28181MediaDir(0);
                FTPManager.getInstance(context).checkPauseUpload();
            }
        }
    }


    /**
     * 授权结果回调
     */
    @Override
    public void OnAuthEvent(int iResult, String szMsg) {
        Log.d(TAG, "OnAuthEvent iResult " + iResult + " msgStr " + szMsg);
        // A zero authorization result starts the reconnect loop, which does nothing if the loop is
        // already running.
        if (iResult == 0) {
            //重连
            startLoginThread();
        }
    }

    /**
     * The reconnect loop that is currently running, or null. It is replaced rather than restarted.
     */
    private DefaultThread loginThread = null;

    /**
     * If a thread is still running with its flag set, this returns without change. Otherwise it
     * drops any stale reference and starts a fresh loop.
     */
    private void startLoginThread() {
        if (null != loginThread && loginThread.loginFlag) {
            return;
        }
        Log.i(TAG, "startLoginThread");
        stopLoginThread();
        loginThread = new DefaultThread();
        loginThread.loginFlag = true;
        loginThread.start();
    }

    /**
     * Cannot cut a sleep short. The old thread sees its cleared flag after at most one 5-second
     * wait, and the dropped reference lets a new loop start meanwhile.
     */
    private void stopLoginThread() {
        if (null != loginThread) {
            Log.i(TAG, "stopLoginThread");
            loginThread.loginFlag = false;
            loginThread = null;
        }
    }

    /**
     * Loops while loginFlag is set and tries to log in again every 5 seconds. It clears its own
     * flag once any condition for retrying fails, for example after a successful login.
     */
    private class DefaultThread extends Thread {
        boolean loginFlag = false;

        @Override
        public void run() {
            while (loginFlag) {
                // The wait comes first, so the first attempt happens at least 5 s after the thread
                // starts.
                SystemClock.sleep(5000);
                if (!mcu.getMcuShareDate().isLogin() && mcu.getMcuShareDate().isAutoLogin() && !mcu.getMcuShareDate().isHandMovementLogout() && mcu.getMcuShareDate().getPlatformIndex() == 1
                        && !TextUtils.isEmpty(mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr())) {
                    // Logs out before each login attempt so the SDK starts from a clean session,
                    // with a 100 ms gap between the two calls.
                    BV28181.getSDK().logout();
                    SystemClock.sleep(100);
                    int result = BV28181.getSDK().login(Utils.get28181LoginParam(context));
                    Log.i(TAG, "result=" + result);
                } else {
                    loginFlag = false;
                }
            }
        }
    }

    /**
     * Returns the parsed value, or the default when parsing fails. "42" gives 42; "abc" or null
     * makes Integer.parseInt throw NumberFormatException, so the default is returned.
     */
    private static int parseSn(String sn, int defaultValue) {
        try {
            return Integer.parseInt(sn);
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid SN: " + sn);
            return defaultValue;
        }
    }

    /**
     * The result serves as both audio and video port in the dialog descriptions.
     */
    private int getRtpPort() {
        // Reuse mode returns the static port set by OnDialogEvent, which is 0 after a close or a
        // TCP open. The local variable below hides that field.
        if (mpu.getMpuShareDate().isUdpPortReuse28181()) {
            return localPort;
        }
        int localPort = 0;
        Login28181Param ins = mcu.getMcuShareDate().getLogin28181Param();
        // Type 1 returns the fixed port and type 2 rotates through the range. Any other type
        // returns 0.
        if (ins.getRtpPortType() == 1) { //固定端口
            localPort = ins.getRtpFixedPort();
        } else if (ins.getRtpPortType() == 2) { //范围
            // With min 30000 and max 30002, successive calls return 30000, 30001 and 30002. The
            // counter then reaches 30003, above max, so the next call starts again at 30000.
            if (rtpRangePort < ins.getRtpMinPort() || rtpRangePort > ins.getRtpMaxPort()) {
                rtpRangePort = ins.getRtpMinPort();
            }
            localPort = rtpRangePort;
            rtpRangePort++;
        }

        return localPort;
    }


    /**
     * Always cancels the current timer first, so at most one GPS schedule exists. An interval
     * below 1 leaves none.
     */
    private void startSendGpsTask(int iInterval) {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        Log.i(TAG, "GPS发送 iInterval=" + iInterval);
        if (iInterval < 1) {
            Log.e(TAG, "startSendGpsTask but iInterval < 1, return.");
            return;
        }
        GpsTimeTask task = new GpsTimeTask();
        timer = new Timer();
        // The first send runs at once, then every interval seconds; an interval of 10 gives a
        // 10000 ms period. The long multiplication avoids int overflow.
        timer.schedule(task, 0, iInterval * 1000L);
    }

    private void stopGpsTask() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread and reads the SN, device ID and subscribe number that
     * callback threads write.
     */
    private class GpsTimeTask extends TimerTask {

        @Override
        public void run() {

            // Skips the tick, without cancelling the timer, until a catalog query or subscription
            // has provided both values.
            if (TextUtils.isEmpty(tempSzSN) || TextUtils.isEmpty(tempSzDeviceID)) {
                Log.d(TAG, "未获取到SN DeviceID");
                return;
            }
            BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
            msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_NOTIFY;
            msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition;
            // Auto mode sends subscribe number -1 because no subscription exists. Otherwise the
            // stored subscription number is used.
            if (mpu.getMpuShareDate().isAutoSendGps()) {
                msgCommand.iSubscribeNum = -1;
            } else {
                msgCommand.iSubscribeNum = tempSubscribeNum;
            }
            msgCommand.iTimeOut = 60 * 1000;

            BVGB28181_MobilePosition res = new BVGB28181_MobilePosition();
            res.szDeviceID = tempSzDeviceID;
            res.szSN = tempSzSN;
            res.iStatus = 0;
            res.iTime = System.currentTimeMillis() / 1000;

            if (null != mpu.getGPSData()) {
                res.sumNum = 1;
                res.item = new BVGB28181_MP_Item();
                res.item.height = (double) mpu.getGPSData().iHeight / 100;
                res.item.fAltitude = (double) mpu.getGPSData().iHeight / 100;
                res.item.fDirection = (double) mpu.getGPSData().iAngle / 1000;
                res.item.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
                res.item.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
                res.item.fSpeed = (double) mpu.getGPSData().iSpeed / 1000;
            }

            // Auto mode zeroes speed, direction and altitude. Latitude, longitude and height are
            // still sent.
            if (mpu.getMpuShareDate().isAutoSendGps() && null != res.item) {
                res.item.fSpeed = 0;
                res.item.fDirection = 0;
                res.item.fAltitude = 0;
            }

            msgCommand.stMsgContent = new BVGB28181_MsgContent();
            msgCommand.stMsgContent.iDataCount = 1;
            // Messages started by the device via sendCmd use content type 2, while replies through
            // responseCmd use 1.
            msgCommand.stMsgContent.iContentType = 2;
            msgCommand.stMsgContent.pData = res;
            int result = BV28181.getSDK().sendCmd(msgCommand);
            Log.d(TAG, "发送 GPS 数据 : " + result + " bvgb28181CSP_command : " + gson.toJson(msgCommand));
        }
    }


    /**
     * Runs on its own thread after the RecordInfo acknowledgement. It looks up files in the
     * requested time window and sends them in batches.
     */
    private void sendFileInfoCmd(BVGB28181_PUCFG_FileInfo msg) {

        ArrayList<BVDB_StorageFileInfo> storageFileInfos = new ArrayList<>();
        StorageFileDBTools dbTools = new StorageFileDBTools(helper);
        // Request times are seconds, and the query takes milliseconds. The DB tools are closed
        // before any sending starts.
        dbTools.queryVideoFileInTime(storageFileInfos, msg.iTimeBegin * 1000L, msg.iTimeEnd * 1000L);
        dbTools.close();

        BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
        msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_MESSAGE;
        msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_RecordInfo;
        msgCommand.iTimeOut = 60 * 1000;
        // The requested device ID is used as the message source.
        msgCommand.szSourceID = msg.szDeviceID;

        msgCommand.stMsgContent = new BVGB28181_MsgContent();
        msgCommand.stMsgContent.iContentType = 2;
        msgCommand.stMsgContent.iDataCount = 1;

        // 每次最多发送三条记录
        int fileNum = 3;

        BVGB28181_RecordInfo_Response res = new BVGB28181_RecordInfo_Response();
        res.szDeviceID = msg.szDeviceID;
        res.szDeviceName = msg.szDeviceName;
        res.szSN = msg.szSN;
        // Every batch reports the total file count, while iRecordNum gives the size of that batch.
        res.iSumNum = storageFileInfos.size();  //满足查询的记录总条数

        // An empty device ID or name in the request is replaced by the device's own coding ID or
        // name.
        if (TextUtils.isEmpty(res.szDeviceID)) {
            res.szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getDeviceCodingId();
        }
        if (TextUtils.isEmpty(res.szDeviceName)) {
            res.szDeviceName = mcu.getMcuShareDate().getDeviceName();
        }

        // With no matches, a single message with zero records is sent so the query still gets a
        // reply.
        if (storageFileInfos.isEmpty()) {
            res.iRecordNum = 0;  //录像数量
            msgCommand.stMsgContent.pData = res;
            int result = BV28181.getSDK().sendCmd(msgCommand);
            Log.d(TAG, "发送文件命令 token " + result + "");
            return;
        }

        // Sends three files per message after a 200 ms pause each. Seven files go out as 3, 3 and
        // 1. The same response object is reused with pItem replaced, and each sendCmd result is
        // only logged.
        for (int i = 0; i < storageFileInfos.size(); i += fileNum) {
            SystemClock.sleep(200);

            int iNum = Math.min(storageFileInfos.size() - i, fileNum);

            res.iRecordNum = iNum;  //录像数量
            res.pItem = new BVGB28181_ItemFile[iNum];
            for (int j = 0; j < iNum; j++) {
                BVDB_StorageFileInfo storageFileInfo = storageFileInfos.get(i + j);
                // Begin time is parsed from the stored yyyyMMdd_HHmmss string and divided down to
                // seconds. End time adds the file duration from PlayBackUtils divided by 1000.
                String szFilePath = storageFileInfo.szFilePath + "/" + storageFileInfo.szFileName;
                long iVideoLen = PlayBackUtils.getVideoOrAudioDuration(szFilePath);

                res.pItem[j] = new BVGB28181_ItemFile();
                // Every item carries the video channel ID, whatever device ID the request named.
                res.pItem[j].szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getVideoChannelCodingId();
                res.pItem[j].szDeviceName = mcu.getMcuShareDate().getDeviceName();
                res.pItem[j].szFilePath = szFilePath;
                res.pItem[j].iTimeBegin = BVTimeUtils.getMilliseconds(storageFileInfo.szBeginTime, "yyyyMMdd_HHmmss") / 1000;
                res.pItem[j].iTimeEnd = res.pItem[j].iTimeBegin + iVideoLen / 1000;
                res.pItem[j].bSecrecy = 0;
                res.pItem[j].iRecordType = 1;
                // The file size is cast to int.
                res.pItem[j].iFileSize = (int) FileUtils.getFileSize(new File(szFilePath));  //文件大小
            }
            msgCommand.stMsgContent.pData = res;

            int result = BV28181.getSDK().sendCmd(msgCommand);
            Log.d(TAG, "发送文件命令 token " + result + "");
        }
    }


    /**
     * Sends an alarm with priority 1.
     */
    public static int sendAlarmCmd() {
        return sendAlarmCmd(1);
    }

    /**
     * The message type and SN depend on whether an alarm subscription is active. Guard state
     * changes only in the unsubscribed case. Returns the sendCmd result.
     */
    public static int sendAlarmCmd(int priority) {

        BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
        // With a subscription the counter is used and then incremented; alarmSN 1 sends SN "1" and
        // leaves 2. Without one, the last arm SN is sent and the counter is left alone.
        int sn = alarmSN;
        if (subscribeAlarm) {
            msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_NOTIFY;
            ++alarmSN;
        } else {
            msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_MESSAGE;
            // An alarm sent while armed moves the guard state from 1 to 2, and DeviceStatus
            // replies then report 2 until a reset or a new arm.
            if (dutyStatus == 1) {
                dutyStatus = 2;
            }
            sn = dutySn;
        }
        msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Alarm;
        msgCommand.iTimeOut = 60 * 1000;

        BVGB28181_Alarm_Notify res = new BVGB28181_Alarm_Notify();
        res.szSN = String.valueOf(sn);
        res.szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getAlarmChannelCodingId();
        if (null != mpu.getGPSData()) {
            res.fLatitude = (double) mpu.getGPSData().iLatitude / (double) 10000000;
            res.fLongitude = (double) mpu.getGPSData().iLongitude / (double) 10000000;
        }
        // Alarm method 2, alarm type 1 and event type 1 are fixed. The alarm time is epoch
        // seconds, and the position is included only when GPS data exists.
        res.iAlarmMethod = 2;
        res.iAlarmPriority = priority;
        res.iAlarmTime = System.currentTimeMillis() / 1000;
        res.szAlarmDesc = "紧急报警";
        res.bEnableInfo = 1;
        res.stInfo = new BVGB28181_Alarm_Notify_Info();
        res.stInfo.iAlarmType = 1;
        res.stInfo.iEventType = 1;

        msgCommand.stMsgContent = new BVGB28181_MsgContent();
        msgCommand.stMsgContent.iDataCount = 1;
        msgCommand.stMsgContent.iContentType = 2;
        msgCommand.stMsgContent.pData = res;

        int result = BV28181.getSDK().sendCmd(msgCommand);
        Log.d(TAG, "发送报警信息 result =" + result);
        return result;
    }

    /**
     * Sends a media status notify with type 121 when file decoding finishes. Its SN comes from the
     * same counter as subscribed alarms, used and then incremented.
     */
    public static void mediaResolveFinish() {
        final BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
        msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_MESSAGE;
        msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MediaStatus;
        msgCommand.iTimeOut = 10 * 1000;

        BVGB28181_MediaStatus res = new BVGB28181_MediaStatus();
        res.szSN = String.valueOf(alarmSN++);
        res.szDeviceID = mcu.getMcuShareDate().getLogin28181Param().getDeviceCodingId();
        res.iNotifyType = 121;

        msgCommand.stMsgContent = new BVGB28181_MsgContent();
        msgCommand.stMsgContent.iContentType = 2;
        msgCommand.stMsgContent.iDataCount = 1;
        msgCommand.stMsgContent.pData = res;

        int result = BV28181.getSDK().sendCmd(msgCommand);
        Log.d(TAG, "发送文件结束通知 result =" + result);
    }


    /**
     * Returns without sending when no control is given. Otherwise it reports the names of up to
     * ten uploaded files under the control's SN, device ID and session; twelve files report the
     * first ten, and an empty list leaves list unset.
     */
    public static void sendUploadSnapshotFinishNotify(final BVGB28181_SnapShot_Control mSnapShot_control, final List<File> fileList){
        if(null == mSnapShot_control){
            Log.e(TAG, "无抓拍");
            return;
        }
        final BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
        msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_MESSAGE;
        msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_UpSnapShotFinished;
        msgCommand.iTimeOut = 10 * 1000;

        BVGB28181_UpSnapShotFinished_Notify mSnapFinishNotify = new BVGB28181_UpSnapShotFinished_Notify();
        mSnapFinishNotify.szSN = mSnapShot_control.szSN;
        mSnapFinishNotify.szDeviceID = mSnapShot_control.szDeviceID;
        mSnapFinishNotify.sessionId = mSnapShot_control.sessionId;

        int fileNum = Math.min(fileList.size(), 10);
        if(fileNum > 0){
            mSnapFinishNotify.list = new BVGB28181_SnapShotFile[fileNum];
            for(int i=0;i<fileNum;i++){
                mSnapFinishNotify.list[i] = new BVGB28181_SnapShotFile();
                mSnapFinishNotify.list[i].id = fileList.get(i).getName();
            }
        }

        msgCommand.stMsgContent = new BVGB28181_MsgContent();
        msgCommand.stMsgContent.iContentType = 2;
        msgCommand.stMsgContent.iDataCount = 1;
        msgCommand.stMsgContent.pData = mSnapFinishNotify;

        int result = BV28181.getSDK().sendCmd(msgCommand);
        Log.d(TAG, "发送抓拍结束通知 result = " + result + ", json: " + gson.toJson(mSnapFinishNotify));
    }

    /**
     * Reads the stored Upgrade command, so it must follow one. Success sends result 1; failure
     * sends 0 with reason "01". The stored command is cleared after sending, so each Upgrade is
     * reported once.
     */
    public static void sendUpgradeResultNotify(final boolean result){
        final BVGB28181CSP_Command msgCommand = new BVGB28181CSP_Command();
        msgCommand.iMethod = BVGB28181_Method.BVGB28181_METHOD_MESSAGE;
        msgCommand.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_UpgradeResult;
        msgCommand.iTimeOut = 10 * 1000;

        BVGB28181_UpgradeResult_Notify mUpgradeResultNotify = new BVGB28181_UpgradeResult_Notify();
        mUpgradeResultNotify.szSN = upgradeControl.szSN;
        mUpgradeResultNotify.szDeviceID = upgradeControl.szDeviceID;
        mUpgradeResultNotify.sessionId = upgradeControl.sessionId;
        mUpgradeResultNotify.result = result ? 1 : 0;
        mUpgradeResultNotify.firmware = upgradeControl.firmware;

        if(!result){
            mUpgradeResultNotify.failedReason = "01";
        }

        msgCommand.stMsgContent = new BVGB28181_MsgContent();
        msgCommand.stMsgContent.iContentType = 2;
        msgCommand.stMsgContent.iDataCount = 1;
        msgCommand.stMsgContent.pData = mUpgradeResultNotify;

        int ret = BV28181.getSDK().sendCmd(msgCommand);
        Log.d(TAG, "发送升级结束通知 result = " + ret + ", json: " + gson.toJson(mUpgradeResultNotify));

        upgradeControl = null;
    }

    /**
     * Returns 0 when the XML is a Speech subscription and -65534 otherwise. The subscribe branch
     * passes this value to responseCmd as the reply result.
     */
    public int parseCustomXmlStr(String result, BVGB28181CSP_Command command) {
        //解析xml数据
        if(parseSpeechSubscribe(result, command) == 0){
            return 0;
        }
        return -65534;
    }

    /**
     * Reads tags one event at a time. A CmdType other than "Speech" returns -65534 at once, and a
     * parse error, including a non-numeric SN or SpeechIndex, is caught and also gives -65534. The
     * filled SpeechSubscribe is only logged.
     */
    private int parseSpeechSubscribe(String result, BVGB28181CSP_Command command){
        StringReader reader = new StringReader(result);
        try {
            SpeechSubscribe speechSubscribe = new SpeechSubscribe();
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(reader);
            int even = pullParser.getEventType();
            while (even != XmlPullParser.END_DOCUMENT) {
                //开始标签
                if (even == XmlPullParser.START_TAG) {
                    if ("CmdType".equals(pullParser.getName())) {
                        String value = pullParser.nextText();
                        //判断命令类型
                        if (!"Speech".equals(value)) {
                            return -65534;
                        }
                    } else if ("SN".equals(pullParser.getName())) {
                        speechSubscribe.sn = Integer.parseInt(pullParser.nextText());
                    } else if ("DeviceID".equals(pullParser.getName())) {
                        speechSubscribe.deviceID = pullParser.nextText();
                    } else if ("SpeechIndex".equals(pullParser.getName())) {
                        speechSubscribe.speechIndex = Integer.parseInt(pullParser.nextText());
                    } else if ("StartTime".equals(pullParser.getName())) {
                        String time = pullParser.nextText();
                        // Start and end times use the pattern yyyy-MM-dd'T'HH:mm:ss.
                        speechSubscribe.startTime = BVTimeUtils.getMilliseconds(time, "yyyy-MM-dd'T'HH:mm:ss");
                    } else if ("EndTime".equals(pullParser.getName())) {
                        String time = pullParser.nextText();
                        speechSubscribe.endTime = BVTimeUtils.getMilliseconds(time, "yyyy-MM-dd'T'HH:mm:ss");
                    }
                } else if (even == XmlPullParser.END_TAG) {
                    // Parsing stops at the closing Query tag, so content after it is never read.
                    if ("Query".equals(pullParser.getName())) {
                        break;
                    }
                }
                //下一个标签
                even = pullParser.next();
            }
            Log.d(TAG, "SpeechSubscribe: " + gson.toJson(speechSubscribe));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return -65534;
        }
        return 0;
    }

    /**
     * Sends a Speech notify as raw XML, built by string concatenation with CRLF line ends and a
     * GB2312 declaration. It goes as a custom NOTIFY with content type 4 and subscribe number 0,
     * and the speech time is formatted as yyyy-MM-dd'T'HH:mm:ss.
     */
    public static void sendSpeechNotify(SpeechNotify speechNotify){
        BVGB28181CSP_Command command = new BVGB28181CSP_Command();
        command.iMethod = BVGB28181_Method.BVGB28181_METHOD_NOTIFY;
        command.iSubMethod = BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CUSTOM;
        command.iTimeOut = 60 * 1000;
        command.iSubscribeNum = 0;

        String strTime = BVTimeUtils.getFormatTime(speechNotify.speechTime, "yyyy-MM-dd'T'HH:mm:ss");
        String xml = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\r\n" +
                "<Notify>\r\n" +
                "<CmdType>Speech</CmdType>\r\n" +
                "<SN>" + speechNotify.sn + "</SN>\r\n" +
                "<DeviceID>" + speechNotify.deviceID + "</DeviceID>\r\n" +
                "<SpeechIndex>" + speechNotify.speechIndex + "</SpeechIndex>\r\n" +
                "<SpeechTime>" + strTime + "</SpeechTime>\r\n" +
                "</Notify>\r\n";
        command.stMsgContent = new BVGB28181_MsgContent();
        command.stMsgContent.iContentType = 4;
        command.stMsgContent.iDataCount = 1;
        command.stMsgContent.pData = xml;

        int result = BV28181.getSDK().sendCmd(command);
        Log.d(TAG, "发送语音唤醒通知 result = " + result);
    }
}
