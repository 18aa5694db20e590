package com.mivibex.service;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.CrashHandler;
import com.mivibex.common.HeadsetBroadcastReceiver;
import com.mivibex.common.MCUPath;
import com.mivibex.common.Utils;
import com.mivibex.conf.SCOReceiver;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.sqlite.MediaFileInsertDB;
import com.mivibex.usermanager.UserObserver;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.Map;

/**
 * 后台服务
 *
 */

public class MainService extends Service implements JNIMessageEvent, UserObserver.UserStatusChanged {
    private MPUApplication mpu;
    private MCUApplication mcu;
    private final Handler handler;
    private ServiceConnection mSubConnection;
    private HeadsetBroadcastReceiver headsetBroadcastReceiver;
    private SCOReceiver scoReceiver;

    /**
     * Logs battery level and the current settings on a new thread. The battery and settings blocks
     * are caught separately, so a battery failure still lets the settings print. Any exception in
     * the settings block stops all later lines. mcu and mpu must be set before this is called.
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
                    // The package name is a fixed literal. If it is not installed, the lookup
                    // throws and the whole settings dump is skipped.
                    PackageInfo packageInfo = mcu.getPackageManager().getPackageInfo("com.mivibex.mcu", 0);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Version Info", packageInfo.versionName + ":" + packageInfo.versionCode);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Start", mcu.getMcuShareDate().isAutoBoot());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Login", mcu.getMcuShareDate().isAutoLogin());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Video", mpu.getMpuShareDate().isAutoVideo());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Circular Storage", mpu.getMpuShareDate().isCirculatingStorage());
                    BVLog.Info(BVLog.MessageType.CONFIG, "GPS Open", "State:" + mpu.getMpuShareDate().isGpsEnable() + " Location Time:" + mcu.getMcuShareDate().getGpsLocationFrequency());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Base Station", mpu.getMpuShareDate().isBaseStation());
                    BVLog.Info(BVLog.MessageType.CONFIG, "GPS Storage", mpu.getMpuShareDate().isGpsRecord());
                    // Only index 1 or 2 is named; any other value logs as "Auto".
                    String sIrState = "Auto";
                    if(mpu.getMpuShareDate().getNightVisionIndex() == 1){
                        sIrState = "Open(1) or Manual";
                    }else if(mpu.getMpuShareDate().getNightVisionIndex() == 2){
                        sIrState = "Close(2) or Manual";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Ir State", sIrState);
                    BVLog.Info(BVLog.MessageType.CONFIG, "Pre Record", "State:" + mpu.getMpuShareDate().isPreRecord() + " Time:" + mpu.getMpuShareDate().getPreRecordTime());
                    BVLog.Info(BVLog.MessageType.CONFIG, "Post Record", "State:" + mpu.getMpuShareDate().isExtendRecord() + "  Time:" + mpu.getMpuShareDate().getExtendRecordTime());

                    // param must be non-null. Otherwise the resolution line throws and every later
                    // setting goes unlogged.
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
                    // Index 0 and any unknown index log as "Back".
                    String sCameraType = "Back";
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
                    // With no server param, its three lines are skipped and the dump continues.
                    if(mcu.getServerParam() != null){
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex IP", mcu.getServerParam().szServerAddr);
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex Port", mcu.getServerParam().iServerPort);
                        BVLog.Info(BVLog.MessageType.CONFIG, "MiviBex UserName", mcu.getServerParam().szUserName);
                    }
                    // The test is inverted against the record encoder line, but the meaning
                    // matches: only 1 logs H265, everything else logs H264.
                    BVLog.Info(BVLog.MessageType.CONFIG, "Transmission Video Encoder", mpu.getMpuShareDate().getTransEncode() != 1 ? "H264" : "H265");
                    // 0 or any value other than 1 or 2 logs as G711A.
                    String audioEncoder = "G711A";
                    if(mpu.getMpuShareDate().getTransAudioEncode() == 1){
                        audioEncoder = "G726";
                    }else if(mpu.getMpuShareDate().getTransAudioEncode() == 2){
                        audioEncoder = "AAC";
                    }
                    BVLog.Info(BVLog.MessageType.CONFIG, "Transmission Audio Encoder", audioEncoder );

                    BVLog.Info(BVLog.MessageType.CONFIG, "Auto Upload Photo", mpu.getMpuShareDate().isAutoPhotoSync());
                    // 0 or any value other than 1 or 2 logs as "No File".
                    String autoPhoto = "No File";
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
                    // Integer division by 1000, so 2500 logs as 2 and 999 logs as 0.
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Timeout", mcu.getMcuShareDate().getLogin28181Param().getTimeout() / 1000);
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Data Rate", mcu.getMcuShareDate().getLogin28181Param().getDataRate() == 0 ? "Main" : "Sub");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Device Coding Id", mcu.getMcuShareDate().getLogin28181Param().getDeviceCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Video Channel Coding Id", mcu.getMcuShareDate().getLogin28181Param().getVideoChannelCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Alarm Channel Coding Id", mcu.getMcuShareDate().getLogin28181Param().getAlarmChannelCodingId());
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 Media Server Ip Field", mcu.getMcuShareDate().getLogin28181Param().getMediaServerIpField() == 0 ? "O Field" : "C Field");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Enable", mcu.getMcuShareDate().getLogin28181Param().getCustomGPSEnable() == 0 ? "false" : "true");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Server IP Enable", mcu.getMcuShareDate().getLogin28181Param().getCustomGPServerIPEnable() == 0 ? "false" : "true");
                    BVLog.Info(BVLog.MessageType.CONFIG, "28181 GPS Cycle", mcu.getMcuShareDate().getLogin28181Param().getCustomGPSCycle());
                    // Here 0 means TCP, while the intercom line below uses 0 for UDP. Keep the two
                    // mappings separate.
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

    /**
     * Starts and binds SubService after a 5 s delay on handler. It then runs a watchdog that
     * checks every 5 s and starts and binds again if the service is gone. mSubConnection must be
     * non-null by the time the delayed runnable runs, and each rebind reuses it.
     */
    private void startSubService() {
        Log.i("MainService", "start SubService");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), SubService.class);
                getApplicationContext().startService(intent);
                getApplicationContext().bindService(intent, mSubConnection, Context.BIND_AUTO_CREATE);
                // watchdog: restart SubService whenever it is no longer running
                new Thread(() -> {
                    // The loop has no exit condition, so the thread lasts for the life of the
                    // process. An interrupted sleep is ignored and the check still runs.
                    while (true) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (Exception e) { }
                        // Matched by fully qualified class name. If this string stops matching
                        // SubService, the service counts as stopped and is started again every 5
                        // s.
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

    /**
     * Sets up crash reporting with a callback that runs when a crash starts. mcu must be set
     * first, because the user id is read from it after init.
     */
    private void buglyAction() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext()); //获取自定义的crash初始化策略
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Log.w("MainService", "crashType = " + crashType + " , errorType = " + errorType + " , errorMessage = " + errorMessage);
                Log.w("MainService", "errorStack = " + errorStack);
                // Any failure while saving state or writing the file is only logged, so crash
                // handling continues.
                try {
                    // The restart status is cleared before the crash is written to a file.
                    mpu.getMpuShareDate().setRestartStatus(mcu, false);
                    if (mpu.getMpuShareDate().isRecord()) {
                        StorageMgr.getInst().isRecord();
                    }
                    if (mpu.getMpuShareDate().isAudio()) {
                        StorageMgr.getInst().isAudio();
                    }

                    // The same crash text is also written to a local file through CrashHandler.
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
                // Returning null adds no extra fields to the report.
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
                return null;
            }
        });
        // The false argument leaves debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(mcu.getMcuShareDate().getDeviceID());
    }

    /**
     * When face and car display is on, the default face param is set first and the stored face
     * config is loaded after it. When off, face check and plate detection are both forced off, so
     * stored settings cannot turn them on.
     */
    private void aboutFaceCar() {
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
        // This is null when the device has no Bluetooth. With no adapter or a disabled one, the
        // headset count is left unchanged, but the receiver below is still registered.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            int iHeadset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            Log.d("HeadsetBroadcast", "iHeadset:" + iHeadset);
            // Connecting and disconnecting states match neither branch and leave the count
            // unchanged.
            if(iHeadset == BluetoothProfile.STATE_CONNECTED) {
                // Audio routing runs 2 s later on handler, while the count is set at once.
                // Communication mode and speaker off are set before SCO is started and switched
                // on.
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

        // Registered after the initial state is read, so later plug, headset and adapter changes
        // arrive through the receiver.
        headsetBroadcastReceiver = new HeadsetBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(headsetBroadcastReceiver, filter);
    }

    /**
     * Receives SCO audio state updates started by the headset routing above.
     */
    private void registerScoReceiver(){
        scoReceiver = new SCOReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(scoReceiver, filter);
    }

    /**
     * Media file database work runs on a thread started by MediaFileInsertDB.
     */
    private void loadMediaFile() {
        new MediaFileInsertDB(this).dbThreadStart();
    }

}
