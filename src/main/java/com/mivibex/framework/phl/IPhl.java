/*
 * Abstract base for per-device profiles: a subclass reports whether it matches the running device,
 * and init then configures it. Most configuration is held in public static mutable fields that
 * carry common defaults, which a subclass's init can overwrite, so the values are process-wide
 * rather than per instance. Subclasses must implement isMatchDevice, init and the LED, infrared
 * and auto-IR controls, while the other hooks are empty or return fixed defaults. mBcstEvents and
 * mKeyEvents are package-private, filled by subclasses and read back through getBroadcastEventList
 * and getKeyEventList.
 */
package com.mivibex.framework.phl;

import android.content.Context;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.List;

public abstract class IPhl {
    /**
     * Color codes passed as ledColor to openLED and closeLED; a subclass may act on only some of
     * them.
     */
    public static final int PHL_LED_COLOR_RED = 1;
    public static final int PHL_LED_COLOR_YELLOW = 2;
    public static final int PHL_LED_COLOR_GREEN = 3;
    public static final int PHL_LED_COLOR_LASER = 4;
    public static final int PHL_LED_COLOR_WHITE = 5;
    public static final int PHL_LED_COLOR_REDDISH_BLUE = 6;
    public static final int PHL_LED_COLOR_IRCUT = 7;
    public static final int PHL_LED_COLOR_BLUE = 8;

    /**
     * Action codes passed as ledAction to openLED.
     */
    public static final int PHL_LED_ACTION_LIGHT = 1;
    public static final int PHL_LED_ACTION_FLASH = 2;
    public static final int PHL_LED_ACTION_LIGHT_WITH_TIME = 3;
    public static final int PHL_LED_ACTION_LIGHT_SWITCH = 4;

    /**
     * Infrared action codes.
     */
    public static final int PHL_IR_ACTION_ON = 1;
    public static final int PHL_IR_ACTION_OFF = 2;
    public static final int PHL_IR_ACTION_AUTO = 3;

    public static final int PHL_KEY_ACTION_UP = 1;          // 按键抬起通知
    public static final int PHL_KEY_ACTION_DOWN = 2;        // 按键按下通知
    public static final int PHL_KEY_ACTION_LONGPRESS_START = 3;        // 按键长按开始
    public static final int PHL_KEY_ACTION_LONGPRESS_END = 4;        // 按键长按结束

    /**
     * Device id returned by getUniqueCode unless a subclass overrides it.
     */
    public static final String DEFAULT_UniqueCode = "Default";
    /**
     * Evaluated once, when the class is initialized.
     */
    public static boolean apmNsEnable = BVCommonUtils.isMainstreamPhone();
    public static boolean bItemUsbFlashDiskMode = false;
    public static boolean bPhoneCameraDegreeFix = false;//打开摄像头获取到的Degree偏移
    public static boolean useCamera2 = false;
    public static int iKeyAction = 10;
    public static int networkTransferAlarmType = 18;
    public static int storageFullAlarmType = 18;
    //通用的默认值都定义在这里
    public static String displayScale = "0/0"; // 系统预览分辨率比例
    /**
     * Default 640x480, used by every profile whose init leaves these unchanged.
     */
    public static int videoWidth = 640;
    public static int videoHeight = 480;// 开启预览传输和录制时的，分辨率大小
    public static boolean onlyStorageSD = false; // 仅存储到SD卡上
    public static int nightVisionIndex = 0; // 夜视模式索引

    public static boolean uaLoginEnable = true; // 是否开启账号登录
    public static boolean bSupportVideoMeeting = true;  //是否支持视频会议
    public static boolean bSpeakerMode = false;
    public static String waitJoinConfId = "";  //主动要加入的会议ID
    public static String waitJoinConfIdUserName = "";
    public static boolean bBroadcastConfStart = true;
    public static boolean useAndroidLocation = true; // 是否使用安卓定位信息

    public static int gpsLocationFrequency = 5;   // 定位刷新频率
    public static int gpsUploadInterval = 15;     // 定位信息上报的间隔
    public static int minLevelIndex = 3;

