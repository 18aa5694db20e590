package com.mivibex.service;

import android.app.Service;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.mivibex.baidumap.BaiduLocationTools;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.RtspManager;
import com.mivibex.camera.UvcManager;
import com.mivibex.codec.MP4MuxerAPI;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.common.IniManage;
import com.mivibex.common.PttBleUtils;
import com.mivibex.common.RetryDelayProvider;
import com.mivibex.common.ScreenManager;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.SharedTools;
import com.mivibex.common.TTSManager;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.MediaButtonReceiver;
import com.mivibex.config.MCUTFConfigFile;
import com.mivibex.control.AuthControl;
import com.mivibex.control.BluetoothControl;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.coresdk.BVPU;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dialog.PlaybackFileInfoDialog;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.framework.auth.BVAuth_Callback;
import com.mivibex.framework.bv28181.BVCU_BV28181_CallBack;
import com.mivibex.framework.bvcu.BVCU_Callback;
import com.mivibex.framework.bvrtsp.BVRtspOpenClientCallback;
import com.mivibex.framework.pucore.PUCoreHandler;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.process.ProcessManager;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSyncJniHelper;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.usermanager.UserObserver;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;

/**
 * Android service that brings up the native SDKs and the device's subsystems in onCreate; it also
 * receives JNI message events and user status changes.
 */
public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {
    private BaiduLocationTools baiduLocationTools;
    private ConfManager confManager;
    private AudioManager audioManager;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private Gson gson;
    private MCUDBHelper helper;
    private PowerManager powerManager;
    private WindowManager wm;
    private SharedTools sharedTools;
    private RetryDelayProvider mLoginFailRetryDelayProvider;
    private ProcessManager processManager = new ProcessManager();
    private Connection mConnection;
    private ScheduledExecutorService commonDelayScheduler;
    private final Handler handler;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MainService", "server-------------->onCreate");
        startForegroundNotification();
        IniManage.getInstance(this).createAuthIni();
        // Each SDK is initialized before its callback is set, and all of them before the code
        // below calls into them.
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
        // Fails with ClassCastException if the application object is not an MCUApplication; mpu,
        // wm and the location tools are all read from it.
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        // A shared pool of five threads for delayed tasks.
        commonDelayScheduler = Executors.newScheduledThreadPool(5);
        gson = new Gson();
        wm = mcu.getWm();
        helper = new MCUDBHelper(this);
        sharedTools = new SharedTools(this);
        mLoginFailRetryDelayProvider = new RetryDelayProvider(60, 2);
        StorageMgr.getInst().getStorageAction().startDetectStorageThread();
        MCUTFConfigFile.getInstance(this).getMCUConfigToFile();
        baiduLocationTools = mcu.getBaiduLocationTools();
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
        // Crash reports carry the device ID only when one is configured; an empty ID leaves the
        // Bugly user unset.
        if (!TextUtils.isEmpty(mcu.getMcuShareDate().getDeviceID())) {
            CrashReport.setUserId(mcu.getMcuShareDate().getDeviceID());
        }
        ConfSpeakPost.getConfSpeakPostInstance().setContext(this);
        IMControl.setContext(this);
        mcu.setConnection(mConnection);
        // This is posted before this service registers with EventBus below, so only subscribers
        // that are already registered receive it.
        EventBus.getDefault().post(new EventBusMessage(1001));
        new ScreenManager(this).initConfigFromXML();
        confManager = new ConfManager(true);
        IMControl.setConfMsgHandler(new ChatHandler(this));
        EventBus.getDefault().register(this);
        registerNetBroadCast();
        UserObserver.registerObserver(this);
        registerHeadsetReceiver();
        registerScoReceiver();
        registerMCUStopBroadcastReceiver();
        registerUSBStateReceiver();
        registerVendorSpecificHeadSetEventReceiver();
        initOSDDeviceStateListMap();
        mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
        // The same APM parameters go to both the 28181 SDK and BVCU, so the two paths process
        // audio with the same settings.
        BV28181.getSDK().setApmConfig(mcu.getMcuShareDate().getApmParam());
        BVCU.getSDK().configApm(mcu.getMcuShareDate().getApmParam());
        BVCU.getSDK().SetDecodeColorFormat(mcu.getMcuShareDate().getPreviewColorFormat());

        FileSyncUtils.getFileSyncUtilsInstance(this).startTimer();
        FileSyncUtils.getFileSyncUtilsInstance(this).addTransferListener();
        FileDownloadUtil.getInstance(this).addFileTransferListener();
        FileSyncJniHelper.getInstance().setContext(mcu);
        FTPManager.getInstance(this).init();

        ComponentName component = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        // Media button events are routed to MediaButtonReceiver in this package.
        audioManager.registerMediaButtonEventReceiver(component);

        baiduLocationTools.startLocationStart();

        // An unset region or speed-limit config is passed to the SDK as null.
        BVCU.getSDK().initElecMap(
                sharedTools.getShareString("elecmap.region.config", null),
                sharedTools.getShareString("elecmap.speedlimit.config", null));
        // After a U-disk restart, the flag stays set for the first 5000 ms and is then cleared on
        // the handler.
        if (mcu.getMcuShareDate().isEnterUDiskRestart()) {
            handler.postDelayed(() -> mcu.getMcuShareDate().setEnterUDiskRestart(false), 5000);
        }

        //Storage Callback
        mpu.getmConnection().setStorageCallback(new StorageFileInfoProcess(this));
        //hot wireless camera
        String rtspAddress = sharedTools.getShareString("wireless_address", null);
        // The wireless RTSP camera is opened only when an address is stored and camera index 2 is
        // selected.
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
        // Debug output from both native layers goes through writeLog, tagged by source.
        BVPU.setDebugLogCallBack((logLevel, logInfo) -> {
            writeLog("BVPU_Debug", logLevel, logInfo);
        });
        CoreSDK.setDebugLogCallBack((logLevel, logInfo) -> {
            writeLog("BVCU_Debug", logLevel, logInfo);
        });
        startSubService();
        BVToolServiceConnection.getInstance().bindService(mcu);
        registerScreenState();
        SetTopManager.getInstance().init(this);
        BrandUtils.getInstance().init(this);
        BrandUtils.getInstance().startCheckClickTask();

        // The BLE PTT service starts only when the static useBluetoothPtt flag is set, and init
        // runs before the service is started.
        if (PttBleUtils.useBluetoothPtt) {
            PttBleUtils.getInstance().init(this);
            PttBleUtils.getInstance().startPttBleService();
        }

    }

}
