package com.mivibex.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_GPSDatas;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthError;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.bv28181.adapter.BVGB28181_ENCFG_Candidate;
import com.mivibex.camera.CameraParam;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.Login28181Param;
import com.mivibex.framework.bvcu.BVCU_NotifyCmdEvent;
import com.mivibex.framework.bvcu.BVCU_PasvDialogCmd;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SixPalaceMainActivity;
import com.mivibex.mcu.SplashActivity;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.service.MainService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: device checks, view sizing, file and string helpers,
 * and the small commands the device sends to the platform.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Package of the companion USB client, which answers the broadcasts below and hosts the tool
     * service.
     */
    public static final String USBCLIENT_PACKAGE_NAME = "com.mivibex.usbclient";
    private static final String ACTION_MCU_PING = "mcu.to.usbClient.ping";
    private static final String ACTION_ENTER_U_DISK_MODE = "mcu.to.usbClient.enterUDiskMode";

    /**
     * Stored rotation for the "180 reversed" choice (list position 4); the other positions map to
     * 0, 90, 180 and 270 degrees.
     */
    public static final int ROTATE_180_REVERSE = -180;
    private static final int[] ROTATE_POSITIONS = {0, 90, 180, 270, ROTATE_180_REVERSE};

    // ---------------------------------------------------------------- app and service

    /**
     * Starts MainService, in the foreground from Android O on.
     */
    public static void startMainService(Context context) {
        Intent intent = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Relaunches the app from SplashActivity on a fresh task. Returns false when the start fails.
     */
    public static boolean reStartApp(MCUApplication mcu) {
        try {
            Intent intent = new Intent(mcu, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mcu.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "reStartApp error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Called once a language has been chosen. The first use is marked as done, the language is
     * applied and the main screen opens in place of the calling one.
     */
    public static void splashLanguageStart(MCUApplication mcu, Activity activity, boolean isFirstUse) {
        if (isFirstUse) {
            mcu.getSharedPreferences(mcu.getString(R.string.MCUShareXML), Context.MODE_PRIVATE).edit()
                    .putBoolean(mcu.getString(R.string.isFirstUse), false).commit();
        }
        MCULanguage.LanguageSet(activity);
        Intent intent;
        if (PrimaryActivity.sameVersionForMCUPro()) {
            intent = new Intent(activity, SixPalaceMainActivity.class);
        } else {
            intent = new Intent(activity, PrimaryActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks the tool service to make this app the system launcher, or to give that role back.
     */
    public static void setSystemLauncher(MCUApplication mcu, boolean enable) {
        BVToolServiceConnection.getInstance().sendMessage("systemLauncher", enable ? mcu.getPackageName() : "");
    }

    /**
     * True when the licence check has succeeded. Otherwise, with showToast, the reason is shown.
     */
    public static boolean authStatus(MCUApplication mcu, boolean showToast) {
        int status = mcu.getAuthEntity().getAuthStatus();
        if (status == AuthEntity.AUTH_STATUS_SUCCESS) {
            return true;
        }
        if (showToast) {
            String error = AuthError.getInstance(mcu).getError(status);
            ToastUtils.showToast(mcu, mcu.getString(R.string.AuthFailed) + ">" + error);
        }
        return false;
    }

    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- device checks

    /**
     * True on a body-worn recorder: Build.MODEL equals one of the MCUDefine MODEL_*_ZFY values.
     */
    public static boolean isZFY() {
        for (Field field : MCUDefine.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("MODEL_") && name.endsWith("_ZFY")) {
                try {
                    if (Build.MODEL.equals(field.get(null))) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "isZFY: " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * The T6A opens the portrait main screen (MainActivityT6A).
     */
    public static boolean isPortraitMainActivity() {
        return MCUDefine.MODEL_T6A_ZFY.equals(Build.MODEL);
    }

    public static boolean isNameBadgeDevice() {
        return DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_IS_NAME_BADGE_DEVICE, false);
    }

    public static boolean hideMapModule() {
        return DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_HIDE_MAP_MODULE_IN_ENGLISH, false);
    }

    public static boolean isShowIrSwitch() {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_SUPPORT_IRCUT, false);
    }

    public static boolean isShowAutoIrSwitch() {
        return DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_SUPPORT_AUTO_IRCUT, false);
    }

    public static boolean isMIUI(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Airplane mode is switched through the tool service, so it is supported while that is bound.
     */
    public static boolean supportAirPlaneMode(Context context) {
        return BVToolServiceConnection.getInstance().isBound();
    }

    /**
     * U-disk mode is entered by the USB client, so it needs that app installed.
     */
    public static boolean supportUDisk(Context context) {
        return BVCommonUtils.isAppInstalled(USBCLIENT_PACKAGE_NAME, context);
    }

    public static boolean checkCameraFacing(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * False when the system reports low memory.
     */
    public static boolean isMemorySufficient(MCUApplication mcu) {
        ActivityManager am = (ActivityManager) mcu.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return !info.lowMemory;
    }

    /**
     * Whether the floating-window permission is granted.
     */
    public static boolean getPermissionAlert(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkOp(context, 24);
    }

    /**
     * AppOpsManager.checkOp for the given op code (24 is the floating window).
     */
    public static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "checkOp: " + e.getMessage());
        }
        return false;
    }

    // ---------------------------------------------------------------- network

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The BVCU_PU_ONLINE_THROUGH value of the active network; INVALID when there is none.
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_INVALID;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
            default:
                return BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_INVALID;
        }
    }

    // ---------------------------------------------------------------- USB client

    public static void sendPingToUSBClient(Context context) {
        Intent intent = new Intent(ACTION_MCU_PING);
        intent.setPackage(USBCLIENT_PACKAGE_NAME);
        context.sendBroadcast(intent);
    }

    public static void startUSBClient(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(USBCLIENT_PACKAGE_NAME);
        if (intent == null) {
            Log.w(TAG, "USBClient is not installed.");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the USB client to share the storage as a USB disk; it answers with
     * usbClient.to.mcu.enterUDiskMode.
     */
    public static void enterUsbDiskMode(Context context) {
        Intent intent = new Intent(ACTION_ENTER_U_DISK_MODE);
        intent.setPackage(USBCLIENT_PACKAGE_NAME);
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- PTT

    /**
     * PTT states are handed to the tool service, so they can only be set while it is bound.
     */
    public static boolean pttStateIsOK(Context context) {
        return BVToolServiceConnection.getInstance().isBound();
    }

    /**
     * Media direction of the PTT key (BVCU media dir bits: 4 speak, 8 listen, 12 both, 0 none).
     */
    public static void setPttDir(int dir) {
        BVToolServiceConnection.getInstance().sendMessage("pttDir", String.valueOf(dir));
    }

    /**
     * Half-duplex PTT state: the current media direction, or 0 when half duplex is off.
     */
    public static void changePttState(int mediaDir) {
        BVToolServiceConnection.getInstance().sendMessage("pttState", String.valueOf(mediaDir));
    }

    // ---------------------------------------------------------------- transmission and record

    /**
     * True while video is being sent to the platform (a BVCU transfer dialog, or a 28181 stream
     * with the video-send bit).
     */
    public static boolean isTrans(MCUApplication mcu) {
        return BVCU_PasvDialogCmd.hTransferDialog > 0 || (mcu.getI28181MediaDir() & 1) == 1;
    }

    /**
     * Pre-recording counts as recording.
     */
    public static boolean isRecordOrPreRecord(MCUApplication mcu) {
        MPUApplication mpu = mcu.getMPUApplication();
        return mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord();
    }

    public static void closeTrans(MCUApplication mcu) {
        if (BVCU_PasvDialogCmd.hTransferDialog > 0) {
            mcu.getConnection().bye(BVCU_PasvDialogCmd.hTransferDialog);
        }
    }

    /**
     * Stops a running record (StorageMgr.isRecord toggles it) and a pre-record.
     */
    public static void closeRecord(MCUApplication mcu) {
        MPUApplication mpu = mcu.getMPUApplication();
        if (mpu.getMpuShareDate().isRecord()) {
            StorageMgr.getInst().isRecord();
        }
        if (mpu.getMpuShareDate().isPreRecord()) {
            StorageMgr.getInst().openPreRecord(false);
        }
    }

    public static void closeTransAndRecord(MCUApplication mcu) {
        closeTrans(mcu);
        closeRecord(mcu);
    }

    // ---------------------------------------------------------------- camera and bitrate

    /**
     * Suggested transfer bitrate in bit/s: width * height * 2, 1920x1080 fixed at 3,000,000.
     */
    private static int getTransBitrate(CameraParam param) {
        if (param.width == 1920 && param.height == 1080) {
            return 3 * 1000 * 1000;
        }
        return param.width * param.height * 2;
    }

    /**
     * Suggested record bitrate of the current camera in bit/s: recordWidth * recordHeight * 2.
     */
    public static int getRecordBitrate(MCUApplication mcu) {
        CameraParam param = mcu.getCameraParam();
        return param.recordWidth * param.recordHeight * 2;
    }

    /**
     * Re-applies the suggested bitrates of the current camera, for each kind whose suggest switch
     * is on.
     */
    public static void updateBitrate(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        updateBitrate(mcu, mcu.getCameraParam());
    }

    public static void updateBitrate(Context context, int cameraIndex) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        updateBitrate(mcu, mcu.getCameraParam(cameraIndex));
    }

    private static void updateBitrate(MCUApplication mcu, CameraParam param) {
        if (param == null) {
            return;
        }
        if (mcu.getMcuShareDate().isSuggestBitrate()) {
            param.transBitrate = getTransBitrate(param);
        }
        if (mcu.getMcuShareDate().isSuggestRecordBitrate()) {
            param.recordBitrate = param.recordWidth * param.recordHeight * 2;
        }
    }

    /**
     * Default render rotation of a camera index, in degrees.
     */
    public static int getRotateDefault(int cameraIndex) {
        return DeviceManager.getDefaultCameraRenderRotation(cameraIndex);
    }

    /**
     * Rotation of the current camera in degrees.
     */
    public static int getCurrentCameraRotateIndex(MCUApplication mcu) {
        return mcu.getMPUApplication().getCameraRotateIndex();
    }

    /**
     * Position of the current rotation in the list 0, 90, 180, 270, 180 reversed.
     */
    public static int getCurrentCameraPositionForRotate(MCUApplication mcu) {
        int rotate = getCurrentCameraRotateIndex(mcu);
        for (int i = 0; i < ROTATE_POSITIONS.length; i++) {
            if (ROTATE_POSITIONS[i] == rotate) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the rotation picked at list position for the current camera.
     */
    public static void setCurrentCameraRenderRotate(MCUApplication mcu, int position) {
        int rotate = ROTATE_POSITIONS[clamp(position, 0, ROTATE_POSITIONS.length - 1)];
        MPUShareDate shareDate = mcu.getMPUApplication().getMpuShareDate();
        switch (mcu.getCameraIndex()) {
            case 0:
                shareDate.setBackCameraRotateIndex(rotate);
                break;
            case 1:
                shareDate.setFrontCameraRotateIndex(rotate);
                break;
            case 2:
                shareDate.setWifiCameraRotateIndex(rotate);
                break;
            case 3:
                shareDate.setExtcamCameraRotateIndex(rotate);
                break;
            case 4:
                shareDate.setAfCameraRotateIndex(rotate);
                break;
            default:
                break;
        }
    }

    /**
     * True when the current camera is turned by 90 or 270 degrees, so width and height swap.
     */
    public static boolean needRotateWidthAndHeight(MCUApplication mcu) {
        return getCurrentCameraRotateIndex(mcu) % 180 != 0;
    }

    /**
     * Turns the camera preview to follow the screen and returns the orientation set.
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }
        return result;
    }

    // ---------------------------------------------------------------- OSD

    /**
     * The enabled items of user name, device ID, device name and police ID, space separated.
     */
    public static String getZFYInfoOSDText(MCUApplication mcu) {
        MPUShareDate shareDate = mcu.getMPUApplication().getMpuShareDate();
        StringBuilder sb = new StringBuilder();
        if (shareDate.isbUserNameOSDEnable() && mcu.getServerParam() != null) {
            append(sb, mcu.getServerParam().szUserName);
        }
        if (shareDate.isbDeviceIdOSDEnable()) {
            append(sb, mcu.getMcuShareDate().getDeviceID());
        }
        if (shareDate.isbDeviceNameOSDEnable()) {
            append(sb, mcu.getMcuShareDate().getDeviceName());
        }
        if (shareDate.isbPoliceIdOSDEnable() && shareDate.getmZFYInfo() != null) {
            append(sb, shareDate.getmZFYInfo().szUserNo);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(text);
    }

    /**
     * Refreshes item 5 of the video and photo OSD and applies the video OSD.
     */
    public static void updateZFYInfoOSD(MCUApplication mcu) {
        MPUApplication mpu = mcu.getMPUApplication();
        String text = getZFYInfoOSDText(mcu);
        if (mpu.getOSDConfig() != null && mpu.getOSDConfig().stItem != null && mpu.getOSDConfig().stItem.length > 5) {
            mpu.getOSDConfig().stItem[5].szRenderText = text;
            mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
        }
        if (mpu.getPhotoOSDConfig() != null && mpu.getPhotoOSDConfig().stItem != null && mpu.getPhotoOSDConfig().stItem.length > 5) {
            mpu.getPhotoOSDConfig().stItem[5].szRenderText = text;
        }
    }

    // ---------------------------------------------------------------- platform commands

    /**
     * The GB28181 registration built from the stored 28181 login settings.
     */
    public static BVGB28181CSP_SessionParam get28181LoginParam(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        Login28181Param param = mcu.getMcuShareDate().getLogin28181Param();
        BVGB28181CSP_SessionParam sessionParam = new BVGB28181CSP_SessionParam();
        sessionParam.szFrom = param.getUserName();
        sessionParam.szTo = param.getServerId();
        sessionParam.szUserName = TextUtils.isEmpty(param.getAuthenticationId()) ? param.getUserName() : param.getAuthenticationId();
        sessionParam.szPassword = param.getPassWord();
        sessionParam.iTimeOut = param.getTimeout();
        // Login28181Param: 0 TCP, 1 UDP. Session: 0 UDP, 1 TCP.
        sessionParam.iCmdProtoType = param.getProtocolType() == 0 ? 1 : 0;
        sessionParam.stAddrDst = new BVGB28181_ENCFG_Candidate();
        sessionParam.stAddrDst.s_ip = param.getServerIpAddr();
        sessionParam.stAddrDst.iPort = (short) param.getServerPort();
        sessionParam.stAddrSrc = new BVGB28181_ENCFG_Candidate();
        sessionParam.stAddrSrc.s_ip = param.getLocalIp();
        sessionParam.stAddrSrc.iPort = (short) param.getLocalPort();
        sessionParam.szUserAgent = Build.MODEL;
        return sessionParam;
    }

    /**
     * Sends GPS fixes to the subscribed platform. makeup 1 marks stored (offline) fixes. Returns
     * the command token, negative on failure.
     */
    public static int sendSubscribeGPS(MCUApplication mcu, List<BVCU_PUCFG_GPSData> list, int makeup) {
        if (mcu.getServerParam() == null || list == null || list.isEmpty()) {
            return -1;
        }
        BVCU_PUCFG_GPSDatas gpsDatas = new BVCU_PUCFG_GPSDatas();
        gpsDatas.pGPSDatas = list.toArray(new BVCU_PUCFG_GPSData[0]);
        gpsDatas.iCount = gpsDatas.pGPSDatas.length;
        gpsDatas.bMakeup = makeup;
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_NOTIFY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SUBSCRIBE_GPS;
        cmd.szTargetID = mcu.getServerParam().szServerAddr;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = gpsDatas;
        cmd.stMsgContent.iDataCount = 1;
        return mcu.getConnection().sendCmd(cmd);
    }

    public static int sendEventSource(Context context, int eventType, int bEnd) {
        return sendEventSource(context, eventType, bEnd, null);
    }

    /**
     * Reports an event (SOS, speeding, ...) to the platform. bEnd 1 ends an ongoing event. The
     * source is kept by token so BVCU_NotifyCmdEvent can report the result.
     */
    public static int sendEventSource(Context context, int eventType, int bEnd, String desc) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        if (!mcu.getMcuShareDate().isLogin() || mcu.getServerParam() == null) {
            return -1;
        }
        BVCU_PUCFG_GPSData gps = mcu.getMPUApplication().getGPSData();
        BVCU_Event_Source source = new BVCU_Event_Source();
        source.szID = "PU_" + mcu.getMcuShareDate().getDeviceID();
        source.iEventType = eventType;
        source.bEnd = bEnd;
        source.szEventDesc = desc;
        source.szDevID = source.szID;
        source.szDevName = mcu.getMcuShareDate().getDeviceName();
        source.stTime = getWallTime();
        if (gps != null) {
            source.iLatitude = gps.iLatitude;
            source.iLongitude = gps.iLongitude;
        }
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_NOTIFY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY;
        cmd.szTargetID = mcu.getServerParam().szServerAddr;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = source;
        cmd.stMsgContent.iDataCount = 1;
        int token = mcu.getConnection().sendCmd(cmd);
        if (token >= 0) {
            BVCU_NotifyCmdEvent.getEventSourceMap().put(token, source);
        }
        return token;
    }

    private static BVCU_WallTime getWallTime() {
        Calendar calendar = Calendar.getInstance();
        BVCU_WallTime time = new BVCU_WallTime();
        time.iYear = calendar.get(Calendar.YEAR);
        time.iMonth = calendar.get(Calendar.MONTH) + 1;
        time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.iMinute = calendar.get(Calendar.MINUTE);
        time.iSecond = calendar.get(Calendar.SECOND);
        return time;
    }

    /**
     * Answers the pending remote snapshot command with the uploaded picture, or with a failure.
     */
    public static void sendTakeAPictureRemotelyCmd(MCUApplication mcu, BVDB_StorageFileInfo info, String remoteFilePathName, boolean bResult) {
        MPUApplication.SnapshotOne snapshotOne = mcu.getMPUApplication().getSnapshotOne();
        BVCU_Command cmd = snapshotOne.command;
        if (cmd == null) {
            return;
        }
        if (!bResult) {
            mcu.getConnection().HandleCmd(cmd, snapshotOne.hCmd, -65536);
            return;
        }
        BVCU_Search_FileInfo fileInfo = new BVCU_Search_FileInfo();
        fileInfo.szFilePath = remoteFilePathName;
        if (info != null) {
            fileInfo.iFileType = info.iFileType;
            fileInfo.iRecordType = info.iRecordType;
            fileInfo.szDesc1 = info.szDesc1;
            fileInfo.szDesc2 = info.szDesc2;
            fileInfo.iLatitude = info.Latitude;
            fileInfo.iLongitude = info.Longitude;
        }
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = fileInfo;
        cmd.stMsgContent.iDataCount = 1;
        mcu.getConnection().HandleCmd(cmd, snapshotOne.hCmd, 0);
    }

    /**
     * Sets the password of the given user in the ONVIF configuration file.
     */
    public static void updateOnvifXmlPassword(File file, String userName, String password) {
        try {
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            String xml = new String(data, StandardCharsets.UTF_8);
            Pattern pattern = Pattern.compile("(<User>\\s*<Username>" + Pattern.quote(userName)
                    + "</Username>\\s*<Password>)([^<]*)(</Password>)");
            Matcher matcher = pattern.matcher(xml);
            if (!matcher.find()) {
                return;
            }
            String newXml = matcher.replaceFirst("$1" + Matcher.quoteReplacement(password == null ? "" : password) + "$3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(newXml.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOnvifXmlPassword: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- bits and bytes

    /**
     * Packs a 16-bit high part and a 16-bit low part.
     */
    public static int fillOrder(int high, int low) {
        return (high << 16) | (low & 0xFFFF);
    }

    /**
     * Packs the top 8 bits, the next 8 bits and the low 16 bits.
     */
    public static int fillOrder(int high8, int secondHigh8, int low) {
        return (high8 << 24) | ((secondHigh8 & 0xFF) << 16) | (low & 0xFFFF);
    }

    public static int highOrder(int value) {
        return value >> 16;
    }

    public static int lowOrder(int value) {
        return value & 0xFFFF;
    }

    public static int high8Order(int value) {
        return value >> 24;
    }

    public static int secondHigh8Order(int value) {
        return (value >> 16) & 0xFF;
    }

    /**
     * Little-endian int at offset.
     */
    public static int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }

    /**
     * Writes value little-endian at offset, the reverse of bytesToInt.
     */
    public static void intToByte(byte[] dst, int offset, int value) {
        dst[offset] = (byte) (value & 0xFF);
        dst[offset + 1] = (byte) ((value >> 8) & 0xFF);
        dst[offset + 2] = (byte) ((value >> 16) & 0xFF);
        dst[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // ---------------------------------------------------------------- strings

    /**
     * Each text gets the colour of the same index ("" keeps the view's colour).
     */
    public static CharSequence changeTextColor(String[] colors, String... texts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i] == null ? "" : texts[i];
            int start = builder.length();
            builder.append(text);
            if (colors != null && i < colors.length && !TextUtils.isEmpty(colors[i]) && text.length() > 0) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Width count of a text: a CJK character counts 2, any other character 1.
     */
    public static int getWordCount(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            count += (c >= 0x4E00 && c <= 0x9FA5) || (c >= 0xFF00 && c <= 0xFFEF) ? 2 : 1;
        }
        return count;
    }

    /**
     * Makes a file-name part: with replace, the characters a file name cannot hold (and
     * whitespace) become the replacement; the result is cut to maxLength characters.
     */
    public static String cutString(String src, int maxLength, boolean replace, String replacement) {
        if (src == null) {
            return "";
        }
        String result = src;
        if (replace) {
            result = result.replaceAll("[\\\\/:*?\"<>|\\s]", Matcher.quoteReplacement(replacement));
        }
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        return result;
    }

    /**
     * Name after the last "/".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Size in B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
     */
    public static String getPrintSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Names of the voice-type bits (AlarmTypeEntity.ALARM_TYPE_*), for logs.
     */
    public static String getVoiceTypeText(int type) {
        StringBuilder sb = new StringBuilder();
        if (AlarmTypeEntity.allowVibrate(type)) sb.append("Vibrate ");
        if (AlarmTypeEntity.allowVoice(type)) sb.append("Voice ");
        if (AlarmTypeEntity.allowText(type)) sb.append("Text ");
        if (AlarmTypeEntity.allowVocal(type)) sb.append("Vocal ");
        if (AlarmTypeEntity.allowBeep(type)) sb.append("Beep ");
        return sb.length() == 0 ? "None" : sb.toString().trim();
    }

    /**
     * Stored file encryption key: trimmed, padded with '0' or cut to 16 characters.
     */
    public static String formatFileEncryptKey(String key) {
        if (key == null) {
            key = "";
        }
        StringBuilder sb = new StringBuilder(key.trim());
        while (sb.length() < 16) {
            sb.append('0');
        }
        return sb.substring(0, 16);
    }

    /**
     * Upload name of a media file: "PU_<id>_<channel>_<yyyyMMdd>_<HHmmss>[...].<ext>". A name that
     * already has this form is kept; otherwise the trailing date and time are kept under the
     * device's prefix with channel 00. A name without date and time is returned unchanged.
     */
    public static String getFixName2ForUpload(String fileName, String puid) {
        if (fileName == null) {
            return null;
        }
        String id = puid == null ? "" : puid;
        if (id.toUpperCase().startsWith("PU_")) {
            id = id.substring(3);
        }
        String prefix = "PU_" + id + "_";
        if (fileName.startsWith(prefix) && fileName.substring(prefix.length()).matches("\\d+_\\d{8}_\\d{6}.*")) {
            return fileName;
        }
        Matcher matcher = Pattern.compile("(\\d{8}_\\d{6}.*)$").matcher(fileName);
        if (!matcher.find()) {
            return fileName;
        }
        return prefix + "00_" + matcher.group(1);
    }

    public static int getSpinnerSelectIndex(Integer[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && array[i] == value) {
                return i;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- files and storage

    /**
     * Deletes a file or a whole folder. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * True when the path is an existing, writable folder.
     */
    public static boolean isWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() && file.canWrite();
    }

    /**
     * Creates the folder when missing and tells whether it can be written.
     */
    public static boolean isWrite(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }
        return file.isDirectory() && file.canWrite();
    }

    /**
     * True when the folder can be made and written under the default storage root.
     */
    public static boolean haveRoot(String dir, Context context) {
        String root = MCUPath.getDefaultPath(context);
        return root != null && isWrite(root + dir);
    }

    /**
     * Removable volumes, i.e. SD cards (and a USB disk).
     */
    public static int getSDCardCount(Context context) {
        int count = 0;
        for (com.mivibex.mcu.StorageInfo info : MCUPath.listAvailableStorage(context)) {
            if (info.isRemovable()) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasSDCard(Context context) {
        return getSDCardCount(context) > 0;
    }

    /**
     * Points MCUPath at the stored record volume, or at the default volume (built-in storage when
     * there is none) when the stored one cannot be written; once that volume can be written,
     * storage counts as available and writable and the app's folders are made there.
     */
    public static void updateStoragePath(Context context) {
        SharedTools sharedTools = new SharedTools(context);
        String path = sharedTools.getShareString("record_path", "");
        if (!isWritable(path)) {
            path = MCUPath.getDefaultPath(context);
            if (!isWritable(path)) {
                path = MCUPath.getBuiltPath(context);
            }
        }
        if (path != null) {
            MCUPath.updatePath(context, path);
        }
        if (isWritable(path)) {
            StorageMgr.getInst().setmExternalStorageAvailable(true);
            StorageMgr.getInst().setmExternalStorageWriteable(true);
            MCUPath.createFileMCU();
        }
    }

    /**
     * Lets the media scanner index a file, or every file in a folder.
     */
    public static void scanFolder(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        String[] paths;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            paths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                paths[i] = files[i].getAbsolutePath();
            }
        } else {
            paths = new String[]{path};
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    /**
     * Runs a command and returns its output, or "" when it fails.
     */
    public static String exec(String[] cmd) {
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "exec: " + e.getMessage());
            return "";
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- views

    /**
     * Sets the layout size of a view; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public static void changeViewSize(View view, int height, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.height = height;
            params.width = width;
        }
        view.setLayoutParams(params);
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void measureWidthAndHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Makes a list inside a scroll view tall enough for all its items.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * A slide from (fromX, fromY) to (toX, toY) lasting duration ms.
     */
    public static Animation getAnimation(long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        return animation;
    }
}