    public static boolean gpsLocationEnable = true;  // 是否开启定时定位信息上报
    public static boolean scanRecord = false;        // 在扫描二维码界面进行录制
    public static boolean ba280ScanRecord = false;        // ba280扫描二维码时候的录制


    public static String pingUrl = "";               // 网络质量检测的ping地址
    public static boolean timeAdjustment = false;
    public static boolean autoJumpMsgActivity = false;//自动跳消息页面
    public static boolean autoRecordVideo;// 自动录制
    public static boolean floatingFunction = true; // 浮窗功能
    public static boolean systemPreview = false;     // 系统预览
    public static boolean sourceToast = false;
    public static boolean voiceFragment = true;
    public static int transFrameInterval = 1;
    public static boolean screenOn;

    // 自动配置项目
    public static boolean autoReUpload = true;
    public static boolean carUpload = false;
    public static boolean autoBoot = true;
    /**
     * A subclass's init may overwrite this default, as other static defaults here.
     */
    public static int startActivity = 0;
    public static boolean autoIrCut = false;
    public static boolean autoResponse = true;

    public static String videoStabilizationType = "video_stabilization_none";

    public static boolean netTranPrompt = true;

    // 离线提示
    public static boolean offlinePrompt = true;
    public static int offlinePromptDelayTime = 3;//秒

    // 周期提示音
    public static int promptInterval = 60;

    public static boolean autoLogin = true;


    public static boolean bOutputLog = false;//日志输出开关
    public static int logSaveDay = 10;//日志文件最大保留天数

    /**
     * Both declared in one statement, each starting at 0.
     */
    public static int recordWidth = 0, recordHeight = 0;
    public static int recordEncodeType = 0;
    public static int transEncodeType = 0;
    //循环存储
    public static boolean circulatingStorage = true;
    //帧率
    public static int fps = 25;
    //自定义水印设置
    public static boolean brandItemVisible = false; // 是否显示项目，默认不显示
    public static boolean brandEnable = false;
    public static int brandDisplayInterval = 30; // 显示间隔
    public static int brandSetupType = 0; //排版方式
    public static float brandBrightness = 0.3F; //默认透明度
    public static int  brandBackground = 0; //背景颜色
    public static boolean randomFrame = false;
    public static boolean pttHdxEnable = false; //开启PTT半双工
    public static boolean pttHdx28181 = false;
    public static boolean isPttFloatingButtonEnable = false;
    public static boolean isConnectUsbEnterAirplaneModeEnable = false;

    /**
     * Both stay null until a subclass's init assigns them, and the getters return them as they
     * are.
     */
    List<PhlBcstEvent> mBcstEvents;
    List<PhlKeyEvent> mKeyEvents;


    public abstract boolean isMatchDevice(); //判断是否匹配设备

    /**
     * Subclasses set their static defaults and event lists here.
     */
    public abstract void init(Context context);

    public void defaultVideoOsdConfig() {
        //图传及录像模式下OSD配置

    }

    public void defaultPhotoOsdConfig() {
        //拍照模式下OSD配置

    }

    //静音模式下，复位led状态
    public void silenceModeResetLed(boolean flag) {

    }

    //立即执行的配置功能
    public void forceConfig() {

    }


    public String getUniqueCode() {//sdk接入时的设备序列号
        return DEFAULT_UniqueCode;
    }

    //是否适配机型
    public boolean isAdapted() {
        // Default for all subclasses that do not override it.
        return true;
    }

    public void backCameraVideoColor() {

    }

    /**
     * The ledAction values are the PHL_LED_ACTION_* constants above.
     */
    abstract public void openLED(int ledColor, int ledAction);

    abstract public void closeLED(int ledColor);

    abstract public void openIRCUT();

    abstract public void closeIRCUT();

    abstract public void openAutoIR();

    abstract public void closeAutoIR();

    //特殊退出时关闭LED处理
    abstract public void exitAppCloseLed();

    //广播
    List<PhlBcstEvent> getBroadcastEventList() {
        // Returns the list itself, so callers share the subclass's instance.
        return mBcstEvents;
    }

    //按键监听
    List<PhlKeyEvent> getKeyEventList() {
        // Null until init assigns it.
        return mKeyEvents;
    }
}
