/*
 * Runs the app's long-lived foreground service. onCreate starts the native SDKs and the receivers,
 * then sets up the OSD device-state map, the ping heartbeat, automatic recording recovery and the
 * sub-service. onDestroy tears these down and ends the process. Work arrives from several sources:
 * EventBus messages with numeric types, conference events keyed by sub-method, battery and network
 * units, native JNI messages and user-status callbacks. Most of it is turned into numbered
 * messages on one main-looper handler, so follow-up steps run in order on the main thread. The
 * inner Connection binder is returned from onBind and set as the application's connection, giving
 * other components login, streaming, dialog, file-transfer and encryption calls.
 */
package com.mivibex.service;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.mivibex.baidumap.BaiduLocationTools;
import com.mivibex.common.CmdManager;
import com.mivibex.common.EnterStrongBroadCastReceiver;
import com.mivibex.common.HeadsetBroadcastReceiver;
import com.mivibex.common.HomeKeyReceiver;
import com.mivibex.common.MCUStopBroadcastReceiver;
import com.mivibex.common.NetWorkBroadcastReceiver;
import com.mivibex.common.RetryDelayProvider;
import com.mivibex.common.ScreenStatusReceiver;
import com.mivibex.common.SharedTools;
import com.mivibex.common.UsbStateBroadCastReceiver;
import com.mivibex.common.VendorSpecificHeadSetEventReceiver;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.SCOReceiver;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.mcu.aidl.IMCUAidlInterface;
import com.mivibex.mcu.process.ProcessManager;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.FloatAvDirStateView;
import com.mivibex.view.FloatConfSpeakView;
import java.util.concurrent.ScheduledExecutorService;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Network;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_EntityInfo;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_User_Cmp;
import com.mivibex.adapter.BVCU_UCFG_User_CmpResult;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.bean.BVRtspServer_AudioEncode;
import com.mivibex.bean.BVRtspServer_ConfigParam;
import com.mivibex.bean.BVRtspServer_VideoEncode;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bill.BillTool;
import com.mivibex.bill.FaceError;
import com.mivibex.bv28181.adapter.BVGB28181_Config;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.camera.RtspManager;
import com.mivibex.camera.UvcManager;
import com.mivibex.codec.MP4MuxerAPI;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.ConfSpeakEntity;
import com.mivibex.common.CrashHandler;
import com.mivibex.common.DecryptKeyEntity;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.common.IniManage;
import com.mivibex.common.JsonCmdResult;
import com.mivibex.common.LoginError;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.NetworkTools;
import com.mivibex.common.ObservableHashMap;
import com.mivibex.common.PTTFloatingButtonManager;
import com.mivibex.common.PULoginConfig;
import com.mivibex.common.PttBleUtils;
import com.mivibex.common.ScreenManager;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.TTSManager;
import com.mivibex.common.Utils;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.MediaButtonReceiver;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.config.MCUTFConfigFile;
import com.mivibex.control.AuthControl;
import com.mivibex.control.BluetoothControl;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.coresdk.BVPU;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.dialog.PlaybackFileInfoDialog;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatParticipatorEntity;
import com.mivibex.dispatch.entity.ChatUploadFileEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.entity.BVFileInfoJsonEntity;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.auth.BVAuth_Callback;
import com.mivibex.framework.bv28181.BVCU_BV28181_CallBack;
import com.mivibex.framework.bvcu.BVCU_Callback;
import com.mivibex.framework.bvcu.BVCU_PasvDialogCmd;
import com.mivibex.framework.bvrtsp.BVRtspOpenClientCallback;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.pucore.PUCoreHandler;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.framework.system.IUnit;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.mcu.AudioCallActivity;
import com.mivibex.mcu.NoticeActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.mcu.VideoCallActivity;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.bean.OnvifParam;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sqlite.DecryptKeyDBTools;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MediaFileInsertDB;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FaceDataSync;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSyncJniHelper;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.usermanager.UserInfoTree;
import com.mivibex.usermanager.UserPermission;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as the callback for both JNIMessageEvent and UserObserver.UserStatusChanged.
 *
 * Service that turns session notifications and internal message codes into UI, recording,
 * conference and USB actions. Most of the work is routed through the main-looper handler below.
 *
 * Long-lived service that reacts to EventBus messages, each case keyed by message type. Login
 * retries go through handler message 2100.
 *
 * Service that reacts to conference, call and chat events and forwards the results to handlers,
 * EventBus, toasts and activities. Pending server commands are answered through
 * getConnection().HandleCmd with 0 to accept, or -65536 where the code turns a request down.
 *
 * 主服务
 *
 * Android service that brings up the native SDKs and the device's subsystems in onCreate; it also
 * receives JNI message events and user status changes.
 *
 * 后台服务
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {

    private static final String TAG = "MainService";
    /**
     * Same value as the literal 7001 that the handler case and onRecvUnit use. A message with this
     * code makes IMControl report the application's current device status entity, which onRecvUnit
     * fills with battery level and network type.
     */
    private static final int MSG_Notify_Device_Status = 7001;

    /**
     * Holds the conference event of the most recent participator-add command.
     * QUERY_PERMISSION_RESPONSE answers it by reading command object 0 as the BVCU_Command and
     * object 1 as the event token. A newer add command replaces it, and it is not cleared after
     * its reply is sent.
     */
    private ConfEventBean waitReplyCmdBean;//等待回复的命令数据
    /**
     * Epoch milliseconds stamped each time MSG_SEND_BVPU_PING_CMD sends a ping.
     * MSG_CHECK_BVPU_PING_CMD compares it with the receive time.
     */
    private long lSendBVPUPingCmdTime;//发送BVPU心跳的时间
    /**
     * Epoch milliseconds of the last ping reply, stamped by EventBus message 3101. It starts at 0,
     * so a check that runs before any reply sees a difference as large as the current epoch time,
     * which is far past the 50 s limit.
     */
    private long lRecvBVPUPingCmdTime = 0;

    /**
     * Last battery percentage processed. -1 never matches a reading, so the first CBattery unit
     * always counts as a change and refreshes the low-power warning, the OSD text and the device
     * status.
     */
    private int tempBattery = -1;//记录电池电量


    /**
     * Callback for paged device-list queries. other() builds it during onCreate and
     * Connection.getIQueryResponse hands it out; before that it is null.
     */
    private CmdManager.IQueryResponse iQueryResponse = null;//查询权限相关回调
    /**
     * True while this device holds the floor in the current group conference. It is set when a
     * start-speak request is posted or acknowledged. It is cleared on PTT release, by
     * RESET_VIDEO_MEETING_STATUS, and when another user starts speaking and the local participator
     * no longer has status 3.
     */
    private boolean bSpeak = false;//是否正在对讲
    /**
     * Every JNI message delivered to onMessageFromNative is passed to this manager; onCreate adds
     * AuthControl and BluetoothControl to it.
     */
    private ProcessManager processManager = new ProcessManager();
    /**
     * Both application objects are read from getApplication in onCreate. Nearly every handler case
     * and subscriber dereferences them without a null check, so onCreate assigns them before it
     * registers for EventBus and before it posts any handler message.
     */
    private MPUApplication mpu;
    private MCUApplication mcu;


    /**
     * Serializer shared by the popup payloads, the OSD JSON and debug logs, created in onCreate. A
     * few branches build their own Gson instance instead.
     */
    private Gson gson;
    /**
     * ID of the conference whose start was last announced by text-to-speech, so a second start for
     * the same ID is not spoken again. It is reset to empty when that conference ends, is deleted
     * or is exited, and on every login result.
     */
    private String confStartId = "";

    private Vibrator vibrator;
    /**
     * Window manager taken from the application in onCreate. It attaches and detaches the floating
     * speaker overlay and the media-direction overlay.
     */
    private WindowManager wm = null;
    /**
     * Floating overlay that names the current speaker. At most one is attached at a time, and
     * REMOVE_FLOAT_CONF_SPEAK_VIEW removes it only when the message carries its conference ID.
     */
    private FloatConfSpeakView floatConfSpeakView = null;
    /**
     * Floating overlay that lists the active media directions. EventBus type 10 replaces it with
     * new text, or removes it when no direction remains.
     */
    private FloatAvDirStateView floatAvDirStateView = null;

	// 会议摄像头助手
	private boolean isOpenMeetingVideo = false;

    /**
     * Five-thread scheduler created in onCreate for delayed platform work: the 28181 login after 1
     * s and the RTSP restart after 3 s. Connection.getCommonDelayScheduler shares it, and its
     * tasks run off the main thread.
     */
    private ScheduledExecutorService commonDelayScheduler;
    /**
     * Binding to SubService. On connection the binder becomes the AIDL interface and the remote
     * side is told to start its sub-process. The watchdog in startSubService rebinds with this
     * same object, and onDestroy uses it to unbind.
     */
    private ServiceConnection mSubConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i("MainService", "SubService mSubConnection onServiceConnected");
            // Stored so that onDestroy can later ask the remote side to stop its sub-process.
            iMCUAidlInterface = IMCUAidlInterface.Stub.asInterface(binder);
            try {
                // A failure of the remote call is only printed, so the connection callback returns
                // normally.
                iMCUAidlInterface.startSubProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection is only logged. The watchdog thread in startSubService restarts and
            // rebinds the service whenever it finds it not running.
            Log.i("MainService", "SubService mSubConnection onServiceDisconnected");
        }
    };
    /**
     * Becomes true on the first successful login and stays true. After that, connect events of
     * type 1 no longer queue the delayed first login, while the 1025 reconnect branch can still
     * queue one.
     */
    private boolean firstLoginSuccess = false;//记录是否登录 成功
    /**
     * Created in onCreate with true and shut down by quitManager in onDestroy.
     */
    private ConfManager confManager;
    private final String NOTIF_CHANNEL_ID = "com.mivibex.mcu";


    /**
     * System audio service obtained in onCreate. It registers the media-button receiver, and
     * onDestroy uses it to release audio focus and to reset SCO, the speakerphone and the audio
     * mode.
     */
    private AudioManager audioManager;

    /**
     * Handed to bound clients through Connection.getVideoPreviewManager.
     */
    private VideoPreviewManager previewManager = new VideoPreviewManager();

    /**
     * Created in onCreate with the arguments 60 and 2. After a failed login, its next delay in
     * seconds is added to the retry delay. It is reset on login success and on message 404, so the
     * back-off restarts from its first step.
     */
    private RetryDelayProvider mLoginFailRetryDelayProvider;
    /**
     * Null until SubService connects through mSubConnection.
     */
    private IMCUAidlInterface iMCUAidlInterface = null;
    /**
     * Binder returned by every onBind call. onCreate also sets it as the application's connection,
     * and onDestroy clears that again, so mcu.getConnection() in this class reaches this instance
     * while the service is running.
     */
    private Connection mConnection = new Connection();
    /**
     * Handler codes that bring the device online without a session login. LOGIN_ONVIF starts the
     * RTSP/ONVIF server (platform index 2) and LOGIN_RTMP starts the RTMP push (platform index 3).
     * Each runs only with auto-login on and when the device is not already marked logged in.
     */
    private final int LOGIN_ONVIF = 2104;
    private final int LOGIN_RTMP = 2105;
    /**
     * Heartbeat loop. MSG_SEND_BVPU_PING_CMD sends a ping and schedules MSG_CHECK_BVPU_PING_CMD 60
     * s later. A reply (EventBus 3101) removes that pending check and schedules the next send 60 s
     * on, so a check runs only when no reply came after the latest ping.
     */
    private final int MSG_SEND_BVPU_PING_CMD = 5000;
    private final int MSG_CHECK_BVPU_PING_CMD = 5001;
    /**
     * Posted with the reply's result code as obj: 1000 ms after an open-dialog reply and 500 ms
     * after an AV-call reply. A non-zero code gives a toast, and every code is forwarded as
     * EventBus 302.
     */
    private final int MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI = 6000;

    /**
     * Public so that other components can post it. obj must be a non-null conference ID String,
     * because the handler compares it with the overlay's ID before removing anything.
     */
    public static final int REMOVE_FLOAT_CONF_SPEAK_VIEW = 2000;
    /**
     * Re-posted every 500 ms with the same HandleCmdEntity until the conference's lowest admin
     * participator is known. No retry limit applies.
     */
    private final int SHOW_PopupGroupForBelowDialog_DELAY = 2103;
    /**
     * Re-runs jumpMsgAction every 500 ms while the base info of the started conference is still
     * unknown.
     */
    private final int JUMP_MSGACTIVITY_FOR_GET_READY = 2101;
    /**
     * Runs 100 ms after jumpMsgAction. It opens the conference chat screen, or joins without a
     * screen, after any chat screen for another conference has been finished.
     */
    private final int JUMP_MSGACTIVITY_FOR_CONF_START_DELAY = 2102;

    /**
     * Debounced OSD refresh. The map listener posts it only when none is pending, 1 s after the
     * first change, so a burst of changes leads to a single OSD re-initialisation.
     */
    public static final int MSG_UPDATE_OSD_DEVICE_STATE_LIST_JSON = 6100;


    /**
     * obj must be a BVCU_UCFG_User_CmpResult. The case answers the add command held in
     * waitReplyCmdBean.
     */
    public static final int QUERY_PERMISSION_RESPONSE = 303;

    /**
     * Delayed session login. Most senders first check hasMessages or remove the pending one, so
     * normally one is queued; the login-failure branch of EventBus 403 sends without checking.
     */
    public static final int LOGIN = 2100;

    /**
     * U-disk sequence. SEND_PING_USBCLIENT pings the USB client and schedules START_USBCLIENT
     * after 3 s. A ping reply cancels that fallback and enters U-disk mode after 500 ms; otherwise
     * START_USBCLIENT launches the client and enters U-disk mode 1.5 s later.
     */
    public static final int START_USBCLIENT = 702;//启动handler usbclient
    /**
     * obj is a Boolean. true also resets the meeting camera when this device had opened it. Either
     * value stops any local speaking and clears bSpeak.
     */
    public static final int RESET_VIDEO_MEETING_STATUS = 704;//是否重置视频会议当前状态

    //通知device业务相关
	public static final int DEVICE_EVENT_SOURCE = 3000;

    //响应Ping 相关
    public static final int SEND_PING_USBCLIENT = 700;
    public static final int RECV_PING_USBCLIENT_RESPONSE = 701;

    /**
     * obj is the File. It is queued for upload with user ID 1 and queue processing starts at once.
     */
    public static final int UPLOAD_IMP_VIDEO = 301;
    /**
     * obj is the File and arg1 is the user ID it is queued under.
     */
    public static final int UPLOAD_WORKORDER_FILE = 600;
    /**
     * Posted once by initAutoAction, 7 s after onCreate.
     */
    public static final int START_AUTO_ACTION = 400;
    /**
     * Polls the transfer dialog's info. The int in obj is reused as the delay of the next poll, so
     * obj 2000 polls every 2 s for as long as a transfer dialog exists.
     */
    public static final int GET_PU_DIALOG_INFO = 500;
    public static final int ENTER_TO_UDISK = 703;
    /**
     * obj is the uploaded file name. The stored description is sent again only when the option for
     * updating descriptions after a successful upload is on.
     */
    public static final int UPLOAD_IMP_VIDEO_SUCCESS = 302;
    /**
     * obj is the Boolean mode the caller expects. A toast appears only when the system airplane
     * setting already matches that expectation.
     */
    public static final int CHECK_AIRPLANE_MODE_STATUS = 800;

    private PowerManager powerManager;
    /**
     * Partial wake lock, created lazily and not reference-counted, so one release frees it however
     * often acquire ran. Release also drops the object, so the next acquire creates a new one.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * True while the screen is interactive. registerScreenState gives it its first value and
     * ScreenStateReceiver updates it.
     */
    private boolean isScreenState = false;
    /**
     * Registered once by registerScreenState and unregistered by unregisterScreenState in
     * onDestroy.
     */
    private ScreenStateReceiver screenStateReceiver = null;
    private SharedTools sharedTools;


    /**
     * Keeps isScreenState current and re-runs startAlarm on every screen change, so the wake lock
     * follows screen state together with login and recording state.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * Literal action strings equal to the Intent constants used when the receiver is
         * registered, so the comparisons below match the registered filter.
         */
        public static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
        public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
        public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("WakeLockMPU", "Screen Broadcast:" + action);
            // USER_PRESENT (the device was unlocked) is treated the same as SCREEN_ON.
            if (ACTION_SCREEN_ON.equals(action) || ACTION_USER_PRESENT.equals(action)) {
                //屏幕点亮
                Log.i("WakeLockMPU", "亮屏");
                isScreenState = true;
                // startAlarm runs in both branches because the wake-lock decision also depends on
                // login and recording, not on the screen alone.
                startAlarm();
            } else if (ACTION_SCREEN_OFF.equals(action)) {
                //屏幕息屏
                Log.i("WakeLockMPU", "息屏");
                isScreenState = false;
                startAlarm();

            }
        }
    }

    /**
     * Main-looper handler, so its cases run on the same thread as the ThreadMode.MAIN subscribers
     * and never interleave with them. Most codes are posted by this class. Connection.getHandler
     * hands the handler to other components, and the conference-start path posts 112 to it through
     * mcu.getConnection().getHandler().
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 恢复自动录像、录音和标记状态
                case START_AUTO_ACTION:
                    // Restores automatic recording first, then pre-recording when that is
                    // configured, before the per-function restart bits below are examined.
                    StorageMgr.getInst().autoRecord();
                    if (mpu.getMpuShareDate().isPreRecord()) {
                        StorageMgr.getInst().openPreRecord(true);
                    }
                    // Bit flags of what was running before the restart, as the log texts below
                    // show: 1 record, 2 audio, 4 mark. For example, 5 restores recording and then,
                    // 2 s later, marking; 6 restores audio and marking.
                    int restart_status = mpu.getMpuShareDate().getRestartStatus(mcu);
                    Log.i("MainService", "recoverAutoFunction RestartStatus=" + restart_status);
                    // Manual recording states are restored only when automatic video is off.
                    // isRecord() and isAudio() act as toggles here: called while stopped they
                    // start the function again, while onRecvUnit calls them during recording to
                    // stop it.
                    if (!mpu.getMpuShareDate().isAutoVideo()) {
                        if (((restart_status & 1) == 1) && !mpu.getMpuShareDate().isRecord()) {
                            Log.i("MainService", "recover record status");
                            StorageMgr.getInst().isRecord();
                        }
                        if (((restart_status & 2) == 2) && !mpu.getMpuShareDate().isAudio()) {
                            Log.i("MainService", "recover audio status");
                            StorageMgr.getInst().isAudio();
                        }
                    }
                    // Marking is restored only together with a restored record or audio bit, so a
                    // status of 4 alone does nothing.
                    if (((restart_status & 1) == 1) || ((restart_status & 2) == 2)) {
                        // record后若开启了mark则录制完2秒后启动mark
                        if ((restart_status & 4) == 4) {
                            Log.i("MainService", "recover mark status");
                            // The 2 s wait before marking runs on a new thread, so the main looper
                            // is not blocked while recording starts up.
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
                    // Writes the restart status as true once recovery has run. The crash callback
                    // in buglyAction writes it as false before the process dies.
                    mpu.getMpuShareDate().setRestartStatus(mcu, true);
                    break;
                // 转发对话进行中时定期查询对话信息
                case GET_PU_DIALOG_INFO:
                    // Polling continues only while a transfer dialog handle above 0 exists; once
                    // it is 0 or below, no further poll is posted. The EventBus 2101 case adapts
                    // the bitrate when info for this same handle comes back.
                    if (BVCU_PasvDialogCmd.hTransferDialog > 0) {
                        int type = (int) msg.obj;
                        BVCU.getSDK().getDialogInfo(BVCU_PasvDialogCmd.hTransferDialog, BVDialog_Type.DIALOG_PU);
                        BVHandlerUtils.sendMessageDelayed(MainService.this.handler, GET_PU_DIALOG_INFO, type, type);
                    }
                    break;
                case UPLOAD_WORKORDER_FILE:
                    // The file is added to the sync queue under the user ID from arg1, and queue
                    // processing starts right away.
                    File fileTask = (File) msg.obj;
                    int userID = msg.arg1;
                    Log.d("MainService", "任务关联文件自动上传 " + fileTask.getAbsolutePath());
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).addToUploadQueue(fileTask, userID);
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).uploadFile2FromQueue();
                    break;
                // 飞行模式切换提示
                case CHECK_AIRPLANE_MODE_STATUS:
                    boolean enterFlightMode = (Boolean) msg.obj;
                    // Reads the global airplane setting as 0 or 1. For example, obj true with the
                    // setting at 1 shows the enter toast, while obj true with the setting still at
                    // 0 shows nothing.
                    boolean airplaneModeOn = Settings.Global.getInt(mcu.getContentResolver(),
                            "airplane_mode_on", 0) != 0;
                    if (enterFlightMode && airplaneModeOn) {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.EnterFlightMode));
                    } else if (!enterFlightMode && !airplaneModeOn) {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.ExitFlightMode));
                    }
                    break;
                // 关闭发言上浮窗口
                case REMOVE_FLOAT_CONF_SPEAK_VIEW:
                    // Removal is keyed by conference ID, so a stale remove for another conference
                    // leaves the current overlay in place.
                    if (floatConfSpeakView != null && ((String) msg.obj).equals(floatConfSpeakView.getConfID())) {
                        try {
                            // removeView can throw when the view is no longer attached. The error
                            // is logged and the field is cleared anyway, so a later overlay can be
                            // added.
                            wm.removeView(floatConfSpeakView);
                        } catch (Exception e) {
                            Log.w("MainService", "wm.removeView error fatal = " + e.toString());
                        }
                        floatConfSpeakView = null;
                    }
                    break;
                // 其他设备的事件源提示
                case DEVICE_EVENT_SOURCE:
                    // Event-source prompts are skipped entirely when the event-source toast
                    // setting is off.
                    if (mcu.getMcuShareDate().isEventSourceToast()) {
                        BVCU_Event_Source eventSource = (BVCU_Event_Source) msg.obj;
                        // The first three characters of the event's device ID are dropped before
                        // comparing with this device's ID, so events raised by this device are
                        // ignored; for example "PU_A1" is compared as "A1". An empty device ID
                        // passes this check.
                        if (TextUtils.isEmpty(eventSource.szDevID) || !eventSource.szDevID.substring(3)
                                .equalsIgnoreCase(mcu.getMcuShareDate().getDeviceID())) {
                            BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(eventSource.szDevID);
                            // Only devices found in the session's channel list ring the bell, get
                            // a notice-list entry and open the notice screen.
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
                                // Adds the entry, or only refreshes the time of an existing entry
                                // with the same device ID, before the notice screen starts.
                                addNoticeEventSourceList(entity);
                                noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(noticeIntent);
                            }
                            // The primary screen refreshes its event-source icon even when the
                            // device was not found in the channel list.
                            if (mcu != null && mcu.getPrimaryActivity() != null) {
                                mcu.getPrimaryActivity().changeEventSourceImage();
                            }
                        }
                    }
                    break;
                case MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI:
                    int responseCode = (Integer) msg.obj;
                    // 0 means success and gets no toast. Busy and not-found have their own
                    // messages, and any other code shows the hang-up text.
                    if (responseCode != 0) {
                        if (responseCode == BVCU_Result.BVCU_RESULT_E_BUSY) {
                            ToastUtils.showToast(MainService.this, getString(R.string.BusyLine));
                        } else if (responseCode == BVCU_Result.BVCU_RESULT_E_NOTFOUND) {
                            ToastUtils.showToast(MainService.this, getString(R.string.NotOnline));
                        } else {
                            ToastUtils.showToast(MainService.this, getString(R.string.HangUp));
                        }
                    }
                    // Every code, including 0, is forwarded as EventBus 302 so listeners learn how
                    // the call request ended.
                    EventBus.getDefault().post(new EventBusMessage(302, new Object[]{responseCode}));
                    break;
                // 更新OSD设备状态
                case MSG_UPDATE_OSD_DEVICE_STATE_LIST_JSON:
                    // OSD item 8 carries the whole device-state map as JSON. The OSD is then
                    // re-initialised with the font file so that the new text is rendered.
                    mpu.getOSDConfig().stItem[8].szRenderText = gson.toJson(mcu.getOsdDeviceStateListMap());
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                    break;
                case 7001:
                    // Reports the shared device status entity, whose battery and network fields
                    // onRecvUnit keeps current.
                    IMControl.notifyDeviceStatus(mcu.getDeviceStatusEntity());
                    break;
                case MSG_SEND_BVPU_PING_CMD:
                    // Stamps the send time that the later check compares against, then sends the
                    // ping through PUCore.
                    lSendBVPUPingCmdTime = System.currentTimeMillis();
                    PUCore.getSDK().sendPingCmd();

                    // Any earlier pending check is dropped, so only the check for this ping stays
                    // queued.
                    MainService.this.handler.removeMessages(MSG_CHECK_BVPU_PING_CMD);
                    // 60秒后判断当前是否收到ping回复
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, MSG_CHECK_BVPU_PING_CMD, null,
                            60000L);
                    break;
                // 长时间未收到ping回复时重启应用
                case MSG_CHECK_BVPU_PING_CMD:
                    // Absolute gap between the last reply and this send. A reply removes the
                    // pending check, so when this case runs no reply came after the send. The last
                    // reply therefore lies at least one 60 s period earlier: a reply at R and a
                    // send at R+60 s give 60 000 ms, past the 50 000 ms limit.
                    long time = Math.abs(lRecvBVPUPingCmdTime - lSendBVPUPingCmdTime);
                    BVLog.d("BVPU_Debug", "lRecvBVPUPingCmdTime - lSendBVPUPingCmdTime = " + time);
                    if (time >= 50 * 1000) {
                        BVLog.Info(BVLog.MessageType.STATUS, "Ping cmd exception, restart");
                        // Recovery path: the application exits, its launch activity is started
                        // again, and the process ends with System.exit.
                        mcu.exitApplication();

                        Intent launchIntent = getPackageManager()
                                .getLaunchIntentForPackage(getPackageName());
                        // CLEAR_TOP makes an existing launch activity come to the top with the
                        // activities above it finished, instead of stacking a new copy.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);

                        System.exit(0);
                    }
                    break;
                // 会议开始
                case 112:
                    // obj is the BVCU_Conf_BaseInfo of the conference that started.
                    BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) msg.obj;
                    // When a different conference starts, the device first leaves its last group
                    // conference, but only if that conference is still in status 1.
                    if (!TextUtils.isEmpty(mcu.getLastGroupConfID()) && !mcu.getLastGroupConfID().equals(baseInfo.szID)) {
                        BVCU_Conf_BaseInfo lastBaseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                        if (lastBaseInfo != null && lastBaseInfo.iConfStatus == 1) {
                            IMControl.requestLeaveConf(mcu.getLastGroupConfID());
                        }
                    }
                    // Marks a conference as running for the speak helper and broadcasts
                    // mcu_conf_start before the chat screen is opened.
                    ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                    MCUBroadCast.sendConfBroadCast("mcu_action_conf",
                            "mcu_conf_start", MainService.this);
                    // Opens or reuses the chat screen for this conference; jumpMsgAction retries
                    // by itself until base info is ready.
                    jumpMsgAction(baseInfo);

                    BVLog.d("MainService", "开始会议：" + baseInfo.szName);
                    Log.i("MainService", "conf start, WaitForJoinConfID set:" + baseInfo.szID);
                    // Remembers the conference and user name waiting to be joined. Conference
                    // delete and exit clear both when the IDs match.
                    mcu.getMcuShareDate().setWaitForJoinConfID(baseInfo.szID);
                    mcu.getMcuShareDate().setWaitJoinConfIDForUserName(mcu.getServerParam().szUserName);

                    // The spoken announcement happens only when the option is on and was not
                    // already made for this ID. Language "0", which is also the default when the
                    // setting is missing, selects the Chinese text; any other value selects the
                    // English one.
                    if (mcu.getMcuShareDate().isBroadcastConfStart() && !baseInfo.szID.equals(confStartId)) {
                        String language = mcu.getSharedTools()
                                .getShareString(mcu.getString(R.string.KeyLanguage), "0");
                        Log.i("MainService", "broadcast conf start:" + baseInfo.szName);
                        if (language.equals("0")) {
                            TTSManager.speak(getApplicationContext(), "加入会议:" + baseInfo.szName);
                        } else {
                            TTSManager.speak(getApplicationContext(), "Join the meeting:" + baseInfo.szName);
                        }

                        // Stored after speaking, so another 112 for the same ID stays silent until
                        // end, delete, exit or a login result clears it.
                        confStartId = baseInfo.szID;
                    }
                    break;
                // 会议结束
                case 113:
                    // obj is the ID of the conference that ended.
                    String confEndId = (String) msg.obj;
                    if (!TextUtils.isEmpty(confStartId) && confStartId.equals(confEndId)) {
                        confStartId = "";
                    }
                    // The rest runs when there is no last group conference or when it is the one
                    // that ended; an end for any other conference only clears confStartId.
                    if (mcu.getLastGroupConfID() == null || mcu.getLastGroupConfID().equals(confEndId)) {
                        ConfSpeakPost.getConfSpeakPostInstance().setConfStart(false);
                        MCUBroadCast.sendConfBroadCast("mcu_action_conf",
                                "mcu_conf_end", MainService.this);
                        // Closes the speaker overlay for this conference.
                        // RESET_VIDEO_MEETING_STATUS with true then resets the meeting camera and
                        // stops local speaking.
                        BVHandlerUtils.sendMessage(MainService.this.handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, confEndId);
                        BVLog.d("MainService", "结束会议：" + confEndId);
                        BVHandlerUtils.sendMessage(MainService.this.handler, RESET_VIDEO_MEETING_STATUS, true);
                    }
                    break;
                // 会议发言人变化，显示发言上浮窗口
                case 114:
                    // obj is a ConfSpeakEntity. When the video preview screen is open, it also
                    // receives the entity as EventBus 1101.
                    ConfSpeakEntity confSpeakEntity = (ConfSpeakEntity) msg.obj;
                    if (mcu.getVideoPreviewActivity() != null) {
                        EventBus.getDefault().post(new EventBusMessage(1101, new Object[]{msg.obj}));
                    }
                    try {
                        // The overlay appears only for the current group conference. Any existing
                        // overlay is removed first, so at most one is attached.
                        if (mcu.getLastGroupConfID() != null
                                && confSpeakEntity.getConfID().equals(mcu.getLastGroupConfID())) {
                            if (floatConfSpeakView != null) {
                                wm.removeView(floatConfSpeakView);
                                floatConfSpeakView = null;
                            }
                            // Public conferences get no speaker overlay. Other conferences show
                            // their name from the primary screen's base-info table; an exception
                            // here or in addView is logged by the catch below and no overlay is
                            // shown.
                            if (!ConfUtils.isPublicConf(PrimaryActivity.getBaseInfoForID(confSpeakEntity.getConfID()))) {
                                String groupName = PrimaryActivity.getBaseInfoForID(confSpeakEntity.getConfID()).szName;

                                floatConfSpeakView = FloatConfSpeakView.getInstance(getApplicationContext());
                                floatConfSpeakView.setGroupName(groupName);
                                floatConfSpeakView.setConfID(confSpeakEntity.getConfID());
                                // Text is "user(alias) speaking" when the participator has an
                                // alias and "user speaking" otherwise; for example user u01 with
                                // alias Lee shows "u01(Lee) " followed by the speaking text.
                                if (confSpeakEntity.getpInfo().szAliasName != null
                                        && !confSpeakEntity.getpInfo().szAliasName.equals("")) {
                                    floatConfSpeakView.setSpeakName(confSpeakEntity.getpInfo().szUserName
                                            + "(" + confSpeakEntity.getpInfo().szAliasName + ") "
                                            + getString(R.string.Dispatch_speaking));
                                } else {
                                    floatConfSpeakView.setSpeakName(confSpeakEntity.getpInfo().szUserName
                                            + " " + getString(R.string.Dispatch_speaking));
                                }
                                // The speaker's participator ID is kept so that a LEAVE
                                // notification for that participator can remove the overlay.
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
                    // obj is the conference ID. Removal is queued as its own message, and the
                    // preview screen, when open, gets EventBus 1102.
                    String confSpeakStopID = (String) msg.obj;
                    Log.i("MainService", "confSpeakStopID:" + confSpeakStopID);
                    BVHandlerUtils.sendMessage(MainService.this.handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, confSpeakStopID);
                    if (mcu.getVideoPreviewActivity() != null) {
                        EventBus.getDefault().post(new EventBusMessage(1102, new Object[]{msg.obj}));
                    }
                    break;
                case UPLOAD_IMP_VIDEO:
                    // Important-video upload: queued with the fixed user ID 1, unlike
                    // UPLOAD_WORKORDER_FILE, which takes the ID from arg1.
                    File file = (File) msg.obj;
                    Log.d("MainService", "重点视频自动上传 " + file.getAbsolutePath());
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).addToUploadQueue(file, 1);
                    FileSyncUtils.getFileSyncUtilsInstance(MainService.this).uploadFile2FromQueue();
                    break;
                case UPLOAD_IMP_VIDEO_SUCCESS://开启关联视频上传自动填写描述功能后
                    // With the option on, scanVideoUploadAction looks up the file's stored
                    // description by name and sends it to the recording server.
                    if(DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_UPDATE_DESCRIPTION_AFTER_UPLOAD_SUCCESS,false)){
                        String file_path = (String) msg.obj;
                        scanVideoUploadAction(file_path);
                    }
                    break;
                case QUERY_PERMISSION_RESPONSE:
                    Log.d("MainService", "查询权限回复 :" + waitReplyCmdBean);
                    // With no pending add command there is nothing to answer, and the case returns
                    // without further work.
                    if (waitReplyCmdBean == null) {
                        return;
                    }
                    // The stored command's payload is replaced by the one in its pNext node before
                    // any answer. addConf and the delayed popup case make the same replacement
                    // before HandleCmd.
                    BVCU_UCFG_User_CmpResult result = (BVCU_UCFG_User_CmpResult) msg.obj;
                    BVCU_Command cmd = (BVCU_Command) waitReplyCmdBean.getCmdObjects()[0];
                    cmd.stMsgContent.pData = cmd.stMsgContent.pNext.pData;
                    // Object 1 of the command array is the event token passed back through
                    // HandleCmd.
                    int pBVCU = (int) waitReplyCmdBean.getCmdObjects()[1];
                    //比较权限 >0 则会议视频呼叫成功，否则不成功。
                    if (result.iLevel > 0) {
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
                    // A level of 0 or below refuses the add command with E_FAILED.
                    mcu.getConnection().HandleCmd(cmd, pBVCU, BVCU_Result.BVCU_RESULT_E_FAILED);
                    break;
                case SEND_PING_USBCLIENT:
                    Log.d("MainService", "向USBClient发送ping");
                    // Before the switch to U-disk mode, the storage path is reset to its default
                    // location.
                    String defaultPath = MCUPath.getDefaultPath(MainService.this);
                    Log.d("MainService", "UDiskTAG defaultPath: " + defaultPath);
                    MCUPath.updatePath(MainService.this, defaultPath);

                    // Fallback: if no ping reply arrives within 3 s, START_USBCLIENT launches the
                    // USB client itself.
                    MainService.this.handler.removeMessages(START_USBCLIENT);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, START_USBCLIENT, null, 3000L);
                    Utils.sendPingToUSBClient(MainService.this);
                    // 停止录像
                    Utils.closeRecord(mcu);
                    if (mcu.getMPUApplication().getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }
                    break;
                case RECV_PING_USBCLIENT_RESPONSE:
                    Log.d("MainService", "从USBClient接收ping回复");
                    // The reply cancels the 3 s fallback launch and any pending switch; U-disk
                    // mode follows after 500 ms.
                    MainService.this.handler.removeMessages(START_USBCLIENT);
                    MainService.this.handler.removeMessages(ENTER_TO_UDISK);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, ENTER_TO_UDISK, null, 500L);
                    break;
                case START_USBCLIENT:
                    Log.d("MainService", "启动USBClient");
                    // Used when no ping reply came in time; the switch to U-disk mode follows 1.5
                    // s after the launch.
                    Utils.startUSBClient(MainService.this);
                    MainService.this.handler.removeMessages(ENTER_TO_UDISK);
                    BVHandlerUtils.sendMessageDelayed(MainService.this.handler, ENTER_TO_UDISK, null, 1500L);
                    break;
                case ENTER_TO_UDISK:
                    Log.d("MainService", "进入U盘模式");
                    Utils.enterUsbDiskMode(MainService.this);
                    break;
                case RESET_VIDEO_MEETING_STATUS:
                    // obj must be a Boolean. true comes from conference end, delete, removal,
                    // leave, exit and disconnection; false comes from mute and terminate-speak
                    // notices, which keep the camera.
                    boolean flag = (boolean) msg.obj;
                    Log.i("MainService", "RESET_VIDEO_MEETING_STATUS:" + flag);
                    if (flag) {
                        // The camera is reset only when PARTICIPATOR_MODIFY recorded that this
                        // device was given a video ID.
                        if (isOpenMeetingVideo) {
                            Log.i("MainService", "视频会议开启了摄像头");
                            VideoMeetingCameraHelper.getInstance(mcu).resetCameraInfo();
                            isOpenMeetingVideo = false;
                        }
                    }
                    Log.i("MainService", "RESET_VIDEO_MEETING_STATUS, bSpeak=" + bSpeak);
                    // While speaking, capture and the counted recording stop, the speak applier ID
                    // is set to -99 and the speak helper's delay thread is interrupted.
                    if (bSpeak) {
                        Log.i("MainService", "我在发言，结束发言");
                        AudioHelper.GetAudioHelper().CaptureControl(false);
                        AudioHelper.GetAudioHelper().stopRecordByCounter();
                        ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(-99);
                        ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
                    }
                    // Cleared on every path, even when the device was not speaking.
                    bSpeak = false;
                    break;
                // 网络可用时重新登录
                case LOGIN:
                    // The login runs only while a network is available. Without one the message is
                    // consumed and nothing is re-queued here, so a later network or connect event
                    // has to start the next attempt.
                    if (NetworkTools.isNetworkAvailable(getApplicationContext())) {
                        mcu.getConnection().login(mcu.getServerParam(), mcu.getBvpuServerParam());
                    }
                    break;
                case JUMP_MSGACTIVITY_FOR_GET_READY:
                    // Retry posted by jumpMsgAction while the conference base info is still
                    // missing.
                    BVCU_Conf_BaseInfo baseInfoReady = (BVCU_Conf_BaseInfo) msg.obj;
                    jumpMsgAction(baseInfoReady);
                    break;
                case JUMP_MSGACTIVITY_FOR_CONF_START_DELAY:
                    BVCU_Conf_BaseInfo baseInfo1 = (BVCU_Conf_BaseInfo) msg.obj;
                    // With auto-jump on, the chat screen opens for the conference. Otherwise the
                    // device joins without a screen: it sends an invite request, records the
                    // conference as the last group and posts EventBus 3211.
                    if (mcu.getMcuShareDate().isAutoJumpMsgActivity()) {
                        Intent intent = new Intent();
                        intent.putExtra("titleName", baseInfo1.szName);
                        intent.putExtra("confID", baseInfo1.szID);
                        intent.putExtra("state", "ConfStart");
                        intent.putExtra("callReturn", false);
                        intent.setClass(MainService.this, NewMessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ToastUtils.showToast(MainService.this, getString(R.string.Dispatch_jump_to) + " " + baseInfo1.szName);
                    } else {
                        IMControl.requestInviteConf(baseInfo1.szID);
                        mcu.setBVCU_Conf_BaseInfo(baseInfo1);
                        mcu.setLastGroupConfID(baseInfo1.szID);
                        EventBusCustom.post(3211);
                    }
                    break;
                case SHOW_PopupGroupForBelowDialog_DELAY:
                    // obj is the HandleCmdEntity built by addConf. This case completes that
                    // invitation once admin info exists.
                    HandleCmdEntity obj = (HandleCmdEntity) msg.obj;
                    UserInfoTree tree = UserObserver.getUserInfoTree();
                    UserPermission permission = new UserPermission(tree);
                    BVCU_Conf_Participator_Info creatorPInfo = PrimaryActivity.getLowAdminPinfo(obj.getBaseInfo().szID);
                    // Without the lowest admin's info the rank comparison cannot run, so the same
                    // entity is posted again after 500 ms.
                    if (creatorPInfo == null) {
                        Log.w("MainService", "creatorPInfo == null");
                        BVHandlerUtils.sendMessageDelayed(MainService.this.handler, SHOW_PopupGroupForBelowDialog_DELAY, obj, 500L);
                        return;
                    }
                    Intent mainIntent = new Intent(MainService.this, PopupGroupActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Compares this user with the conference's lowest admin. BELOW marks the popup
                    // as an invitation from a higher rank.
                    UserPermission.Permission permission3 = permission.compareUserPermission(mcu.getServerParam().szUserName, creatorPInfo.szUserName);
                    Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD,permission3:" + permission3);
                    // Static target that the join-reply branch reads later to refresh the
                    // conference's base info and participants.
                    DispatchActivity.joinOtherConfID = obj.getBaseInfo().szID;
                    obj.setDetailStr(getString(R.string.Dispatch_invite_to_join));
                    if (permission3 == UserPermission.Permission.BELOW) {
                        obj.setBelow(true);
                    }
                    // A device event-source name turns the prompt into an equipment-alarm assist
                    // invitation titled with that name in brackets.
                    String puName = PrimaryActivity.getEventSourcePuName(obj.getBaseInfo(), getApplicationContext());
                    if (puName != null) {
                        obj.setTitleStr("[" + puName + "] " + getString(R.string.Equipment_alarm));
                        obj.setDetailStr(getString(R.string.Dispatch_invite_to_join) + getString(R.string.assist));
                    }
                    // The entity is serialized before the payload replacement below, so the
                    // popup's JSON carries the original command payload.
                    mainIntent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(obj));
                    // Payload taken from the pNext node before any HandleCmd, as in addConf.
                    obj.getCmd().stMsgContent.pData = obj.getCmd().stMsgContent.pNext.pData;
                    // Auto-response or public conferences are accepted at once with 0 and the
                    // conference lists are refreshed; otherwise the popup activity asks the user.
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
                    // The join time is recorded under the conference ID whether the invitation was
                    // accepted automatically or left to the popup.
                    mcu.getJoinConfTimeList().put(obj.getBaseInfo().szID, System.currentTimeMillis());
                    break;
                case LOGIN_ONVIF:
                    // Runs only with auto-login on and while not marked logged in, so repeated
                    // connect events do not restart a server that is already running.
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
    /**
     * Database helper created in onCreate, used for file-description, decrypt-key and
     * file-transfer lookups.
     */
    private MCUDBHelper helper;

    /**
     * Receiver references kept so they can be unregistered by reference.
     */
    private HeadsetBroadcastReceiver headsetBroadcastReceiver;
    private EnterStrongBroadCastReceiver enterStrongBroadCastReceiver;
    private MCUStopBroadcastReceiver mcuStopBroadcastReceiver;
    private NetWorkBroadcastReceiver netWorkBroadcastReceiver;
    private SCOReceiver scoReceiver;
    private HomeKeyReceiver homeKeyReceiver;
    private UsbStateBroadCastReceiver usbStateBroadCastReceiver;
    private BaiduLocationTools baiduLocationTools;
    private VendorSpecificHeadSetEventReceiver vendorSpecificHeadSetEventReceiver;
    private ScreenStatusReceiver mScreenStatusReceiver;

    static {
        // Loaded in the static initializer, so the native library is in place before any instance
        // exists or any SDK call runs.
        System.loadLibrary("bvrtc");
    }

    /**
     * Session command callback. Only the event-notify sub-command is handled; all others fall
     * through without effect.
     */
    @Override
    public void OnSessionCmdNotify(int subCmd, final Object obj) {
        switch (subCmd) {
            // 用户在线状态通知
            case BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY:
                // Every online-status update is first broadcast as EventBus 501, whether or not a
                // chat screen is open.
                EventBus.getDefault().post(new EventBusMessage(501, new Object[]{obj}));
                if (mcu.getNewMsgActivity() != null) {
                    BVCU_UCFG_User_Online user = (BVCU_UCFG_User_Online) obj;
                    // Status 0 removes that user's pending-response entry for the open chat's
                    // conference and makes the chat screen refresh its user list.
                    if (user.iStatus == 0) {
                        PrimaryActivity.removePendingResponse(mcu.getNewMsgActivity().confID,
                                user.sUserId, user.iApplierID);
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler,
                                NewMessageActivity.CHAT_MSG_USER_LIST_UPDATE, mcu.getNewMsgActivity().confID);
                    }
                }
                break;
        }
    }

    /**
     * Numeric EventBus messages, delivered on the main thread. Each case reads its payload from
     * fixed positions of getObjectArray().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getMessageType()) {
            case 1: {
                // Object 1 is the connect state; only 1024 and 1025 lead to any action.
                int connectState = (int) event.getObjectArray()[1];
                if (connectState == 1024 || connectState == 1025) {
                    // Platform index 3 (RTMP) and 2 (RTSP/ONVIF) bring up streaming instead of a
                    // session login, and return here.
                    if (mcu.getMcuShareDate().getPlatformIndex() == 3) {
                        BVHandlerUtils.sendMessage(handler, LOGIN_RTMP);
                        return;
                    }
                    if (mcu.getMcuShareDate().getPlatformIndex() == 2) {
                        BVHandlerUtils.sendMessage(handler, LOGIN_ONVIF);
                        return;
                    }
                    // The delayed first login needs all of these: auto-login with saved
                    // credentials (hasLogined may load them from history), no login success yet,
                    // not logged in, and no manual logout.
                    if (autoLogin()) {
                        if (!firstLoginSuccess) {
                            if (!mcu.getMcuShareDate().isLogin() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                                // Only one delayed login attempt (LOGIN) stays queued. A new
                                // connect event restarts its 1000–1999 ms random delay.
                                if (handler.hasMessages(LOGIN)) {
                                    handler.removeMessages(LOGIN);
                                }
                                Message message = Message.obtain();
                                message.what = LOGIN;
                                int randomTime = (int) (Math.random() * 1000) + 1000;
                                handler.sendMessageDelayed(message, randomTime);
                            }
                        }
                    }


                    // 1025 additionally queues an immediate reconnect login, unless one is already
                    // pending, such as the delayed one queued just above.
                    if (connectState == 1025) {
                        // 断线重连
                        if (mcu.getMcuShareDate().isReconnection() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                            if (!mcu.getMcuShareDate().isLogin()) {
                                if (handler.hasMessages(LOGIN)) {
                                    return;
                                }
                                BVHandlerUtils.sendMessage(handler, LOGIN);
                            }
                        }
                    }
                }
            }
            break;
            // Reloads the error tables, the config schema and the TTS language, then restarts the
            // main screen. CLEAR_TASK clears the task so that only this fresh screen remains.
            case 80: {
                AuthError.setAuthError();
                FaceError.setFaceError();
                LoginError.setLoginError();
                MCUApplication.configSchemaJson = mcu.readBVConfigSchemaJsonFile();
                TTSManager.setLanguage(mcu);
                Intent mainIntent = new Intent();
                mainIntent.setClass(MainService.this, SixPalaceMainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
            break;
            case 403:
                // A login result in either direction re-arms the conference-start announcement.
                confStartId = "";
                // Object 0 is the success flag; on failure, object 1 holds the error code.
                if ((boolean) event.getObjectArray()[0]) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Login Success", "Model:" + Build.MODEL + " Account:" + mcu.getServerParam().szUserName);
                    // Success resets the back-off, so the next failure starts from its first delay
                    // again.
                    mLoginFailRetryDelayProvider.reset();
                    firstLoginSuccess = true;
                    // Post-login work runs only when authorisation passes. It posts EventBus 901
                    // with 1, starts the upload timer unless an upload is running, and starts the
                    // download timer unless a download is running.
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
                        if (PrimaryActivity.sameVersionForMCUPro()) {
                            intent = new Intent(getApplicationContext(), SixPalaceMainActivity.class);
                        }
                        // The switch to SixPalaceMainActivity happens only while the login screen
                        // is open, and that screen is finished afterwards.
                        if (intent != null) {
                            if (mcu.getLoginActivity() != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                mcu.getLoginActivity().finish();
                            }
                        }
                    }
                    // EventBus 402 is posted after every successful login, authorised or not.
                    EventBus.getDefault().post(new EventBusMessage(402));
                } else {
                    int errorcode = (int) event.getObjectArray()[1];
                    BVLog.Info(BVLog.MessageType.STATUS, "Login Failed", "Result:" + errorcode);

                    BVLog.d("MainService", "登录失败 errorCode ："+errorcode);
                    // After a manual logout, a failed login is not retried.
                    if (mcu.getMcuShareDate().isHandMovementLogout()) {
                        return;
                    }
                    // 断线重连
                    if (errorcode != -65522
                            && errorcode != -61440) {
                        // Delay = 4000 ms, plus 0 to 4995 ms of jitter in 5 ms steps, plus the
                        // provider's back-off. For example, Math.random 0.3 and a 2 s back-off
                        // give 300*5 + 4000 + 2000 = 7500 ms.
                        int retryDelayTime = mLoginFailRetryDelayProvider.getNextDelaySeconds() * 1000;
                        int randomTime = (int) (Math.random() * 1000) * 5 + 4000 + retryDelayTime;
                        Log.i("MainService", "retryDelayTime = " + retryDelayTime + ", randomTime = " + randomTime);
                        // A retry is queued when either reconnection or auto-login is enabled;
                        // both branches queue the same message.
                        if (mcu.getMcuShareDate().isReconnection()) {
                            handler.sendEmptyMessageDelayed(LOGIN, randomTime);
                            BVLog.d("MainService", "登录失败重连中! errorCode = "+errorcode);
                        } else if (mcu.getMcuShareDate().isAutoLogin()) {
                            handler.sendEmptyMessageDelayed(LOGIN, randomTime);
                        }
                    }
                }
                break;
            case 404:
                // Logout or disconnection: the back-off is reset, EventBus 10 with 0 clears the
                // media-direction overlay, the speaker overlay goes and the default conference
                // list is emptied.
                mLoginFailRetryDelayProvider.reset();
                EventBus.getDefault().post(new EventBusMessage(10, new Object[]{0}));
                if (floatConfSpeakView != null) {
                    BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, floatConfSpeakView.getConfID());
                }
                mcu.getDefaultConfList().clear();
                //如果是手动退出登录 不启动断线重连
                if (mcu.getMcuShareDate().isReconnection() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                    if (handler.hasMessages(LOGIN)) {
                        handler.removeMessages(LOGIN);
                    }
                    Message message = Message.obtain();
                    message.what = LOGIN;
                    int randomTime = (int) (Math.random() * 1000) * 5 + 4000;
                    handler.sendMessageDelayed(message, randomTime);
                }

                // Closes any open invitation popup through the mcu.finish.popupGroupActivity
                // broadcast.
                sendBroadcastFinishPopupGroupActivity();
                //断开时通知同步类，退出同步文件
                FileSyncUtils fileSyncUtils = FileSyncUtils.getFileSyncUtilsInstance(getApplicationContext());
                // The file-sync upload status and the local speaking state are reset as well, so
                // neither outlasts the disconnection.
                BVHandlerUtils.sendMessage(fileSyncUtils.getHandler(), FileSyncUtils.ResetUploadStatus);
                //断开时候结束对讲
                BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, true);
                break;

            case 200: {
                // Upload result for a chat file. Object 0 carries the token, state, server ID and
                // path, and local path; the message is found in the sending list by that token.
                ChatUploadFileEntity chatUploadFileEntity = (ChatUploadFileEntity) event.getObjectArray()[0];
                ChatMsgEntity chatMsgEntityfileCheck = PrimaryActivity.getChatMsgForToken(mcu.getChatMsgSendingList(), chatUploadFileEntity.getToken());
                if (chatMsgEntityfileCheck != null) {
                    // Messages for the conference shown in the open chat screen are not handled
                    // here.
                    if (mcu.getNewMsgActivity() != null && chatMsgEntityfileCheck.getConfID().equals(mcu.getNewMsgActivity().confID)) {
                        return;
                    }
                    Log.i("MainService", "EVENTBUS_CHAT_MSG_SEND_RESPONSE_UPLOAD - success: " + (chatUploadFileEntity.getState() == 0));
                    // State 0 means the upload succeeded, so the file message can now be sent into
                    // the conversation.
                    if (chatUploadFileEntity.getState() == 0) {

                        int iRet = -1;
                        BVCU_IM_File file = new BVCU_IM_File();
                        file.szID = chatUploadFileEntity.getID();
                        file.szFilePath = chatUploadFileEntity.getPath();
                        File localFile = new File(chatUploadFileEntity.getLocalPath());
                        // File size comes from the local copy, cast to int, when it still exists;
                        // otherwise the field keeps its default.
                        if (localFile.exists()) {
                            file.iFileSize = (int) localFile.length();
                        }

                        int toUserIndex = -1;
                        // Conference IDs containing "CU_" are single chats. Their target applier
                        // ID comes from the online user; group chats and offline users pass -1.
                        if (chatMsgEntityfileCheck.getConfID().contains("CU_")) {
                            BVCU_UCFG_User_Online onLineUser = UserObserver.getUserOnlineForUserName(chatMsgEntityfileCheck.getSourceUserName());
                            if (onLineUser != null) {
                                toUserIndex = onLineUser.iApplierID;
                            }
                        }

                        // File types: 1 picture, 2 audio, 4 conference audio, 9 generic file (sent
                        // with kind 4). Durations are stored in seconds and converted to
                        // milliseconds; for example 3 becomes 3000.
                        if (chatMsgEntityfileCheck.getFileType() == 1) {
                            iRet = IMControl.sendPicMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 2) {
                            file.iDuration = chatMsgEntityfileCheck.getFileTime() * 1000;
                            iRet = IMControl.sendAudioMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 4) {
                            file.iDuration = chatMsgEntityfileCheck.getFileTime() * 1000;
                            iRet = IMControl.sendConfAudioMsg(chatMsgEntityfileCheck.getConfID(), file, toUserIndex);
                        } else if (chatMsgEntityfileCheck.getFileType() == 9) {
                            iRet = IMControl.sendFileMsg(chatMsgEntityfileCheck.getConfID(), 4, file, toUserIndex);
                        }
                        // The message's token is replaced with the send token, so the EventBus 201
                        // send result, which is looked up by token, finds the same entry. An
                        // unlisted type leaves iRet at -1.
                        for (ChatMsgEntity chatMsgEntity : mcu.getChatMsgSendingList()) {
                            if (chatMsgEntity == chatMsgEntityfileCheck) {
                                chatMsgEntity.setToken(iRet);
                                return;
                            }
                        }
                    } else {
                        //写入DB
                        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
                        // Failed upload: the message is stored with state 1, updating an earlier
                        // failure row when one exists. It is then removed from the sending list.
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
                // Object 0 is the result, object 1 the token and object 2 the server copy of the
                // message, which supplies send time and message ID when present.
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
                        // File messages may already have a stored failure row from an earlier
                        // attempt. That row is updated rather than inserting a second copy.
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
                        // Adds the current group conference to the chat list when it is missing.
                        // The name counts participators whose status is not 0; for example 5
                        // participators with 2 such gives "Team (2/5)".
                        if (confInfo != null && !chatListDBTools.getChatForID(mcu.getLastGroupConfID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, null)) {
                            int iCallingCount = 0;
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
                        // A failed send is only marked with state 1 here; the database writes
                        // above happen on success only.
                        chatMsgEntitySend.setState(1);//发送失败
                    }
                    chatListDBTools.closeDatabase();

                    // The entry leaves the sending list in both outcomes.
                    PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), msgToken);
                }
            }
            break;

            case 10: {
                // Object 0 is a media-direction bit set: 8 audio receive, 2 video receive, 4 audio
                // send, 1 video send, listed in that order. For example, 10 (8|2) lists audio
                // receive, then video receive.
                int mediaDir = (int) event.getObjectArray()[0];
                String dirText = "";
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
                    // A network-transfer action event is raised only while neither a video call
                    // nor an audio call is active.
                    if (mcu.getVideoCallHolder() == null && !mcu.isAudioCallBoolean()) {
                        EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.NETWORK_TRANSFER, mcu.getCameraIndex());
                    }
                    // The old overlay is detached if still attached, and a fresh instance is added
                    // with the new text.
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
                    // With no active direction, the overlay is only removed.
                    if (floatAvDirStateView != null) {
                        if (floatAvDirStateView.getParent() != null) {
                            wm.removeView(floatAvDirStateView);
                        }
                        floatAvDirStateView = null;
                    }
                }
                // Listeners always get EventBus 11 with the text, which is empty when no direction
                // is active.
                EventBus.getDefault().post(new EventBusMessage(11, new Object[]{dirText}));
            }
            break;

            case 1301:
                // Result of a default-conference change. Success reloads the default list from the
                // server and refreshes the dispatch group screen.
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
                // Dialog-info reply: object 0 is the dialog ID, object 1 the info and object 2 the
                // dialog type. Only the PU transfer dialog is adapted.
                int iDialogID = (int) event.getObjectArray()[0];
                BVDialog_Type dialog_type = (BVDialog_Type) event.getObjectArray()[2];
                if (iDialogID == BVCU_PasvDialogCmd.hTransferDialog && dialog_type == BVDialog_Type.DIALOG_PU) {
                    BVCU_DialogInfo dialogInfo = (BVCU_DialogInfo) event.getObjectArray()[1];
                    Log.d("MainService", "iGuessBandwidthSend = " + dialogInfo.iGuessBandwidthSend);
                    CameraParam cameraParam = mcu.getCameraParam();
                    // Values in kbps: bitRate is the configured cap, and tempTransBitrate holds
                    // the last applied rate in bps, seeded from the configured rate on first use.
                    int bitRate = cameraParam.transBitrate / 1000;
                    if (CameraParam.tempTransBitrate == 0) {
                        CameraParam.tempTransBitrate = cameraParam.transBitrate;
                    }
                    int temp = CameraParam.tempTransBitrate / 1000;
                    // Small changes are ignored: under 200 kbps on Android O and later (600
                    // before) while the estimate stays above 100. For example, with cap 1000,
                    // current 1000 and estimate 750, the change is 250 ≥ 200, so the rate becomes
                    // 750 kbps.
                    int iChange = Math.abs(temp - dialogInfo.iGuessBandwidthSend);
                    Log.d("MainService", "iChange = " + iChange);
                    if (iChange < ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? 200 : 600) && dialogInfo.iGuessBandwidthSend > 100) {
                        break;
                    }
                    // The estimate is clamped to the range [100, cap] kbps. The early breaks skip
                    // re-applying a rate that already sits at the clamp value.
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
                    // Android O and later change the encoder bitrate in place; older versions stop
                    // and restart the video codec with the new rate.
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
                // After 2 s the "without me" conference list is cleared and reloaded from the
                // server with argument 3.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConfObserver.getBaseInfosWithoutMe().clear();
                        IMControl.getConfList(3);//重新拉一遍
                    }
                }, 2000);

                break;
            case 607: {
                // A return to the conference is requested again after 1 s, only while the event's
                // conference is still in status 1; the request itself names the last group
                // conference ID.
                String confId = (String) event.getObjectArray()[0];
                BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) event.getObjectArray()[1];
                Log.i("MainService", "return conf again, confID = " + confId + ", pInfo = " + gson.toJson(pInfo));
                BVCU_Conf_BaseInfo infoForID = PrimaryActivity.getBaseInfoForID(confId);
                if (infoForID != null && infoForID.iConfStatus == 1) {
                    handler.postDelayed(() -> {
                        int iReturnToken = IMControl.requestReturnConf(mcu.getLastGroupConfID(), pInfo);
                        Log.i("MainService", "return conf again, returnToken:" + iReturnToken);
                    }, 1000);
                }
            }
            break;
            case 704: {
                // Object 0 is a user name and object 1 the source ID of an earlier chat. Both must
                // be non-empty and the user must be known.
                String szCuID = (String) event.getObjectArray()[0];
                String szFromID = (String) event.getObjectArray()[1];
                if (TextUtils.isEmpty(szCuID) || TextUtils.isEmpty(szFromID)) {
                    return;
                }
                BVCU_UCFG_User user = UserObserver.getUserForUserName(szCuID);
                if (user != null) {
                    ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
                    chatListDBTools.openDatabase();
                    // Only a chat under the source ID for which hasExitErrorChat holds is
                    // rewritten: a duplicate under the user name is deleted, the list row is
                    // re-keyed to the user, and the detail rows are renamed.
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
                    // The dispatch screen, when open, is told to refresh with its message 701.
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
                // Object 0 switches the PTT floating button's speaking display.
                PTTFloatingButtonManager.updateSpeakingDialogStatus(MainService.this,
                        (boolean)event.getObjectArray()[0]);
            }
            break;
            case 3368: {
                // Object 0 is a result code that JsonCmdResult turns into text for a toast.
                int iCodeType = (int) event.getObjectArray()[0];
                String codeType = JsonCmdResult.getInstance(mcu).getStringResult(iCodeType);
                ToastUtils.showToast(mcu, codeType);
            }
            break;
            case 3363: {
                //开启或关闭扫码识别、录像
                boolean on = (boolean) event.getObjectArray()[0];
                // Object 0 turns the custom scan-and-record camera action on or off.
                DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SCAN_RECORD_IMPL, on);
            }
            break;

            case 801:
                //鉴权状态应该一直监听
                if (mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_NONE || mcu.getAuthEntity().getAuthStatus() == 8) {
                    BillTool.getInstance(mcu).auth();
                }

                if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                    if (!mcu.getMcuShareDate().isLogin()) {
                        // The 28181 login also needs auto-login, no manual logout and a configured
                        // server address; it runs on a scheduler thread.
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
                        mConnection.stopRtmp();
                        mConnection.startRtmp(mcu.getMcuShareDate().getSzRtmpUrl());
                    }
                }
                break;
            case 2501:
            case 2502: {
                // PTT press (2501) and release (2502). With a standalone PoC button, events whose
                // object 0 is 1 are ignored, and every key event is ignored while a chat screen is
                // open.
                boolean standalonePttButton = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_STANDALONE_POC_PTT_BUTTON, false);
                if ((int) event.getObjectArray()[0] == 1 && standalonePttButton) {//独立PoC面板 监控按键时
                    return;
                }
                if (mcu.getNewMsgActivity() != null) {
                    return;
                }

                // On the 28181 platform, press and release go to the 28181 stack when its PTT HDX
                // option is on, and nothing else runs.
                if (mcu.getMcuShareDate().getPlatformIndex() == 1 ) {
                    if (mcu.getMPUApplication().getMpuShareDate().isPttHDX28181Enable()) {//只要有控制权了，就进行按压与抬起的控制
                        Log.d("28181HDXTAG","ptt state "+ (event.getMessageType() == 2501));
                        BV28181.getData().setPttState(true, event.getMessageType() == 2501);
                    }
                    return;
                }

                BVCU_Conf_Participator_Info participator = ConfUtils.getMeParticipatorInfo(mcu.getLastGroupConfID());
                BVCU_Conf_BaseInfo conf_baseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                // Both the local participator and the conference base info are needed; without
                // either, the key is ignored.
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
                            // bSpeak is set only when the start-speak request was posted.
                            if (ConfSpeakPost.getConfSpeakPostInstance().postStartSpeak()) {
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
                    // On release the failure prompt is cleared first; single chats stop here.
                    ConfStatusPromptManage.speakFailedTohesControl(MainService.this, false);

                    if (PrimaryActivity.isSingleChat(mcu.getLastGroupConfID())) {
                        return;
                    }

                    Log.i("MainService", "bSpeak=" + bSpeak);

                    // Ending plays the end tone and posts end-speak. bSpeak is cleared only if
                    // that post succeeds.
                    if (bSpeak) {
                        PlayConfBell.playBell(MainService.this, R.raw.end);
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
                                    // The fragment entity is cleared after every attempt, so the
                                    // next press starts from an empty entry.
                                    mcu.getConfAudioFileEntity().setFileLength(0);
                                    mcu.getConfAudioFileEntity().setFilePath(null);
                                }
                            }, 150);
                        }
                    }


                    // With a standalone button and PTT HDX enabled, the PTT state is reset from
                    // the device's media direction.
                    if (standalonePttButton && mpu.getMpuShareDate().isPttHDXEnable()) {
                        Utils.changePttState(mcu.getPUDeviceinfo().getMediaDir());
                    }

                    // In conferences whose speak mode is 0, release also stops capture and plays
                    // the end tone, unless a headset is attached, which keeps duplex. With a valid
                    // PTT state the direction is first set to 8.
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
                // Ping reply: stamps the receive time, cancels the pending check and schedules the
                // next ping in 60 s.
                lRecvBVPUPingCmdTime = System.currentTimeMillis();
                //重置网络检查
                handler.removeMessages(MSG_CHECK_BVPU_PING_CMD);
                BVHandlerUtils.sendMessageDelayed(handler, MSG_SEND_BVPU_PING_CMD, null, 60000);
                break;
            default:
                break;
        }
    }

	/**
	 * Conference events from the session layer, delivered on the main thread and keyed by
	 * sub-method. SessionCmd branches answer a server command with HandleCmd, SessionNotify
	 * branches react to notices, and CmdResponse branches read getResult for requests this device
	 * sent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfEventBean bean) {
		switch (bean.getSubMethod())
		{
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST: {
				// Cleanup runs only when object 1 is 1 and the state is 100. It deletes chat-list
				// entries of group conferences that are no longer known and keeps single chats.
				int state = (Integer) bean.getDataObjects()[0];
				// 清理本地已不存在的群组会话
				if (((Integer) bean.getDataObjects()[1]).intValue() == 1 && state == 100) {
					ChatListDBTools dbTools = ChatListDBTools.getInstance();
					dbTools.openDatabase();
					ArrayList list = new ArrayList<>(dbTools.getAllChatList(mcu.getServerParam().szServerAddr,
							mcu.getServerParam().szUserName));
					// With an empty "within me" list, every non-single chat is deleted; otherwise
					// only those missing from the base-info table.
					if (ConfObserver.getBaseInfosWithinMe() != null && !ConfObserver.getBaseInfosWithinMe().isEmpty()) {
						for (GroupEntity groupEntity : (ArrayList<GroupEntity>) list) {
							if (PrimaryActivity.getBaseInfoForID(groupEntity.getID()) == null
									&& !PrimaryActivity.isSingleChat(groupEntity.getID())) {
								dbTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr,
										mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
							}
						}
					} else {
						for (GroupEntity groupEntity : (ArrayList<GroupEntity>) list) {
							if (!PrimaryActivity.isSingleChat(groupEntity.getID())) {
								dbTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr,
										mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
							}
						}
					}
					dbTools.closeDatabase();
					// EventBus 101 then refreshes the chat list.
					EventBusCustom.post(101);
				}
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
				// Only replies are toasted; notices are ignored.
				if (bean.getType() == ConfManager.CmdResponse) {
					if (ConfObserver.isSuccess(bean.getResult())) {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation));
					} else {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG:
				if (bean.getType() == ConfManager.CmdResponse) {
					Log.i("MainService", "BVCU_SUBMETHOD_PU_OPENDIALOG getResult = " + bean.getResult());
					// A successful open-dialog reply starts the call screen chosen by the
					// requested stream direction: 64 audio call, 15 video call, anything else no
					// screen. Object 4 is the reply JSON that supplies the target ID and the call
					// ID.
					if (bean.getResult() == 0) {
						BVCU_PUCFG_OpenDialog pData = (BVCU_PUCFG_OpenDialog) ((BVCU_Command) bean.getDataObjects()[1]).stMsgContent.pData;
						BVCU_PUCFG_OpenDialog dialog = new Gson()
								.fromJson((String) bean.getDataObjects()[4], BVCU_PUCFG_OpenDialog.class);
						String targetID = dialog != null ? dialog.szID : null;
						Intent it;
						if (pData.iAVStreamDir == 64) {
							it = new Intent(this, AudioCallActivity.class);
						} else if (pData.iAVStreamDir == 15) {
							it = new Intent(this, VideoCallActivity.class);
						} else {
							it = null;
						}
						if (it != null) {
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("targetID", targetID);
							it.putExtra("active", true);
							it.putExtra("applierID", pData.iApplierID);
							it.putExtra("targetUserName", pData.szApplyeeUserID);
							if (dialog != null) {
								it.putExtra("callID", dialog.szCallID);
							}
							startActivity(it);
						}
					}
					// The result is forwarded 1 s later for every reply, success or not.
					BVHandlerUtils.sendMessageDelayed(handler, MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI, bean.getResult(), 1000L);
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:
				Log.i("MainService", "BVCU_SUBMETHOD_IM_AVCALL getResult = " + bean.getResult());
				if (bean.getType() == ConfManager.CmdResponse) {
					// For a successful AV-call reply, object 1's command payload gives the
					// requested direction and object 4 the answer JSON. An answer opens video when
					// bit 2 is set, else audio when bit 8 is set; other answer codes map to
					// toasts.
					if (bean.getResult() == 0) {
						BVCU_IM_AVCall pData = (BVCU_IM_AVCall) ((BVCU_Command) bean.getDataObjects()[1]).stMsgContent.pData;
						String callJson = (String) bean.getDataObjects()[4];
						BVCU_IM_AVCall call = gson.fromJson(callJson, BVCU_IM_AVCall.class);
						if (call == null) {
							Log.w("MainService", "BVCU_SUBMETHOD_IM_AVCALL reply has no call");
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Answer) {
							Intent it;
							if ((pData.iStreamDir & 2) == 2) {
								it = new Intent(this, VideoCallActivity.class);
							} else if ((pData.iStreamDir & 8) == 8) {
								it = new Intent(this, AudioCallActivity.class);
							} else {
								it = null;
							}
							if (it != null) {
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.putExtra("targetID", call.szID);
								it.putExtra("active", true);
								it.putExtra("applierID", 0);
								it.putExtra("targetUserName", call.szUser);
								it.putExtra("callID", call.szCallID);
								it.putExtra("channelIndex", call.iChannelIndex);
								it.putExtra("mediaDir", call.iStreamDir);
								it.putExtra("newAvCall", true);
								startActivity(it);
							}
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Unsupported) {
							ToastUtils.showToast(mcu,
									mcu.getString(R.string.OtherRefused) + "\n"
									+ mcu.getString(R.string.AudioNotSupported));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Reject) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.OtherRefused));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.HangUp));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Busy) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.BusyLine));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_NoAnswer) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.OtherNotAnswer));
						}
					}
					// The result is forwarded 500 ms later in every case.
					BVHandlerUtils.sendMessageDelayed(handler, MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI, bean.getResult(), 500L);
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_CREATE getType:" + bean.getType());
                // A create notice only requests the new conference's info.
                if (bean.getType() == ConfManager.SessionNotify) {
                	BVCU_Conf_BaseInfo confBaseInfo = (BVCU_Conf_BaseInfo)bean.getDataObjects()[0];
                    IMControl.getConfInfo(confBaseInfo.szID);
                }
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE: {
				// Object 0 is the deleted conference ID. The overlay, the waiting-join record, the
				// announcement ID and local speaking are reset for it.
				String deleteConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","deleteConfID:"+deleteConfID);
				BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, deleteConfID);

				if(deleteConfID.equals(mcu.getMcuShareDate().getWaitForJoinConfID())){
					Log.i("MainService","conf delete, WaitForJoinConfID set null");
					mcu.getMcuShareDate().setWaitForJoinConfID("");
					mcu.getMcuShareDate().setWaitJoinConfIDForUserName("");
				}


				if(!TextUtils.isEmpty(confStartId)){
					if(confStartId.equals(deleteConfID)){
						confStartId = "";
					}
				}
				BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, true);
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START:
				// Incoming conference-start command that must be answered with HandleCmd: command
				// object 0 is the command and object 1 the event token.
				if (bean.getType() == ConfManager.SessionCmd) {
					BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) bean.getDataObjects()[0];
					BVLog.Info(BVLog.MessageType.STATUS,"Conf Start", baseInfo.szName + "," + baseInfo.szID);
					//小组id
					String confStartConfID = baseInfo.szID;
					Log.i("MainService","confStartConfID:"+confStartConfID);

					BVCU_Command paramCmd = (BVCU_Command )bean.getCmdObjects()[0];
					int paramEvent = (Integer)bean.getCmdObjects()[1];
					Gson gson = new Gson();

					HandleCmdEntity headEntity = new HandleCmdEntity();
					headEntity.setCmd(paramCmd);
					headEntity.setEvent(paramEvent);
					headEntity.setBaseInfo(baseInfo);
					headEntity.setTitleStr(baseInfo.szName);
					headEntity.setPopupType(103);
					boolean b_conf_auto_create=false;
					// Accepted at once when it is the conference this device asked to return to,
					// or a temporary group that the primary screen lets join directly. The
					// proactive return ID is cleared on both paths.
					if(mcu.getProactiveReturnConfID()!=null&&
							!mcu.getProactiveReturnConfID().equals("")&&
							mcu.getProactiveReturnConfID().equals(confStartConfID)){
						b_conf_auto_create=true;
					}
					if(!b_conf_auto_create && PrimaryActivity.temporaryGroupDirectJoin(baseInfo, mcu)){
						b_conf_auto_create=true;
					}
					// Automatic path: answers 0, then posts 112 to this handler, which opens the
					// chat and makes the announcement.
					if(b_conf_auto_create){
						mcu.setProactiveReturnConfID("");
						int result =0;
						// 对请求操作进行结果回复
						mcu.getConnection().HandleCmd(paramCmd,  paramEvent, result);
						BVHandlerUtils.sendMessage(handler, 112, headEntity.getBaseInfo());
					}
					else{
						mcu.setProactiveReturnConfID("");
						int result=0;

						Intent it = new Intent(this, PopupGroupActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						BVCU_Conf_Participator_Info adminPInfo = PrimaryActivity.getLowAdminPinfo(baseInfo.szID);

						//提示内容
						String str = "";
						// Prompt text: with no admin info, or when this user ranks below the
						// admin, the popup is an invitation marked below; otherwise it asks
						// whether to join.
						if(adminPInfo==null) {
							str = getString(R.string.Dispatch_audio_start_be_invited_to_join);
							headEntity.setBelow(true);
						}else{
							UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
							UserPermission.Permission per = userPermission.compareUserPermission(mcu.getServerParam().szUserName,
									adminPInfo.szUserName);
							if (per == UserPermission.Permission.BELOW) {
								str = getString(R.string.Dispatch_audio_start_be_invited_to_join);
								headEntity.setBelow(true);
							}
                            else{
                                str = getString(R.string.Dispatch_audio_start_whether_to_join);
                            }
						}
						headEntity.setDetailStr(str);

						str = gson.toJson(headEntity);
						it.putExtra("PopupGroupAcvitity_data_key", str);
						// Authorised devices continue; unauthorised ones are refused with -65536.
						if(Utils.authStatus(mcu, false)){
							//是否公告会议
							if(ConfUtils.isPublicConf(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()))){
								//对其他Conf请求回复 <--> 已加入公告会议
								if (!confStartConfID.equals(mcu.getLastGroupConfID())) {
									mcu.getConnection().HandleCmd(paramCmd,  paramEvent, BVCU_Result.BVCU_RESULT_E_FAILED);
									break;
								}
							}
							//是否自动回复公告会议和非组呼请求，自动加入公告会议
							if(mcu.getMcuShareDate().isAutoResponse()
									|| ConfUtils.isPublicConf(baseInfo)){
                                // 对请求操作进行结果回复
                                mcu.getConnection().HandleCmd(paramCmd,  paramEvent, result);
                                BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 112, headEntity.getBaseInfo());
							} else{
								startActivity(it);
							}
						} else{
							// 对请求操作进行结果回复
							mcu.getConnection().HandleCmd(paramCmd,  paramEvent, -65536);
						}

					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP: {
				// The stop is handled by handler case 113.
				String stopConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","confStopConfID:"+stopConfID);
				BVHandlerUtils.sendMessage(handler, 113, stopConfID);
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD:
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD,"
						+ "getType:" + bean.getType());
				// Incoming add command: it is stored in waitReplyCmdBean. For a public conference
				// with a full-call chat open, a permission query goes out first; otherwise addConf
				// handles it directly.
				if (bean.getType() == ConfManager.SessionCmd ) {
					waitReplyCmdBean = bean;
					BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) bean.getDataObjects()[0];
					BVCU_Command paramCmd = (BVCU_Command) bean.getCmdObjects()[0];
					if(ConfUtils.isPublicConf(baseInfo)
							&&mcu.getNewMsgActivity()!=null
							&&mcu.getNewMsgActivity().isFullCall()
							&&paramCmd!=null){
					    BVCU_UCFG_User_Cmp userCmp = new BVCU_UCFG_User_Cmp();
					    userCmp.iApplierIDA = paramCmd.iSourceID;
					    userCmp.iBType = 0;
                        // The comparison target is this user for user type 1 and the conference
                        // creator for type 2. For type 2 without conference info, the command is
                        // refused at once with E_FAILED.
                        if(mcu.getNewMsgActivity().getUserType()==1){
                            userCmp.sUserIdB = mcu.getServerParam().szUserName;
                        }
                        else if (mcu.getNewMsgActivity().getUserType()==2) {
                            BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(mcu.getNewMsgActivity().confID);
                            if (confInfo != null) {
                                userCmp.sUserIdB = confInfo.pCreator.szUserName;
                            } else {
                                int event = (Integer) bean.getCmdObjects()[1];
                                int result = BVCU_Result.BVCU_RESULT_E_FAILED;
                                mcu.getConnection().HandleCmd(paramCmd, event, result);
                                break;
                            }
                        }
                        userCmp.iApplierIDB = 0;
                        // QUERY_PERMISSION_RESPONSE answers the stored command once it receives
                        // the comparison result.
                        IMControl.queryPermissionLevel(userCmp);
                    } else {
                        addConf(bean);
                    }
				} else if (bean.getType() == ConfManager.SessionNotify ) {
					//会议id
					String confID = (String) bean.getDataObjects()[0];
                    // An add notice is forwarded as EventBus 701 with the conference ID.
                    EventBus.getDefault().post(new EventBusMessage(701, new Object[]{confID}));
				} else if (bean.getType() == ConfManager.CmdResponse) {
					// Reply to this device's invitation: element 0 of object 0 is true when the
					// invitee accepted, object 1 is the conference ID, and the invitee is found
					// through the request token.
					boolean[] answer = (boolean[])bean.getDataObjects()[0];
					String confID = (String)bean.getDataObjects()[1];

					if(ConfObserver.isSuccess(bean.getResult())){
	                    boolean isFullCall = false;
	                    if(mcu.getNewMsgActivity()!=null
	                            &&mcu.getNewMsgActivity().isFullCall()){
	                        isFullCall = true;
	                    }
						//更新界面
						String isOfflineSuccExitName = "";
						String isOfflineRejectExitName = "";
						BVCU_Conf_Participator_Info inviteePInfo = AddUserActivity.getPInfoForAddUserListToken(bean.getToken());
						if(inviteePInfo!=null){
							if(answer[0]){
								if(isFullCall){
									// Full-call screens show the alias; other screens show the
									// user name.
									isOfflineSuccExitName += inviteePInfo.szAliasName;
								} else {
									isOfflineSuccExitName += inviteePInfo.szUserName;
								}
							} else{
								if(isFullCall){
									isOfflineRejectExitName += inviteePInfo.szAliasName;
								} else {
									isOfflineRejectExitName += inviteePInfo.szUserName;
								}
							}
						}
						// Appending a null name gives the text "null" under Java string
						// concatenation, so this check excludes that value as well as empty.
						if (!isOfflineSuccExitName.equals("null") && !isOfflineSuccExitName.equals("")){
							if(!isFullCall){
								// Outside a full call, acceptance is toasted; for a running
								// conference, the chat screen also adds the invitee to its list.
								String mReplyStr = isOfflineSuccExitName + getString(R.string.Dispatch_join);
								ToastUtils.showToastInCenter(this, mReplyStr);
                                if(mcu.getNewMsgActivity()!=null) {
									BVCU_Conf_BaseInfo mInfo = PrimaryActivity.getBaseInfoForID(confID);
									if(mInfo!=null && mInfo.iConfStatus==1)
                                    	BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_INVITE_JOIN,
											AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
								}
							}
							BVCU_Conf_Participator_Info pInfo = AddUserActivity.getPInfoForAddUserListToken(bean.getToken());
							// Accepted invitees leave the pending-response list.
							PrimaryActivity.removePendingResponse(confID, pInfo);
						}
						// A refusal goes to the full-call screen or to a toast, and the invitee is
						// recorded in the pending list with state 2.
						if(!isOfflineRejectExitName.equals("")){
							if(isFullCall) {
                             	BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_FULL_CALL_USER_INVITE_RESPONSE, isOfflineRejectExitName);
							} else {
								ToastUtils.showToastInCenter(this, isOfflineRejectExitName + " " + getString(R.string.Dispatch_refused_to_join));
							}
							ArrayList<PendingResponseUserStateEntity> rejectInfo = new ArrayList<PendingResponseUserStateEntity>();
							PendingResponseUserStateEntity penEntity = new PendingResponseUserStateEntity();
							penEntity.setpInfo(AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
							penEntity.setState(2);
							rejectInfo.add(penEntity);
							PrimaryActivity.updatePendingResponseList(confID, rejectInfo);
						}
					} else if(bean.getResult() == -65516){
						//待审核
						PendingResponseUserStateEntity penEntity = new PendingResponseUserStateEntity();
						penEntity.setpInfo(AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
						BVCU_Conf_Participator_Info waitPInfo = penEntity.getpInfo();
						if(waitPInfo!=null) {
							penEntity.setState(0);
							ArrayList<PendingResponseUserStateEntity> list = new ArrayList<PendingResponseUserStateEntity>();
							list.add(penEntity);
							BVCU_Conf_Participator_Info alreadyExistInfo = ConfUtils.getParticipatorInfoForNameAndApplierID(confID, penEntity.getpInfo().szUserName, penEntity.getpInfo().iApplierID);
							if(alreadyExistInfo==null) {
								PrimaryActivity.updatePendingResponseList(confID, list);
							}
						}
					}
					// The token's add-user entry is dropped for every reply, and the open chat
					// screen refreshes its pending list.
					AddUserActivity.removeAddUserEntityForToken(bean.getToken());
				    if(mcu.getNewMsgActivity()!=null) {
                  		BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_PENDING_RESPONSE_UPDATE, confID);
                    }
				}

				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE: {
				String removeConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","removeConfID:"+removeConfID);

				// Removal notice. When the removed participator is this device, a toast names the
				// conference, the dispatch screen drops it with 702, and lists refresh through
				// 602, 601 and 609.
				if (bean.getType() == ConfManager.SessionNotify ) {
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					//被踢出会议
					if (IMControl.isMe(pInfo)) {
                        BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(removeConfID);
                        String tempName = confInfo != null ? confInfo.baseInfo.szName : "";
						ToastUtils.showToast(this, tempName + getString(R.string.Dispatch_removed_you));
						if(mcu.getDispatchActivity()!=null){
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setID(removeConfID);
							BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 702, groupEntity);
						}
                        EventBus.getDefault().post(new EventBusMessage(602));
                        EventBus.getDefault().post(new EventBusMessage(601));
                        EventBus.getDefault().post(new EventBusMessage(609, new Object[]{removeConfID}));
					}
					// The overlay for that conference is removed on every removal notice; local
					// speaking and the camera are reset only when the removed participator is this
					// device.
					BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, removeConfID);

                    if (IMControl.isMe(pInfo)) {
                        Log.i("MainService", "我被移除");
                        BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, true);
                    }
				} else if (bean.getType() == ConfManager.CmdResponse) {
                    // Reply to this device's removal request: success notifies 701, failure shows
                    // a toast.
                    if (ConfObserver.isSuccess(bean.getResult())) {
                        EventBus.getDefault().post(new EventBusMessage(701, new Object[]{removeConfID}));
					} else {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
					}
				}
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY: {
                //参会者信息
                BVCU_Conf_Participator_Info modifyPInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];

                // 会议摄像头管理
                Log.i("MeetingCameraHelper", "Participator Modify:" + gson.toJson(modifyPInfo));
                // Meeting camera tracking: a video ID for this device marks the camera as opened,
                // and losing the ID resets the camera once.
                if(IMControl.isMe(modifyPInfo)){
                    if(!TextUtils.isEmpty(modifyPInfo.szVideoID)){
                        isOpenMeetingVideo = true;
                    } else {
                        if(isOpenMeetingVideo && TextUtils.isEmpty(modifyPInfo.szVideoID)){
							VideoMeetingCameraHelper.getInstance(mcu).resetCameraInfo();
                            isOpenMeetingVideo = false;
                        }
                    }
                }

                //会议id
                String confId = (String) bean.getDataObjects()[0];

				// 远端取消了当前用户的发言权限，将关闭麦克风
				if((modifyPInfo.iAllowedMediaDir&4) != 4){
					if(confId.equals(mcu.getLastGroupConfID())){
                        Log.i("MainService", "confId=" + confId);
                        //会议信息
                        BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
                        if (confInfo == null) {
                            Log.i("MainService", "confInfo is null");
                        } else {
                            BVCU_Conf_Participator_Info speakingPInfo = null;
                            BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

                            for (BVCU_Conf_Participator_Info pInfo : pInfoList) {
                                if (pInfo.iStatus == 3) {
                                    speakingPInfo = pInfo;
                                    break;
                                }
                            }
                            if (speakingPInfo != null)
                                Log.i("MainService", speakingPInfo.szUserName + "在发言");
                            else {
                                Log.i("MainService", "没有任何人在发言");
                                BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, confId);
                            }
							// 我被禁言了
                            if (IMControl.isMe(modifyPInfo)) {
                                Log.i("MainService", "我被禁言，准备释放麦克风");
                                BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, false);
                            }
                        }
                    }
				}
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK: {
				String confId = (String) bean.getDataObjects()[0];
				BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
				// An invite-to-speak for this user starts capture at once with the start tone; the
				// speak delay thread runs unless the conference's speak mode is 0. The overlay is
				// updated for any speaker.
				if (bean.getType() == ConfManager.SessionNotify && mcu.getServerParam().szUserName.equals(pInfo.szUserName)) {
					ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(pInfo.iApplierID);
					PlayConfBell.playBell(mcu, R.raw.start);
					AudioHelper.GetAudioHelper().startRecordByCounter();
					AudioHelper.GetAudioHelper().CaptureControl(true);
					BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(confId);
					if (baseInfo == null || BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode) != 0) {
						ConfSpeakPost.getConfSpeakPostInstance().startDelayThread();
					}
				}
				ConfSpeakEntity confSpeakEntity = new ConfSpeakEntity();
				confSpeakEntity.setConfID(confId);
				confSpeakEntity.setpInfo(pInfo);
				BVHandlerUtils.sendMessage(handler, 114, confSpeakEntity);
				break;
			}
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
				if (bean.getType() == ConfManager.SessionNotify) {
					String confId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					// Only the current group conference is affected. This device's own termination
					// stops speaking without resetting the camera.
					if (confId.equals(mcu.getLastGroupConfID())) {
						PrimaryActivity.getBaseInfoForID(confId);
						BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, confId);
						if (IMControl.isMe(pInfo)) {
							BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, false);
						}
					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN:
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN,"
						+ "bean.getType():" + bean.getType());
				// Join request from another user. These checks run in order, each accepting with
				// 0: no admin info, admin ranked below the applicant, join mode 16, applicant
				// already in the response list. Failing all, authorised devices show a popup and
				// others refuse with -65536.
				if (bean.getType() == ConfManager.SessionCmd) {

					String joinConfId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					BVCU_Command command = (BVCU_Command) bean.getCmdObjects()[0];
					int event = (Integer) bean.getCmdObjects()[1];

					ChatParticipatorEntity joinEntity = new ChatParticipatorEntity();
					joinEntity.setConfID(joinConfId);
					joinEntity.setpInfo(pInfo);

					BVCU_Conf_Participator_Info adminPInfo = PrimaryActivity.getLowAdminPinfo(joinConfId);

					if (adminPInfo == null) {//管理员不存在直接回复
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					//管理员与申请人权限比较
					UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
					UserPermission.Permission per = userPermission.compareUserPermission(adminPInfo.szUserName,
							pInfo.szUserName);
					if (per == UserPermission.Permission.BELOW) {
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					//自动加入群组
					BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(joinConfId);
					if (baseInfo != null && BVCU_CONF_MODE.getModeJoin(baseInfo.iMode) == 16) {
						// 加入会议
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					if (PrimaryActivity.isExistForResponseUserList(joinConfId, pInfo)) {
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					HandleCmdEntity headEntity = new HandleCmdEntity();
					headEntity.setCmd(command);
					headEntity.setEvent(event);
					headEntity.setpEntity(joinEntity);
					headEntity.setPopupType(102);
					headEntity.setTitleStr(pInfo.szUserName);
					BVCU_Conf_BaseInfo baseConfInfo = PrimaryActivity.getBaseInfoForID(joinConfId);
					String confName = baseConfInfo != null ? baseConfInfo.szName : joinConfId;
					//提示的内容
					String promptStr = getString(R.string.Dispatch_apply_for_join) + confName;
					headEntity.setDetailStr(promptStr);
					Gson gson = new Gson();
					Intent it = new Intent(this, PopupGroupActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("PopupGroupAcvitity_data_key", gson.toJson(headEntity));
					if (!Utils.authStatus(mcu, false)) {
						mcu.getConnection().HandleCmd(command,  event, -65536);
						return;
					}
					startActivity(it);
				} else if (bean.getType() == ConfManager.CmdResponse ) {
					// Reply to this device's own join request: success toasts and refreshes the
					// conference stored in joinOtherConfID.
					if (ConfObserver.isSuccess(bean.getResult())) {

						ToastUtils.showToast(this, getString(R.string.Dispatch_join_successfully));

						EventBus.getDefault().post(new EventBusMessage(601));

						IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
						IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
					} else {
						ToastUtils.showToast(this,  getString(R.string.Dispatch_join_be_rejected));
					}
				}else if (bean.getType() == ConfManager.SessionNotify ) {
					// A participator joined, so their pending-response entry is removed.
					String confId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					PrimaryActivity.removePendingResponse(confId, pInfo);
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT:
				// Reply to this device's exit. On success the dispatch screen drops the group, the
				// overlay and the waiting-join state are cleared, the lists refresh, and speaking
				// stops with a camera reset.
				if(bean.getType() == ConfManager.CmdResponse){
					if(ConfObserver.isSuccess(bean.getResult())){
						String exitConfID = (String) bean.getDataObjects()[0];
						Log.i("MainService","exitConfID="+exitConfID);
						if(mcu.getDispatchActivity() != null) {
							ToastUtils.showToast(this, getString(R.string.Dispatch_quit_successfully));
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setID(exitConfID);
							BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 702, groupEntity);
						}
						BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, exitConfID);
                        EventBus.getDefault().post(new EventBusMessage(602));
                        EventBus.getDefault().post(new EventBusMessage(601));

						if(exitConfID.equals(mcu.getMcuShareDate().getWaitForJoinConfID())){
							Log.i("MainService","exit conf, WaitForJoinConfID set null");
							mcu.getMcuShareDate().setWaitForJoinConfID("");
							mcu.getMcuShareDate().setWaitJoinConfIDForUserName("");
						}

						if(!TextUtils.isEmpty(confStartId)){
							if(confStartId.equals(exitConfID)){
								confStartId = "";
							}
						}
						Log.i("MainService","我主动退出群组");
						BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, true);
					}else{
						// Failure shows the result code in brackets.
						ToastUtils.showToast(this, getString(R.string.Dispatch_failed_to_quit_group)+"["+bean.getResult()+"]");
					}
				}else if(bean.getType() == ConfManager.SessionNotify ){
					// Another participator exited, so the chat screen's user list and the 701
					// listeners are updated.
					String exitConfID = (String) bean.getDataObjects()[0];
					if(mcu.getNewMsgActivity() != null){
						BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_UPDATE, exitConfID);
					}
					EventBus.getDefault().post(new EventBusMessage(701, new Object[]{exitConfID}));
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:
				Log.i("MainService","BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:"
						+ bean.getType());
				// Reply to this device's start-speak request. Success sets bSpeak and starts a
				// voice fragment when enabled; failure clears it and shows the code, with its own
				// text for -65522.
				if(bean.getType() == ConfManager.CmdResponse){
					if(ConfObserver.isSuccess(bean.getResult())){
						bSpeak = true;

						if(mcu.getMcuShareDate().isVoiceFragment()){
							AudioHelper.GetAudioHelper().voiceFragmentStart();
						}

						if(mcu.getNewMsgActivity()==null){
							ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation) );
						}
					}else{
						bSpeak = false;

						ConfStatusPromptManage.operationFailedTohesControl(this);
						String mResultStr = "";
						if(bean.getResult()==-65522){
							mResultStr = getString(R.string.Dispatch_lack_of_authority_to_speak)+":"+bean.getResult();
						}else {
							mResultStr = getString(R.string.Dispatch_operation_failed)+":"+bean.getResult();
						}
						ToastUtils.showToastInCenter(this, mResultStr);
					}
				}else if(bean.getType() == ConfManager.SessionNotify){
					//发言者信息
					BVCU_Conf_Participator_Info speakPInfo = (BVCU_Conf_Participator_Info)bean.getDataObjects()[0];
					//开始发言的会议ID
					String confId = (String)bean.getDataObjects()[1];
					Log.i("MainService", "confSpeakStartConfID:"+confId);

					// A notice that someone started speaking always updates the overlay. If this
					// device believed it was speaking and another user took over, bSpeak stays
					// true only while its own participator still has status 3.
					ConfSpeakEntity confSpeakEntity = new ConfSpeakEntity();
					confSpeakEntity.setConfID(confId);
					confSpeakEntity.setpInfo(speakPInfo);
					BVHandlerUtils.sendMessage(handler, 114, confSpeakEntity);

					if(confId.equals(mcu.getLastGroupConfID())){
						//自己正在发言
						if(bSpeak){
							//不是自己
							if(!speakPInfo.szUserName.equals(mcu.getServerParam().szUserName)){
								bSpeak = false;
								BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
								if (confInfo == null) {
									Log.i("MainService", "confInfo is null");
								} else {
									BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

									for(BVCU_Conf_Participator_Info pInfo : pInfoList){
										if(IMControl.isMe(pInfo)){
											if (pInfo.iStatus == 3) {
												bSpeak = true;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:
				Log.i("MainService","BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:"+bean.getType());
				if(bean.getType() == ConfManager.SessionNotify){

					//发言者信息
					BVCU_Conf_Participator_Info speakPInfo = (BVCU_Conf_Participator_Info)bean.getDataObjects()[0];
					//结束发言的会议ID
					String confId = (String)bean.getDataObjects()[1];
					Log.i("MainService", "confSpeakEndConfID:"+confId);
					Log.i("MainService", "speakEndPInfo:"+gson.toJson(speakPInfo));
					// End-speak notice for the current conference: when no participator has status
					// 3 any more, message 115 removes the overlay.
					if(mcu.getLastGroupConfID()!=null){
						if(confId.equals(mcu.getLastGroupConfID())){
							//会议信息
							BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
							if (confInfo == null) {
								Log.i("MainService", "confInfo is null");
							} else {
								BVCU_Conf_Participator_Info speakingPInfo = null;
								BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

								for(BVCU_Conf_Participator_Info pInfo : pInfoList){
									if(pInfo.iStatus == 3){
										speakingPInfo = pInfo;
										break;
									}
								}
								if(speakingPInfo != null)
									Log.i("MainService", speakingPInfo.szUserName+"在发言");
								else{
									Log.i("MainService", "没有任何人在发言");
									BVHandlerUtils.sendMessage(handler, 115, confId);
								}
							}
						}
					}
				} else if (bean.getType() == ConfManager.CmdResponse) {
					// Reply to this device's end-speak request: the same status-3 check runs
					// against the last group conference.
					if (ConfObserver.isSuccess(bean.getResult())) {
						BVLog.d("MainService", "发送结束发言命令回复 <--> 成功");

						//会议信息
						BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(mcu.getLastGroupConfID());
						if (confInfo == null) {
							Log.i("MainService", "confInfo is null");
						} else {
							BVCU_Conf_Participator_Info speakingPInfo = null;
							BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

							for (BVCU_Conf_Participator_Info pInfo : pInfoList) {
								if (pInfo.iStatus == 3) {
									speakingPInfo = pInfo;
									break;
								}
							}
							if (speakingPInfo != null)
								Log.i("MainService", speakingPInfo.szUserName + "在发言");
							else {
								Log.i("MainService", "没有任何人在发言");
								BVHandlerUtils.sendMessage(handler, 115, mcu.getLastGroupConfID());
							}
						}
					} else {
						BVLog.d("MainService", "发送结束发言命令回复 <--> 失败");
					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE: {
				String leaveConfID =  (String)bean.getDataObjects()[0];
				Log.i("MainService","leaveConfID:"+leaveConfID+",bean.getType():"+bean.getType());
				// A participator left: the overlay goes when it named that participator, and local
				// state is reset when it is this device.
				if(bean.getType() == ConfManager.SessionNotify){
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					if(floatConfSpeakView != null && pInfo.szID.equals(floatConfSpeakView.getDeviceID())){
						BVHandlerUtils.sendMessage(handler, REMOVE_FLOAT_CONF_SPEAK_VIEW, leaveConfID);
					}
					if(IMControl.isMe(pInfo)){
						BVHandlerUtils.sendMessage(handler, RESET_VIDEO_MEETING_STATUS, true);
					}
				}
				break;
			}
			default:
				break;

		}
	}

    /**
     * Subscribed with the default EventBus thread mode, so it runs on the posting thread; the
     * device-status report is posted to the main handler as 7001.
     */
    @Subscribe
    public void onRecvUnit(IUnit unit) {
        if (CBattery.class.getName().equals(unit.getName())) {
            CBattery battery = (CBattery) unit;
            // Only a changed percentage is processed; for example, 45 after 45 does nothing except
            // the custom action below.
            if (tempBattery != battery.getBatteryValue()) {
                tempBattery = battery.getBatteryValue();
                // At or below the configured low-power threshold, the warning starts (when
                // enabled) and running video or audio recording is toggled off.
                if (tempBattery <= mpu.getMpuShareDate().getLowPowerPrice()) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Battery Value", tempBattery + "%");
                    if (mpu.getMpuShareDate().isLowPowerEnable()) {
                        StatusBarCommon.getInstance().startLowBatteryWarn();
                    }
                    if (mpu.getMpuShareDate().isRecord()) {
                        Log.i("MainService", "Power Low, Stop Record");
                        StorageMgr.getInst().isRecord();
                    }
                    if (mpu.getMpuShareDate().isAudio()) {
                        Log.i("MainService", "Power Low, Stop Audio");
                        StorageMgr.getInst().isAudio();
                    }
                } else {
                    if (mpu.getMpuShareDate().isLowPowerEnable()) {
                        StatusBarCommon.getInstance().cancelLowBatteryWarn();
                    }
                }
                // OSD显示的电池状态
                mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.BATTERY.getValue(),
                        battery.getBatteryValue() + "%");
                // OSD item 7 shows the percentage directly when enabled, apart from the JSON map
                // carried in item 8.
                if (mpu.getOSDConfig().stItem[7].iEnable == 1) {
                    mpu.getOSDConfig().stItem[7].szRenderText = battery.getBatteryValue() + "%";
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
                // Device status is reported again only when the entity holds a different value.
                if (mcu.getDeviceStatusEntity().battery != tempBattery) {
                    mcu.getDeviceStatusEntity().battery = tempBattery;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            }

            // 自定义消息变动
            DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY,
                    battery.getBatteryValue(), battery.isCharge());

        } else if (CNetwork.class.getName().equals(unit.getName())) {
            // Network unit: the OSD map is updated, a delayed login is queued when auto-login
            // applies and none is pending, and the device status follows the network type.
            CNetwork network = (CNetwork) unit;
            //更新osd设备状态map
            updateOSDDeviceStateListMapForNetwork(network);

            // 自动登录处理
            if (NetworkTools.isNetworkAvailable(getApplicationContext())) {
                if (autoLogin() && !mcu.getMcuShareDate().isLogin() && !mcu.getMcuShareDate().isHandMovementLogout()) {
                    if (handler.hasMessages(LOGIN))
                        return;
                    Message msg = Message.obtain();
                    msg.what = LOGIN;
                    // Delay of 1000 to 1999 ms.
                    int delayTime = (int) (Math.random() * 1000 + 1000);
                    handler.sendMessageDelayed(msg, delayTime);
                }
            }
            // 设备状态
            if (network.getNetworkType() == 1) {
                if (mcu.getDeviceStatusEntity().network != BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
                    mcu.getDeviceStatusEntity().network = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            } else if (network.getNetworkType() == 0) {
                if (mcu.getDeviceStatusEntity().network != BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
                    mcu.getDeviceStatusEntity().network = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
                    BVHandlerUtils.sendMessage(handler, 7001);
                }
            }
        }
    }

    /**
     * 观测OSDDeviceStateListMap内容是否改变
     */
    private void observableOSDDeviceStateListMapChange() {
        // Every put or remove with notify on the map reaches this listener. It queues at most one
        // delayed OSD refresh.
        mcu.getOsdDeviceStateListMap().addValueChangeListener((key, oldValue, newValue) -> {
            Log.d("MainService", "change key = " + key + ", oldValue = " + oldValue + ", newValue = " + newValue);
            if (!handler.hasMessages(MSG_UPDATE_OSD_DEVICE_STATE_LIST_JSON)) {
                BVHandlerUtils.sendMessageDelayed(handler, MSG_UPDATE_OSD_DEVICE_STATE_LIST_JSON, null, 1000L);
            }
        });
    }

    /**
     * 更新osd设备状态map网络相关信息
     */
    private void updateOSDDeviceStateListMapForNetwork(CNetwork network) {
        ObservableHashMap osdDeviceStateListMap = mcu.getOsdDeviceStateListMap();

        // Without a network, both signal entries are removed and the airplane flag is set or
        // removed to match the mode.
        if (network.getNetworkType() == -1) {//-1：无网络，0：移动网络，1：wifi网络
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue());
            if (network.isAirplaneMode()) {
                osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue(), 1);
            } else {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue());
            }
        } else {
            osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_AIRPLANE_MODE.getValue());
            // Mobile data takes priority over WiFi. With it on, the entry reads subtype + "G-" +
            // signal; for example subtype 4 and signal 3 give "4G-3".
            if (network.getOpenGprs() == 1) {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
                osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue(),
                        network.getSubType() + "G-" + network.getGprsSignal());
            } else {
                osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_MOBILE.getValue());
                if (network.isOpenWiFi()) {
                    osdDeviceStateListMap.putWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue(),
                            network.getWifiSignal());
                } else {
                    osdDeviceStateListMap.removeWithNotify(OsdDeviceStateListEnum.NET_WIFI.getValue());
                }
            }
        }
    }

    /**
     * 初始化设备状态map各个属性
     */
    private void initOSDDeviceStateListMap() {

        //观测OSDDeviceStateListMap内容是否改变
        observableOSDDeviceStateListMapChange();

        // 视频分辨率
        CameraParam cameraParam = mcu.getCameraParam();
        // Seeds the map with resolution (for example "1280x720"), offline login state, network and
        // battery. The listener is added first, so these puts already schedule one OSD refresh.
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.RESOLUTION_TRANS.getValue(),
                cameraParam.width + "x" + cameraParam.height);
        // 默认未登陆
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.SERVER_LOGIN.getValue(),
                OsdDeviceStateListEnum.OFFLINE.getIntValue());

        //更新网络相关信息
        CNetwork network = (CNetwork) SysMgr.getInst().getUnit(CNetwork.class.getName());
        updateOSDDeviceStateListMapForNetwork(network);

        // 设备电量
        mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.BATTERY.getValue(),
                BVCommonUtils.getCurrentBatteryValue(mcu) + "%");
    }

    /**
     * 添加会议
     */
    private void addConf(ConfEventBean confEventBean) {
        // Handles an invitation (add command). Conference info is requested, then the popup entity
        // is built; without admin info the delayed popup case takes over and retries.
        final BVCU_Conf_BaseInfo data = (BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0];

        IMControl.getConfInfo(data.szID);
        BVCU_Command cmd = (BVCU_Command) confEventBean.getCmdObjects()[0];
        int cmdUniId = (int) confEventBean.getCmdObjects()[1];
        HandleCmdEntity entity = new HandleCmdEntity();
        entity.setCmd(cmd);
        entity.setEvent(cmdUniId);
        entity.setBaseInfo(data);
        entity.setPopupType(101);
        entity.setTitleStr(data.szName);
        UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
        BVCU_Conf_Participator_Info PartiInfo = PrimaryActivity.getLowAdminPinfo(data.szID);

        if (PartiInfo == null) {
            BVHandlerUtils.sendMessageDelayed(handler, SHOW_PopupGroupForBelowDialog_DELAY, entity, 500L);
            return;
        }
        Intent intent = new Intent(MainService.this, PopupGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Gson gson = new Gson();
        UserPermission.Permission permission = userPermission.compareUserPermission(mcu.getServerParam().szUserName,
                PartiInfo.szUserName);
        // Same invitation flow as the handler case SHOW_PopupGroupForBelowDialog_DELAY.
        DispatchActivity.joinOtherConfID = data.szID;
        entity.setDetailStr(getString(R.string.Dispatch_invite_to_join));

        if (permission == UserPermission.Permission.BELOW) { // 权限低
            entity.setBelow(true);
        }
        String eventSourcePuName = PrimaryActivity.getEventSourcePuName(data, getApplicationContext());
        if (eventSourcePuName != null) {
            entity.setTitleStr("[" + eventSourcePuName + "] " + getString(R.string.Equipment_alarm));
            entity.setDetailStr(getString(R.string.Dispatch_invite_to_join) + getString(R.string.assist));
        }
        String jsonData = gson.toJson(entity);
        intent.putExtra("PopupGroupAcvitity_data_key", jsonData);

        // The payload is replaced after serialization and before any HandleCmd.
        cmd.stMsgContent.pData = cmd.stMsgContent.pNext.pData;
        // Authorised: auto-response or public conferences accept with 0, are added to "with me"
        // and refresh the lists, otherwise the popup asks. Unauthorised: refused with -65536.
        if (Utils.authStatus(mcu, false)) {
            if (mcu.getMcuShareDate().isAutoResponse() || ConfUtils.isPublicConf(data)) {
                Log.d("MainService", "同意全乎邀请");
                mcu.getConnection().HandleCmd(cmd, cmdUniId, 0);
                ConfObserver.baseInfoAddToWithMe(data);
                EventBus.getDefault().post(new EventBusMessage(602));
                IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                EventBus.getDefault().post(new EventBusMessage(601));
            } else {
                startActivity(intent);
            }

        } else {
            mcu.getConnection().HandleCmd(cmd, cmdUniId, -65536);
        }

    }

    /**
     * 初始化自动操作
     */
    private void initAutoAction() {
        // Recovery of recording states waits 7 s after onCreate.
        Message msg = new Message();
        msg.what = START_AUTO_ACTION;
        handler.sendMessageDelayed(msg, 7000);
    }

    /**
     * 查询文件描述信息并提交
     *
     * @param name 文件名
     */
    public void scanVideoUploadAction(String name) {
        // Looks up the stored file by name. A non-empty first description sends both descriptions,
        // the upload name and the PU ID. The database is closed either way.
        StorageFileDBTools dbUtils = new StorageFileDBTools(helper);
        BVDB_StorageFileInfo info = dbUtils.queryInfoForFileName(name);
        if (info != null && info.szDesc1 != null && !info.szDesc1.equals("")) {
            BVCU_Search_FileFilter pData = new BVCU_Search_FileFilter();
            pData.szDesc1 = info.szDesc1;
            pData.szDesc2 = info.szDesc2;
            pData.szFileName = Utils.getFixName2ForUpload(info.szFileName, info.szPUID);
            pData.szPUID = info.szPUID;
            sendRecordFileDescCommand(pData);
        }
        dbUtils.close();
    }

    /**
     * 录像文件描述信息提交NRU
     *
     * @param baseInfo 结构体信息
     */
    private int sendRecordFileDescCommand(BVCU_Search_FileFilter baseInfo) {
        // Control command to target "NRU_" index 0 with one data item. It returns sendCmd's
        // result, and sendCmd also records the command under that result.
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_RECORDFILE_DESC_SET;
        command.szTargetID = "NRU_";
        command.iTargetIndex = 0;
        command.stMsgContent = new BVCU_CmdMsgContent();
        command.stMsgContent.pData = baseInfo;
        command.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(command);
    }

    /**
     * 加入通知的数据源
     */
    private void addNoticeEventSourceList(NoticeEventSourceEntity noticeEventSourceEntity) {
        // De-duplicates by ID: an existing entry only gets the new time, and a new one is
        // appended.
        boolean isExist = false;
        for (NoticeEventSourceEntity entity : mcu.getNoticeEventSourceEntities()) {
            if (entity.getId().equals(noticeEventSourceEntity.getId())) {
                isExist = true;
                entity.setTime(noticeEventSourceEntity.getTime());
                break;
            }
        }
        if (!isExist) {
            mcu.getNoticeEventSourceEntities().add(noticeEventSourceEntity);
        }
    }

    /**
     * 跳转到群组消息
     */
    private void jumpMsgAction(BVCU_Conf_BaseInfo baseInfo) {
        // Waits for base info by retrying after 500 ms.
        BVCU_Conf_BaseInfo baseInfo2 = PrimaryActivity.getBaseInfoForID(baseInfo.szID);
        if (baseInfo2 == null) {
            Log.e("MainService", "jumpMsgAction data == null !");
            BVHandlerUtils.sendMessageDelayed(handler, JUMP_MSGACTIVITY_FOR_GET_READY, baseInfo, 500L);
            return;
        }
        boolean isPublicConf = ConfUtils.isPublicConf(baseInfo);
        // Public conference: unless a full call is already open, any chat screen is finished, a
        // full-call screen opens and the invite is sent. An open full call on the same ID gets
        // message 112 instead.
        if (isPublicConf) {
            if (mcu.getNewMsgActivity() == null || !mcu.getNewMsgActivity().isFullCall()
                    ) {
                // 实例存在 且没有正在进入全乎
                if (mcu.getNewMsgActivity() != null) {
                    mcu.getNewMsgActivity().finish();
                }
                Intent intent = new Intent();
                intent.putExtra("titleName", baseInfo.szName); // 会议名称
                intent.putExtra("confID", baseInfo.szID); // 会议编号
                intent.putExtra("isFullCall", true);
                intent.putExtra("fullCallUser", 2);
                intent.putExtra("callReturn", false);
                intent.setClass(MainService.this, NewMessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);// 起动
                // 提交全呼
                IMControl.requestInviteConf(baseInfo.szID);
                mcu.setBVCU_Conf_BaseInfo(baseInfo);
            } else if (mcu.getNewMsgActivity() != null
                    && mcu.getNewMsgActivity().confID.equals(baseInfo.szID)) {
                // 实例存在 且正在进入 当前跳转全乎
                BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 112);
            }
        } else {
            // Other conferences: an open chat for the last group ID gets 112. A chat for another
            // conference is finished and the delayed jump opens the new one after 100 ms, as it
            // does when no chat is open.
            if (mcu.getNewMsgActivity() != null) {
                // 如果消息会话存在,判断为同一接收人
                if (baseInfo.szID.equals(mcu.getLastGroupConfID())) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 112);
                } else { // 不同消息会话, 关闭现有会话界面,发送会话跳转延迟命令
                    mcu.getNewMsgActivity().finish();
                    BVHandlerUtils.sendMessageDelayed(handler, JUMP_MSGACTIVITY_FOR_CONF_START_DELAY, baseInfo, 100L);
                }
            } else {
                BVHandlerUtils.sendMessageDelayed(handler, JUMP_MSGACTIVITY_FOR_CONF_START_DELAY, baseInfo, 100L);
            }
            // EventBus 207 follows every non-public jump.
            EventBus.getDefault().post(new EventBusMessage(207));
        }
    }

    /**
     * 其它
     */
    private void other() {
        // 列表查询应答方式
        iQueryResponse = new CmdManager.IQueryResponse() {

            @Override
            public void onPUListResponse(List<BVCU_PUChannelInfo> finalList, int from, int dataCount, int total,
                    int mResult) {
                // Any error turns paging off; with paging off, the full device tree is requested
                // instead.
                if (mResult != 0)
                    mcu.setPagingQuery(false);
                if (!mcu.isPagingQuery()) {// 关闭分页
                    PrimaryActivity.sendCmdGetPulist(mcu, MainService.this);// 获取设备树结构
                    return;
                }

                // from 2 carries the offline total.
                if (from == 2) {
                    mcu.setPuListOfflineTotal(total);
                }

                // Channel updates run on a new thread, followed by a device-list broadcast.
                Runnable ThreadPuList = new Runnable() {
                    public void run() {

                        for (BVCU_PUChannelInfo info : finalList) {
                            mcu.getSession().updatePUChannelInfo(info);
                        }
                        PrimaryActivity.sendDeviceListBroadCast(MainService.this);
                    }
                };

                new Thread(ThreadPuList).start();

            }
        };

        // RTMP status callback, moved onto the main thread. 1 means running; -101 toasts and
        // stops, -103 is ignored, -104 restarts the push, -110 toasts a timeout and stops, and any
        // other code stops.
        BVRtmp.setOnStatusListener(status -> {
            handler.post(() -> {
                if (status == 1) {
                    Log.i("MainService", "rtmp i = " + status);
                } else {
                    Log.w("MainService", "rtmp error = " + status);
                    if (status == -101) {// rtmp 网络有问题
                        ToastUtils.showToast(mcu, mcu.getString(R.string.NetWorkInvalid));
                        mConnection.stopRtmp();
                    } else if (status == -103) {
                        // 不处理
                    } else if (status == -104) {// 重新推流

                        mConnection.stopRtmp();
                        mConnection.startRtmp(mcu.getMcuShareDate().getSzRtmpUrl());
                    } else if (status == -110) {// 连接超时

                        ToastUtils.showToast(mcu, mcu.getString(R.string.serverConnection) + mcu.getString(R.string.overtime));
                        mConnection.stopRtmp();
                    } else {
                        mConnection.stopRtmp();

                    }
                }
            });
        });
    }

    /**
     * 发送广播关闭群组消息界面
     */
    private void sendBroadcastFinishPopupGroupActivity() {
        // Broadcast with the mcu.finish.popupGroupActivity action; receivers must match that
        // action.
        Intent intent = new Intent();
        intent.setAction("mcu.finish.popupGroupActivity");
        sendBroadcast(intent);
    }

    @Override
    public void onMessageFromNative(JNIMessage jniMessage) {
        // Logs the message ID and hands the message to the process manager.
        Log.i("MainService", "onMessageFromNative " + jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()));
        processManager.process(jniMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same Connection binder.
        return mConnection;
    }
    @Override
    public void onCreate() {
        // Startup order: foreground notification, native SDKs and callbacks, application objects,
        // storage and audio, processes, EventBus and receivers, OSD, file sync, location, platform
        // configs. Then the delayed auto action (7 s), the ping (5 s) and the sub-service (5 s).
        super.onCreate();
        Log.i("MainService", "server-------------->onCreate");
        startForegroundNotification();
        IniManage.getInstance(this).createAuthIni();
        BV28181.getSDK().Initialize();
        BV28181.getSDK().setCallback(new BVCU_BV28181_CallBack(this));
        BVRtmp.load();
        BVCU.getSDK().init(getApplicationContext());
        BVCU.getSDK().setEventCallback(new BVCU_Callback(this));
        BVCU.getAuth().setAuthEventCallback(new BVAuth_Callback(this));
        PUCoreHandler.getInst().init(this);
        BVRtspServer.getInstance().Initialize();
        BVRtspServer.getInstance().setOnOpenClientCallback(
                BVRtspOpenClientCallback.getInstance(this));
        // mcu and mpu are set here, after the SDK set-up lines that do not use them and before
        // anything that does.
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        commonDelayScheduler = Executors.newScheduledThreadPool(5);
        gson = new Gson();
        wm = mcu.getWm();
        helper = new MCUDBHelper(this);
        sharedTools = new SharedTools(this);
        // Back-off provider for login retries after failure.
        mLoginFailRetryDelayProvider = new RetryDelayProvider(60, 2);
        StorageMgr.getInst().getStorageAction().startDetectStorageThread();
        MCUTFConfigFile.getInstance(this).getMCUConfigToFile();
        baiduLocationTools = mcu.getBaiduLocationTools();
        // Installs the device-list callback and the RTMP status listener.
        other();

        new MP4MuxerAPI(mcu);

        TTSManager.TTSInit(mcu);
        AudioHelper.GetAudioHelper().SetContext(this);
        AudioHelper.GetAudioHelper().InitAudioRecorder(1);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        processManager.addProcess(new AuthControl(this));
        processManager.addProcess(new BluetoothControl(this));

        PlaybackFileInfoDialog.init();
        buglyAction();
        // The crash user ID is set again only when a device ID exists.
        if (!TextUtils.isEmpty(mcu.getMcuShareDate().getDeviceID())) {
            CrashReport.setUserId(mcu.getMcuShareDate().getDeviceID());
        }
        ConfSpeakPost.getConfSpeakPostInstance().setContext(this);
        IMControl.setContext(this);
        // The connection is registered on the application before EventBus 1001 and registration,
        // so subscribers and other components find it.
        mcu.setConnection(mConnection);
        EventBus.getDefault().post(new EventBusMessage(1001));
        new ScreenManager(this).initConfigFromXML();
        confManager = new ConfManager(true);
        IMControl.setConfMsgHandler(new ChatHandler(this));
        // Registration comes after mcu, gson and the connection exist, because the subscriber
        // cases use them.
        EventBus.getDefault().register(this);
        registerNetBroadCast();
        UserObserver.registerObserver(this);
        registerHeadsetReceiver();
        registerScoReceiver();
        registerMCUStopBroadcastReceiver();
        registerUSBStateReceiver();
        registerEnterStrongBroadCastReceiver();
        registerVendorSpecificHeadSetEventReceiver();
        initOSDDeviceStateListMap();
        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
        BV28181.getSDK().setApmConfig(mcu.getMcuShareDate().getApmParam());
        BVCU.getSDK().configApm(mcu.getMcuShareDate().getApmParam());
        BVCU.getSDK().SetDecodeColorFormat(mcu.getMcuShareDate().getPreviewColorFormat());

        FileSyncUtils.getFileSyncUtilsInstance(this).startTimer();
        FileSyncUtils.getFileSyncUtilsInstance(this).addTransferListener();
        FileDownloadUtil.getInstance(this).addFileTransferListener();
        FileSyncJniHelper.getInstance().setContext(mcu);
        FTPManager.getInstance(this).init();

        ComponentName component = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        // Media buttons are routed to MediaButtonReceiver and unregistered again in onDestroy.
        audioManager.registerMediaButtonEventReceiver(component);

        baiduLocationTools.startLocationStart();

        BVCU.getSDK().initElecMap(
                sharedTools.getShareString("elecmap.region.config", null),
                sharedTools.getShareString("elecmap.speedlimit.config", null));
        // The U-disk restart flag is cleared 5 s after startup.
        if (mcu.getMcuShareDate().isEnterUDiskRestart()) {
            handler.postDelayed(() -> mcu.getMcuShareDate().setEnterUDiskRestart(false), 5000);
        }

        //Storage Callback
        mpu.getmConnection().setStorageCallback(new StorageFileInfoProcess(this));
        //hot wireless camera
        String rtspAddress = sharedTools.getShareString("wireless_address", null);
        // Camera index 2, which the startup log names the WiFi camera, opens the saved RTSP
        // address at startup.
        if (!TextUtils.isEmpty(rtspAddress) && mcu.getCameraIndex() == 2) {
            RtspManager.getInstance(this).openRtsp(rtspAddress);
        }

        //---------------28181配置-------------------------
        init28181Config();
        //--------------Face car-------------------------
        aboutFaceCar();
        //--------------Load media file------------------
        loadMediaFile();
        //--------------mpu auto action-------------------
        initAutoAction();

        registerHome();
        mConnection.setFileEncrypt(mcu.getMcuShareDate().getFileEncryptionKey());
        IniManage.getInstance(this).createDSFile();
        Camera2Proxy.getInstance().init(this);
        BVPU.UVCAudioInit();
        UvcManager.getInstance(this).selfCheck();
        BVLog.Info(BVLog.MessageType.STATUS, "MCP Start");
        startLogInfo();
        startCheckBVPUPingCmd();
        // Native debug logs are mapped through writeLog under the BVPU_Debug and BVCU_Debug tags.
        BVPU.setDebugLogCallBack((logLevel, logInfo) -> {
            writeLog("BVPU_Debug", logLevel, logInfo);
        });
        CoreSDK.setDebugLogCallBack((logLevel, logInfo) -> {
            writeLog("BVCU_Debug", logLevel, logInfo);
        });
        // The sub-service start is delayed 5 s; the tool-service binding happens now.
        startSubService();
        BVToolServiceConnection.getInstance().bindService(mcu);
        registerScreenState();
        SetTopManager.getInstance().init(this);
        BrandUtils.getInstance().init(this);
        BrandUtils.getInstance().startCheckClickTask();

        // Bluetooth PTT starts only when its static switch is on.
        if (PttBleUtils.useBluetoothPtt) {
            PttBleUtils.getInstance().init(this);
            PttBleUtils.getInstance().startPttBleService();
        }

    }

    /**
     * Writes battery level and a configuration summary to the status log on a background thread.
     * Any exception ends the dump early.
     */
    public void startLogInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //打印当前电池电量
                try {
                    BatteryManager batteryManager = (BatteryManager) mcu.getSystemService(BATTERY_SERVICE);
                    int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    BVLog.Info(BVLog.MessageType.STATUS, "Battery Value", battery + "%");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                //打印版本信息
                try {
                    PackageInfo packageInfo = mcu.getPackageManager().getPackageInfo("com.mivibex.mcu", 0);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Version Info", packageInfo.versionName + ":" + packageInfo.versionCode);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Start", mcu.getMcuShareDate().isAutoBoot());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Login", mcu.getMcuShareDate().isAutoLogin());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Video", mpu.getMpuShareDate().isAutoVideo());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Circular Storage", mpu.getMpuShareDate().isCirculatingStorage());
                    BVLog.Info(BVLog.MessageType.CONFIG, "GPS Open", "State:" + mpu.getMpuShareDate().isGpsEnable() + " Location Time:" + mcu.getMcuShareDate().getGpsLocationFrequency());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Base Station", mpu.getMpuShareDate().isBaseStation());
                    BVLog.Info(BVLog.MessageType.CONFIG, "GPS Storage", mpu.getMpuShareDate().isGpsRecord());
                    String sIrState = "Auto";
                    // Night-vision index 1 logs open and 2 logs close; anything else logs Auto.
                    if(mpu.getMpuShareDate().getNightVisionIndex() == 1){
                        sIrState = "Open(1) or Manual";
                    }else if(mpu.getMpuShareDate().getNightVisionIndex() == 2){
                        sIrState = "Close(2) or Manual";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Ir State", sIrState);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Pre Record", "State:" + mpu.getMpuShareDate().isPreRecord() + " Time:" + mpu.getMpuShareDate().getPreRecordTime());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Post Record", "State:" + mpu.getMpuShareDate().isExtendRecord() + "  Time:" + mpu.getMpuShareDate().getExtendRecordTime());

                    CameraParam param = mcu.getCameraParam();
                    BVLog.Info(BVLog.MessageType.CONFIG, "Video Time", mpu.getMpuShareDate().getStorageTime());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Storage Path", MCUPath.MPU_PATH_VIDEO);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Storage SDCare", mpu.getMpuShareDate().isStorageSDOnly());
                    BVLog.Info(BVLog.MessageType.CONFIG, "File Encryption", mcu.getMcuShareDate().isFileEncryption());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Key Voice Type", Utils.getVoiceTypeText(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction));
                    BVLog.Info(BVLog.MessageType.CONFIG, "Storage Full Voice Type", Utils.getVoiceTypeText(mcu.getMcuShareDate().getAlarmTypeEntity().iStorageFull));
                    BVLog.Info(BVLog.MessageType.CONFIG, "Ext Camera Video Missing Voice Type", Utils.getVoiceTypeText(mcu.getMcuShareDate().getAlarmTypeEntity().iExtCameraMiss));

                    BVLog.Info(BVLog.MessageType.CONFIG, "Record Video Resolution", param.width + "*" + param.height);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Record Video Encoder", mpu.getMpuShareDate().getRecordEncode() == 1 ? "H265" : "H264");
                    BVLog.Info(BVLog.MessageType.CONFIG, "Record Video Bitrate", param.recordBitrate);

                    BVLog.Info(BVLog.MessageType.CONFIG, "Video Bitrate", param.transBitrate);
                    String sCameraType = "Back";
                    // Camera index: 1 front, 2 WiFi, 3 external, 4 AF, anything else back.
                    if(mcu.getCameraIndex() == 1){
                        sCameraType = "Front";
                    }else if(mcu.getCameraIndex() == 3){
                        sCameraType = "External";
                    }else if(mcu.getCameraIndex() == 2){
                        sCameraType = "Wifi";
                    }else if(mcu.getCameraIndex() == 4){
                        sCameraType = "AF";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Camera Type", sCameraType);
                    BVLog.Info(BVLog.MessageType.CONFIG, "User Camera2", mcu.getMcuShareDate().isbWhetherUserCamera2());
                    if(mcu.getServerParam() != null){
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex IP", mcu.getServerParam().szServerAddr);
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex Port", mcu.getServerParam().iServerPort);
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex UserName", mcu.getServerParam().szUserName);
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Transmission Video Encoder", mpu.getMpuShareDate().getTransEncode() != 1 ? "H264" : "H265");
                    // Transmission audio encoder index: 1 G726, 2 AAC, anything else G711A.
                    String audioEncoder = "G711A";
                    if(mpu.getMpuShareDate().getTransAudioEncode() == 1){
                        audioEncoder = "G726";
                    }else if(mpu.getMpuShareDate().getTransAudioEncode() == 2){
                        audioEncoder = "AAC";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Transmission Audio Encoder", audioEncoder );

                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Upload Photo", mpu.getMpuShareDate().isAutoPhotoSync());
                    String autoPhoto = "No File";
                    // Automatic upload setting: 1 key files, 2 all files, anything else no files.
                    if(mpu.getMpuShareDate().getAutoAudioVideoSync() == 1){
                        autoPhoto = "Key File";
                    }else if(mpu.getMpuShareDate().getAutoAudioVideoSync() == 2){
                        autoPhoto = "All File";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Upload Video", autoPhoto );
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Re-Upload", mpu.getMpuShareDate().isAutoReUpload() );

                    BVLog.Info(BVLog.MessageType.CONFIG, "PTT Hdx", mpu.getMpuShareDate().isPttHDXEnable() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "Uploaded Delete File", mpu.getMpuShareDate().isSyncFileDelete() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "Power Low", "State:" + mpu.getMpuShareDate().isLowPowerEnable() + " Price:" + mpu.getMpuShareDate().getLowPowerPrice() + '%');
                    BVLog.Info(BVLog.MessageType.CONFIG, "Trans Video", mpu.getMpuShareDate().isbVideoTran());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Trans Audio", mpu.getMpuShareDate().isbVoiceTran());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Speech Text", mcu.getMcuShareDate().isPlatFormTextToSpeech());

                    BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex Heartbeat Period", mpu.getMpuShareDate().getHeartbeatPeriod());
                    // the key itself is masked so it never reaches the log
                    BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex Data Encryption", "State:" + mcu.getMcuShareDate().getAudioVideoEncryptionParam().bEnable + " Password:******");
                    BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex Data Chanel", mcu.getMcuShareDate().getOverTCP() == 0 ? "UDP" : "TCP");

                    //28181
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 IP", mcu.getMcuShareDate().getLogin28181Param().getServerIpAddr());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Port", mcu.getMcuShareDate().getLogin28181Param().getServerPort());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Sip ID", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Sip Domain", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Sip Username", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Sip Auth Id", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Register Period", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 heartbeat Cycle", mcu.getMcuShareDate().getLogin28181Param().getServerId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Heartbeat Timeout Count", mcu.getMcuShareDate().getLogin28181Param().getHeartbeatTimeoutCount());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Timeout", mcu.getMcuShareDate().getLogin28181Param().getTimeout() / 1000);
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Data Rate", mcu.getMcuShareDate().getLogin28181Param().getDataRate() == 0 ? "Main" : "Sub");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Device Coding Id", mcu.getMcuShareDate().getLogin28181Param().getDeviceCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Video Channel Coding Id", mcu.getMcuShareDate().getLogin28181Param().getVideoChannelCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Alarm Channel Coding Id", mcu.getMcuShareDate().getLogin28181Param().getAlarmChannelCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Media Server Ip Field", mcu.getMcuShareDate().getLogin28181Param().getMediaServerIpField() == 0 ? "O Field" : "C Field");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Enable", mcu.getMcuShareDate().getLogin28181Param().getCustomGPSEnable() == 0 ? "false" : "true");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Server IP Enable", mcu.getMcuShareDate().getLogin28181Param().getCustomGPServerIPEnable() == 0 ? "false" : "true");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Cycle", mcu.getMcuShareDate().getLogin28181Param().getCustomGPSCycle());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Cmd Proto Type", mcu.getMcuShareDate().getLogin28181Param().getProtocolType() == 0 ? "TCP" : "UDP");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Intercom Proto Type", mcu.getMcuShareDate().getLogin28181Param().getIntercomProtocolType() == 0 ? "UDP" : "TCP");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Enable Com Stream", mpu.getMpuShareDate().isEnableComStream() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Refresh Register", mpu.getMpuShareDate().isRefreshRegister() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 First Audio Data", mpu.getMpuShareDate().isFirstDataType() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Auto Send", mpu.getMpuShareDate().isAutoSendGps() );

                    //OnVif
                    if(mcu.getMcuShareDate().isbDefaultPort()){
                        BVLog.Info(BVLog.MessageType.CONFIG, "Onvif Server Port", "9554");
                    }else{
                        BVLog.Info(BVLog.MessageType.CONFIG, "Onvif Server Port", mcu.getMcuShareDate().getRtspDefaultPort() );
                    }

                    BVLog.Info(BVLog.MessageType.CONFIG, "Onvif Rtsp Auth", mcu.getMcuShareDate().isbUseRtspAuth() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "Onvif Username", mcu.getMcuShareDate().getRtspUsername() );
                    BVLog.Info(BVLog.MessageType.CONFIG, "RTMP Url", mcu.getMcuShareDate().getSzRtmpUrl() );
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void startSubService() {
        Log.i("MainService", "start SubService");
        // After 5 s the sub-service is started and bound. A watchdog thread then checks every 5 s
        // for the service by class name and starts and rebinds it when absent; the loop has no
        // exit.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), SubService.class);
                getApplicationContext().startService(intent);
                getApplicationContext().bindService(intent, mSubConnection, Context.BIND_AUTO_CREATE);
                // watchdog: restart SubService whenever it is no longer running
                new Thread(() -> {
                    while (true) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (Exception e) { }
                        boolean bRun = BVCommonUtils.isRunService(getApplicationContext(), "com.mivibex.service.SubService");
                        if ( !bRun ) {
                            Intent subIntent = new Intent(getApplicationContext(), SubService.class);
                            getApplicationContext().startService(subIntent);
                            getApplicationContext().bindService(subIntent, mSubConnection, Context.BIND_AUTO_CREATE);
                        }
                    }
                }).start();
            }
        }, 5 * 1000);
    }

    private void buglyAction() {
        // Sets up the crash reporter. On a crash, the restart status is written as false and
        // running video or audio recording is toggled off before the crash text is saved to a
        // file.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext()); //获取自定义的crash初始化策略
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Log.w("MainService", "crashType = " + crashType + " , errorType = " + errorType + " , errorMessage = " + errorMessage);
                Log.w("MainService", "errorStack = " + errorStack);
                try {
                    mpu.getMpuShareDate().setRestartStatus(mcu, false);
                    if (mpu.getMpuShareDate().isRecord()) {
                        StorageMgr.getInst().isRecord();
                    }
                    if (mpu.getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }

                    StringBuffer sb = new StringBuffer();
                    String errorLog = "crashType = " + crashType + "\n"
                            + "errorType = " + errorType + "\n"
                            + "errorMessage = " + errorMessage + "\n"
                            + "errorStack = " + errorStack;
                    sb.append(errorLog);
                    CrashHandler.getInstance().saveCrashInfo2File(sb.toString());
                } catch (Exception e) {
                    Log.w("MainService", "strategy warning = " + e.toString());
                }
                // Returning null adds no extra key-value data to the report.
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                return null;
            }
        });
        // The crash report server is a setting; unset, the library's own server is used.
        String buglyServer = System.getProperty("bugly.server.url");
        if (buglyServer != null) {
            CrashReport.setServerUrl(buglyServer);
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(mcu.getMcuShareDate().getDeviceID());
    }

    private void aboutFaceCar() {
        // Face and plate support: when enabled, default face parameters and config load and the
        // helper starts; otherwise face checking and plate recognition are switched off.
        if (VideoPreviewFaceCarHelper.showFaceAndCar()) {
            FaceHelper.setDefaultFaceParam( new LocalFaceParam() );
            FaceHelper.loadFaceConfig(mcu);
            //aboutFace
			VideoPreviewFaceCarHelper.getInstance().init(getApplicationContext());
        } else {
            FaceHelper.getLocalFaceParam().bFaceCheck = false;
            mcu.getMcuShareDate().getLocalCarLicensePlateParam().bEnable = false;
        }
    }

    //耳机广播
    private void registerHeadsetReceiver() {
        // At startup, a connected Bluetooth headset routes audio over SCO after 2 s and sets the
        // headset count to 1, and a disconnected one sets 0. Other states, or a disabled adapter,
        // leave the count unchanged.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            int iHeadset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            Log.d("HeadsetBroadcast", "iHeadset:" + iHeadset);
            if(iHeadset == BluetoothProfile.STATE_CONNECTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager m_amAudioManager = (AudioManager)
                                mcu.getSystemService(Context.AUDIO_SERVICE);
                        m_amAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        m_amAudioManager.setSpeakerphoneOn(false);
                        m_amAudioManager.startBluetoothSco();
                        m_amAudioManager.setBluetoothScoOn(true);
                    }
                }, 2000);
                mcu.getMcuShareDate().setiBluetoothHeadsetCount(1);
            }else if(iHeadset == BluetoothProfile.STATE_DISCONNECTED) {
                mcu.getMcuShareDate().setiBluetoothHeadsetCount(0);
            }
        }

        // Headset plug, Bluetooth headset connection and adapter state changes reach
        // HeadsetBroadcastReceiver.
        headsetBroadcastReceiver = new HeadsetBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(headsetBroadcastReceiver, filter);
    }

    private void registerScoReceiver(){
        scoReceiver = new SCOReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(scoReceiver, filter);
    }

    private void loadMediaFile() {
        new MediaFileInsertDB(this).dbThreadStart();
    }

	/**
	 * Query command responses are not handled here.
	 */
	@Override
	public void OnQueryCmdResponse(int cmd, int subCmd, int result, Object data) {
	}

	private void init28181Config() {
		// 28181 settings: boolean options map to 1 or 0, SPS/PPS splitting is off, version 3
		// applies when the version logo option is on, and heartbeat and registration timing come
		// from the login parameters. The PTT state is applied afterwards.
		BVGB28181_Config config = new BVGB28181_Config();
		config.bEnableRefreshRegister = mpu.getMpuShareDate().isRefreshRegister() ? 1 : 0;
		config.bEnableComStream = mpu.getMpuShareDate().isEnableComStream() ? 1 : 0;
		config.bEnableSPSPPSSplit = 0;
		config.version = mpu.getMpuShareDate().isUse28181VersionLogo() ? 3 : 0;
		config.maxKeepaliveCount = mcu.getMcuShareDate().getLogin28181Param().getHeartbeatTimeoutCount();// 最大心跳丢失判定次数
		config.registerTime = mcu.getMcuShareDate().getLogin28181Param().getRegisterValidityPeriod();// 注册有效期,用于隔段时间定时注册
		config.keepaliveTime = mcu.getMcuShareDate().getLogin28181Param().getHeartbeatCycle();// 心跳时间,用于隔段时间定时发送心跳包
		config.bEnablePSAudioMerge = mpu.getMpuShareDate().isEnablePSAudioMerge() ? 1 : 0;
		BV28181.getSDK().setConfig(config);
		BV28181.getData().setPttState(mpu.getMpuShareDate().isPttHDX28181Enable(), false);
	}

	private void startForegroundNotification(){
		// Shown under notification ID 1234. A tap opens SixPalaceMainActivity or PrimaryActivity,
		// depending on the version check.
		Notification.Builder builder = new Notification.Builder(this);
		PendingIntent contentIntent;
		if(PrimaryActivity.sameVersionForMCUPro()){
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SixPalaceMainActivity.class), 0);
		}else{
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, PrimaryActivity.class), 0);
		}
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(com.mivibex.lpr.R.drawable.ic_launcher);
		builder.setTicker("Foreground Service Start");
		builder.setContentTitle("Foreground Service");
		builder.setContentText("Make this service run in the foreground.");

		// On Android O and later, the channel is assigned and created before startForeground runs.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String NOTIFICATION_CHANNEL_ID = "com.mivibex.mcu";
			builder.setChannelId(NOTIFICATION_CHANNEL_ID);
			createNotifChannel();
		}

		Notification notification = builder.getNotification();
		startForeground(1234,notification);
	}

	@TargetApi(26)
	private void createNotifChannel() {

		String NOTIFICATION_CHANNEL_ID = "com.mivibex.mcu";

		// The user-visible name of the channel.
		String name = "MyApp events";
		// The user-visible description of the channel.
		String description = "MyApp event controls";

		// Low importance, no badge, visible on the lock screen.
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		// Configure the notification channel.
		mChannel.setDescription(description);

		//Enables or disables the showing of a badge
		mChannel.setShowBadge(false);

		// Sets whether notifications posted to this channel appear on the lockscreen or not
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(mChannel);
	}

	/**
	 * 注册网络状态广播
	 */
	private void registerNetBroadCast() {
		// Connectivity changes go to NetWorkBroadcastReceiver.
		netWorkBroadcastReceiver = new NetWorkBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkBroadcastReceiver, intentFilter);
	}

	private void registerMCUStopBroadcastReceiver() {
		// Standard and vendor-specific shutdown broadcasts.
		mcuStopBroadcastReceiver = new MCUStopBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		intentFilter.addAction("meig.intent.action.ACTION_SHUTDOWN");
		registerReceiver(mcuStopBroadcastReceiver, intentFilter);
	}

	/***
	 * 注册进入U盘模式及ping回复广播
	 */
	private void registerEnterStrongBroadCastReceiver() {
		// The USB client's requests to enter U-disk mode and its ping replies.
		enterStrongBroadCastReceiver = new EnterStrongBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("usbClient.to.mcu.enterUDiskMode");
		intentFilter.addAction("usbClient.to.mcu.reply.ping");
		registerReceiver(enterStrongBroadCastReceiver, intentFilter);
	}

	/**
	 * 监听屏幕的亮灭广播
	 */
	private void registerScreenStatusReceiver() {
		// Screen on and off events for ScreenStatusReceiver.
		mScreenStatusReceiver = new ScreenStatusReceiver();
		IntentFilter sf = new IntentFilter();
		sf.addAction(Intent.ACTION_SCREEN_ON);
		sf.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenStatusReceiver, sf);
	}
	
	private void registerUSBStateReceiver() {
		// USB state changes and USB device attach and detach.
		usbStateBroadCastReceiver = new UsbStateBroadCastReceiver(); 
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("android.hardware.usb.action.USB_STATE"); 
		intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED"); 
		intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		registerReceiver(usbStateBroadCastReceiver, intentFilter);
	}

	private void registerVendorSpecificHeadSetEventReceiver() {
		// Vendor-specific headset events, limited to company ID category 85.
		IntentFilter intentFilter = new IntentFilter("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
		intentFilter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
		vendorSpecificHeadSetEventReceiver = new VendorSpecificHeadSetEventReceiver();
		registerReceiver(vendorSpecificHeadSetEventReceiver, intentFilter);
	}

	private boolean hasLogined() {
		// True when both server parameter sets exist. Otherwise the last login in history for the
		// saved IP and name rebuilds them and stores them on mcu before returning true; missing
		// preferences or history give false.
		if (mcu.getServerParam() != null && mcu.getBvpuServerParam() != null) {
			return true;
		}

		SharedPreferences preferences = this.getSharedPreferences(getString(R.string.MCUShareXML), Activity.MODE_PRIVATE);
		String ip = preferences.getString("loginIP", null);
		String name = preferences.getString("loginName", null);
		if (ip != null && name != null) {
			MCUDBHelper helper = new MCUDBHelper(this);
			HistoryDBTools historyDBTools = new HistoryDBTools(helper);
			LoginInfoEntity lastLoginInfo = historyDBTools.getLastLoginInfo(ip, name);
			historyDBTools.close();
			if (lastLoginInfo != null) {
				BVCU_ServerParam param = new BVCU_ServerParam();
				param.szServerAddr = lastLoginInfo.getServerIP();
				param.iServerPort = Integer.parseInt(lastLoginInfo.getServerPort());
				param.szUserName = lastLoginInfo.getUserName();
				param.szPassword = lastLoginInfo.getUserPassword();
				PULoginConfig.getInstance(this).setCuClientID(param);
				mcu.setServerParam(param);
				mcu.setBvpuServerParam(PULoginConfig.getInstance(this).getPUServerParam(param));
				return true;
			}

		}
		return false;
	}
	public void setbSpeak(boolean bSpeak) {
		// Lets other components set or read the speaking flag shared with the PTT and conference
		// paths.
		this.bSpeak = bSpeak;
	}

	public boolean getbSpeak() {
		return bSpeak;
	}
	private boolean autoLogin() {
		// True only with auto-login enabled and credentials available.
		if (mcu.getMcuShareDate().isAutoLogin() && hasLogined()) {
			return true;
		}
		return false;
	}

	@Override
    public void onLowMemory() {
        Log.i("MainService", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("MainService", "onTrimMemory " + level);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MainService", "server onStartCommand "+intent);
		// Each start re-checks authorisation when unset, warns without a network, applies the
		// encryption and decryption keys again and shows the PTT button. START_NOT_STICKY means
		// the system does not recreate the service after killing it unless a new start arrives.
		if(mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_NONE) {
			BillTool.getInstance(this).auth();
		}
		if(!NetworkTools.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(R.string.soft_update_no_network));
		}
		mcu.getConnection().encrypt();
		initDecrypt();
		PTTFloatingButtonManager.showPttFloatingButton(this);
		return START_NOT_STICKY;
	}

	/***
	 * 初始化解密信息
	 */
	private void initDecrypt(){
		// Applies every stored decrypt key that is not empty to its device number.
		DecryptKeyDBTools decryptKeyDBTools = new DecryptKeyDBTools(helper);
		ArrayList<DecryptKeyEntity> entities = decryptKeyDBTools.queryAll();
		if(entities != null && entities.size() > 0){
			for(DecryptKeyEntity entity : entities){
				if(!TextUtils.isEmpty(entity.getDecryptKey())){
					mcu.getConnection().decrypt(entity.getDeviceNumber(), entity.getDecryptKey());
				}
			}
		}
		decryptKeyDBTools.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown begins with screen state, managers and PTT views. The remote process PID is
		// then looked up so it can be killed at the end.
		unregisterScreenState();
		SetTopManager.getInstance().unInit();
		BrandUtils.getInstance().unInit();
		PTTFloatingButtonManager.removeAllViews();
		if (PttBleUtils.useBluetoothPtt){
			PttBleUtils.getInstance().unInit();
		}

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int pid = -1;
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
			if (appProcessList != null && appProcessList.size() > 0) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
					if ("com.mivibex.mcu:remote".equals(appProcess.processName)) {
						pid = appProcess.pid;
						break;
					}
				}
			}
		}
		FaceDataSync.getInstance(this).unInit();

		// Foreground state, EventBus and the ping check stop before the SDK deinit and before the
		// connection is cleared, so no subscriber sees a cleared connection.
		stopForeground(true);
		EventBus.getDefault().unregister(this);
		stopCheckBVPUPingCmd();
		BVCU.getSDK().deinit();
		mcu.setConnection(null);
		// Receivers are unregistered by the references kept at registration.
		this.unregisterReceiver(netWorkBroadcastReceiver);
		this.unregisterReceiver(headsetBroadcastReceiver);
		this.unregisterReceiver(scoReceiver);
		this.unregisterReceiver(mcuStopBroadcastReceiver);
		this.unregisterReceiver(usbStateBroadCastReceiver);
		this.unregisterReceiver(enterStrongBroadCastReceiver);
		this.unregisterReceiver(vendorSpecificHeadSetEventReceiver);
		VideoPreviewFaceCarHelper.getInstance().unInit();
		FTPManager.getInstance(this).unInit();
		ComponentName mediaName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());

		// Media-button receivers and audio focus are released before the audio player and
		// recorder.
		audioManager.unregisterMediaButtonEventReceiver(mediaName);
		ComponentName confMediaName = ConfSpeakPost.getConfSpeakPostInstance().getComponentName();
		if(confMediaName != null) {
            audioManager.unregisterMediaButtonEventReceiver(confMediaName);
        }

		AudioManager.OnAudioFocusChangeListener mListener = ConfSpeakPost.getConfSpeakPostInstance().getAudioFocusChangeListener();
		if(mListener != null) {
            audioManager.abandonAudioFocus(mListener);
        }
		AudioHelper.GetAudioHelper().ReleaseAudioPlayer();
		AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
		// SCO and the speakerphone are turned off and the audio mode returns to normal.
		stopSCO();

		Log.i("MainService", "server-------------->onDestroy");
		this.confManager.quitManager();
		this.baiduLocationTools.stopLocationStart();
		// Kills the remote process found above.
		if(pid != -1) {
			android.os.Process.killProcess(pid);
		}

		// The factory-setting option removes the two shared-preference files.
		if (mcu.getMcuShareDate().isFactorySetting()) {
			File file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "mcushared.xml");
			if (file.exists()) {
				file.delete();
			}
			file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs", "bvFaceShared.xml");
			if (file.exists()) {
				file.delete();
			}
		}

		try {
			// Stops and unbinds the sub-service. Failures, including a missing AIDL interface, are
			// printed.
			iMCUAidlInterface.stopSubProcess();
			this.getApplicationContext().unbindService(mSubConnection);
		}catch (Exception e){
			e.printStackTrace();
		}
		// The process then exits.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void stopSCO() {
		// SCO and the speakerphone are stopped only when on; the mode is then set to normal.
		if(audioManager.isBluetoothScoOn()) {
			Log.i("MainService", "------stop sco");
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
		}
		if(audioManager.isSpeakerphoneOn()) {
			Log.i("MainService", "-----stop speaker");
			audioManager.setSpeakerphoneOn(false);
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);

	}

	private void startCheckBVPUPingCmd() {
		// The first ping goes out 5 s after start; a pending send is replaced.
		if(handler.hasMessages(MSG_SEND_BVPU_PING_CMD)) {
			handler.removeMessages(MSG_SEND_BVPU_PING_CMD);
		}
		BVHandlerUtils.sendMessageDelayed(handler, MSG_SEND_BVPU_PING_CMD, null, 5000L);
	}
	private void stopCheckBVPUPingCmd() {
		// Only the pending check is removed.
		handler.removeMessages(MSG_CHECK_BVPU_PING_CMD);
	}
	private void writeLog(String tag, int logLevel, String logContext) {
		// Native levels: 0 debug, 1 info, 2 warning, 3 error; other levels are dropped.
		switch (logLevel) {
		case 0:
			BVLog.d(tag, logContext);
			break;
		case 1:
			BVLog.i(tag, logContext);
			break;
		case 2:
			BVLog.w(tag, logContext);
			break;
		case 3:
			BVLog.e(tag, logContext);
			break;
		default:
			break;
		}
	}

	private void registerHome() {
		// Home-key detection uses the close-system-dialogs broadcast.
		homeKeyReceiver = new HomeKeyReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, homeFilter);
	}

	private void sendAudio(String path, int audioTime, int fileType) {
		// Uploads the voice fragment and adds a pending chat entry keyed by the upload token. The
		// EventBus 200 upload result later finds the entry by that token.
		int token = IMControl.uploadFile(path);
		Log.i("MainService", "sendAudio,path: " + path + ",   audioTime" + audioTime + ",  token" + token + ",  fileType = " + fileType);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
		entity.setFileTime(audioTime);
		entity.setFilePath(path);
		entity.setFileType(fileType);
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr);
		entity.setUserName(mcu.getServerParam().szUserName);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setConfID(mcu.getLastGroupConfID());
		mcu.getChatHandler().putUploadingMsg(token, path, entity);
		mcu.getChatMsgSendingList().add(entity);
	}

	/**
	 * 设置消息显示名:有昵称时为 "昵称 [用户名]",否则为用户名
	 */
	private void updateChatMsgName(ChatMsgEntity entity) {
		String userName = mcu.getServerParam().szUserName;
		BVCU_UCFG_User user = UserObserver.getUserForUserName(userName);
		if (user != null) {
			if (TextUtils.isEmpty(user.sName)) {
				entity.setName(mcu.getServerParam().szUserName);
			} else {
				entity.setName(user.sName + " [" + mcu.getServerParam().szUserName + "]");
			}
		} else {
			entity.setName(mcu.getServerParam().szUserName);
		}
	}

	private void registerScreenState() {

		// Registers the receiver once, then sets isScreenState and takes the wake lock right away
		// when the screen is off.
		if (screenStateReceiver == null) {
			Log.i("WakeLockMPU", "registerReceiver");
			screenStateReceiver = new ScreenStateReceiver();
			IntentFilter screenStateFilter = new IntentFilter();
			screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(screenStateReceiver, screenStateFilter);
		}
		try {
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

			// API levels below 20 use isScreenOn; later ones use isInteractive.
			if (Build.VERSION.SDK_INT < 20) {

				isScreenState = powerManager.isScreenOn();

			} else {
				isScreenState = powerManager.isInteractive();
			}

			Log.i("WakeLockMPU", "int screen state=" + isScreenState);
			if(!isScreenState) {
				startAlarm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startAlarm() {
		Log.i("WakeLockMPU", "isLogin=" + mcu.getMcuShareDate().isLogin() + "isScreenState=" + isScreenState + "，isRecord=" + mpu.getMpuShareDate().isRecord()
				+ "，isPreRecord=" + mpu.getMpuShareDate().isPreRecord() + "，isAudio=" + mpu.getMpuShareDate().isAudio()+ "，extCamState=" + CameraUtils.getExtCamState());
		// The wake lock is held when logged in or using the external camera with the screen off,
		// or at any time during recording, pre-recording or audio recording; otherwise it is
		// released.
		if ((mcu.getMcuShareDate().isLogin() && !isScreenState) || (CameraUtils.getExtCamState() && !isScreenState) || mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()
				|| mpu.getMpuShareDate().isAudio()) {
			acquireWakeLock();
		} else {
			releaseWakeLock();
		}
	}

	private void acquireWakeLock() {
		try {
			// Created once with the tag MCPAlarm.
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) this.mcu.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MCPAlarm");
				wakeLock.setReferenceCounted(false);
			}

			if (wakeLock != null) {
				Log.i("WakeLockMPU", "acquire WakeLock");
				wakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseWakeLock() {

		try {
			// Released only when held; the object is then dropped.
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				Log.i("WakeLockMPU", "release wakeLock");
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void unregisterScreenState() {
		// The lock is released before the receiver is removed.
		releaseWakeLock();
		try {
			Log.i("WakeLockMPU", "unregisterScreenState");
			if (screenStateReceiver != null) {
				unregisterReceiver(screenStateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binder for bound clients, also set as the application's connection. Its methods delegate to
	 * the SDKs on the caller's thread.
	 */
	public class Connection extends Binder {
        /**
         * One config object is reused by every RTSP start.
         */
        private BVRtspServer_ConfigParam bvRtspServerConfigParam = new BVRtspServer_ConfigParam();

		public MainService getService() {
            return MainService.this;
        }

		public Handler getHandler() {
			return MainService.this.handler;
		}


		public ScheduledExecutorService getCommonDelayScheduler() {
			return commonDelayScheduler;
		}

        public CmdManager.IQueryResponse getIQueryResponse(){
            return iQueryResponse;
        }
        public ProcessManager getProcessManager(){
            return processManager;
        }

        public VideoPreviewManager getVideoPreviewManager() {
            return previewManager;
        }

        public int login(BVCU_ServerParam serverParam,BVPU_ServerParam pvpu_serverParam){
            // 平台索引为1、2、3时不走此登录流程
            if (mcu.getMcuShareDate().getPlatformIndex() == 1
                    || mcu.getMcuShareDate().getPlatformIndex() == 2
                    || mcu.getMcuShareDate().getPlatformIndex() == 3) {
                return 0;
            }

            // The encryption key is applied again before each login.
            encrypt();
            int ret;
            BVCU_SessionParam param = new BVCU_SessionParam();
            param.iClientType = 1;
            param.iCmdProtoType = serverParam.iCmdProtoType;
            param.iMaxChannelOpenCount = 0;
            param.iServerPort = serverParam.iServerPort;
            param.iTimeOut = 30000;
            // Heartbeat seconds become milliseconds; for example 20 gives 20000.
            param.iKeepaliveInterval = mpu.getMpuShareDate().getHeartbeatPeriod()*1000;
            param.szClientID = serverParam.szClientID;
            param.szPassword = serverParam.szPassword;
            // 去掉加密密码的前缀
            if(param.szPassword.startsWith("password_encrypted")){
                // 18 is the length of "password_encrypted"; for example "password_encryptedabc"
                // leaves "abc".
                param.szPassword = param.szPassword.substring(18);
            }
            param.szServerAddr = serverParam.szServerAddr;
            param.szUserAgent = serverParam.szUserAgent;
            param.szUserName = serverParam.szUserName;

            // UA client IDs log in as type 32 with entity info: connection type, storage count and
            // current GPS position.
            if(param.szClientID.contains("UA")){       //UA节点实体信息
                // 客户端上报自身的GPS位置信息
                param.iClientType = 32;
                param.stEntityInfo = new BVCU_EntityInfo();

                pvpu_serverParam.iOnlineThrough = Utils.getConnectedType(mcu);
                PUDeviceInfo.initPUEntityInfo(param.stEntityInfo,pvpu_serverParam);
                param.stEntityInfo.pPUInfo.iStorageCount = MCUPath.listAvailableStorage(mcu).size();

                param.stEntityInfo.iLatitude = mpu.getGPSData().iLatitude;
                param.stEntityInfo.iLongitude= mpu.getGPSData().iLongitude;
                Log.i("MainService","iLatitude=" + param.stEntityInfo.iLatitude + "  iLongitude=" + param.stEntityInfo.iLongitude);
            }
            // The client ID is upper-cased and saved as the login device ID.
            param.szClientID = param.szClientID.toUpperCase();
            mcu.getMcuShareDate().setLoginDeviceID(param.szClientID);

            ret = BVCU.getSDK().login(param);
            // -65522 shows the auth-failure toast; the code is returned either way.
            if (ret == -65522){
                ToastUtils.showToast(MainService.this,getString(R.string.AuthFail));
            }
            return ret;
        }

        public void logout(){
            BVCU.getSDK().logout();
        }

        public int startRtspServer(){
            // Builds the RTSP server from camera and media settings. On success, login and
            // streaming are marked and 901 with 1 is posted.
            CameraParam param = mcu.getCameraParam();

            bvRtspServerConfigParam.s_ip="";
            bvRtspServerConfigParam.s_ip = NetworkTools.getActiveNetworkIp(mcu);
            bvRtspServerConfigParam.iPort = Short.parseShort(String.valueOf(mcu.getMcuShareDate().getRtspDefaultPort()));

            Log.d("MainService", "startRtspServer: 当前IP为:"+bvRtspServerConfigParam.s_ip+", 端口为:"+bvRtspServerConfigParam.iPort);

            bvRtspServerConfigParam.audioEncode = new BVRtspServer_AudioEncode();
            bvRtspServerConfigParam.videoEncode = new BVRtspServer_VideoEncode();
            bvRtspServerConfigParam.videoEncode.iBitrate =  param.transBitrate;
            int useIndex = mpu.getMpuShareDate().getTransEncode();
            // Encoder index 2 is sent to the server as 0.
            if(useIndex == 2){
                useIndex = 0;
            }
            bvRtspServerConfigParam.videoEncode.iEncoderType = useIndex;
            bvRtspServerConfigParam.videoEncode.iFramerate = param.outputFrameRate;
             // For example, 1280x720 becomes 720x1280 when rotation is needed.
             if(Utils.needRotateWidthAndHeight(mcu)){ //不需要旋转，与采集的一致，需要旋转，交换长宽
                bvRtspServerConfigParam.videoEncode.iWidth = param.height;
                bvRtspServerConfigParam.videoEncode.iHeight = param.width;
            }else{
                bvRtspServerConfigParam.videoEncode.iWidth =  param.width;
                bvRtspServerConfigParam.videoEncode.iHeight = param.height;
            }
            bvRtspServerConfigParam.videoEncode.iColorFormat = CameraParam.encodeColorFormat;
            bvRtspServerConfigParam.videoEncode.iYUVConvert = param.encodeCovertIndex;

            // Fixed audio settings: 32 kbps, 8 kHz, mono, sample format 1.
            bvRtspServerConfigParam.audioEncode.iBitrate = 32000;
            bvRtspServerConfigParam.audioEncode.iSampleRate = 8000;
            bvRtspServerConfigParam.audioEncode.iEncoderType = mpu.getMpuShareDate().getTransAudioEncodeRtsp();
            bvRtspServerConfigParam.audioEncode.iSampleFormat = 1;
            bvRtspServerConfigParam.audioEncode.iChannelCount = 1;

            bvRtspServerConfigParam.RtspUrlSuffix = mcu.getMcuShareDate().getRtspDefaultSuffix();
            //使用鉴权方式时，iAuthCode为业务平台获取到的TOKEN
            bvRtspServerConfigParam.iAuthCode = mcu.getAuthEntity().getToken();
            bvRtspServerConfigParam.bUseRtspAuth = mcu.getMcuShareDate().isbUseRtspAuth();
            bvRtspServerConfigParam.rtspUsername = mcu.getMcuShareDate().getRtspUsername();
            bvRtspServerConfigParam.rtspPassword = mcu.getMcuShareDate().getRtspPassword();

              //启动onvif服务并更新onvif密码
            OnvifParam onvifParam = new OnvifParam();
            // The ONVIF config lives in the cache directory. Its password is updated only when the
            // file exists, and ONVIF starts before the RTSP server.
            onvifParam.szCfgPath = mcu.getCacheDir()+"/config.xml";
            onvifParam.szMAC = "02:00:00:00:00:00";
            onvifParam.iPort = bvRtspServerConfigParam.iPort;
            File onvifFile = new File(onvifParam.szCfgPath);
            if(onvifFile.exists()){
                Utils.updateOnvifXmlPassword(onvifFile,"admin",mcu.getMcuShareDate().getOnvifUserPassword());
            }
            PUCore.getSDK().startOnvifServer(onvifParam);

            int result = BVRtspServer.getInstance().start_server(bvRtspServerConfigParam);
            Log.d("MainService", "Start BVRtspServer result :  " + result);
            if (result == 0) {
                mcu.getMcuShareDate().setLogin(true);
                mcu.getMcuShareDate().setbStartStream(true);
                // 通知推流已开始
                EventBus.getDefault().post(
                        new EventBusMessage(901, new Object[]{Integer.valueOf(1)}));
            }
            return result;
        }

        public void stopRtspServer(){
            // The camera and audio are released only when clients are connected. The server, ONVIF
            // and the stored state are reset in every case, and 901 with 0 is posted.
            if(mcu.getMcuShareDate().getRtspConnectNumber() > 0){
                if(mcu.getCameraIndex() == 3){
                    CameraUtils.closeExtCameraOnly(true);
                } else if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
                AudioHelper.GetAudioHelper().CaptureControl(false);
                AudioHelper.GetAudioHelper().stopRecordByCounter();
            }
            BVRtspServer.getInstance().OnStopStream();
            BVRtspServer.getInstance().stop_server();

            PUCore.getSDK().stopOnvifServer();

            mcu.getMcuShareDate().setLogin(false);
            mcu.getMcuShareDate().setRtspConnectNumber(0);
            mcu.getMcuShareDate().setRtspServerUrl("");
            mcu.getMcuShareDate().setbStartStream(false);
            // 通知推流已停止
            EventBus.getDefault().post(
                    new EventBusMessage(901, new Object[]{Integer.valueOf(0)}));
            Log.d("RtspServerLog","end rtsp server");
        }

        public void restartRtspServer(){
            // Stops, then starts; a non-zero start result is logged and toasted.
            stopRtspServer();
            int ret = startRtspServer();
            if(ret != 0){
                Log.e("MainService","Restart RtspServer fail");
                ToastUtils.showToast(mcu,"Restart Rtsp_server failed. [" +ret + "]");
            }
        }

        public int startRtmp(String szRtmpUrl){
            if (mcu.getAuthEntity().getAuthStatus() != AuthEntity.AUTH_STATUS_SUCCESS) {
                String description = AuthError.getInstance(mcu).getError(mcu.getAuthEntity().getAuthStatus());
                ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.AuthFailed)+">"+description);
                return -65522;
            }
            if(TextUtils.isEmpty(szRtmpUrl)){
                return -1;
            }

            CameraParam param = mcu.getCameraParam();

            BVRtmp.init();
            int w = param.width;
            int h = param.height;
            int cameraFlag = 1;
            if(Utils.needRotateWidthAndHeight(mcu)){ //不需要旋转，与采集的一致，需要旋转，交换长宽
                w = param.height;
                h = param.width;
            }

            // Camera flag 0 for the external camera (index 3), 1 otherwise.
            if(mcu.getCameraIndex() == 3){
                cameraFlag = 0;
            }

            BVRtmp.setVideoParam(w, h,
                    param.transBitrate,
                    param.outputFrameRate, 1, cameraFlag);
            // Audio: mono, 16 kHz, 16-bit, 32 kbps.
            BVRtmp.setAudioParam(1,16000, 16, 32000);

            int ret = BVRtmp.open("rtmp://"+szRtmpUrl);
            // On success the URL is saved, the matching camera preview starts (none for index 2),
            // and audio recording starts by counter.
            if(ret==0){
                mcu.getMcuShareDate().setLogin(true);
                mcu.getMcuShareDate().setSzRtmpUrl(szRtmpUrl);
                MCUSaveConfig.getInstance(mcu).saveRTMP();

                if(mcu.getCameraIndex() == 3){
                    CameraUtils.openExtCameraOnly(mcu);
                } else if(mcu.getCameraIndex() != 2) {
                    if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                        Camera2Proxy.getInstance().startPreviewByCounter();
                    } else {
                        CameraHolder.getCameraHolder(mcu).startPreviewByCounter();
                    }
                }
                AudioHelper.GetAudioHelper().startRecordByCounter();
                // 通知推流已开始
                EventBus.getDefault().post(
                        new EventBusMessage(901, new Object[]{Integer.valueOf(1)}));

                EventBusCustom.post(3367);
            }else{
                if(ret == -65522){
                    ToastUtils.showToast(mcu,"RTMP"+mcu.getString(R.string.AuthFailed));
                }else{
                    ToastUtils.showToast(mcu,"RTMP"+mcu.getString(R.string.Dispatch_operation_failed) +"["+ret+"]");
                }
            }
            return ret;
        }

        public void stopRtmp(){
            // Releases the same camera and audio counters that startRtmp took, then closes and
            // deinitialises the stream.
            if(mcu.getCameraIndex() == 3){
                CameraUtils.closeExtCameraOnly(true);
            } else if(mcu.getCameraIndex() != 2) {
                if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                    Camera2Proxy.getInstance().stopPreviewByCounter();
                } else {
                    CameraHolder.getCameraHolder(mcu).stopPreviewByCounter();
                }
            }
            AudioHelper.GetAudioHelper().stopRecordByCounter();
            BVRtmp.close();
            BVRtmp.deinit();

            mcu.getMcuShareDate().setLogin(false);
            // 通知推流已停止
            EventBus.getDefault().post(
                    new EventBusMessage(901, new Object[]{Integer.valueOf(0)}));

            EventBusCustom.post(3367);
        }

        public int sendCmd(BVCU_Command cmd){
            // The command is recorded under the returned value.
            int ret = BVCU.getSDK().sendCmd(cmd);
            mcu.setCmdToArray(ret,cmd);
            return ret;
        }
        public int invite(BVCU_DialogInfo info){
            // Missing control blocks are created, then filled with the network delay settings and
            // the TCP choice before the dialog opens.
            if(info.stControlParam == null){
                info.stControlParam = new BVCU_DialogControlParam();
            }
            if(info.stControlParam.stNetwork == null){
                info.stControlParam.stNetwork = new BVCU_DialogControlParam_Network();
            }
            info.stControlParam.stNetwork.iDelayMax = mcu.getMcuShareDate().getControlParamNetwork().iDelayMax;
            info.stControlParam.stNetwork.iDelayMin = mcu.getMcuShareDate().getControlParamNetwork().iDelayMin;
            info.stControlParam.stNetwork.iDelayVsSmooth = mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth;

            info.stParam.bOverTCP = mcu.getMcuShareDate().getOverTCP();
            int token = BVCU.getSDK().openDialog(info);
            Log.i("MainService", "invite openDialog token = " + token);
            return token;
        }

        public void control(int token,BVCU_DialogControlParam controlParam){
            BVCU.getSDK().controlDialog(token,controlParam);
        }

        public void bye(int token){
            BVCU.getSDK().closeDialog(token);
        }

        public void StorageControl(String type,int token){
            // Posted to native code as storage.control with the type and the token.
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"storage.control");
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(),type);
            message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),token);
            CoreSDK.PostMessageToNative(message);
        }
        public void getFtpInfo(){
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"ftp.info");
            CoreSDK.PostMessageToNative(message);
        }
        public void HandleCmd(BVCU_Command cmd,int token,int response){
            // The SDK call takes the token first, then the command and the response.
            BVCU.getSDK().responseCmd(token,cmd,response);
        }
        public int openFileTransfer(int token,String pRemoteFilePathName,String pLocalFilePathName,String pAutomatic){
            // The last path segment is the file name.
            String[] array = pLocalFilePathName.split("/");
            String tmpName = array[array.length - 1];

            // temp目录下的文件不附带文件信息
            if (pLocalFilePathName.endsWith("temp/"+tmpName)) {
                return BVCU.getSDK().openFileTransfer(token, pRemoteFilePathName, pLocalFilePathName, pAutomatic);
            }

            StorageFileDBTools tool = new StorageFileDBTools(helper);
            BVDB_StorageFileInfo storageFileInfo = tool.queryInfoForFileName(tmpName);
            tool.close();
            // Without a start time, the transfer also goes without metadata.
            if (TextUtils.isEmpty(storageFileInfo.szBeginTime)) {
                Log.w("MainService", "openFileTransfer storageFileInfo.szBeginTime is empty...");
                return BVCU.getSDK().openFileTransfer(token, pRemoteFilePathName, pLocalFilePathName, pAutomatic);
            }

            BVFileInfoJsonEntity entity = new BVFileInfoJsonEntity();
            // Metadata JSON: "UA_" plus the PU ID, trigger user, UTC seconds, channel, type (1
            // video, 8 audio, 2 image, 4 gps), position, descriptions, mark and remote file ID.
            entity.id = "UA_" + storageFileInfo.szPUID.toUpperCase();
            if (TextUtils.isEmpty(storageFileInfo.szTriggerID)) {
                entity.user = "";
            } else {
                entity.user = storageFileInfo.szTriggerID;
            }
            entity.starttime = BVTimeUtils.localToUTC(storageFileInfo.szBeginTime, "yyyyMMdd_HHmmss") / 1000;
            if (!TextUtils.isEmpty(storageFileInfo.szEndTime)) {
                entity.endtime  = BVTimeUtils.localToUTC(storageFileInfo.szEndTime, "yyyyMMdd_HHmmss") / 1000;
            }
            entity.channel  = storageFileInfo.iChannelIndex;

            if (storageFileInfo.iFileType == 1) { // video
                entity.filetype = "video";
            } else if (storageFileInfo.iFileType == 8) { // audio
                entity.filetype = "audio";
            } else if (storageFileInfo.iFileType == 2) { // snapshot
                entity.filetype = "image";
            } else if (storageFileInfo.iFileType == 4) { // gps
                entity.filetype = "gps";
            }
            // Coordinates are stored multiplied by 10^7; for example 1163975000 gives 116.3975.
            entity.lng      = (double)storageFileInfo.Longitude / 10000000;
            entity.lat      = (double)storageFileInfo.Latitude / 10000000;
            entity.desc1    = storageFileInfo.szDesc1;
            entity.desc2    = storageFileInfo.szDesc2;
            entity.mark     = storageFileInfo.bFileMark;
            entity.fileid    = BVCU.getSDK().getRemoteFileID(pRemoteFilePathName);

            Gson gson = new Gson();
            String json = gson.toJson(entity);

            Log.i("MainService", "pRemoteFilePathName = " + pRemoteFilePathName);
            Log.i("MainService", "openFileTransfer and fileInfo json = " + json);

            // The JSON is sent Base64-encoded from UTF-8 bytes, without line wraps.
            String pFileInfomation = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return BVCU.getSDK().openFileTransfer(token,pRemoteFilePathName,pLocalFilePathName,pAutomatic,pFileInfomation);
        }

        public int closeFileTransfer(int token){
            return BVCU.getSDK().closeFileTransfer(token);
        }
        public void SnapshotControl(int token){
            JNIMessage message = new JNIMessage();
            message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),"mcu.snapshot");
            message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),token);
            CoreSDK.PostMessageToNative(message);
        }

        public byte[] packageCmdData(LSCT_Command command){
            // Packs the command fields and target channel into native bytes; any exception returns
            // null.
            try{
                JNIMessage message = new JNIMessage();
                message.addIntParam("channel",command.iTargetIndex);
                message.setObj(command.object);
                byte[] packageData = CoreSDK.PackageCmdData(command.destMac,
                        command.srcMac,
                        command.iMethod,
                        command.iSubMethod,
                        message);
                return packageData;
            }catch (Exception e){
                return null;
            }
        }

        public byte[] packageCmdData0(LSCT_Command command){
            // Same as packageCmdData, but through PackageCmdData0 with the extra argument 1.
            try{
                JNIMessage message = new JNIMessage();
                message.addIntParam("channel",command.iTargetIndex);
                message.setObj(command.object);
                byte[] packageData = CoreSDK.PackageCmdData0(command.destMac,
                        command.srcMac,
                        command.iMethod,
                        command.iSubMethod,
                        message,1);
                return packageData;
            }catch (Exception e){
                return null;
            }
        }

        public int parseCmdData(byte[] data, int iDataLength){
            return CoreSDK.ParseCmdData(data, iDataLength);
        }

        public int parseUpDownLoadCmd(String filePath, byte[] data, int iDataLength){
            return CoreSDK.ParseUpDownLoadCmd(filePath, data, iDataLength);
        }

        public void setFileEncrypt(String key){
            // The key is formatted before it is passed to PUCore.
            key = Utils.formatFileEncryptKey(key);
            PUCore.getSDK().setFileEncrypt(key);
        }

        public void encrypt(){
             // Sets an SM4 key for this device, named "UA_" plus the upper-cased device ID: a
             // 16-byte key when enabled, an empty key of length 0 otherwise.
             boolean bRtspEncrypt = mcu.getMcuShareDate().getAudioVideoEncryptionParam().bEnable;
            // SDK加解密接口
            BVCU_EncryptKey encryptKey = new BVCU_EncryptKey();
            encryptKey.szAlgoName="SM4";
            encryptKey.szDevID= "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
            if (bRtspEncrypt) {
                encryptKey.pKey = mcu.getMcuShareDate().getAudioVideoEncryptionParam().szKey;
                encryptKey.iKeyLen = 16;
            }else {
                encryptKey.pKey = "";
                encryptKey.iKeyLen = 0;
            }
            BVCU.getSDK().setEncrypt(encryptKey);
        }

        public void decrypt(String devId,String key){
            // SDK加解密接口
            BVCU_EncryptKey encryptKey = new BVCU_EncryptKey();
            encryptKey.szAlgoName="SM4";
            // Device IDs without "UA_" get a "PU_" prefix; the key length is the key string's
            // length.
            if (devId.contains("UA_")) {
                encryptKey.szDevID = devId;
            }else {
                encryptKey.szDevID = "PU_" + devId;
            }
            encryptKey.pKey = key;
            encryptKey.iKeyLen = key.length();

            BVCU.getSDK().setEncrypt(encryptKey);
        }

	}
}
