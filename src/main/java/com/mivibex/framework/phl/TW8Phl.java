/*
 * Profile for the models "TW8" and "BT280T" that maps hardware keys to system actions and answers
 * camera, UI and other feature queries. init must run first, because it stores the context and
 * application object that later methods read. Infrared control goes through the shared PhlMgr
 * color effect and a light sensor unit, and the rear fill light through a timed pair of
 * broadcasts. Recording and capture events become log broadcasts. Feature getters return fixed
 * values for selected keys and defer the rest to the interface defaults.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.MCUShareDate;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * TW8/BT280T 特定按键 启停录像，拍照，对讲，上传，打标：
 * 录像：F1，284；拍照：F2，285；对讲：PTT 288；上传：扫描，287；
 * 打标：返回，289；音频录制 SIM2：286
 */
public class TW8Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private static final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";
    private static final String RED_LED_DEV = "/sys/class/leds/red/brightness";
    private static final String YELLOW_LED_DEV = "/sys/class/leds/blue/brightness";

    /**
     * These are set by init and are null until it has run.
     */
    private Context mContext;
    private MCUApplication mcu;

    public static boolean isTW8() {
        return Build.MODEL.equals("TW8") || Build.MODEL.equals("BT280T");
    }

    @Override
    public boolean isMatchDevice() {
        return isTW8();
    }

    @Override
    public void init(Context ctx) {
        mContext = ctx;
        // The application context is cast to MCUApplication, so init throws ClassCastException in
        // any app whose application class is not one.
        mcu = (MCUApplication) ctx.getApplicationContext();
        pttHdxEnable = true;
        videoWidth = 1280;
        videoHeight = 720;
        displayScale = "6/5";
        floatingFunction = false;
        gpsUploadInterval = 30;
        startActivity = 1;
        onlyStorageSD = true;
        iKeyAction = 11;
        carUpload = true;

        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        // 录像：F1，284；拍照：F2，285；对讲：PTT 288；上传：扫描，287；打标：返回，289；音频录制: SIM2，286
        mKeyEvents.add(new PhlKeyEvent(284, KeyEvent.ACTION_UP, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(285, KeyEvent.ACTION_UP, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(286, KeyEvent.ACTION_UP, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(287, KeyEvent.ACTION_UP, new SystemAction("sys.upload.video")));
        // PTT key 288 is registered twice, with action values 3 and 4, mapping one to push-to-talk
        // start and the other to end. The other keys fire on key up.
        mKeyEvents.add(new PhlKeyEvent(288, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(288, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(289, KeyEvent.ACTION_UP, new SystemAction("sys.mark.file")));

    }

    @Override
    public void forceConfig() {
        // 关闭回音
        MCUShareDate mcuShareDate = mcu.getMcuShareDate();
        mcuShareDate.setAecEnable(false);

        // Every video and photo OSD item up to the config's iCount is moved to x position 2. The
        // loops rely on stItem holding at least iCount entries.
        for (int i = 0; i < mcu.getMPUApplication().getOSDConfig().iCount; i++) {
            mcu.getMPUApplication().getOSDConfig().stItem[i].iPosX = 2;
        }
        for (int i = 0; i < mcu.getMPUApplication().getPhotoOSDConfig().iCount; i++) {
            mcu.getMPUApplication().getPhotoOSDConfig().stItem[i].iPosX = 2;
        }
    }

    @Override
    public void defaultVideoOsdConfig() {
        // Only these three items are enabled. Other items keep their current enable state, and the
        // parent default is not called.
        mcu.getMPUApplication().getOSDConfig().stItem[4].iEnable = 1;//日期时间
        mcu.getMPUApplication().getOSDConfig().stItem[2].iEnable = 1;//车牌号
        mcu.getMPUApplication().getOSDConfig().stItem[5].iEnable = 1;//GPS
    }

    @Override
    public void defaultPhotoOsdConfig() {
        super.defaultPhotoOsdConfig();
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // Index 0 opens camera index 2. Any other index uses the interface default.
        if (cameraIndex == 0) {
            return 2;
        }
        return ICameraFeature.super.getCamera1Index(cameraIndex);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex==1){
            //前置摄像头旋转270度
            return 270;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Fixed camera limits for this model: a 7 to 30 fps range, no focus support, IR-cut and
        // auto IR-cut supported, a display orientation of 90 for camera 1, and no 1080p on the
        // front camera.
        if (key == ICameraFeature.KEY_MAX_FPS_LIMIT) {
            return (T) Integer.valueOf(30);
        } else if (key == ICameraFeature.KEY_MIN_FPS_LIMIT) {
            return (T) Integer.valueOf(7);
        } else if (key == ICameraFeature.KEY_FOCUS_SUPPORTED) {
            return (T) Boolean.FALSE;
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(90);
        } else if (key == ICameraFeature.KEY_CAMERA_FRONT_SUPPORT_1080P) {
            return (T) Boolean.FALSE;
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, def);
        }
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... extra) {
        switch (action) {
            case CUSTOM_SEND_BROADCAST:
                // Callers must pass the file path as the first extra and an Integer action type as
                // the second; a missing or wrongly typed extra throws. Returning true marks the
                // action as handled.
                String path = (String) extra[0];
                int actionType = (int) extra[1];
                //tw8发送日志广播
                sendTW8Broadcast(mContext, path, actionType);
                return true;
            default:
                return ICameraFeature.super.interceptCameraAction(action, extra);
        }
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        if (key == IOtherFeature.KEY_GET_CUSTOM_IMEI) {
            // 通过反射获取IMEI
            String imei = getInvokeIMEI(mContext);
            return imei == null ? (T) "" : (T) imei;
        } else if (key == IOtherFeature.KEY_UPDATE_DESCRIPTION_AFTER_UPLOAD_SUCCESS) {
            return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_NO_STORAGE_CARD_DEVICE) {
            return (T) Boolean.TRUE;
        } else if (key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
            return (T) Integer.valueOf(-1);
        } else if (key == IOtherFeature.KEY_CUSTOM_JUMP_PREVIEW_STORAGE_CUSTOM) {
            return (T) (Boolean.TRUE);
        } else if (key == IOtherFeature.KEY_NEED_CHECK_KEY_ID_COUNT) {
            return (T) (Boolean.TRUE);
        } else {
            return IOtherFeature.super.getOtherGlobalFeature(key, def);
        }
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... extra) {
        if (action == IOtherFeature.Action.CUSTOM_PU_MANUALRECORD_CMD) {
            // A manual record command with media dir 0 switches IR-cut off through the current
            // profile. It then still returns the default result instead of true.
            if (mcu.getPUDeviceinfo().getMediaDir() == 0) {
                PhlMgr.getmPhl().closeIRCUT();
            }
        } else if (action == IOtherFeature.Action.CUSTOM_PREVIEW_SWITCH_CAMERA_RESOLUTION_TOAST) {
            CameraParam mCameraParam = mcu.getCameraParam();
            // Exactly 1920x1080 shows the not-supported toast and consumes the action; any other
            // size, such as 1280x720, falls through to the default.
            if (mCameraParam.recordWidth == 1920 && mCameraParam.recordHeight == 1080) {
                ToastUtils.showToast(mcu, mcu.getString(R.string.Front_camera_not_support_1080P));
                return true;
            }
        }
        return IOtherFeature.super.interceptOtherAction(action, extra);
    }

    @Override
    public void jumpAlbumSelectPhoto(Activity act, int requestCode) {
        // Opens the system content picker for images, and the chosen item comes back to the
        // activity's onActivityResult under requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, requestCode);
    }

    //后摄补光灯是否开启中
    private boolean laserOn = false;

    @Override
    public void openLED(int iLedNo, int iFrequence) {
        // Only LED 4 at frequency 3 starts the timed rear fill light; any other LED request, and
        // every closeLED call, does nothing.
        if (iLedNo == 4 && iFrequence == 3) {
            if (!laserOn) {
                laserLightGD();
            }
        }
    }

    @Override
    public void closeLED(int iLedNo) {
    }

    @Override
    public void openIRCUT() {
        //开启夜视模式
        PhlMgr.getInst().chooseColorEffect(mContext, true);

    }

    @Override
    public void closeIRCUT() {
        //关闭夜视模式(默认)
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        // The sensor unit is looked up by class name on each call. openAutoIR registers the light
        // sensor, and closeAutoIR unregisters the listener from the same unit.
        CSensor sensor = ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()));
        sensor.registerLightSensor(2, 30,5);
    }

    @Override
    public void closeAutoIR() {
        CSensor sensor = ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName()));
        sensor.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed() {
        //关闭默认红外补光
        Intent intents = new Intent();
        intents.setAction("tangwei.intent.action.leds.video.end");
        mContext.sendBroadcast(intents);
    }

    @Override
    public String getUniqueCode() {
        String imei = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method getFirstMethod;
            // Reflective call to getImei on the telephony service. Any failure, such as a missing
            // method or a denied permission, prints the stack trace and leaves the empty string.
            getFirstMethod = mTelephonyManager.getClass().getMethod("getImei");
            imei = (String) getFirstMethod.invoke(mTelephonyManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 后摄补光灯打开2秒后关闭
     */
    private void laserLightGD() {
        laserOn = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //开启
                setLaserLight(true, mContext);

                try {
                    // The light stays on for 2000 ms. An interrupt only shortens the wait, and the
                    // light is still switched off and the flag cleared.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //关闭
                setLaserLight(false, mContext);
                laserOn = false;
            }
        }).start();
    }

    private void setLaserLight(boolean isTurnOn, Context context) {
        Intent laserLightIntent = new Intent();
        laserLightIntent.setAction("android.os.PowerManager.LASERLIGHT");
        laserLightIntent.putExtra("laserLight", isTurnOn);
        context.sendBroadcast(laserLightIntent);
    }

    private static void sendTW8Broadcast(Context context, String path, int actionType) {
        if (!isTW8()) {
            return;
        }

        final String TAG = "TW8Phl";
        String time = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        String extra = "";
        //按操作类型组装录像、拍照的日志内容
        Intent intent = new Intent();
        intent.setAction("tangwei.intent.action.log.update");
        // Codes -1 and -2 mark a record start, 0 a capture, and 1 and 2 a record end with the file
        // path. For example, type 1 with path /a.mp4 yields I <time> SRCD: RECORD_END (/a.mp4).
        // Any other code leaves extra empty, and the broadcast is still sent.
        switch (actionType) {
            case -1:
                extra = "I " + time + " SRCD: RECORD_START";
                break;
            case -2:
                extra = "I " + time + " EFC: RECORD_START";
                break;
            case 0:
                extra = "I " + time + " EFC: CAPTURE (" + path + ")";
                break;
            case 1:
                extra = "I " + time + " SRCD: RECORD_END (" + path + ")";
                break;
            case 2:
                extra = "I " + time + " EFC: RECORD_END (" + path + ")";
                break;
        }
        Log.d(TAG, "Extra : " + extra);
        intent.putExtra("log_info", extra);
        context.sendBroadcast(intent);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        // The GPS setting title gets a localized location text, the side bar text size is 7, and
        // the GPS text is hidden; other keys use the interface default.
        if (key == SettingActivity_gpsTitleText_setText) {
            return (T) mcu.getString(R.string.LocationSetting);
        } else if (key == SideBar_paint_setTextSize) {
            return (T) (Integer.valueOf(7));
        } else if (key == KEY_HIDE_GPS_TEXT) {
            return (T) (Boolean.TRUE);
        }
        return IUIFeature.super.getUIGlobalFeature(key, def);
    }

    @Override
    public float getSideBarXPos(int index, float h1) {
        // The x position is a constant 5 for every index, and h1 is ignored.
        return 5;
    }

    @Override
    public float getSideBarYPos(int index, float h1) {
        // The position is linear in index: 0 gives 6, 1 gives 13 and 3 gives 27. The separate
        // index 0 case yields the same value as the formula.
        return (index == 0)
                ? 6
                : 6 + index * 7;
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type iconType) {
        // The LOGIN icon gets size 14 and all others 18; a null iconType throws from the equals
        // call.
        if (iconType.equals(SixPalaceItem.Type.LOGIN)) {
            return 14;
        }
        return 18;
    }

    /**
     * 通过反射获取TW8的IMEI
     */
    private String getInvokeIMEI(Context context) {
        // Same reflective lookup as getUniqueCode, but it uses the given context instead of the
        // stored one. Failures print the stack trace and return an empty string.
        String imei = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method getFirstMethod;
            getFirstMethod = mTelephonyManager.getClass().getMethod("getImei");
            imei = (String) getFirstMethod.invoke(mTelephonyManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    @Override
    public int getOSDSettingSeekbarYPos(int progress) {
        // Caps the position at 80, so progress 95 gives 80 and progress 40 stays 40. Values below
        // zero pass through unchanged.
        return Math.min(progress, 80);
    }
}
