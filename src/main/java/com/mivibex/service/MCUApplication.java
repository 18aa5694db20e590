/*
 * Serves as the process-wide Android application object. It starts the app's subsystems and acts
 * as a shared registry for the rest of the program. In the main process only, onCreate runs init,
 * which sets up the event bus, config, device, camera, map, language, schema and Glide helpers in
 * a fixed order. Most members are accessor pairs over state that screens and services park here.
 * Camera reads map the selected camera index onto one of four CameraParam slots and refresh that
 * slot. exitApplication logs out, saves configuration and tears down helpers before finishing
 * tracked activities and stopping MainService.
 */
package com.mivibex.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVCU_WIFI_SCAN;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.baidumap.BaiduLocationTools;
import com.mivibex.baidumap.MapTileUtils;
import com.mivibex.bean.Session;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthenticaActivity;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.business.BsHelper;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.bvmap.BVNetworkLocationHelper;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.RtspManager;
import com.mivibex.codec.AACEncoder;
import com.mivibex.common.CmdManager;
import com.mivibex.common.CrashHandler;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.MCULoadConfig;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.ObservableHashMap;
import com.mivibex.common.OkHttpUrlLoader;
import com.mivibex.common.SchemaGeneratorGsonNoFile;
import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.StorageActionCallback;
import com.mivibex.common.UsbClientTool;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.config.MCUTFConfigFile;
import com.mivibex.config.UsbClientProvider;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.DispatchGroupActivity;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.dispatch.GroupSettingActivity;
import com.mivibex.dispatch.MsgActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.dispatch.VideoRecordSubActivity;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ConfAudioFileEntity;
import com.mivibex.entity.AuthModuleEntity;
import com.mivibex.entity.DeviceStatusEntity;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.entity.VideoPreviewStateBundle;
import com.mivibex.fragment.DialogDeviceListFragment;
import com.mivibex.fragment.VideoPreviewFragmentFour;
import com.mivibex.fragment.VideoPreviewFragmentFourNew;
import com.mivibex.framework.CtrlCenter;
import com.mivibex.framework.bvcu.BVCU_SessionEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.lsct.LanCfgTool;
import com.mivibex.mcu.ConfActivity;
import com.mivibex.mcu.FileRetrievalActivity;
import com.mivibex.mcu.FileSyncActivity;
import com.mivibex.mcu.LAN4GConnectSettingActivity;
import com.mivibex.mcu.LANAudioEncodingActivity;
import com.mivibex.mcu.LANAudioInActivity;
import com.mivibex.mcu.LANChannelSettingActivity;
import com.mivibex.mcu.LANDeviceSettingActivity;
import com.mivibex.mcu.LANOSDSettingActivity;
import com.mivibex.mcu.LANPowerActivity;
import com.mivibex.mcu.LANServerSettingActivity;
import com.mivibex.mcu.LANSettingActivity;
import com.mivibex.mcu.LANSysTimeSettingActivity;
import com.mivibex.mcu.LANVideoEncodingActivity;
import com.mivibex.mcu.LANWifiSettingActivity;
import com.mivibex.mcu.LoginActivity;
import com.mivibex.mcu.MainActivity;
import com.mivibex.mcu.MainActivityT6A;
import com.mivibex.mcu.MapActivity;
import com.mivibex.mcu.MyEventBusIndex;
import com.mivibex.mcu.MyLifecycleHandler;
import com.mivibex.mcu.PreviewVideoVerticalActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.mcu.VideoPreviewActivity;
import com.mivibex.playback.common.MarkFileHandler;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.storage.DataSaveUtils;
import com.mivibex.storage.RecordControl;
import com.mivibex.view.DisplayScreen;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.osmdroid.config.Configuration;

public class MCUApplication extends MultiDexApplication {

    /**
     * Filled by init with the generated config schema. It stays the empty string in any process
     * where init is skipped, and also during the init steps that run before the schema is
     * generated. It is static, so readers need no MCUApplication reference.
     */
    public static String configSchemaJson = "";
    /**
     * Numbered 1 to 4, in parallel with the view, entity, info and voice fields below. Each is
     * only stored and returned by its own accessor pair, so any meaning of a slot number comes
     * from the callers.
     */
    private DeviceElementEntity parentEntity1;
    private DeviceElementEntity parentEntity2;
    private DeviceElementEntity parentEntity3;
    private DeviceElementEntity parentEntity4;

    private DeviceElementEntity lastChannelEntity1;
    private DeviceElementEntity lastChannelEntity2;
    private DeviceElementEntity lastChannelEntity3;
    private DeviceElementEntity lastChannelEntity4;

    private DeviceElementEntity displayEntity1;
    private DeviceElementEntity displayEntity2;
    private DeviceElementEntity displayEntity3;
    private DeviceElementEntity displayEntity4;

    private DeviceElementEntity deviceElementEntity;

    /**
     * View references held by the application object stay reachable until a setter replaces them.
     * Nothing in this class clears them, and the exit paths do not either.
     */
    private DisplayScreen displayScreen1;
    private DisplayScreen displayScreen2;
    private DisplayScreen displayScreen3;
    private DisplayScreen displayScreen4;

    private ImageView videoRecordImage1;
    private ImageView videoRecordImage2;
    private ImageView videoRecordImage3;
    private ImageView videoRecordImage4;

    private ImageView audioRecordImage1;
    private ImageView audioRecordImage2;
    private ImageView audioRecordImage3;
    private ImageView audioRecordImage4;

    private ImageView talkImage1;
    private ImageView talkImage2;
    private ImageView talkImage3;
    private ImageView talkImage4;

    private ImageView stateImage1;
    private ImageView stateImage2;
    private ImageView stateImage3;
    private ImageView stateImage4;

    private SurfaceView surfaceView1;
    private SurfaceView surfaceView2;
    private SurfaceView surfaceView3;
    private SurfaceView surfaceView4;

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    private String proactiveReturnConfID;

    private int talkToken;
    private int talkDir;

    private int result;
    private int onlineResult;

    private int handPhotoCount;
    private String mac;

    private int confInfoToken;

    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private int voice1;
    private int voice2;
    private int voice3;
    private int voice4;

    private SharedTools sharedTools;
    private String lastGroupConfID;
    private UserInfoActivity userInfoActivity;
    private int i28181MediaDir;
    private Typeface mCustomTypeFace;

    /**
     * Creates the MPU wrapper on first use if init has not already done so, then keeps returning
     * the same instance. exitApplication, closeStorage and refreshCameraParam use the field
     * directly, so they depend on init or this method having run first.
     */
    public MPUApplication getMPUApplication() {
        if (mpu == null) {
            mpu = new MPUApplication(this);
        }
        return mpu;
    }

    private LanCfgTool lanCfgTool;
    /**
     * Created on the first call and reused afterwards. There is no setter, so the same tool lives
     * as long as the application object.
     */
    public LanCfgTool getLanCfgTool(){
        if (lanCfgTool==null){
            lanCfgTool=new LanCfgTool(this);
        }
        return lanCfgTool;
    }

    private boolean clickFlag;

    private int soundPoolID;

    private SoundPool soundPool;

    private MPUApplication mpu;

    /**
     * Pending commands keyed by an int the callers choose. exitLastAction clears this and sets it
     * to null. After that, setCmdToArray and removeCmdFromArray do nothing and getCmdFromArray
     * returns null for every index.
     */
    private SparseArray<BVCU_Command> commandArray = new SparseArray<>();

    /**
     * Built in init with this application as its context. It is null in a process where init is
     * skipped, and the setter can replace it.
     */
    private CmdManager mCmdManager = null;

    private LANSettingActivity lanSettingActivity;

    public LANDeviceSettingActivity getLANDeviceSettingActivity() {
        return lanDeviceSettingActivity;
    }

    public UserInfoActivity getUserInfoActivity() {
        return userInfoActivity;
    }

