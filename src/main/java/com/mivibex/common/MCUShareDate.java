/*
 * Holds the app's runtime settings and session state in one object built from the application
 * context. It covers login and reconnection flags, talk and audio-processing options, camera, RTSP
 * and RTMP streaming options, bottom-tab visibility, default group settings, and recording,
 * location and UI switches. Each value sits in a private field with a getter and a setter. Most
 * setters change only memory; some also write the new value through the application's SharedTools
 * under a fixed key, and two serialize a parameter object to JSON with Gson first. Nothing here
 * reads values back from storage, so every field holds its Java or inline default until a caller
 * sets it.
 */
package com.mivibex.common;

import android.content.Context;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_DialogControlParam_Network;
import com.mivibex.camera.CameraParam;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.AudioVideoEncryptionParam;
import com.mivibex.entity.BrandParam;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.entity.Login28181Param;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.entity.RTKParam;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are plain, neither volatile nor guarded by locks, so a value written on one thread has no
 * visibility guarantee on another unless callers synchronize.
 */
public class MCUShareDate {
    /**
     * Kept for two jobs: fetching SharedTools once in the constructor, and reaching the connection
     * service from setLogin.
     */
    private MCUApplication mcu;
    /**
     * Write-through target for the setters that persist their value; fetched once, so this object
     * keeps the first instance the application returned.
     */
    private SharedTools sharedTools;

    /**
     * The context is cast straight to MCUApplication, so it must be that application object; any
     * other Context throws ClassCastException here.
     */
    public MCUShareDate(Context context) {
        mcu = (MCUApplication) context;
        sharedTools = mcu.getSharedTools();
    }

    /**
     * Camera type constants 0 to 3 double as indices into the per-camera YUV conversion array.
     */
    public final static int CAMERA_TYPE_PHONE = 0;
    public final static int CAMERA_TYPE_PHONE_FRONT = 1;
    public final static int CAMERA_TYPE_USB = 2;
    public final static int CAMERA_TYPE_WIRELESS = 3;
    /**
     * Sizes the conversion-index array, so valid channel indices run from 0 to 3; a new camera
     * type needs this count raised.
     */
    public final static int CAMERA_TYPE_COUNT = 4;

    private boolean handMovementLogout = false;
    private boolean reconnection = false;
    private boolean login = false;
    private boolean eventSourceToast = false; //事件源开启后是否要toast提示
    /**
     * Defaults to 3600, the product 60 * 60; the setter stores any int unchecked, including zero
     * or negative values.
     */
    private int eventSourceConfTimeOut = 60 * 60; //呼叫事件源超时时间
    private boolean autoResponse = false; //自动应答
    private boolean voiceFragment = true; //语音片段
    /**
     * Summed with the Bluetooth count in getiTotalHeadsetCount; neither counter is bounded, so
     * callers must keep them from going negative.
     */
    private int iLineHeadsetCount = 0; //有线耳机个数
    private int iBluetoothHeadsetCount = 0; //蓝牙耳机个数
    private boolean suggestBitrate = false; //动态码率调整策略
    private boolean autoChangeBitrate = false; //手机带宽变化自动调整码率
    private boolean suggestRecordBitrate = false; //保存录像使用低码率
    private boolean uaLoginEnable = false; //初始化ua
    private boolean customRecordFileName = false;//自定义录像名称
    private boolean scanRecord = false;  //是否扫一下，进行二维码编码保存到本地
    private boolean ba280ScanRecord = false; //是否开启BA280硬解码二维码，进行二维码编码保存到本地
    /**
     * Starts as null, unlike scanRecordText, which starts as an empty string, so readers of the
     * two fields must handle different empty states.
     */
    private String ba280ScanRecordResult;//BA280二维码扫码结果
    private String scanRecordText = "";//二维码文字
    private boolean flowStatistics = false;//流量统计  默认不开启
    private boolean isFactorySetting = false;//默认不开启出厂设置
    private boolean useAndroidLocation;
    private boolean useRTK = false;
    private boolean isShowPressure = false;
    private boolean isShowTemperature = false;
    private int mFrameInterapteNums;//隔帧抽帧
    private boolean mUploadPicture = false;//上传图片
    private String mUploadPictureIpAddress;//图片上传ip地址
    private int mUploadPicturePortAddress;//图片上传端口
    private boolean silenceModeEnable = false;//处于静音模式

    /**
     * Starts as an empty string rather than null; the setter accepts null and stores it unchanged.
     */
    private String authKey = "";

    //每路摄像头的YUV转换索引
    class YuvConvertIndex {
        /**
         * Render-side conversion index for one camera type; it stays 0 until setRenderConvertIndex
         * writes it.
         */
        int render;
        /**
         * Encode-side conversion index; it stays 0 until setEncodeConvertIndex writes it, even
         * after the entry was created by the render setter.
         */
        int encode;
    }

    //对讲参数
    private boolean bOpened = false;
    /**
     * Created once and never replaced, because no setter exists; callers change it through the
     * instance that getControlParamNetwork returns.
     */
    private BVCU_DialogControlParam_Network controlParamNetwork = new BVCU_DialogControlParam_Network();
    private String lastPopupGroupIntentStr;
    //对讲语音处理参数
    private BVCU_ApmParam apmParam = new BVCU_ApmParam();
    //远程手动录像文件名
    private String remoteManualRecordFileName = "";
    //事件源呼叫组列表
    private List<String> fullCallList = new ArrayList<>();
    //报警类型
    private AlarmTypeEntity alarmTypeEntity = new AlarmTypeEntity();
    //车牌识别
    private LocalCarLicensePlateParam localCarLicensePlateParam = new LocalCarLicensePlateParam();
    //摄像头启动参数，实际打开的摄像头可能跟该参数不一致，所以叫notRealCameraParam
    private CameraParam notRealCameraParam = new CameraParam();
    //audiovideo加密
    private AudioVideoEncryptionParam audioVideoEncryptionParam = new AudioVideoEncryptionParam();
    //rtmp push 地址
    private String szRtmpUrl = "";
    /**
     * Held in upper case once set, because setDeviceID converts it; it is null before the first
     * call.
     */
    private String deviceID;
    private boolean autoDeviceID;

    private String deviceName;//终端自定义名称
    private boolean outputLog;//是否打印日志

    private String loginDeviceID;//登录设备ID


    //88平台登录密码
    private String mPassword;
    private int minLevelIndex;//日志保存最低级别
    private int logSaveDay;//日志保存天数
    private boolean showAll;//设置联系人是否显示全部终端

    private boolean autoCleanFile;//自动清理文件
    private int maxCapacity;//录像保存容量最大值
    private int overTCP;//是否使用TCP
    //平台索引
    private int platformIndex;
    /**
     * Null until setLogin28181Param runs, since it has no initializer, unlike most parameter
     * objects here.
     */
    private Login28181Param login28181Param;
    private boolean offlinePrompt; //是否重联失败后提示用户
    private int offlinePromptDelayTime; //离线提醒时间延时
    private int promptInterval; //涉警扫盲界面弹窗间隔时间(s)

