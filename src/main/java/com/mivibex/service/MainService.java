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

/**
 * One instance serves as the callback for both JNIMessageEvent and UserObserver.UserStatusChanged.
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {

    private static final String TAG = "MainService";
    private static final int MSG_Notify_Device_Status = 7001;

    private ConfEventBean waitReplyCmdBean;//等待回复的命令数据
    private long lSendBVPUPingCmdTime;//发送BVPU心跳的时间
    private long lRecvBVPUPingCmdTime;//接收BVPU心跳的时间

    private int tempBattery = -1;//记录电池电量


    private CmdManager.IQueryResponse iQueryResponse = null;//查询权限相关回调
    private boolean bSpeak = false;//是否正在对讲
    /**
     * Field initializers run when the instance is constructed, before onCreate, so these objects
     * already exist when the service starts.
     */
    private ProcessManager processManager = new ProcessManager();
    private MPUApplication mpu;
    private MCUApplication mcu;


    private Gson gson;
    private String confStartId = "";

    private Vibrator vibrator;
    private WindowManager wm;
    private FloatConfSpeakView floatConfSpeakView;
    private FloatAvDirStateView floatAvDirStateView = null;
    private boolean isOpenMeetingVideo = false;

    private ScheduledExecutorService commonDelayScheduler;
    private ServiceConnection mSubConnection;
    private boolean firstLoginSuccess = false;//记录是否登录 成功
    private ConfManager confManager;

    /**
     * Blank final, so every constructor must assign it exactly once.
     */
    private final String NOTIF_CHANNEL_ID;


    private AudioManager audioManager;

    private VideoPreviewManager previewManager = new VideoPreviewManager();

    private RetryDelayProvider mLoginFailRetryDelayProvider;

    private IMCUAidlInterface iMCUAidlInterface;
    private Connection mConnection;

    /**
     * Blank finals: every constructor must assign each of these exactly once, or the class does
     * not compile.
     */
    private final int LOGIN_ONVIF;
    private final int LOGIN_RTMP;

    private final int MSG_SEND_BVPU_PING_CMD;
    private final int MSG_CHECK_BVPU_PING_CMD;
    private final int MSG_AV_OPEN_DIALOG_RESPONSE_AND_CLOSE_UI;

    public static final int REMOVE_FLOAT_CONF_SPEAK_VIEW = 2000;
    private final int SHOW_PopupGroupForBelowDialog_DELAY;
    private final int JUMP_MSGACTIVITY_FOR_GET_READY;
    private final int JUMP_MSGACTIVITY_FOR_CONF_START_DELAY;

    public static final int MSG_UPDATE_OSD_DEVICE_STATE_LIST_JSON = 6100;


    public static final int QUERY_PERMISSION_RESPONSE = 303;

    public static final int LOGIN = 2100;

    public static final int START_USBCLIENT = 702;//启动handler usbclient
    public static final int RESET_VIDEO_MEETING_STATUS = 704;//是否重置视频会议当前状态

    //通知device业务相关
	public static final int DEVICE_EVENT_SOURCE = 3000;

    //响应Ping 相关
    public static final int SEND_PING_USBCLIENT = 700;
    public static final int RECV_PING_USBCLIENT_RESPONSE = 701;

    public static final int UPLOAD_IMP_VIDEO = 301;
    public static final int UPLOAD_WORKORDER_FILE = 600;
    public static final int START_AUTO_ACTION = 400;
    public static final int GET_PU_DIALOG_INFO = 500;
    public static final int ENTER_TO_UDISK = 703;
    public static final int UPLOAD_IMP_VIDEO_SUCCESS = 302;
    public static final int CHECK_AIRPLANE_MODE_STATUS = 800;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean isScreenState;
    private ScreenStateReceiver screenStateReceiver;
    private SharedTools sharedTools;


    /**
     * Non-static inner class, so it writes the outer service's isScreenState. Every screen-on,
     * unlock or screen-off broadcast calls startAlarm again, and other actions are ignored.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        public static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
        public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
        public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action may be null. Putting the constant on the left of equals keeps that from
            // throwing, and such an intent changes nothing.
            String action = intent.getAction();
            Log.i("WakeLockMPU", "Screen Broadcast:" + action);
            // USER_PRESENT also counts as screen on, so turning the screen on and then unlocking
            // sets the same state and calls startAlarm twice.
            if (ACTION_SCREEN_ON.equals(action) || ACTION_USER_PRESENT.equals(action)) {
                //屏幕点亮
                Log.i("WakeLockMPU", "亮屏");
                isScreenState = true;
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
     * Blank final like the values above, so it stays the same object for the life of the service.
     */
    private final Handler handler;
    private MCUDBHelper helper;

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
        // Runs once when the class is first loaded, before any instance exists; if the library
        // cannot be found, UnsatisfiedLinkError is thrown and the service cannot be created.
        System.loadLibrary("bvrtc");
    }
}