    public void setUserInfoActivity(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    public void setLanDeviceSettingActivity(LANDeviceSettingActivity lanDeviceSettingActivity) {
        this.lanDeviceSettingActivity = lanDeviceSettingActivity;
    }
    public LANWifiSettingActivity getLanWifiSettingActivity() {
        return lanWifiSettingActivity;
    }

    public void setLanWifiSettingActivity(LANWifiSettingActivity lanWifiSettingActivity) {
        this.lanWifiSettingActivity = lanWifiSettingActivity;
    }
    public LANServerSettingActivity getLanServerSettingActivity() {
        return lanServerSettingActivity;
    }

    public void setLanServerSettingActivity(LANServerSettingActivity lanServerSettingActivity) {
        this.lanServerSettingActivity = lanServerSettingActivity;
    }
    public LANSettingActivity getLanSettingActivity() {
        return lanSettingActivity;
    }

    public void setLanSettingActivity(LANSettingActivity lanSettingActivity) {
        this.lanSettingActivity = lanSettingActivity;
    }
    public LAN4GConnectSettingActivity getLan4GConnectSettingActivity() {
        return lan4GConnectSettingActivity;
    }

    public void setLan4GConnectSettingActivity(LAN4GConnectSettingActivity lan4GConnectSettingActivity) {
        this.lan4GConnectSettingActivity = lan4GConnectSettingActivity;
    }
    public LANChannelSettingActivity getLanChannelSettingActivity() {
        return lanChannelSettingActivity;
    }

    public void setLanChannelSettingActivity(LANChannelSettingActivity lanChannelSettingActivity) {
        this.lanChannelSettingActivity = lanChannelSettingActivity;
    }
    public LANVideoEncodingActivity getLanVideoEncodingActivity() {
        return lanVideoEncodingActivity;
    }

    public void setLanVideoEncodingActivity(LANVideoEncodingActivity lanVideoEncodingActivity) {
        this.lanVideoEncodingActivity = lanVideoEncodingActivity;
    }
    public LANAudioEncodingActivity getLanAudioEncodingActivity() {
        return lanAudioEncodingActivity;
    }

    public void setLanAudioEncodingActivity(LANAudioEncodingActivity lanAudioEncodingActivity) {
        this.lanAudioEncodingActivity = lanAudioEncodingActivity;
    }
    public LANOSDSettingActivity getLanOsdSettingActivity() {
        return lanOsdSettingActivity;
    }

    public void setLanOsdSettingActivity(LANOSDSettingActivity lanOsdSettingActivity) {
        this.lanOsdSettingActivity = lanOsdSettingActivity;
    }
    public LANAudioInActivity getLanAudioInActivity() {
        return lanAudioInActivity;
    }

    public void setLanAudioInActivity(LANAudioInActivity lanAudioInActivity) {
        this.lanAudioInActivity = lanAudioInActivity;
    }
    public LANPowerActivity getLanPowerActivity() {
        return lanPowerActivity;
    }

    public void setLanPowerActivity(LANPowerActivity lanPowerActivity) {
        this.lanPowerActivity = lanPowerActivity;
    }
    public LANSysTimeSettingActivity getLanSysTimeSettingActivity() {
        return lanSysTimeSettingActivity;
    }

    public void setLanSysTimeSettingActivity(LANSysTimeSettingActivity lanSysTimeSettingActivity) {
        this.lanSysTimeSettingActivity = lanSysTimeSettingActivity;
    }

    /**
     * Finishes each registered LAN settings screen that is not null, in the fixed order below. The
     * fields keep their references afterwards, so the getters go on returning finished activities
     * until the setters are called again.
     */
    public void clearLanActivity(){
        Log.d("FangDouTAG","Lan Clear");
        if (lanSettingActivity!=null){
            lanSettingActivity.finish();
        }
        if (lanServerSettingActivity!=null){
            lanServerSettingActivity.finish();
        }
        if (lanWifiSettingActivity!=null){
            lanWifiSettingActivity.finish();
        }
        if (lan4GConnectSettingActivity!=null){
            lan4GConnectSettingActivity.finish();
        }
        if (lanDeviceSettingActivity!=null){
            lanDeviceSettingActivity.finish();
        }
        if (lanChannelSettingActivity!=null){
            lanChannelSettingActivity.finish();
        }
        if (lanAudioEncodingActivity!=null){
            lanAudioEncodingActivity.finish();
        }
        if (lanVideoEncodingActivity!=null){
            lanVideoEncodingActivity.finish();
        }
        if (lanOsdSettingActivity!=null){
            lanOsdSettingActivity.finish();
        }
        if (lanAudioInActivity!=null){
            lanAudioInActivity.finish();
        }
        if (lanPowerActivity!=null){
            lanPowerActivity.finish();
        }
    }

    /**
     * Each holds whatever reference its setter last received. None of these is reset to null
     * anywhere in this class.
     */
    private LANDeviceSettingActivity lanDeviceSettingActivity;
    private LANWifiSettingActivity lanWifiSettingActivity;
    private LANServerSettingActivity lanServerSettingActivity;
    private LAN4GConnectSettingActivity lan4GConnectSettingActivity;
    private LANChannelSettingActivity lanChannelSettingActivity;
    private LANVideoEncodingActivity lanVideoEncodingActivity;
    private LANAudioEncodingActivity lanAudioEncodingActivity;
    private LANOSDSettingActivity lanOsdSettingActivity;
    private LANAudioInActivity lanAudioInActivity;
    private LANPowerActivity lanPowerActivity;
    private LANSysTimeSettingActivity lanSysTimeSettingActivity;
    private VideoRecordSubActivity videoRecordSubActivity;

    public VideoRecordSubActivity getVideoRecordSubActivity() {
        return videoRecordSubActivity;
    }

    public void setVideoRecordSubActivity(VideoRecordSubActivity videoRecordSubActivity) {
        this.videoRecordSubActivity = videoRecordSubActivity;
    }

    /**
     * Starts as an empty entity, so the getter returns non-null until a caller passes null to the
     * setter.
     */
    private ConfAudioFileEntity confAudioFileEntity = new ConfAudioFileEntity();

    public ConfAudioFileEntity getConfAudioFileEntity() {
        return confAudioFileEntity;
    }

    public void setConfAudioFileEntity(ConfAudioFileEntity confAudioFileEntity) {
        this.confAudioFileEntity = confAudioFileEntity;
    }

    private String defaultPoint;
    private MsgActivity msgActivity;
    private NewMessageActivity newMsgActivity;
    private DispatchActivity dispatchActivity;
    private DispatchGroupActivity dispatchGroupActivity;
    private DispatchUserActivity dispatchUserActivity;
    private BaiduLocationTools baiduLocationTools;
    private AACEncoder AACEncoder;
    /**
     * Created on the first call and reused, with this application as its context. No other code
     * here creates one.
     */
    public BaiduLocationTools getBaiduLocationTools(){
        if (baiduLocationTools==null) {
            baiduLocationTools=new BaiduLocationTools(this);
        }
        return  baiduLocationTools;
    }

    /**
     * Created on the first call and then shared by every caller, the same way as the location
     * tools above.
     */
    public AACEncoder getAACEncoder(){
        if (AACEncoder==null) {
            AACEncoder=new AACEncoder(this);
        }
        return  AACEncoder;
    }

    /**
     * Builds the path by joining the files directory and the fixed name. It does not check that
     * the file exists, and it is separate from the font2.ttf asset that init loads.
     */
    public String getFontFilePath() {
        return getFilesDir() + "/font.ttf";
    }

    private GroupSettingActivity groupSettingActivity;

    private String  cmsID;



    /**
     * Created with the object and never replaced, because there is no setter, so every caller
     * shares one PUDeviceInfo. It is distinct from the BVCU_PUCFG_DeviceInfo field named
     * deviceInfo, which differs only by letter case.
     */
    private PUDeviceInfo deviceinfo = new PUDeviceInfo();
    public PUDeviceInfo getPUDeviceinfo() {
        return deviceinfo;
    }
    private AddUserActivity addUserActivity;
    private boolean localPasswordIsRemember;

    public boolean isLocalPasswordIsRemember() {
        return localPasswordIsRemember;
    }

    public void setLocalPasswordIsRemember(boolean localPasswordIsRemember) {
        this.localPasswordIsRemember = localPasswordIsRemember;
    }



    /**
     * Camera-source codes stored in cameraIndex. The first four double as CameraParam slot
     * indices, but the WIFI and EXTCAM sources read each other's slot. AF_CAMERA has no slot of
     * its own.
     */
    public static final int BACK_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;
    public static final int WIFI_CAMERA = 2;
    public static final int EXTCAM_CAMERA = 3;
    public static final int AF_CAMERA = 4;


    private int cameraIndex;
    /**
     * Four slots, indexed 0 to 3. All four are allocated together on the first call to
     * getCameraParam(). Until then every slot is null, so getCameraParam(int) and
     * getPhoneCameraParam can return null.
     */
    private CameraParam []cameraParam = new CameraParam[4];
    /**
     * Picks the slot for cameraIndex and overwrites its conversion fields from mcuShareDate before
     * returning it, so every call re-applies the stored settings. Only getCameraParam() calls it,
     * after making sure the slots exist. Example: cameraIndex 2 (WIFI) returns slot 3, while
     * cameraIndex 3 (EXTCAM) returns slot 2.
     */
    private CameraParam refreshCameraParam() {
        CameraParam param = null;
        switch (cameraIndex) {
            // AF_CAMERA falls through to the back-camera case, so it shares the back slot and the
            // back-camera conversion indices.
            case AF_CAMERA:
            case BACK_CAMERA:
                param = cameraParam[BACK_CAMERA];
                param.renderCovertIndex = mcuShareDate.getRenderConvertIndex(BACK_CAMERA);
                param.encodeCovertIndex = mcuShareDate.getEncodeConvertIndex(BACK_CAMERA);
                param.hasAudioDevice = true;
                break;
            case FRONT_CAMERA:
                param = cameraParam[FRONT_CAMERA];
                param.renderCovertIndex = mcuShareDate.getRenderConvertIndex(BACK_CAMERA);
                param.encodeCovertIndex = mcuShareDate.getEncodeConvertIndex(BACK_CAMERA);
                param.hasAudioDevice = true;
                break;
            // Size is copied from the live RTSP stream info on every call, and the record size is
            // set equal to it. A 1280x720 stream gives a width, recordWidth, height and
            // recordHeight of 1280, 1280, 720 and 720. The frame rate is forced to 30 and no audio
            // device is flagged.
            case WIFI_CAMERA:
                param = cameraParam[EXTCAM_CAMERA];
                param.width = RtspManager.getInstance(this).getRtspCam_streamInfo().iWidth;
                param.height = RtspManager.getInstance(this).getRtspCam_streamInfo().iHeight;
                param.recordWidth=param.width;
                param.recordHeight=param.height;
                param.renderCovertIndex = mcuShareDate.getRenderConvertIndex(EXTCAM_CAMERA);
                param.encodeCovertIndex = mcuShareDate.getEncodeConvertIndex(EXTCAM_CAMERA);
                //输出帧率固定为30帧
                param.outputFrameRate = 30;
                param.hasAudioDevice = false;
                break;
            // Format-based indices are applied only for the three listed pixel formats. Any other
            // format keeps whatever conversion indices the slot already held from an earlier call.
            case EXTCAM_CAMERA://其它外挂设备
                param = cameraParam[WIFI_CAMERA];
                if (param.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_YUYV
                        || param.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG
                        || param.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_H264) {
                    param.renderCovertIndex = mcuShareDate.getRenderConvertIndex(WIFI_CAMERA);
                    param.encodeCovertIndex = mcuShareDate.getEncodeConvertIndex(WIFI_CAMERA);
                }

                //按外置摄像头的设备名调整转换格式
                if ((mpu.getCamCapabilities() != null) &&
                        (!TextUtils.isEmpty(mpu.getCamCapabilities().szDevice))) {
                    // These device-name checks run after the format step, so a match overrides it.
                    // "video4" and the first "EMPIA" check set the encode index; the second
                    // "EMPIA" check sets the render index. The "video4" and render overrides apply
                    // only when CameraParam.encodeColorFormat is 0.
                    if ((mpu.getCamCapabilities().szDevice).equals("video4")) {
                        if (CameraParam.encodeColorFormat == 0) {
                            param.encodeCovertIndex = 4;
                        }
                    }

                    if ((mpu.getCamCapabilities().szDevice).equals("EMPIA")) {
                        param.encodeCovertIndex = 0;
                    }

                    if ((mpu.getCamCapabilities().szDevice).equals("EMPIA")) {
                        if ((CameraParam.encodeColorFormat == 0)) {
                            param.renderCovertIndex = 6;
                        }
                    }
                }


                // External sources are flagged as having no audio device, just like the WIFI case
                // above.
                param.hasAudioDevice = false;
                break;
            // Any other index returns the back slot without refreshing its conversion fields.
            default:
                param = cameraParam[BACK_CAMERA];
                break;
        }
        return param;
    }

    /**
     * 当前摄像头的参数在 cameraParam 中的下标
     */
    public int getCameraType(){
        // Uses the same mapping as refreshCameraParam: 0 gives 0, 1 gives 1, 2 gives 3 and 3 gives
        // 2. AF_CAMERA (4) and any other value keep the default 0, which is the back slot.
        int type=0;
        switch (cameraIndex){
            case BACK_CAMERA:
                type=BACK_CAMERA;
                break;
            case FRONT_CAMERA:
                type=FRONT_CAMERA;
                break;
            case WIFI_CAMERA:
                type=EXTCAM_CAMERA;
                break;
            case EXTCAM_CAMERA:
                type=WIFI_CAMERA;
                break;
        }
        return type;
    }
    /**
     * True whenever getCameraType yields 0 or 1. That covers AF_CAMERA and any unlisted index as
     * well as the back and front cameras.
     */
    public boolean isPhoneCamera(){
        return (getCameraType() == BACK_CAMERA || getCameraType() == FRONT_CAMERA);

    }

    /**
     * Allocation depends only on slot 0 being null, so all four slots are created once, together.
     * Each call then goes through refreshCameraParam, which may rewrite fields of the chosen slot.
     */
    public CameraParam getCameraParam() {
        if (cameraParam[BACK_CAMERA] == null) {
            for (int i = 0; i < 4; i++) {
                cameraParam[i] = new CameraParam();
            }
        }
        return refreshCameraParam();
    }

    /**
     * Returns the raw slot with no allocation or refresh. The index must be 0 to 3; anything else
     * throws ArrayIndexOutOfBoundsException.
     */
    public CameraParam getCameraParam(int index) {
        return cameraParam[index];
    }

    /**
     * Only cameraIndex 1 selects the front slot. Every other value, external sources included,
     * yields the back slot without a refresh.
     */
    public CameraParam getPhoneCameraParam(){
        CameraParam param = null;
        if(cameraIndex == 1){
            param = getCameraParam(FRONT_CAMERA);
        }else{
            param = getCameraParam(BACK_CAMERA);
        }
        return param;
    }


    /**
     * Builds a new capture descriptor from getCameraParam(), so as a side effect it refreshes the
     * current slot. The device index is fixed at 4 and the other four fields are copied one by
     * one. With the WIFI source selected, iFrameRate is the 30 that refreshCameraParam sets.
     */
    public BVPU_ExtCam_CaptureParam getExtCamCaptureParam(){
        BVPU_ExtCam_CaptureParam bParam=new  BVPU_ExtCam_CaptureParam ();

        CameraParam param=getCameraParam();
        bParam.iDeviceIndex=4;

        bParam.iFrameRate=param.outputFrameRate;
        bParam.iHeight = param.height;
        bParam.iWidth = param.width;
        bParam.iPixelFormat = param.videoSourceFormat;

        return bParam;
    }



    public int getCameraIndex() {
        return cameraIndex;
    }

    /**
     * Stores the index without validation and logs a readable label. Both 0 and any unlisted value
     * log "Back". The CameraParam slot is not touched until the next getCameraParam() call.
     */
    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;

        String cameraTypeStr="Back";
        if(this.cameraIndex == MCUApplication.FRONT_CAMERA){
            cameraTypeStr="Front";
        }else  if(this.cameraIndex == MCUApplication.EXTCAM_CAMERA){
            cameraTypeStr="External";
        }else if(this.cameraIndex == MCUApplication.WIFI_CAMERA){
            cameraTypeStr="Wifi";
        }else if(this.cameraIndex == MCUApplication.AF_CAMERA){
            cameraTypeStr="AF";
        }

        BVLog.Info(BVLog.MessageType.CONFIG , "Set Camera Type", cameraTypeStr);
    }