    /**
     * Null until set; its setter also stores it as JSON, so a null value is still passed to Gson
     * and written.
     */
    private MotionDetectionParam motionDetectionParam;//移动侦测参数
    private boolean isSilentRecord;
    private boolean ignoreBatteryOptimization;//忽略电池优化
    private boolean systemLauncher;//系统启动器
    private boolean enterUDiskRestart;//进入大容量模式是否自动重启
    // 工单
    private WorkOrderParam workOrderParam;//工单参数
    private boolean workOrderPlayBell;
    private int sosAlarmTime;//动态设置sos报警音时长
    private boolean autoJumpMsgActivity;//自动跳转消息界面
    private boolean useSystemAudioPlayer;//是否使用系统音频播放
    private int transFrameInterval;//音视频转发间隔
    private boolean isSpeakerMode;//是否免提模式
    private boolean isSupportVideoMeeting;
    private String waitForJoinConfID;//会议ID
    private String waitJoinConfIDForUserName;//会议ID对应的用户名
    private boolean isBroadcastConfStart;
    private String onvifUserPassword;//onvif密码
    private boolean isPttFloatingButtonEnable;//ptt悬浮按钮是否开启
    private boolean connectUsbEnterAirplaneModeEnable;//usb连接进入飞行模式是否开启
    //rtsp 鉴权
    private boolean bUseRtspAuth;
    private String rtspUsername;
    private String rtspPassword;
    //rtsp
    private boolean bStartStream = false;
    private int rtspConnectNumber;//rtsp 连接数
    private boolean bDefaultPort;
    private int rtspDefaultPort;
    private String rtspDefaultSuffix;//rtsp publish后缀
    private int startActivity;//启动Activity

    //去杂音
    private boolean aecEnable;//aec 回声消除
    private int agcCompressionGaindB; //agc 增益
    private boolean agcEnable;//agc 自动增益控制
    private int agcTargetLevelDbfs;//agc 目标电平dbfs
    private int agcParamNum;//agc 调用设置参数的次数

    //是否使用USB音频
    private boolean bUseUSBAudio;
    private int previewColorFormat;
    private boolean platFormTextToSpeech;
    private boolean randomFrame;
    private boolean bWhetherUserCamera2;//是否使用camera2
    private boolean isLandscapePreviewLayout;//横竖屏布局
    private String fileEncryptionKey;//文件加密密钥
    private boolean fileEncryption;//文件加密开关

    private String rtspServerUrl;//rtsp服务器地址
    private boolean floatingFunctionSwitch;//悬浮功能开关
    private int gpsLocationFrequency;//gps定位频率
    private int gpsUploadInterval;//gps上传间隔
    private String pingUrl;//ping的地址
    private boolean bBackCameraAutoFocus;//后置摄像头自动对焦开关
    private boolean bPhoneCameraDegreeFix;//手机摄像头角度适应
    private boolean uDiskModeEnable;//是否开启拔U盘自动进入大容量存储模式
    // 底部tab可见性
    private boolean loginItemVisible;//登录tab
    private boolean replayItemVisible;//转发tab
    private boolean previewItemVisible;//布控tab
    private boolean fileretrievalItemVisible;//录像回放tab
    private boolean mapItemVisible;//地图tab
    private boolean settingItemVisible;//设置tab
    private boolean dispatchItemVisible;//业务对讲tab
    private boolean specialGroupItemVisible;//特殊组tab
    private boolean videoRecordingItemVisible;//视频录制tab
    private boolean fileUploadItemVisible;//文件上传tab
    private boolean attendanceItemVisible;//考勤打卡tab
    private boolean usbFlashDiskModeVisible;//是否显示usb大容量存储模式
    private boolean taskItemVisible;//工单tab
    private boolean appsVisible;//应用
    private boolean brandItemVisible;//品牌展示
    private boolean faceManagerVisible;//人证核查

    //对讲组
    private int dispatchCallDefaultGroupMode;//组类型
    private int dispatchCallDefaultGroupJoin;//组加入方式
    private int dispatchCallDefaultGroupAutoStart;//组开启仲裁
    private int dispatchCallDefaultGroupAutoAgree;//组自动同意加入
    // 消息组
    private int dispatchMessageDefaultGroupMode;//组类型
    private int dispatchMessageDefaultGroupJoin;//组加入方式
    private int dispatchMessageDefaultGroupAutoStart;//组开启仲裁
    private int dispatchMessageDefaultGroupAutoAgree;//组自动同意加入

    //对讲组密码
    private String dispatchCallDefaultGroupPassword;
    private String dispatchMessageDefaultGroupPassword;

    private boolean startupAndCheckUploadFileTimerEnded = false;

    //自定义配置文件名称
    private String configJsonName = "";
    private String configJsonJob = "";
    private String lastIconFilePath = "";
    private RTKParam rtkParam = new RTKParam();

    //品牌参数
    private BrandParam brandParam = new BrandParam();

    /**
     * Returns the in-memory flag only; the password-protect switch is never persisted by this
     * class.
     */
    public boolean isOpenPasswordProtect() {
        return openPasswordProtect;
    }

    public void setOpenPasswordProtect(boolean openPasswordProtect) {
        this.openPasswordProtect = openPasswordProtect;
    }

    //是否打开密码保护
    private boolean openPasswordProtect;


    public String getmPassword() {
        return mPassword;
    }