    /**
     * Created with the object and exposed without a setter, so all callers share and mutate the
     * same Session.
     */
    private Session session = new Session();
    private long bootTime; // Time when the system was booted.

    private AuthEntity authEntity = new AuthEntity();
    private boolean isFullPreview;
    /**
     * Exposed only through the getter, which hands out the live map rather than a copy. Callers
     * therefore change this shared state directly.
     */
    private HashMap<String, Integer> previewingVideoMap = new HashMap<>();
    private String currentPTTDeviceId;
    private String currentChooseDeviceId;
    private VideoPreviewStateBundle videoPreviewStateBundle;
    private boolean isPreviewing;
    private String currentShoutDeviceId;

    /**
     * The platform configuration objects below start as null and hold only what their setters last
     * received. Nothing in this class fills them.
     */
    private BVCU_Conf_BaseInfo confInfo;
    private BVCU_PUCFG_VideoIn bVideoIn;
    private BVCU_PUCFG_OnlineControl onlineControl;
    private BVCU_PUCFG_ImageExposure imageExposure;
    private BVCU_PUCFG_EncoderChannel encoderChannel;
    private BVCU_PUCFG_Servers bServers;
    private BVCU_PUCFG_RegisterServer registerServer;
    private BVCU_PUCFG_Wifi wifi;
    private BVCU_PUCFG_DeviceInfo deviceInfo;
    private BVCU_WIFI_SCAN wifiScan;

    private String deviceID;
    private String phoneNumber;
    private VideoPreviewFragmentFour fragmentFourView;
    private VideoPreviewFragmentFourNew fragmentFourNewView;
    private VideoPreviewEntity previewEntity1;
    private VideoPreviewEntity previewEntity2;
    private VideoPreviewEntity previewEntity3;
    private VideoPreviewEntity previewEntity4;

    private WindowManager wm;

    private BVCU_Search_UAInfo uaInfoToShowUserConnect_1;
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_2;
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_3;
    private BVCU_Search_UAInfo uaInfoToShowUserConnect_4;
    private PreviewVideoVerticalActivity previewVideoVerticalActivity;

    private int previewContainerWidth;
    private int previewContainerHeight;
    private AuthenticaActivity authActivity;
    private int applierID;
    private ConfActivity confActivity;
    private String smsSSID;
    private String smsPassword;
    private String smsSignal;
    private String smsType;
    private String smsID;
    private String smsIP;
    private String smsPort;
    private Handler smsHandler;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    private MainActivity mainActivity;
    private MainActivityT6A mainActivityT6A;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivityT6A(MainActivityT6A mainActivityT6A) {
        this.mainActivityT6A = mainActivityT6A;
    }

    public MainActivityT6A getMainActivityT6A() {
        return mainActivityT6A;
    }

    private MapActivity mapActivity;

    public MapActivity getMapActivity() {
        return mapActivity;
    }