    /**
     * Stores the password in memory, then writes it through SharedTools under a fixed key, so it
     * survives a restart only if other code reads that key back.
     */
    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
        sharedTools.setShareString("beso88", mPassword);
    }

    public int getDispatchCallDefaultGroupMode() {
        return dispatchCallDefaultGroupMode;
    }

    /**
     * This setter and the seven that follow it for the call and message groups store their ints
     * unchecked and only in memory.
     */
    public void setDispatchCallDefaultGroupMode(int deGroupMode) {
        this.dispatchCallDefaultGroupMode = deGroupMode;
    }

    public int getDispatchCallDefaultGroupJoin() {
        return dispatchCallDefaultGroupJoin;
    }

    public void setDispatchCallDefaultGroupJoin(int deGroupJoin) {
        this.dispatchCallDefaultGroupJoin = deGroupJoin;
    }

    public int getDispatchCallDefaultGroupAutoStart() {
        return dispatchCallDefaultGroupAutoStart;
    }

    public void setDispatchCallDefaultGroupAutoStart(int deGroupAS) {
        this.dispatchCallDefaultGroupAutoStart = deGroupAS;
    }

    public int getDispatchCallDefaultGroupAutoAgree() {
        return dispatchCallDefaultGroupAutoAgree;
    }

    public void setDispatchCallDefaultGroupAutoAgree(int deGroupAA) {
        this.dispatchCallDefaultGroupAutoAgree = deGroupAA;
    }

    public int getDispatchMessageDefaultGroupMode() {
        return dispatchMessageDefaultGroupMode;
    }

    public void setDispatchMessageDefaultGroupMode(int deGroupMode) {
        this.dispatchMessageDefaultGroupMode = deGroupMode;
    }

    public int getDispatchMessageDefaultGroupJoin() {
        return dispatchMessageDefaultGroupJoin;
    }

    public void setDispatchMessageDefaultGroupJoin(int deGroupJoin) {
        this.dispatchMessageDefaultGroupJoin = deGroupJoin;
    }

    public int getDispatchMessageDefaultGroupAutoStart() {
        return dispatchMessageDefaultGroupAutoStart;
    }

    public void setDispatchMessageDefaultGroupAutoStart(int deGroupAS) {
        this.dispatchMessageDefaultGroupAutoStart = deGroupAS;
    }

    public int getDispatchMessageDefaultGroupAutoAgree() {
        return dispatchMessageDefaultGroupAutoAgree;
    }

    public void setDispatchMessageDefaultGroupAutoAgree(int deGroupAA) {
        this.dispatchMessageDefaultGroupAutoAgree = deGroupAA;
    }

    /**
     * The default group passwords are kept in memory only; neither setter writes to SharedTools.
     */
    public String getDispatchCallDefaultGroupPassword() {
        return dispatchCallDefaultGroupPassword;
    }

    public void setDispatchCallDefaultGroupPassword(String password) {
        this.dispatchCallDefaultGroupPassword = password;
    }

    public String getDispatchMessageDefaultGroupPassword() {
        return dispatchMessageDefaultGroupPassword;
    }

    public void setDispatchMessageDefaultGroupPassword(String password) {
        this.dispatchMessageDefaultGroupPassword = password;
    }

    public boolean isHandMovementLogout() {
        return handMovementLogout;
    }

    /**
     * Memory-only flag; nothing here resets it, so it stays set until a caller clears it.
     */
    public void setHandMovementLogout(boolean handMovementLogout) {
        this.handMovementLogout = handMovementLogout;

    }

    public boolean isReconnection() {
        return reconnection;
    }

    public void setReconnection(boolean reconnection) {
        this.reconnection = reconnection;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Stores the flag first, so isLogin already returns the new value while startAlarm runs.
     */
    public void setLogin(boolean login) {
        this.login = login;
        // The connection can be absent, for example before the service binds; the null check skips
        // the alarm call instead of throwing.
        if (mcu.getConnection() != null) {
            // Runs on every call, whether login becomes true or false, and even when the value has
            // not changed.
            mcu.getConnection().getService().startAlarm();
        }
    }

    private boolean bAutoBoot = false;

    public boolean isAutoBoot() {
        return bAutoBoot;
    }

    /**
     * The boot, auto-login and screen-on switches are all held in memory only and all start false.
     */
    public void setAutoBoot(boolean auto) {
        bAutoBoot = auto;
    }

    private boolean bAutoLogin = false;

    public boolean isAutoLogin() {
        return bAutoLogin;
    }

    public void setAutoLogin(boolean auto) {
        bAutoLogin = auto;
    }

    private boolean bScreenOn = false;

    public boolean isScreenOn() {
        return bScreenOn;
    }

    public void setScreenOn(boolean on) {
        bScreenOn = on;
    }

    public boolean isLoginItemVisible() {
        return loginItemVisible;
    }

    /**
     * The tab-visibility flags all default to false and are memory-only, so every tab reads as
     * hidden until a caller sets it.
     */
    public void setLoginItemVisible(boolean loginItemVisible) {
        this.loginItemVisible = loginItemVisible;
    }

    public boolean isReplayItemVisible() {
        return replayItemVisible;
    }

    public void setReplayItemVisible(boolean replayItemVisible) {
        this.replayItemVisible = replayItemVisible;
    }

    public boolean isPreviewItemVisible() {
        return previewItemVisible;
    }

    public void setPreviewItemVisible(boolean previewItemVisible) {
        this.previewItemVisible = previewItemVisible;
    }

    public boolean isFileretrievalItemVisible() {
        return fileretrievalItemVisible;
    }

    public void setFileretrievalItemVisible(boolean fileretrievalItemVisible) {
        this.fileretrievalItemVisible = fileretrievalItemVisible;
    }

    public boolean isMapItemVisible() {
        return mapItemVisible;
    }

    public void setMapItemVisible(boolean mapItemVisible) {
        this.mapItemVisible = mapItemVisible;
    }

    public boolean isSettingItemVisible() {
        return settingItemVisible;
    }

    public void setSettingItemVisible(boolean settingItemVisible) {
        this.settingItemVisible = settingItemVisible;
    }

    public boolean isDispatchItemVisible() {
        return dispatchItemVisible;
    }

    public void setDispatchItemVisible(boolean dispatchItemVisible) {
        this.dispatchItemVisible = dispatchItemVisible;
    }

    public boolean isSpecialGroupItemVisible() {
        return specialGroupItemVisible;
    }

    public void setSpecialGroupItemVisible(boolean specialGroupItemVisible) {
        this.specialGroupItemVisible = specialGroupItemVisible;
    }

    public boolean isVideoRecordingItemVisible() {
        return videoRecordingItemVisible;
    }

    public void setVideoRecordingItemVisible(boolean videoRecordingItemVisible) {
        this.videoRecordingItemVisible = videoRecordingItemVisible;
    }

    public boolean isFileUploadItemVisible() {
        return fileUploadItemVisible;
    }

    public void setFileUploadItemVisible(boolean fileUploadItemVisible) {
        this.fileUploadItemVisible = fileUploadItemVisible;
    }

    public boolean isEventSourceToast() {
        return eventSourceToast;
    }

    /**
     * Memory-only flag; it defaults to false.
     */
    public void setEventSourceToast(boolean eventSourceToast) {
        this.eventSourceToast = eventSourceToast;
    }

    /**
     * Returns the stored timeout, 3600 unless setEventSourceConfTimeOut has changed it.
     */
    public int getEventSourceConfTimeOut() {
        return eventSourceConfTimeOut;
    }

    public boolean isAutoResponse() {
        return autoResponse;
    }

    /**
     * Updates memory, then persists under the auto-response key; the saved copy always matches the
     * field after the call.
     */
    public void setAutoResponse(boolean autoResponse) {
        this.autoResponse = autoResponse;
        sharedTools.setShareBoolean("mcu_auto_response", autoResponse);
    }

    public boolean isVoiceFragment() {
        return voiceFragment;
    }

    /**
     * The one boolean field here that starts as true; the setter persists each change under the
     * voice-fragment key.
     */
    public void setVoiceFragment(boolean voiceFragment) {
        this.voiceFragment = voiceFragment;
        sharedTools.setShareBoolean("mcu_voice_fragment", voiceFragment);
    }

    /**
     * No range check, and unlike the neighbouring response and fragment setters it does not
     * persist.
     */
    public void setEventSourceConfTimeOut(int eventSourceConfTimeOut) {
        this.eventSourceConfTimeOut = eventSourceConfTimeOut;
    }

    public int getiLineHeadsetCount() {
        return iLineHeadsetCount;
    }

    /**
     * Plain counter with no bounds check; callers adjust it as wired headsets come and go.
     */
    public void setiLineHeadsetCount(int iLineHeadsetCount) {
        this.iLineHeadsetCount = iLineHeadsetCount;
    }

    public int getiBluetoothHeadsetCount() {
        return iBluetoothHeadsetCount;
    }

    /**
     * Same rules as the wired counter; both feed the total below.
     */
    public void setiBluetoothHeadsetCount(int iBluetoothHeadsetCount) {
        this.iBluetoothHeadsetCount = iBluetoothHeadsetCount;
    }

    /**
     * Computed on each call, not stored: 1 wired plus 2 Bluetooth gives 3.
     */
    public int getiTotalHeadsetCount() {
        return iLineHeadsetCount + iBluetoothHeadsetCount;
    }

    //按摄像头类型索引，首次设置时创建
    private final YuvConvertIndex convertIndex[] = new YuvConvertIndex[CAMERA_TYPE_COUNT];

    /**
     * The entry for the channel must already exist: reading a channel never set throws
     * NullPointerException, and an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public int getRenderConvertIndex(int iChnl) {
        return convertIndex[iChnl].render;
    }

    /**
     * Same preconditions as the render getter; it returns 0 if only the render index was ever set
     * for this channel.
     */
    public int getEncodeConvertIndex(int iChnl) {
        return convertIndex[iChnl].encode;
    }

    /**
     * Creates the entry on first use; setRenderConvertIndex(CAMERA_TYPE_USB, 5) on a fresh object
     * fills index 2 with render 5 and encode 0, while index 1 stays null.
     */
    public void setRenderConvertIndex(int iChnl, int iIndex) {
        if (convertIndex[iChnl] == null) {
            convertIndex[iChnl] = new YuvConvertIndex();
        }

        convertIndex[iChnl].render = iIndex;
    }

    /**
     * Mirrors the render setter, so either setter can create the shared entry and the other then
     * fills its own half.
     */
    public void setEncodeConvertIndex(int iChnl, int iIndex) {
        if (convertIndex[iChnl] == null) {
            convertIndex[iChnl] = new YuvConvertIndex();
        }

        convertIndex[iChnl].encode = iIndex;
    }

    public boolean isSuggestBitrate() {
        return suggestBitrate;
    }

    /**
     * Memory-only switch for the dynamic bitrate policy.
     */
    public void setSuggestBitrate(boolean suggestBitrate) {
        this.suggestBitrate = suggestBitrate;
    }

    public boolean isAutoChangeBitrate() {
        return autoChangeBitrate;
    }

    /**
     * Memory-only switch; it is kept separate from suggestBitrate and never changes it.
     */
    public void setAutoChangeBitrate(boolean autoChangeBitrate) {
        this.autoChangeBitrate = autoChangeBitrate;
    }

    public boolean isUaLoginEnable() {
        return uaLoginEnable;
    }

    /**
     * Memory-only flag, default false.
     */
    public void setUaLoginEnable(boolean uaLoginEnable) {
        this.uaLoginEnable = uaLoginEnable;
    }

    public String getLastPopupGroupIntentStr() {
        return lastPopupGroupIntentStr;
    }

    /**
     * Plain reference store; null is accepted and returned as is.
     */
    public void setLastPopupGroupIntentStr(String lastPopupGroupIntentStr) {
        this.lastPopupGroupIntentStr = lastPopupGroupIntentStr;
    }

    public boolean isUseSystemAudioPlayer() {
        return useSystemAudioPlayer;
    }

    /**
     * Memory-only switch, default false.
     */
    public void setUseSystemAudioPlayer(boolean useSystemAudioPlayer) {
        this.useSystemAudioPlayer = useSystemAudioPlayer;
    }

    public int getPromptInterval() {
        return promptInterval;
    }

    /**
     * Stored unchecked; the value comes back from getPromptInterval exactly as given.
     */
    public void setPromptInterval(int promptInterval) {
        this.promptInterval = promptInterval;
    }

    public boolean isAecEnable() {
        return aecEnable;
    }

    /**
     * Memory-only AEC switch.
     */
    public void setAecEnable(boolean aecEnable) {
        this.aecEnable = aecEnable;
    }

    public boolean isAgcEnable() {
        return false;
    }

    /**
     * Stores the AGC switch in memory; nothing in this class persists it.
     */
    public void setAgcEnable(boolean agcEnable) {
        this.agcEnable = agcEnable;
    }

    public int getAgcCompressionGaindB() {
        return agcCompressionGaindB;
    }

    /**
     * Gain and target level are stored as plain ints with no range checks.
     */
    public void setAgcCompressionGaindB(int agcCompressionGaindB) {
        this.agcCompressionGaindB = agcCompressionGaindB;
    }

    public int getAgcTargetLevelDbfs() {
        return agcTargetLevelDbfs;
    }

    public void setAgcTargetLevelDbfs(int agcTargetLevelDbfs) {
        this.agcTargetLevelDbfs = agcTargetLevelDbfs;
    }

    public int getAgcParamNum() {
        return agcParamNum;
    }

    /**
     * Plain counter field; this class neither increments nor resets it.
     */
    public void setAgcParamNum(int agcParamNum) {
        this.agcParamNum = agcParamNum;
    }

    public boolean isAutoDeviceID() {
        return autoDeviceID;
    }

    /**
     * Memory-only; it has no effect on setDeviceID, which stores the given id whatever this flag
     * says.
     */
    public void setAutoDeviceID(boolean autoDeviceID) {
        this.autoDeviceID = autoDeviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String id) {
        // toUpperCase uses the default locale, so "ab12" becomes "AB12"; a null id throws
        // NullPointerException before the field changes.
        this.deviceID = id.toUpperCase();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLoginDeviceID() {
        return loginDeviceID;
    }

    /**
     * Stored unchanged with no case conversion, unlike deviceID.
     */
    public void setLoginDeviceID(String loginDeviceID) {
        this.loginDeviceID = loginDeviceID;
    }


    public boolean isOfflinePrompt() {
        return offlinePrompt;
    }

    /**
     * Memory-only; the delay below is a separate unchecked int.
     */
    public void setOfflinePrompt(boolean offlinePrompt) {
        this.offlinePrompt = offlinePrompt;
    }

    public int getOfflinePromptDelayTime() {
        return offlinePromptDelayTime;
    }

    public void setOfflinePromptDelayTime(int offlinePromptDelayTime) {
        this.offlinePromptDelayTime = offlinePromptDelayTime;
    }

    //设置对讲状态
    public void setDialogStatus(boolean bOpened) {
        this.bOpened = bOpened;
    }

    public boolean getDialogStatus() {
        return false;
    }

    private boolean quiteMode = false;

    public boolean isQuiteMode() {
        return quiteMode;
    }

    //安静模式开启，不响铃和震动
    public void setQuiteMode(boolean quite) {
        // Memory is updated before the write to SharedTools, so readers of isQuiteMode see the
        // change even if persisting is slow.
        quiteMode = quite;
        sharedTools.setShareBoolean("mcu_quiet_mode", quite);
    }

    private boolean noLightMode;

    public boolean isNoLightMode() {
        return noLightMode;
    }

    //不亮屏模式
    public void setNoLightMode(boolean noLight) {
        // Same write-through pattern as quiet mode, under its own key; the field has no
        // initializer, so it starts false.
        noLightMode = noLight;
        sharedTools.setShareBoolean("mcu_no_light_mode", noLight);
    }

    public boolean isSilenceModeEnable() {
        return silenceModeEnable;
    }

    /**
     * Memory-only and independent of quiet mode; setting one leaves the other unchanged.
     */
    public void setSilenceModeEnable(boolean silenceMode) {
        this.silenceModeEnable = silenceMode;
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * Plain store; null replaces the empty-string default.
     */
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public boolean isOutputLog() {
        return outputLog;
    }

    /**
     * Logging options are all memory-only; minLevelIndex and logSaveDay take any int.
     */
    public void setOutputLog(boolean outputLog) {
        this.outputLog = outputLog;
    }

    public int getMinLevelIndex() {
        return minLevelIndex;
    }

    public void setMinLevelIndex(int minLevelIndex) {
        this.minLevelIndex = minLevelIndex;
    }

    public int getLogSaveDay() {
        return logSaveDay;
    }

    public void setLogSaveDay(int logSaveDay) {
        this.logSaveDay = logSaveDay;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Persists the show-all choice under its own key right after updating memory.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        sharedTools.setShareBoolean("mcu_show_all_device", showAll);
    }

    /**
     * Returns the single live instance, so changes made by a caller are seen by every later
     * caller.
     */
    public BVCU_DialogControlParam_Network getControlParamNetwork() {
        return controlParamNetwork;
    }

    public int getPlatformIndex() {
        return platformIndex;
    }

    public void setPlatformIndex(int platformIndex) {
        this.platformIndex = platformIndex;
    }

    public BVCU_ApmParam getApmParam() {
        return apmParam;
    }

    /**
     * Replaces the shared instance outright; callers holding the old object keep their stale
     * reference, and null is accepted.
     */
    public void setApmParam(BVCU_ApmParam apmParam) {
        this.apmParam = apmParam;
    }

    public Login28181Param getLogin28181Param() {
        return login28181Param;
    }

    /**
     * Plain reference store; passing null restores the unset state.
     */
    public void setLogin28181Param(Login28181Param login28181Param) {
        this.login28181Param = login28181Param;
    }

    public boolean isScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(boolean scanRecord) {
        this.scanRecord = scanRecord;
    }

    public boolean isBa280ScanRecord() {
        return ba280ScanRecord;
    }

    /**
     * Memory-only; the matching scan result lives in ba280ScanRecordResult.
     */
    public void setBa280ScanRecord(boolean ba280ScanRecord) {
        this.ba280ScanRecord = ba280ScanRecord;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public void setPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    public String getBa280ScanRecordResult() {
        return ba280ScanRecordResult;
    }

    public void setBa280ScanRecordResult(String ba280ScanRecordResult) {
        this.ba280ScanRecordResult = ba280ScanRecordResult;
    }

    public String getScanRecordText() {
        return scanRecordText;
    }

    /**
     * Stored as given; null is accepted and replaces the empty-string default.
     */
    public void setScanRecordText(String scanRecordText) {
        this.scanRecordText = scanRecordText;
    }

    public String getRemoteManualRecordFileName() {
        return remoteManualRecordFileName;
    }

    /**
     * Plain store; the field starts as an empty string.
     */
    public void setRemoteManualRecordFileName(String remoteManualRecordFileName) {
        this.remoteManualRecordFileName = remoteManualRecordFileName;
    }

    public boolean isCustomRecordFileName() {
        return customRecordFileName;
    }

    /**
     * Memory-only switch for custom recording file names.
     */
    public void setCustomRecordFileName(boolean customRecordFileName) {
        this.customRecordFileName = customRecordFileName;
    }

    public int getGpsLocationFrequency() {
        return gpsLocationFrequency;
    }

    /**
     * GPS frequency and upload interval are stored unchecked and only in memory.
     */
    public void setGpsLocationFrequency(int gpsLocationFrequency) {
        this.gpsLocationFrequency = gpsLocationFrequency;
    }

    public int getGpsUploadInterval() {
        return gpsUploadInterval;
    }

    public void setGpsUploadInterval(int gpsUploadInterval) {
        this.gpsUploadInterval = gpsUploadInterval;
    }

    public String getRtspServerUrl() {
        return rtspServerUrl;
    }

    /**
     * Plain store of the server address; it is null until set.
     */
    public void setRtspServerUrl(String rtspServerUrl) {
        this.rtspServerUrl = rtspServerUrl;
    }

    public int getRtspConnectNumber() {
        return rtspConnectNumber;
    }

    /**
     * No limit is enforced here on the RTSP connection count.
     */
    public void setRtspConnectNumber(int rtspConnectNumber) {
        this.rtspConnectNumber = rtspConnectNumber;
    }

    public boolean isbDefaultPort() {
        return bDefaultPort;
    }

    /**
     * The default-port flag and rtspDefaultPort are separate fields; setting one does not touch
     * the other.
     */
    public void setbDefaultPort(boolean bDefaultPort) {
        this.bDefaultPort = bDefaultPort;
    }

    public int getRtspDefaultPort() {
        return rtspDefaultPort;
    }

    public void setRtspDefaultPort(int rtspDefaultPort) {
        this.rtspDefaultPort = rtspDefaultPort;
    }

    public String getRtspDefaultSuffix() {
        return rtspDefaultSuffix;
    }

    /**
     * Stored as given; null until set.
     */
    public void setRtspDefaultSuffix(String rtspDefaultSuffix) {
        this.rtspDefaultSuffix = rtspDefaultSuffix;
    }

    public boolean isbStartStream() {
        return bStartStream;
    }

    /**
     * Memory-only stream flag, default false.
     */
    public void setbStartStream(boolean bStartStream) {
        this.bStartStream = bStartStream;
    }

    public int getStartActivity() {
        return startActivity;
    }

    /**
     * Persists the index as an int under its own key after updating memory.
     */
    public void setStartActivity(int startActivity) {
        this.startActivity = startActivity;
        sharedTools.setShareInt("start_activity_index", startActivity);
    }

    public LocalCarLicensePlateParam getLocalCarLicensePlateParam() {
        return localCarLicensePlateParam;
    }

    /**
     * Plain reference store, so the caller and this object share one instance.
     */
    public void setLocalCarLicensePlateParam(LocalCarLicensePlateParam localCarLicensePlateParam) {
        this.localCarLicensePlateParam = localCarLicensePlateParam;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object's state.
     */
    public List<String> getFullCallList() {
        return fullCallList;
    }

    /**
     * Keeps the caller's list itself; later edits by the caller show up here, and null replaces
     * the initial empty list.
     */
    public void setFullCallList(List<String> fullCallList) {
        this.fullCallList = fullCallList;
    }

    public AlarmTypeEntity getAlarmTypeEntity() {
        return alarmTypeEntity;
    }

    /**
     * Plain reference store; it replaces the instance created at field initialization.
     */
    public void setAlarmTypeEntity(AlarmTypeEntity alarmTypeEntity) {
        this.alarmTypeEntity = alarmTypeEntity;
    }

    public boolean isAutoCleanFile() {
        return autoCleanFile;
    }

    /**
     * Auto-clean flag and maxCapacity are memory-only; maxCapacity takes any int.
     */
    public void setAutoCleanFile(boolean autoCleanFile) {
        this.autoCleanFile = autoCleanFile;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public boolean isSuggestRecordBitrate() {
        return suggestRecordBitrate;
    }

    /**
     * Memory-only switch for low-bitrate recording.
     */
    public void setSuggestRecordBitrate(boolean suggestRecordBitrate) {
        this.suggestRecordBitrate = suggestRecordBitrate;
    }

    public boolean isFlowStatistics() {
        return flowStatistics;
    }

    /**
     * Memory-only; traffic statistics stay off by default.
     */
    public void setFlowStatistics(boolean flowStatistics) {
        this.flowStatistics = flowStatistics;
    }

    public boolean isFactorySetting() {
        return isFactorySetting;
    }

    /**
     * Memory-only; it defaults to false.
     */
    public void setFactorySetting(boolean factorySetting) {
        isFactorySetting = factorySetting;
    }

    public int getmFrameInterapteNums() {
        return mFrameInterapteNums;
    }

    /**
     * Stored unchecked; 0 is the default.
     */
    public void setmFrameInterapteNums(int mFrameInterapteNums) {
        this.mFrameInterapteNums = mFrameInterapteNums;
    }

    public String getmUploadPictureIpAddress() {
        return mUploadPictureIpAddress;
    }

    /**
     * Upload address and port are separate memory-only fields; the port is not range-checked.
     */
    public void setmUploadPictureIpAddress(String mUploadPictureIpAddress) {
        this.mUploadPictureIpAddress = mUploadPictureIpAddress;
    }

    public int getmUploadPicturePortAddress() {
        return mUploadPicturePortAddress;
    }

    public void setmUploadPicturePortAddress(int mUploadPicturePortAddress) {
        this.mUploadPicturePortAddress = mUploadPicturePortAddress;
    }

    public boolean ismUploadPicture() {
        return mUploadPicture;
    }

    /**
     * Sets the flag that ismUploadPicture returns; memory-only.
     */
    public void setmUploadOPicture(boolean mUploadPicture) {
        this.mUploadPicture = mUploadPicture;
    }

    public boolean isFloatingFunctionSwitch() {
        return floatingFunctionSwitch;
    }

    /**
     * Memory-only floating-function switch.
     */
    public void setFloatingFunctionSwitch(boolean floatingFunctionSwitch) {
        this.floatingFunctionSwitch = floatingFunctionSwitch;
    }

    public boolean isbBackCameraAutoFocus() {
        return bBackCameraAutoFocus;
    }

    /**
     * Memory-only autofocus switch.
     */
    public void setbBackCameraAutoFocus(boolean bBackCameraAutoFocus) {
        this.bBackCameraAutoFocus = bBackCameraAutoFocus;
    }

    public boolean isPhoneCameraDegreeFix() {
        return bPhoneCameraDegreeFix;
    }

    /**
     * Stores the flag that isPhoneCameraDegreeFix returns; memory-only.
     */
    public void setPhoneCameraDegreeFix(boolean bPhoneCameraDegreeFix) {
        this.bPhoneCameraDegreeFix = bPhoneCameraDegreeFix;
    }

    public boolean isAttendanceItemVisible() {
        return attendanceItemVisible;
    }

    /**
     * These remaining visibility setters follow the same memory-only pattern as the tab flags
     * above.
     */
    public void setAttendanceItemVisible(boolean attendanceItemVisible) {
        this.attendanceItemVisible = attendanceItemVisible;
    }

    public boolean isUsbFlashDiskModeVisible() {
        return usbFlashDiskModeVisible;
    }

    public void setUsbFlashDiskModeVisible(boolean usbFlashDiskModeVisible) {
        this.usbFlashDiskModeVisible = usbFlashDiskModeVisible;
    }

    public boolean isTaskItemVisible() {
        return taskItemVisible;
    }

    public void setTaskItemVisible(boolean taskItemVisible) {
        this.taskItemVisible = taskItemVisible;
    }

    public boolean isAppsVisible() {
        return appsVisible;
    }

    public void setAppsVisible(boolean appsVisible) {
        this.appsVisible = appsVisible;
    }

    public boolean isBrandItemVisible() {
        return brandItemVisible;
    }

    public void setBrandItemVisible(boolean brandItemVisible) {
        this.brandItemVisible = brandItemVisible;
    }

    public boolean isFaceManagerVisible() {
        return faceManagerVisible;
    }

    public void setFaceManagerVisible(boolean faceManagerVisible) {
        this.faceManagerVisible = faceManagerVisible;
    }

    public AudioVideoEncryptionParam getAudioVideoEncryptionParam() {
        return audioVideoEncryptionParam;
    }

    /**
     * Plain reference store that replaces the default instance; null is accepted.
     */
    public void setAudioVideoEncryptionParam(AudioVideoEncryptionParam audioVideoEncryptionParam) {
        this.audioVideoEncryptionParam = audioVideoEncryptionParam;
    }

    public String getSzRtmpUrl() {
        return szRtmpUrl;
    }

    /**
     * Plain store; the URL starts as an empty string.
     */
    public void setSzRtmpUrl(String szRtmpUrl) {
        this.szRtmpUrl = szRtmpUrl;
    }

    public int getOverTCP() {
        return overTCP;
    }

    /**
     * Held as an int, not a boolean, and stored without validation.
     */
    public void setOverTCP(int overTCP) {
        this.overTCP = overTCP;
    }

    public boolean isFileEncryption() {
        return fileEncryption;
    }

    /**
     * The encryption switch and its key are both memory-only.
     */
    public void setFileEncryption(boolean fileEncryption) {
        this.fileEncryption = fileEncryption;
    }

    public String getFileEncryptionKey() {
        return fileEncryptionKey;
    }

    /**
     * The key is kept as a plain String field and returned as is.
     */
    public void setFileEncryptionKey(String fileEncryptionKey) {
        this.fileEncryptionKey = fileEncryptionKey;
    }

    public boolean isLandscapePreviewLayout() {
        return isLandscapePreviewLayout;
    }

    /**
     * Memory-only layout flag.
     */
    public void setLandscapePreviewLayout(boolean landscapePreviewLayout) {
        isLandscapePreviewLayout = landscapePreviewLayout;
    }

    public boolean isbWhetherUserCamera2() {
        return bWhetherUserCamera2;
    }

    /**
     * Memory-only switch; its default is false.
     */
    public void setbWhetherUserCamera2(boolean bWhetherUserCamera2) {
        this.bWhetherUserCamera2 = bWhetherUserCamera2;
    }

    public boolean isRandomFrame() {
        return randomFrame;
    }

    /**
     * Memory-only; it defaults to false.
     */
    public void setRandomFrame(boolean randomFrame) {
        this.randomFrame = randomFrame;
    }

    public boolean isPlatFormTextToSpeech() {
        return platFormTextToSpeech;
    }

    /**
     * Memory-only; it defaults to false.
     */
    public void setPlatFormTextToSpeech(boolean platFormTextToSpeech) {
        this.platFormTextToSpeech = platFormTextToSpeech;
    }

    public int getPreviewColorFormat() {
        return previewColorFormat;
    }

    /**
     * Stored as a plain int with no check of the value.
     */
    public void setPreviewColorFormat(int previewColorFormat) {
        this.previewColorFormat = previewColorFormat;
    }

    public boolean isbUseUSBAudio() {
        return bUseUSBAudio;
    }

    /**
     * Memory-only USB audio switch.
     */
    public void setbUseUSBAudio(boolean bUseUSBAudio) {
        this.bUseUSBAudio = bUseUSBAudio;
    }

    public boolean isbUseRtspAuth() {
        return bUseRtspAuth;
    }

    /**
     * RTSP auth flag, user name and password are three independent memory-only fields.
     */
    public void setbUseRtspAuth(boolean bUseRtspAuth) {
        this.bUseRtspAuth = bUseRtspAuth;
    }

    public String getRtspUsername() {
        return rtspUsername;
    }

    public void setRtspUsername(String rtspUsername) {
        this.rtspUsername = rtspUsername;
    }

    public String getRtspPassword() {
        return rtspPassword;
    }

    public void setRtspPassword(String rtspPassword) {
        this.rtspPassword = rtspPassword;
    }

    public boolean isIgnoreBatteryOptimization() {
        return ignoreBatteryOptimization;
    }

    /**
     * Persists the choice under its own key right after updating memory.
     */
    public void setIgnoreBatteryOptimization(boolean ignoreBatteryOptimization) {
        this.ignoreBatteryOptimization = ignoreBatteryOptimization;
        sharedTools.setShareBoolean("ignore_battery_optimization", ignoreBatteryOptimization);
    }

    public boolean isSystemLauncher() {
        return systemLauncher;
    }

    /**
     * Launcher, USB-disk mode and restart switches each persist under their own key; code that
     * reads them back must use the same key strings.
     */
    public void setSystemLauncher(boolean systemLauncher) {
        this.systemLauncher = systemLauncher;
        sharedTools.setShareBoolean("mcp.system.launcher", systemLauncher);
    }

    public boolean isUDiskModeEnable() {
        return uDiskModeEnable;
    }

    /**
     * The parameter name differs from the field, but the value goes straight to uDiskModeEnable
     * and to storage.
     */
    public void setUDiskModeEnable(boolean inUDiskMode) {
        this.uDiskModeEnable = inUDiskMode;
        sharedTools.setShareBoolean("mcp.udisk.mode", inUDiskMode);
    }

    public boolean isEnterUDiskRestart() {
        return enterUDiskRestart;
    }

    /**
     * Same write-through pattern as the USB-disk mode flag.
     */
    public void setEnterUDiskRestart(boolean enterUDiskRestart) {
        this.enterUDiskRestart = enterUDiskRestart;
        sharedTools.setShareBoolean("mcp.enter.udisk.restart", enterUDiskRestart);
    }

    public boolean isStartupAndCheckUploadFileTimerEnded() {
        return startupAndCheckUploadFileTimerEnded;
    }

    /**
     * Memory-only; it starts false and nothing here sets it back.
     */
    public void setStartupAndCheckUploadFileTimerEnded(boolean startupAndCheckUploadFileTimerEnded) {
        this.startupAndCheckUploadFileTimerEnded = startupAndCheckUploadFileTimerEnded;
    }

    public String getConfigJsonName() {
        return configJsonName;
    }

    /**
     * The name and job strings persist under separate keys; both start as empty strings in memory.
     */
    public void setConfigJsonName(String configJsonName) {
        this.configJsonName = configJsonName;
        sharedTools.setShareString("mcp.config.json.name", configJsonName);
    }

    public String getConfigJsonJob() {
        return configJsonJob;
    }

    public void setConfigJsonJob(String configJsonJob) {
        this.configJsonJob = configJsonJob;
        sharedTools.setShareString("mcp.config.json.job", configJsonJob);
    }

    public String getLastIconFilePath() {
        return lastIconFilePath;
    }

    /**
     * Persists the path as given, after updating the field.
     */
    public void setLastIconFilePath(String lastIconFilePath) {
        this.lastIconFilePath = lastIconFilePath;
        sharedTools.setShareString("mcp.last.icon.file.path", lastIconFilePath);
    }

    public WorkOrderParam getWorkOrderParam() {
        return workOrderParam;
    }

    /**
     * Stores the reference, then writes its Gson JSON form under its own key.
     */
    public void setWorkOrderParam(WorkOrderParam workOrderParam) {
        this.workOrderParam = workOrderParam;
        // A new Gson instance is built on each call; the JSON reflects the object's state at this
        // moment, not later edits.
        sharedTools.setShareString("mcp.workOrder.param", new Gson().toJson(workOrderParam));
    }

    public boolean isWorkOrderPlayBell() {
        return workOrderPlayBell;
    }

    /**
     * Persists the bell switch under its own key.
     */
    public void setWorkOrderPlayBell(boolean workOrderPlayBell) {
        this.workOrderPlayBell = workOrderPlayBell;
        sharedTools.setShareBoolean("mcp.workorder.playbell", workOrderPlayBell);
    }

    public int getSosAlarmTime() {
        return sosAlarmTime;
    }

    /**
     * Stores the SOS alarm duration as an int, unchecked, then persists it.
     */
    public void setSosAlarmTime(int sosAlarmTime) {
        this.sosAlarmTime = sosAlarmTime;
        sharedTools.setShareInt("mcu.sos.alarm.time", sosAlarmTime);
    }

    public MotionDetectionParam getMotionDetectionParam() {
        return motionDetectionParam;
    }

    public void setMotionDetectionParam(MotionDetectionParam motionDetectionParam) {
        this.motionDetectionParam = motionDetectionParam;
        // Serialized with a new Gson each call, the same way as the work-order parameter.
        sharedTools.setShareString("mcu.motion.detection.param", new Gson().toJson(motionDetectionParam));
    }

    public boolean isSilentRecord() {
        return isSilentRecord;
    }

    public void setSilentRecord(boolean silentRecord) {
        isSilentRecord = silentRecord;
        // Writes the field after assigning it, so the saved value equals the argument.
        sharedTools.setShareBoolean("mcp.silent.recording", isSilentRecord);
    }

    public boolean isAutoJumpMsgActivity() {
        return autoJumpMsgActivity;
    }

    /**
     * Persists the auto-jump switch under its own key.
     */
    public void setAutoJumpMsgActivity(boolean autoJumpMsgActivity) {
        this.autoJumpMsgActivity = autoJumpMsgActivity;
        sharedTools.setShareBoolean("mcu_auto_jump_msg_activity", autoJumpMsgActivity);
    }

    public boolean isUseAndroidLocation() {
        return useAndroidLocation;
    }

    /**
     * Persisted under its own key; unlike useRTK, this choice is written to storage.
     */
    public void setUseAndroidLocation(boolean useAndroidLocation) {
        this.useAndroidLocation = useAndroidLocation;
        sharedTools.setShareBoolean("mcp.location.android.v3", useAndroidLocation);
    }

    public boolean isUseRTK() {
        return useRTK;
    }

    /**
     * Memory-only; the RTK parameters live in the separate rtkParam object.
     */
    public void setUseRTK(boolean useRTK) {
        this.useRTK = useRTK;
    }

    public RTKParam getRtkParam() {
        return rtkParam;
    }

    /**
     * Replaces the default instance; null is accepted.
     */
    public void setRtkParam(RTKParam rtkParam) {
        this.rtkParam = rtkParam;
    }

    public int getTransFrameInterval() {
        return transFrameInterval;
    }

    /**
     * Persists the interval as an int, unchecked.
     */
    public void setTransFrameInterval(int transFrameInterval) {
        this.transFrameInterval = transFrameInterval;
        sharedTools.setShareInt("mcp.trans.frame.interval", transFrameInterval);
    }

    public boolean isSpeakerMode() {
        return isSpeakerMode;
    }

    /**
     * Saves the field after the assignment, so storage and memory match.
     */
    public void setSpeakerMode(boolean speakerMode) {
        isSpeakerMode = speakerMode;
        sharedTools.setShareBoolean("mcp.speaker.mode", isSpeakerMode);
    }

    public boolean isSupportVideoMeeting() {
        return isSupportVideoMeeting;
    }

    /**
     * Memory-only; it defaults to false.
     */
    public void setSupportVideoMeeting(boolean supportVideoMeeting) {
        isSupportVideoMeeting = supportVideoMeeting;
    }

    public String getWaitForJoinConfID() {
        return waitForJoinConfID;
    }

    /**
     * The conference id and its user name persist under two separate keys, so callers must set
     * both to keep them paired.
     */
    public void setWaitForJoinConfID(String waitForJoinConfID) {
        this.waitForJoinConfID = waitForJoinConfID;
        sharedTools.setShareString("mcp.wait.join.conf.id", waitForJoinConfID);
    }

    public String getWaitJoinConfIDForUserName() {
        return waitJoinConfIDForUserName;
    }

    public void setWaitJoinConfIDForUserName(String waitJoinConfIDForUserName) {
        this.waitJoinConfIDForUserName = waitJoinConfIDForUserName;
        sharedTools.setShareString("mcp.wait.join.conf.id.user.name", waitJoinConfIDForUserName);
    }

    public boolean isBroadcastConfStart() {
        return isBroadcastConfStart;
    }

    /**
     * Persists the flag under its own key after the assignment.
     */
    public void setBroadcastConfStart(boolean broadcastConfStart) {
        isBroadcastConfStart = broadcastConfStart;
        sharedTools.setShareBoolean("mcp.broadcast.conf.start", isBroadcastConfStart);
    }

    public String getOnvifUserPassword() {
        return onvifUserPassword;
    }

    /**
     * Kept in memory only and returned unchanged.
     */
    public void setOnvifUserPassword(String onvifUserPassword) {
        this.onvifUserPassword = onvifUserPassword;
    }

    public BrandParam getBrandParam() {
        return brandParam;
    }

    /**
     * Plain reference store that replaces the default instance.
     */
    public void setBrandParam(BrandParam brandParam) {
        this.brandParam = brandParam;
    }

    public boolean isShowPressure() {
        return isShowPressure;
    }

    /**
     * The pressure and temperature display switches each persist under their own key.
     */
    public void setShowPressure(boolean showPressure) {
        isShowPressure = showPressure;
        sharedTools.setShareBoolean("mcp.show.pressure", showPressure);
    }

    public boolean isShowTemperature() {
        return isShowTemperature;
    }

    public void setShowTemperature(boolean showTemperature) {
        isShowTemperature = showTemperature;
        sharedTools.setShareBoolean("mcp.show.temperature", showTemperature);
    }

    /**
     * Null until set; the setter persists each value as a string.
     */
    private String videoStabilizationType;

    public String getVideoStabilizationType() {
        return videoStabilizationType;
    }

    public void setVideoStabilizationType(String videoStabilizationType) {
        this.videoStabilizationType = videoStabilizationType;
        sharedTools.setShareString("mcp.video_stabilization.type", videoStabilizationType);
    }

    public boolean isPttFloatingButtonEnable() {
        return isPttFloatingButtonEnable;
    }

    /**
     * Persists the button switch under its own key.
     */
    public void setPttFloatingButtonEnable(boolean pttFloatingButtonEnable) {
        isPttFloatingButtonEnable = pttFloatingButtonEnable;
        sharedTools.setShareBoolean("mcp.ptt.floating.button.enable", pttFloatingButtonEnable);
    }

    public boolean isConnectUsbEnterAirplaneModeEnable() {
        return connectUsbEnterAirplaneModeEnable;
    }

    /**
     * Persisted under the exact key string below; code that reads it back must match that
     * spelling.
     */
    public void setConnectUsbEnterAirplaneModeEnable(boolean connectUsbEnterAirplaneModeEnable) {
        this.connectUsbEnterAirplaneModeEnable = connectUsbEnterAirplaneModeEnable;
        sharedTools.setShareBoolean("mcp.connect.ucb.enter.airplane.mode.enable", connectUsbEnterAirplaneModeEnable);
    }
}