    public void setMapActivity(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    public WindowManager getWm() {
        return wm;
    }

    public void setWm(WindowManager wm) {
        this.wm = wm;
    }

    public Handler getSmsHandler() {
        return smsHandler;
    }

    public void setSmsHandler(Handler smsHandler) {
        this.smsHandler = smsHandler;
    }

    public String getSmsSSID() {
        return smsSSID;
    }

    public void setSmsSSID(String smsSSID) {
        this.smsSSID = smsSSID;
    }

    public String getSmsPassword() {
        return smsPassword;
    }

    public void setSmsPassword(String smsPassword) {
        this.smsPassword = smsPassword;
    }

    public String getSmsSignal() {
        return smsSignal;
    }

    public void setSmsSignal(String smsSignal) {
        this.smsSignal = smsSignal;
    }

    public String getSmsType() {
        return smsType;
    }

    public void setSmsType(String smsType) {
        this.smsType = smsType;
    }

    public String getSmsID() {
        return smsID;
    }

    public void setSmsID(String smsID) {
        this.smsID = smsID;
    }

    public String getSmsIP() {
        return smsIP;
    }

    public void setSmsIP(String smsIP) {
        this.smsIP = smsIP;
    }

    public String getSmsPort() {
        return smsPort;
    }

    public void setSmsPort(String smsPort) {
        this.smsPort = smsPort;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public CmdManager getmCmdManager() {
        return mCmdManager;
    }

    public void setmCmdManager(CmdManager mCmdManager) {
        this.mCmdManager = mCmdManager;
    }

    private BluetoothSocketComm comm;
    private List<BluetoothSocketComm> commList;

    public BluetoothSocketComm getComm() {
        return comm;
    }

    public void setComm(BluetoothSocketComm comm) {
        this.comm = comm;
    }

    public List<BluetoothSocketComm> getCommList() {
        return commList;
    }

    public void setCommList(List<BluetoothSocketComm> commList) {
        this.commList = commList;
    }


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getOnlineResult() {
        return onlineResult;
    }

    public void setOnlineResult(int onlineResult) {
        this.onlineResult = onlineResult;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BVCU_PUCFG_DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(BVCU_PUCFG_DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isClickFlag() {
        return clickFlag;
    }

    public void setClickFlag(boolean clickFlag) {
        this.clickFlag = clickFlag;
    }

    public BVCU_WIFI_SCAN getWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(BVCU_WIFI_SCAN wifiScan) {
        this.wifiScan = wifiScan;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }


    public VideoPreviewFragmentFour getFragmentFourView() {
        return fragmentFourView;
    }

    public void setFragmentFourView(VideoPreviewFragmentFour fragmentFourView) {
        this.fragmentFourView = fragmentFourView;
    }

    public VideoPreviewFragmentFourNew getFragmentFourNewView() {
        return fragmentFourNewView;
    }

    public void setFragmentFourNewView(VideoPreviewFragmentFourNew fragmentFourNewView) {
        this.fragmentFourNewView = fragmentFourNewView;
    }

    public VideoPreviewEntity getPreviewEntity1() {
        return previewEntity1;
    }

    public void setPreviewEntity1(VideoPreviewEntity previewEntity1) {
        this.previewEntity1 = previewEntity1;
    }

    public VideoPreviewEntity getPreviewEntity2() {
        return previewEntity2;
    }

    public void setPreviewEntity2(VideoPreviewEntity previewEntity2) {
        this.previewEntity2 = previewEntity2;
    }

    public VideoPreviewEntity getPreviewEntity3() {
        return previewEntity3;
    }

    public void setPreviewEntity3(VideoPreviewEntity previewEntity3) {
        this.previewEntity3 = previewEntity3;
    }

    public VideoPreviewEntity getPreviewEntity4() {
        return previewEntity4;
    }

    public void setPreviewEntity4(VideoPreviewEntity previewEntity4) {
        this.previewEntity4 = previewEntity4;
    }

    public int getTalkToken() {
        return talkToken;
    }

    public void setTalkToken(int talkToken) {
        this.talkToken = talkToken;
    }

    public int getTalkDir() {
        return talkDir;
    }

    public void setTalkDir(int talkDir) {
        this.talkDir = talkDir;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getInfo3() {
        return info3;
    }

    public void setInfo3(String info3) {
        this.info3 = info3;
    }

    public String getInfo4() {
        return info4;
    }

    public void setInfo4(String info4) {
        this.info4 = info4;
    }

    public int getVoice1() {
        return voice1;
    }

    public void setVoice1(int voice1) {
        this.voice1 = voice1;
    }

    public int getVoice2() {
        return voice2;
    }

    public void setVoice2(int voice2) {
        this.voice2 = voice2;
    }

    public int getVoice3() {
        return voice3;
    }

    public void setVoice3(int voice3) {
        this.voice3 = voice3;
    }

    public int getVoice4() {
        return voice4;
    }

    public void setVoice4(int voice4) {
        this.voice4 = voice4;
    }

    public ImageView getVideoRecordImage1() {
        return videoRecordImage1;
    }

    public void setVideoRecordImage1(ImageView videoRecordImage1) {
        this.videoRecordImage1 = videoRecordImage1;
    }

    public ImageView getVideoRecordImage2() {
        return videoRecordImage2;
    }

    public void setVideoRecordImage2(ImageView videoRecordImage2) {
        this.videoRecordImage2 = videoRecordImage2;
    }

    public ImageView getVideoRecordImage3() {
        return videoRecordImage3;
    }

    public void setVideoRecordImage3(ImageView videoRecordImage3) {
        this.videoRecordImage3 = videoRecordImage3;
    }

    public ImageView getVideoRecordImage4() {
        return videoRecordImage4;
    }

    public void setVideoRecordImage4(ImageView videoRecordImage4) {
        this.videoRecordImage4 = videoRecordImage4;
    }

    public ImageView getAudioRecordImage1() {
        return audioRecordImage1;
    }

    public void setAudioRecordImage1(ImageView audioRecordImage1) {
        this.audioRecordImage1 = audioRecordImage1;
    }

    public ImageView getAudioRecordImage2() {
        return audioRecordImage2;
    }

    public void setAudioRecordImage2(ImageView audioRecordImage2) {
        this.audioRecordImage2 = audioRecordImage2;
    }

    public ImageView getAudioRecordImage3() {
        return audioRecordImage3;
    }

    public void setAudioRecordImage3(ImageView audioRecordImage3) {
        this.audioRecordImage3 = audioRecordImage3;
    }

    public ImageView getAudioRecordImage4() {
        return audioRecordImage4;
    }

    public void setAudioRecordImage4(ImageView audioRecordImage4) {
        this.audioRecordImage4 = audioRecordImage4;
    }

    public ImageView getTalkImage1() {
        return talkImage1;
    }

    public void setTalkImage1(ImageView talkImage1) {
        this.talkImage1 = talkImage1;
    }

    public ImageView getTalkImage2() {
        return talkImage2;
    }

    public void setTalkImage2(ImageView talkImage2) {
        this.talkImage2 = talkImage2;
    }

    public ImageView getTalkImage3() {
        return talkImage3;
    }

    public void setTalkImage3(ImageView talkImage3) {
        this.talkImage3 = talkImage3;
    }

    public ImageView getTalkImage4() {
        return talkImage4;
    }

    public void setTalkImage4(ImageView talkImage4) {
        this.talkImage4 = talkImage4;
    }

    public DeviceElementEntity getParentEntity1() {
        return parentEntity1;
    }

    public void setParentEntity1(DeviceElementEntity parentEntity1) {
        this.parentEntity1 = parentEntity1;
    }

    public DeviceElementEntity getParentEntity2() {
        return parentEntity2;
    }

    public void setParentEntity2(DeviceElementEntity parentEntity2) {
        this.parentEntity2 = parentEntity2;
    }

    public DeviceElementEntity getParentEntity3() {
        return parentEntity3;
    }

    public void setParentEntity3(DeviceElementEntity parentEntity3) {
        this.parentEntity3 = parentEntity3;
    }

    public DeviceElementEntity getParentEntity4() {
        return parentEntity4;
    }

    public void setParentEntity4(DeviceElementEntity parentEntity4) {
        this.parentEntity4 = parentEntity4;
    }

    public DeviceElementEntity getLastChannelEntity1() {
        return lastChannelEntity1;
    }

    public void setLastChannelEntity1(DeviceElementEntity lastChannelEntity1) {
        this.lastChannelEntity1 = lastChannelEntity1;
    }

    public DeviceElementEntity getLastChannelEntity2() {
        return lastChannelEntity2;
    }

    public void setLastChannelEntity2(DeviceElementEntity lastChannelEntity2) {
        this.lastChannelEntity2 = lastChannelEntity2;
    }

    public DeviceElementEntity getLastChannelEntity3() {
        return lastChannelEntity3;
    }

    public void setLastChannelEntity3(DeviceElementEntity lastChannelEntity3) {
        this.lastChannelEntity3 = lastChannelEntity3;
    }

    public DeviceElementEntity getLastChannelEntity4() {
        return lastChannelEntity4;
    }

    public void setLastChannelEntity4(DeviceElementEntity lastChannelEntity4) {
        this.lastChannelEntity4 = lastChannelEntity4;
    }

    public DeviceElementEntity getDisplayEntity1() {
        return displayEntity1;
    }

    public void setDisplayEntity1(DeviceElementEntity displayEntity1) {
        this.displayEntity1 = displayEntity1;
    }

    public DeviceElementEntity getDisplayEntity2() {
        return displayEntity2;
    }

    public void setDisplayEntity2(DeviceElementEntity displayEntity2) {
        this.displayEntity2 = displayEntity2;
    }

    public DeviceElementEntity getDisplayEntity3() {
        return displayEntity3;
    }

    public void setDisplayEntity3(DeviceElementEntity displayEntity3) {
        this.displayEntity3 = displayEntity3;
    }

    public DeviceElementEntity getDisplayEntity4() {
        return displayEntity4;
    }

    public void setDisplayEntity4(DeviceElementEntity displayEntity4) {
        this.displayEntity4 = displayEntity4;
    }

    public ImageView getStateImage1() {
        return stateImage1;
    }

    public void setStateImage1(ImageView stateImage1) {
        this.stateImage1 = stateImage1;
    }

    public ImageView getStateImage2() {
        return stateImage2;
    }

    public void setStateImage2(ImageView stateImage2) {
        this.stateImage2 = stateImage2;
    }

    public ImageView getStateImage3() {
        return stateImage3;
    }

    public void setStateImage3(ImageView stateImage3) {
        this.stateImage3 = stateImage3;
    }

    public ImageView getStateImage4() {
        return stateImage4;
    }

    public void setStateImage4(ImageView stateImage4) {
        this.stateImage4 = stateImage4;
    }

    public DisplayScreen getDisplayScreen1() {
        return displayScreen1;
    }

    public void setDisplayScreen1(DisplayScreen displayScreen1) {
        this.displayScreen1 = displayScreen1;
    }

    public DisplayScreen getDisplayScreen2() {
        return displayScreen2;
    }

    public void setDisplayScreen2(DisplayScreen displayScreen2) {
        this.displayScreen2 = displayScreen2;
    }

    public DisplayScreen getDisplayScreen3() {
        return displayScreen3;
    }

    public void setDisplayScreen3(DisplayScreen displayScreen3) {
        this.displayScreen3 = displayScreen3;
    }

    public DisplayScreen getDisplayScreen4() {
        return displayScreen4;
    }

    public void setDisplayScreen4(DisplayScreen displayScreen4) {
        this.displayScreen4 = displayScreen4;
    }

    public int getPreviewContainerWidth() {
        return previewContainerWidth;
    }

    public void setPreviewContainerWidth(int previewContainerWidth) {
        this.previewContainerWidth = previewContainerWidth;
    }

    public int getPreviewContainerHeight() {
        return previewContainerHeight;
    }

    public void setPreviewContainerHeight(int previewContainerHeight) {
        this.previewContainerHeight = previewContainerHeight;
    }


    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_1() {
        return uaInfoToShowUserConnect_1;
    }

    public void setUaInfoToShowUserConnect_1(BVCU_Search_UAInfo uaInfoToShowUserConnect_1) {
        this.uaInfoToShowUserConnect_1 = uaInfoToShowUserConnect_1;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_2() {
        return uaInfoToShowUserConnect_2;
    }

    public void setUaInfoToShowUserConnect_2(BVCU_Search_UAInfo uaInfoToShowUserConnect_2) {
        this.uaInfoToShowUserConnect_2 = uaInfoToShowUserConnect_2;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_3() {
        return uaInfoToShowUserConnect_3;
    }

    public void setUaInfoToShowUserConnect_3(BVCU_Search_UAInfo uaInfoToShowUserConnect_3) {
        this.uaInfoToShowUserConnect_3 = uaInfoToShowUserConnect_3;
    }

    public BVCU_Search_UAInfo getUaInfoToShowUserConnect_4() {
        return uaInfoToShowUserConnect_4;
    }

    public void setUaInfoToShowUserConnect_4(BVCU_Search_UAInfo uaInfoToShowUserConnect_4) {
        this.uaInfoToShowUserConnect_4 = uaInfoToShowUserConnect_4;
    }

    public boolean isFullPreview() {
        return isFullPreview;
    }

    public void setFullPreview(boolean fullPreview) {
        isFullPreview = fullPreview;
    }

    public PreviewVideoVerticalActivity getPreviewVideoVerticalActivity() {
        return previewVideoVerticalActivity;
    }

    public void setPreviewVideoVerticalActivity(PreviewVideoVerticalActivity previewVideoVerticalActivity) {
        this.previewVideoVerticalActivity = previewVideoVerticalActivity;
    }

    public String getCurrentChooseDeviceId() {
        return currentChooseDeviceId;
    }

    public void setCurrentChooseDeviceId(String currentChooseDeviceId) {
        this.currentChooseDeviceId = currentChooseDeviceId;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public void setPreviewing(boolean previewing) {
        isPreviewing = previewing;
    }

    public String getCurrentPTTDeviceId() {
        return currentPTTDeviceId;
    }

    public void setCurrentPTTDeviceId(String currentPTTDeviceId) {
        this.currentPTTDeviceId = currentPTTDeviceId;
    }

    public String getCurrentShoutDeviceId() {
        return currentShoutDeviceId;
    }

    public void setCurrentShoutDeviceId(String currentShoutDeviceId) {
        this.currentShoutDeviceId = currentShoutDeviceId;
    }

    /**
     * Returns the live map, so any changes made by callers are seen by every other holder.
     */
    public HashMap<String, Integer> getPreviewingVideoMap() {
        return previewingVideoMap;
    }

    public VideoPreviewStateBundle getVideoPreviewStateBundle() {
        return videoPreviewStateBundle;
    }

    public void setVideoPreviewStateBundle(VideoPreviewStateBundle videoPreviewStateBundle) {
        this.videoPreviewStateBundle = videoPreviewStateBundle;
    }


    public SurfaceView getSurfaceView1() {
        return surfaceView1;
    }

    public void setSurfaceView1(SurfaceView surfaceView1) {
        this.surfaceView1 = surfaceView1;
    }

    public SurfaceView getSurfaceView2() {
        return surfaceView2;
    }

    public void setSurfaceView2(SurfaceView surfaceView2) {
        this.surfaceView2 = surfaceView2;
    }

    public SurfaceView getSurfaceView3() {
        return surfaceView3;
    }

    public void setSurfaceView3(SurfaceView surfaceView3) {
        this.surfaceView3 = surfaceView3;
    }

    public SurfaceView getSurfaceView4() {
        return surfaceView4;
    }

    public void setSurfaceView4(SurfaceView surfaceView4) {
        this.surfaceView4 = surfaceView4;
    }

    public TextView getTextView1() {
        return textView1;
    }

    public void setTextView1(TextView textView1) {
        this.textView1 = textView1;
    }

    public TextView getTextView2() {
        return textView2;
    }

    public void setTextView2(TextView textView2) {
        this.textView2 = textView2;
    }

    public TextView getTextView3() {
        return textView3;
    }

    public void setTextView3(TextView textView3) {
        this.textView3 = textView3;
    }

    public TextView getTextView4() {
        return textView4;
    }

    public void setTextView4(TextView textView4) {
        this.textView4 = textView4;
    }

    public DeviceElementEntity getDeviceElementEntity() {
        return deviceElementEntity;
    }

    public void setDeviceElementEntity(DeviceElementEntity deviceElementEntity) {
        this.deviceElementEntity = deviceElementEntity;
    }

    public String getCmsId() {
        return cmsID;
    }

    public void setCmsId(String cmsID) {

        this.cmsID = cmsID;
    }
    /**
     * Created empty. The getter exposes the live map, and the setter can swap in another map,
     * including null.
     */
    private HashMap<String, Long> joinConfTimeList = new HashMap<String, Long>();

    public HashMap<String, Long> getJoinConfTimeList() {
        return joinConfTimeList;
    }


    public void setJoinConfTimeList(HashMap<String, Long> joinConfTimeList) {
        this.joinConfTimeList = joinConfTimeList;
    }

    /**
     * The same live-list behaviour as the map above: it starts empty and the getter returns the
     * shared list.
     */
    private ArrayList<NoticeEventSourceEntity> noticeEventSourceEntities = new ArrayList<>();

    public ArrayList<NoticeEventSourceEntity> getNoticeEventSourceEntities() {
        return noticeEventSourceEntities;
    }

    public void setNoticeEventSourceEntities(ArrayList<NoticeEventSourceEntity> noticeEventSourceEntities) {
        this.noticeEventSourceEntities = noticeEventSourceEntities;
    }


    private FileRetrievalActivity fileRetrievalActivity;


    public FileRetrievalActivity getFileRetrievalActivity() {
        return fileRetrievalActivity;
    }

    public void setFileRetrievalActivity(FileRetrievalActivity fileRetrievalActivity) {
        this.fileRetrievalActivity = fileRetrievalActivity;
    }

    /**
     * Tracking list used by exitLastAction, removeAllActivity and getTopActivity. Its last element
     * counts as the top activity. Entries leave only through removeActivity.
     */
    private List<Activity> activityList = new LinkedList<>();

    /**
     * A second list, separate from the first. Only exitApplication2 finishes its entries;
     * exitApplication and removeAllActivity ignore it.
     */
    private List<Activity> activityList2 = new LinkedList<>();

    /**
     * Set from the runtime class, so a subclass would log under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    public void addActivity2(Activity activity) {
        activityList2.add(activity);
    }

    public void removeActivity2(Activity activity) {
        activityList2.remove(activity);
    }

    /**
     * Finishes the activities from oldest to newest and leaves the list itself unchanged. Entries
     * are dropped only through removeActivity2.
     */
    public void exitApplication2() {
        for (int i = 0; i < activityList2.size(); i++) {
            if (null != activityList2.get(i)) {
                Activity activity = activityList2.get(i);
                activity.finish();
            }
        }
    }


    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Returns the most recently added activity still in the list, or null when the list is empty.
     */
    public Activity getTopActivity() {
        if (activityList.isEmpty()) {
            return null;
        } else {
            return activityList.get(activityList.size() - 1);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public String getDefaultPoint() {
        return defaultPoint;
    }

    public void setDefaultPoint(String defaultPoint) {
        this.defaultPoint = defaultPoint;
    }

    /**
     * Runs teardown in a fixed order: log out of the active platform, stop mark files and audio
     * capture, save configuration, close the GPS record, check storage, deinit the control center
     * and drop the wake lock. Only then does it finish activities and stop MainService. It relies
     * on init having set mcuShareDate and mpu.
     */
    public void exitApplication() {


        Log.i("MCUApplication", "mcu--------------->exit");

        if (mcuShareDate.isLogin()) {
            // Platform index 1 logs out through the BV28181 SDK, and index 0 through the
            // MainService connection. Any other index, or a null connection, skips logout. The
            // manual-logout flag is set before each logout call, so any handler the call triggers
            // right away already sees it as true.
            if (mcuShareDate.getPlatformIndex() == 1) {

                mcuShareDate.setHandMovementLogout(true);
                BV28181.getSDK().logout();
            } else if (mcuShareDate.getPlatformIndex() == 0) {
                if (getConnection() != null) {
                    // Cleared before the connection logout, so the logout toast flag is off by the
                    // time the logout runs.
                    BVCU_SessionEvent.bLogoutToast = false;
                    mcuShareDate.setHandMovementLogout(true);
                    getConnection().logout();
                }
            }
        }


        MarkFileHandler.getInstance().unInit();

        // 关闭录像声音
        AudioHelper.GetAudioHelper().CaptureClose();

        //保存配置文件
        MCUSaveConfig.getInstance(this).saveSystemConfig();
        // Photo config, all paths, the MPU config file, power config and media parameters are
        // saved here, after the system config and before the GPS and storage teardown.
        MCUSaveConfig.getInstance(this).savePhotoConfig();
        MCUSaveConfig.getInstance(this).saveAllPath(this);
        MCUTFConfigFile.getInstance(this).saveMPUConfigToFile();
        MCUSaveConfig.getInstance(this).savePowerConfig();
        MCUSaveConfig.getInstance(this).saveMediaParam();

        // The GPS file is closed before its records are saved to the database, so the database
        // step sees a finished file.
        mpu.getmGPSRecord().CloseFile();
        mpu.getmGPSRecord().saveGpsToDB();
        closeStorage();
        CtrlCenter.getInst().deinit();
        // The lock is released and then set to null, so a later call to exitApplication skips the
        // release.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // When the feature flag is on, the final step runs 1500 ms later on the main looper;
        // otherwise it runs at once on the calling thread. Everything above has already run in
        // both cases.
        Boolean flag = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DELAY_EXIT_APP, false);
        if (flag) {
            //延迟关闭
            //获取主线程的handler
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(this::exitLastAction, 1500);
        }else{
            exitLastAction();
        }

    }
    /**
     * Finishes the tracked activities newest first, stops MainService, then clears commandArray
     * and sets it to null, which turns the command accessors into no-ops. The activity list is not
     * emptied, so entries remain until each activity calls removeActivity.
     */
    private void exitLastAction() {
        //移除所有activity
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (null != activityList.get(i)) {
                Activity activity = activityList.get(i);
                activity.finish();
            }
        }

        stopService(new Intent(this, MainService.class));
        if (commandArray != null) {
            commandArray.clear();
            commandArray = null;
        }
    }

    /**
     * Returns true when the MPU share state reports video recording or audio recording, and false
     * otherwise. The StorageMgr checks do not change the result.
     */
    private boolean closeStorage() {

        boolean isMediaRecord = false;

        if (mpu.getMpuShareDate().isRecord()) {
            isMediaRecord = true;
            if (StorageMgr.getInst().isRecord()) {
            }
        }

        boolean isMediaAudio = false;

        if (mpu.getMpuShareDate().isAudio()) {
            isMediaAudio = true;
            if (StorageMgr.getInst().isAudio()) {
            }
        }

        if (isMediaRecord || isMediaAudio) {
            return true;
        }

        return false;
    }

    /**
     * Finishes the tracked activities oldest first. Unlike exitLastAction, it neither stops
     * MainService nor touches commandArray.
     */
    public void removeAllActivity() {
        for (int i = 0; i < activityList.size(); i++) {
            if (null != activityList.get(i)) {
                Activity activity = activityList.get(i);
                activity.finish();
            }
        }
    }

    /**
     * Set through the setter. exitApplication uses it for platform 0 logout only when it is not
     * null.
     */
    private MainService.Connection connection;

    public MainService.Connection getConnection() {
        return connection;
    }

    public void setConnection(MainService.Connection connection) {
        this.connection = connection;
    }

    public Session getSession() {
        return session;
    }

    public AuthEntity getAuthEntity() {
        return authEntity;
    }

    public void setAuthEntity(AuthEntity authEntity) {
        this.authEntity = authEntity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init() runs only in the process named "com.mivibex.mcu". Any other process of the app
        // keeps uninitialised fields. For example, configSchemaJson stays "" and gson and mpu stay
        // null. A null process name also skips init.
        if ("com.mivibex.mcu".equals(getCurrentProcessName())) {
            init();
        }
    }

    /**
     * Order matters here. The event-bus index goes in before anything else can use the default
     * bus. sharedTools and mcuShareDate exist before config loading, the device-ID check and
     * initLanguage read them. CtrlCenter.init comes before loadConfig, while delayInit follows it
     * and the PhlMgr steps.
     */
    private void init() {
        // EventBus lets the default instance be installed only once, before first use, so this
        // stays the first call in init.
        EventBus.builder().addIndex(new MyEventBusIndex())
                .installDefaultEventBus();    // the default EventBus instance

        // Wall-clock time minus time since boot gives the boot instant. For example, a clock of
        // 1,000,000 ms with 400,000 ms elapsed gives 600,000.
        bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Installed early, so failures in the later init steps reach the crash handler.
        CrashHandler.getInstance().init(getApplicationContext());
        MMKV.initialize(this);
        //初始化逆地理编码SDK
        BVAddressHelper.getInstance().init(this);
        //初始化网络定位SDK
        BVNetworkLocationHelper.getInstance().init(this);
        //osmdroid 地图配置及瓦片缓存目录
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
        // The base path and tile cache live under the app's private files directory, with tiles in
        // a "tiles" subfolder. These setters run after load, so they win over values read from the
        // default preferences.
        File ask = this.getFilesDir();
        Configuration.getInstance().setOsmdroidBasePath(ask);
        File temptFile = new File(ask, "tiles");
        Configuration.getInstance().setOsmdroidTileCache(temptFile);
        Configuration.getInstance().setUserAgentValue(MapTileUtils.userAgent);
        ChatListDBTools.initializeInstance(this);

        // 关闭 Android 9.0 及以上的隐藏API警告弹窗
        closeAndroidPDialog();

        // Both are built from the application context here, before any step below that reads
        // mcuShareDate.
        this.sharedTools = new SharedTools(this.getApplicationContext());
        this.mcuShareDate = new MCUShareDate(this.getApplicationContext());

        // Loaded from the bundled assets, and a different file from the one getFontFilePath points
        // at.
        mCustomTypeFace = Typeface.createFromAsset(getAssets(), "font2.ttf");
        deviceStatusEntity = new DeviceStatusEntity();
        // Used by getServerParam and setServerParam. Until this line runs it is null.
        gson = new Gson();
        // Created here, so getMPUApplication returns this instance rather than building another.
        mpu = new MPUApplication(this);
        initUsbClient();

        CtrlCenter.getInst().init(getApplicationContext());

        MCULoadConfig mcuLoadConfig = new MCULoadConfig(this);
        //加载系统配置
        mcuLoadConfig.loadConfig();

        // The PhlMgr steps run after the system config is loaded and before the control center's
        // delayed init.
        PhlMgr.getChildPhl().forceConfig();

        PhlMgr.getInst().initAllDeviceIr();

        CtrlCenter.getInst().delayInit(getApplicationContext());


        // Skipped when the stored device ID is null or empty. Otherwise it goes to the log header
        // in upper case, so "ab12" is recorded as "AB12".
        if (!TextUtils.isEmpty(mcuShareDate.getDeviceID())) {
            BVLog.setFinalInfo("", mcuShareDate.getDeviceID().toUpperCase());
        }

        callback = new StorageActionCallback(getApplicationContext());

        StatusBarCommon.getInstance().init(getApplicationContext());

        Utils.updateStoragePath(getApplicationContext());


        // Replaces any manager set earlier through setmCmdManager.
        mCmdManager = new CmdManager(MCUApplication.this);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Registered once here, so the handler sees lifecycle events only for activities created
        // after init.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler(this));

        //初始化相机
        CameraHolder cameraHolder = CameraHolder.getCameraHolder(MCUApplication.this);
        cameraHolder.setApplicationTag(MCUApplication.this);

        BsHelper.getInst().init(getApplicationContext());

        // Paths are saved again during startup after the config load and helper setup above, not
        // only at exit.
        MCUSaveConfig.getInstance(this).saveAllPath(this);

        FaceDBAdapter.getInstance(this).loadFaceRegisterInfos(false);

        // 阿里路由初始化
        ARouter.init(this);

        // Runs after the config load because it reads the stored language and writes visibility
        // flags into mcuShareDate. The schema generated next is assigned to the static field only
        // after all the steps above.
        initLanguage();

        //Json Schema
        configSchemaJson = readBVConfigSchemaJsonFile();

        MarkFileHandler.getInstance().init(this);
        // Glide 通过 OkHttp 加载网络图片
        OkHttpClient okHttpClient = FaceHttpUtils.getDefaultClient();
        // Replaces Glide's GlideUrl loader with one backed by the shared OkHttp client, so image
        // requests go through that client.
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, factory);
    }

    /**
     * The provider is created every time. The tool exists only when the other package is
     * installed; otherwise the exception is logged and usbClientTool stays null, which makes
     * updateDeviceIDAndPoliceID do nothing.
     */
    private void initUsbClient() {
        usbClientProvider = new UsbClientProvider(this);
        try {
            // Builds a context for the separate package with CONTEXT_IGNORE_SECURITY. It throws
            // NameNotFoundException when the package is absent.
            Context context = createPackageContext(
                    "com.mivibex.usbclient",
                    Context.CONTEXT_IGNORE_SECURITY);
            usbClientTool=new UsbClientTool(context, getApplicationContext());
            updateDeviceIDAndPoliceID();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "mcp can not find com.mivibex.usbclient package");
            e.printStackTrace();
        }

    }

    /**
     * On API 24 and above, when a provider exists, the IDs come from the provider; otherwise they
     * come from the tool's package context. Both branches pass the same default string. The
     * results go into UsbClientTool's static fields and are logged.
     */
    private void updateDeviceIDAndPoliceID(){
        if(usbClientTool!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&&usbClientProvider!=null) {
                UsbClientTool.setDID(usbClientProvider.getDeviceID("000000"));
                UsbClientTool.setPID(usbClientProvider.getPoliceID("000000"));
            }else{
                UsbClientTool.setDID(usbClientTool.getDeviceID("000000"));
                UsbClientTool.setPID(usbClientTool.getPoliceID("000000"));
            }
            Log.i(TAG, "getDID:" + UsbClientTool.getDID());
            Log.i(TAG, "getPID:" + UsbClientTool.getPID());
        }
    }
    /**
     * Finds this process's name by matching its pid against the running app processes. If no entry
     * matches it returns null, and onCreate then skips init.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Does nothing below API 28. Each reflective block has its own try, so a failure in the first
     * still lets the second run, and any failure is only printed.
     */
    private void closeAndroidPDialog(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            return;
        }
        try {
            // Only loads the hidden PackageParser$Package class and makes its String constructor
            // accessible. No instance is created.
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread and sets its mHiddenApiWarningShown field to true,
            // so the warning counts as already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the language first. It then reads the stored language value, defaulting to "0" when
     * the key is missing, from the private shared preferences file.
     */
    private void initLanguage() {
        MCULanguage.LanguageSet(this);
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        String language = sharedPreferences.getString(getString(R.string.KeyLanguage), "0");
        //语言为English并且需要隐藏地图模块
        if (language.equals("2") && Utils.hideMapModule()) {
            // Reached only for the stored value "2" with hideMapModule true. The map item is
            // hidden then, while settings and tasks are hidden only when the feature flag, which
            // defaults to false, is on. Nothing here makes them visible again for other values.
            getMcuShareDate().setMapItemVisible(false);
            Boolean hideTaskAndConfigModuleInEnglish = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_HIDE_TASK_AND_CONFIG_MODULE_IN_ENGLISH, false);
            if (hideTaskAndConfigModuleInEnglish) {
                getMcuShareDate().setSettingItemVisible(false);
                getMcuShareDate().setTaskItemVisible(false);
            }
        }
    }

    /**
     * Re-applies the app language after each configuration change, such as rotation or a system
     * locale change.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MCULanguage.LanguageSet(this);
    }

    public BVCU_Conf_BaseInfo getBVCU_Conf_BaseInfo() {
        return confInfo;
    }

    public void setBVCU_Conf_BaseInfo(BVCU_Conf_BaseInfo confInfo) {
        this.confInfo = confInfo;
    }

    public BVCU_PUCFG_VideoIn getbVideoIn() {
        return bVideoIn;
    }

    public void setbVideoIn(BVCU_PUCFG_VideoIn bVideoIn) {
        this.bVideoIn = bVideoIn;
    }

    public BVCU_PUCFG_EncoderChannel getEncoderChannel() {
        return encoderChannel;
    }

    public void setEncoderChannel(BVCU_PUCFG_EncoderChannel encoderChannel) {
        this.encoderChannel = encoderChannel;
    }

    public BVCU_PUCFG_Servers getbServers() {
        return bServers;
    }

    public void setbServers(BVCU_PUCFG_Servers bServers) {
        this.bServers = bServers;
    }

    public BVCU_PUCFG_RegisterServer getRegisterServer() {
        return registerServer;
    }

    public void setRegisterServer(BVCU_PUCFG_RegisterServer registerServer) {
        this.registerServer = registerServer;
    }

    public BVCU_PUCFG_Wifi getWifi() {
        return wifi;
    }

    public void setWifi(BVCU_PUCFG_Wifi wifi) {
        this.wifi = wifi;
    }

    public BVCU_PUCFG_OnlineControl getOnlineControl() {
        return onlineControl;
    }

    public void setOnlineControl(BVCU_PUCFG_OnlineControl onlineControl) {
        this.onlineControl = onlineControl;
    }

    public BVCU_PUCFG_ImageExposure getImageExposure() {
        return imageExposure;
    }

    public void setImageExposure(BVCU_PUCFG_ImageExposure imageExposure) {
        this.imageExposure = imageExposure;
    }

    public void setmRecordControl(RecordControl mRecordControl) {
        this.mRecordControl = mRecordControl;
    }

    /**
     * Created on first use if no caller set one before, and then reused.
     */
    public RecordControl getmRecordControl() {
        if (this.mRecordControl == null) {
            this.mRecordControl = new RecordControl(this);
        }
        return mRecordControl;
    }

    private RecordControl mRecordControl;

    public PrimaryActivity getPrimaryActivity() {
        return primaryActivity;
    }

    public void setPrimaryActivity(PrimaryActivity primaryActivity) {
        this.primaryActivity = primaryActivity;
    }

    private PrimaryActivity primaryActivity;

    public ConfActivity getConfActivity() {
        return confActivity;
    }

    public void setConfActivity(ConfActivity confActivity) {
        this.confActivity = confActivity;
    }

    public int getApplierID() {
        return applierID;
    }

    public void setApplierID(int applierID) {
        this.applierID = applierID;
    }

    public ChatHandler getChatHandler() {
        return chatHandler;
    }

    public void setChatHandler(ChatHandler chatHandler) {
        this.chatHandler = chatHandler;
    }

    private BVCU_ServerParam serverParam;

    /**
     * Loads from storage only while the cached value is null. A read or parse failure is logged
     * and null is returned, and the next call tries again. Gson returns null for null input, so a
     * missing entry also yields null.
     */
    public BVCU_ServerParam getServerParam() {
        if (this.serverParam == null) {
            String str = DataSaveUtils.read(this, "data_temp_server");
            try {
                this.serverParam = gson.fromJson(str, BVCU_ServerParam.class);
            } catch (Exception e) {
                Log.e(TAG, "get server param failed. str: " + str, e);
            }
        }
        return this.serverParam;
    }

    /**
     * Writes the JSON to storage before updating the cached field, so the next getServerParam in
     * any instance reads the new value.
     */
    public void setServerParam(BVCU_ServerParam serverParam) {
        DataSaveUtils.save(this, "data_temp_server", gson.toJson(serverParam, BVCU_ServerParam.class));
        this.serverParam = serverParam;
    }

    public MsgActivity getMsgActivity() {
        return msgActivity;
    }

    public void setMsgActivity(MsgActivity msgActivity) {
        this.msgActivity = msgActivity;
    }

    public NewMessageActivity getNewMsgActivity() {
        return newMsgActivity;
    }

    public void setNewMsgActivity(NewMessageActivity newMsgActivity) {
        this.newMsgActivity = newMsgActivity;
    }

    public DispatchActivity getDispatchActivity() {
        return dispatchActivity;
    }

    public void setDispatchActivity(DispatchActivity dispatchActivity) {
        this.dispatchActivity = dispatchActivity;
    }

    public GroupSettingActivity getGroupSettingActivity() {
        return groupSettingActivity;
    }

    public void setGroupSettingActivity(GroupSettingActivity groupSettingActivity) {
        this.groupSettingActivity = groupSettingActivity;
    }

    /**
     * Null until init creates it, and the setter may replace it. refreshCameraParam,
     * exitApplication and initLanguage all read it without a null check.
     */
    public MCUShareDate getMcuShareDate() {
        return mcuShareDate;
    }

    public void setMcuShareDate(MCUShareDate mcuShareDate) {
        this.mcuShareDate = mcuShareDate;
    }

    private MCUShareDate mcuShareDate;

    public AddUserActivity getAddUserActivity() {
        return addUserActivity;
    }

    public void setAddUserActivity(AddUserActivity addUserActivity) {
        this.addUserActivity = addUserActivity;
    }


    public int getConfInfoToken() {
        return confInfoToken;
    }

    public void setConfInfoToken(int confInfoToken) {
        this.confInfoToken = confInfoToken;
    }


    public String getLastGroupConfID() {
        return lastGroupConfID;
    }

    //单聊不记录 lastGroupConfID
    public void setLastGroupConfID(String lastGroupConfID) {
        // A single-chat ID leaves the previous group ID in place rather than clearing it.
        // resetLastGroupConfID is the only way to clear it.
        if (PrimaryActivity.isSingleChat(lastGroupConfID)) {
            return;
        }
        this.lastGroupConfID = lastGroupConfID;
    }
    public void resetLastGroupConfID() {
        lastGroupConfID = null;
    }

    private int puListOfflinePosition;
    private int puListOfflineTotal;

    public int getPuListOfflinePosition() {
        return puListOfflinePosition;
    }

    public void setPuListOfflinePosition(int puListOfflinePosition) {
        this.puListOfflinePosition = puListOfflinePosition;
    }

    public int getPuListOfflineTotal() {
        return puListOfflineTotal;
    }

    public void setPuListOfflineTotal(int puListOfflineTotal) {
        this.puListOfflineTotal = puListOfflineTotal;
    }

    public boolean isPagingQuery() {
        return pagingQuery;
    }

    public void setPagingQuery(boolean pagingQuery) {
        this.pagingQuery = pagingQuery;
    }

    /**
     * Defaults to true until a caller changes it.
     */
    private boolean pagingQuery = true;

    public SharedTools getSharedTools() {
        return sharedTools;
    }

    private ChatHandler chatHandler;

    public DispatchUserActivity getDispatchUserActivity() {
        return dispatchUserActivity;
    }

    public void setDispatchUserActivity(DispatchUserActivity dispatchUserActivity) {
        this.dispatchUserActivity = dispatchUserActivity;
    }

    /**
     * Set from outside through setWakeLock. exitApplication releases it and clears the field.
     */
    private PowerManager.WakeLock mWakeLock = null;

    public PowerManager.WakeLock getWakeLock() {
        return mWakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.mWakeLock = wakeLock;
    }

    public AuthenticaActivity getAuthActivity() {
        return authActivity;
    }

    public void setAuthActivity(AuthenticaActivity authActivity) {
        this.authActivity = authActivity;
    }

    private boolean isCall = false;

    public boolean isCall() {
        return isCall;
    }

    public void setCall(boolean call) {
        isCall = call;
    }

    public int getSoundPoolID() {
        return soundPoolID;
    }

    public void setSoundPoolID(int soundPoolID) {
        this.soundPoolID = soundPoolID;
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    /**
     * Skipped once exitLastAction has set the array to null. The three command accessors all share
     * this guard.
     */
    public void removeCmdFromArray(int index) {
        if (commandArray != null) {
            this.commandArray.remove(index);
        }
    }

    /**
     * Returns null both for an unknown index and after the array has been discarded.
     */
    public BVCU_Command getCmdFromArray(int index) {
        if (commandArray != null) {
            return this.commandArray.get(index);
        } else {
            return null;
        }
    }

    public void setCmdToArray(int index, BVCU_Command cmd) {
        if (commandArray != null) {
            this.commandArray.put(index, cmd);
        }
    }

    public String getProactiveReturnConfID() {
        return proactiveReturnConfID;
    }

    public void setProactiveReturnConfID(String proactiveReturnConfID) {
        this.proactiveReturnConfID = proactiveReturnConfID;
    }

    private BVPU_ServerParam bvpuServerParam;

    public BVPU_ServerParam getBvpuServerParam() {
        return bvpuServerParam;
    }

    public void setBvpuServerParam(BVPU_ServerParam bvpuServerParam) {
        this.bvpuServerParam = bvpuServerParam;
    }

    private DialogDeviceListFragment dialogDeviceListFragment;

    public DialogDeviceListFragment getDialogDeviceListFragment() {
        return dialogDeviceListFragment;
    }

    public void setDialogDeviceListFragment(DialogDeviceListFragment dialogDeviceListFragment) {
        this.dialogDeviceListFragment = dialogDeviceListFragment;
    }


    private DialogPreviewDeviceList dialogPreviewDeviceList;

    public DialogPreviewDeviceList getDialogPreviewDeviceList() {
        return dialogPreviewDeviceList;
    }

    public void setDialogPreviewDeviceList(DialogPreviewDeviceList dialogPreviewDeviceList) {
        this.dialogPreviewDeviceList = dialogPreviewDeviceList;
    }

    /**
     * Created empty and exposed only as the live list, with no setter.
     */
    private ArrayList<ChatMsgEntity> chatMsgSendingList = new ArrayList<>();

    public ArrayList<ChatMsgEntity> getChatMsgSendingList() {
        return chatMsgSendingList;
    }


    private SurfaceHolder videoCallHolder;

    public SurfaceHolder getVideoCallHolder() {
        return videoCallHolder;
    }

    public void setVideoCallHolder(SurfaceHolder holder) {
        this.videoCallHolder = holder;
    }

    private boolean audioCallBoolean;

    public boolean isAudioCallBoolean() {
        return audioCallBoolean;
    }

    public void setAudioCallBoolean(boolean audioCallBoolean) {
        this.audioCallBoolean = audioCallBoolean;
    }


    private LoginActivity loginActivity;

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }


    public DispatchGroupActivity getDispatchGroupActivity() {
        return dispatchGroupActivity;
    }

    public void setDispatchGroupActivity(DispatchGroupActivity dispatchGroupActivity) {
        this.dispatchGroupActivity = dispatchGroupActivity;
    }

    private VideoPreviewActivity videoPreviewActivity;

    public VideoPreviewActivity getVideoPreviewActivity() {
        return videoPreviewActivity;
    }

    public void setVideoPreviewActivity(VideoPreviewActivity videoPreviewActivity) {
        this.videoPreviewActivity = videoPreviewActivity;
    }

    private FileSyncActivity fileSyncActivity;

    public FileSyncActivity getFileSyncActivity() {
        return fileSyncActivity;
    }

    public void setFileSyncActivity(FileSyncActivity fileSyncActivity) {
        this.fileSyncActivity = fileSyncActivity;
    }

    private ArrayList<BVCU_PUCFG_RadioNetwork> radioNetworkList;

    public ArrayList<BVCU_PUCFG_RadioNetwork> getRadioNetworkList() {
        return radioNetworkList;
    }

    public void setRadioNetworkList(ArrayList<BVCU_PUCFG_RadioNetwork> radioNetworkList) {
        this.radioNetworkList = radioNetworkList;
    }

    /**
     * Created empty and exposed only as the live list, with no setter.
     */
    private ArrayList<BVCU_Conf_BaseInfo> defaultConfList = new ArrayList<>();


    public ArrayList<BVCU_Conf_BaseInfo> getDefaultConfList() {
        return defaultConfList;
    }


    private SixPalaceMainActivity sixPalaceMainActivity;

    public SixPalaceMainActivity getSixPalaceMainActivity() {
        return sixPalaceMainActivity;
    }

    public void setSixPalaceMainActivity(SixPalaceMainActivity sixPalaceMainActivity) {
        this.sixPalaceMainActivity = sixPalaceMainActivity;
    }


    /**
     * The provider is set by initUsbClient whenever init runs. The tool is null when the other
     * package is missing.
     */
    private UsbClientProvider usbClientProvider;
    private UsbClientTool usbClientTool;

    public UsbClientProvider getUsbClientProvider() {
        return usbClientProvider;
    }

    private boolean isJump;

    public boolean isJump() {
        return isJump;
    }

    public void setJump(boolean jump) {
        isJump = jump;
    }

    private StorageActionCallback callback;

    public StorageActionCallback getCallback() {
        return callback;
    }

    private AuthModuleEntity authModuleEntity = new AuthModuleEntity();

    public AuthModuleEntity getAuthModuleEntity() {
        return authModuleEntity;
    }

    public void setAuthModuleEntity(AuthModuleEntity authModuleEntity) {
        this.authModuleEntity = authModuleEntity;
    }



    public int getI28181MediaDir() {
        return i28181MediaDir;
    }

    public void setI28181MediaDir(int i28181MediaDir) {
        this.i28181MediaDir = i28181MediaDir;
    }


    /**
     * 返回上一次关闭预览页面的时间
     */
    private long lastClosePreviewActivityTime;

    public long getLastClosePreviewActivityTime() {
        return lastClosePreviewActivityTime;
    }

    public void setLastClosePreviewActivityTime(long lastClosePreviewActivityTime) {
        this.lastClosePreviewActivityTime = lastClosePreviewActivityTime;
    }

    public int getHandPhotoCount() {
        return handPhotoCount;
    }

    public void setHandPhotoCount(int handPhotoCount) {
        this.handPhotoCount = handPhotoCount;
    }


    private boolean supportUsbAudio;

    public boolean isSupportUsbAudio() {
        return supportUsbAudio;
    }

    public void setSupportUsbAudio(boolean supportUsbAudio) {
        this.supportUsbAudio = supportUsbAudio;
    }

    private Map<String, Long> enabledChannelDeviceIdMap = new HashMap<>();
    /**
     * Volatile, so a map swapped in through the setter is seen by other threads. The getter is
     * synchronized on the application object, but the setter is not.
     */
    private volatile ObservableHashMap<String,Object> osdDeviceStateListMap = new ObservableHashMap<>();

    public Map<String, Long> getEnabledChannelDeviceIdMap() {
        return enabledChannelDeviceIdMap;
    }

    public void setEnabledChannelDeviceIdMap(Map<String, Long> enabledChannelDeviceIdMap) {
        this.enabledChannelDeviceIdMap = enabledChannelDeviceIdMap;
    }

    public synchronized ObservableHashMap<String,Object> getOsdDeviceStateListMap() {
        return osdDeviceStateListMap;
    }

    public void setOsdDeviceStateListMap(ObservableHashMap<String,Object> osdDeviceStateListMap) {
        this.osdDeviceStateListMap = osdDeviceStateListMap;
    }

    public Typeface getCustomTypeFace() {
        return mCustomTypeFace;
    }

    private boolean gpsSubscribe;

    public boolean isGpsSubscribe() {
        return gpsSubscribe;
    }

    public void setGpsSubscribe(boolean gpsSubscribe) {
        this.gpsSubscribe = gpsSubscribe;
    }

    private boolean gpsChannel;

    public boolean isGpsChannel() {
        return gpsChannel;
    }

    public void setGpsChannel(boolean gpsChannel) {
        this.gpsChannel = gpsChannel;
    }

    /**
     * Recomputes and caches the boot time when the field is still 0, for example in a process
     * where init was skipped. Later calls return the cached value.
     */
    public long getBootTime() {
        if (bootTime == 0) {
            bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }
        return bootTime;
    }

    private DeviceStatusEntity deviceStatusEntity;
    private Gson gson;

    public DeviceStatusEntity getDeviceStatusEntity() {
        return deviceStatusEntity;
    }

    public void setDeviceStatusEntity(DeviceStatusEntity deviceStatusEntity) {
        this.deviceStatusEntity = deviceStatusEntity;
    }

    /**
     * Removes the entry with the largest timestamp. The comparison is strict, so on equal values
     * the first one iterated wins, and HashMap order is unspecified. Example: with A at 100 and B
     * at 250, B is removed. If no value is above 0, no entry is chosen and the initial key is
     * passed to remove.
     */
    public void removeTopEnabledChannelDeviceIdMap() {
        if(enabledChannelDeviceIdMap.size() == 0){
            return;
        }
        long startTime = 0;
        String mtsProxyKey = "";
        for (Map.Entry<String, Long> entry : enabledChannelDeviceIdMap.entrySet()) {
            if(entry.getValue() > startTime){
                startTime = entry.getValue();
                mtsProxyKey = entry.getKey();
            }
        }
        enabledChannelDeviceIdMap.remove(mtsProxyKey);
    }

    /**
     * 生成配置的 JSON Schema
     */
    public String readBVConfigSchemaJsonFile() {
        // Gets the schema string from SchemaGeneratorGsonNoFile.create, logs the whole text at
        // info level and returns it. init stores the result in configSchemaJson.
        String schemaJson = SchemaGeneratorGsonNoFile.create(this);
        Log.i(TAG,"readBVConfigSchemaJsonFile json = "+ schemaJson);
        return schemaJson;
    }


}
