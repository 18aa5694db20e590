/*
 * Per-model profile for a device whose Build.MODEL is "DSJ-ZECN5A1". init fills the inherited
 * video, display and storage fields, builds the table that maps hardware keys to system actions,
 * caches the vendor MeigCustomManager service and then lights LED 1 steadily. Each feature lookup
 * returns fixed values for the keys it recognises and falls back to the interface default for
 * every other key. LED requests are routed by id: ids 1 to 3 drive indicator LEDs 0 and 1 through
 * worker threads, which stop any running blink loop by clearing the shared static flags and
 * joining the old thread before acting, while ids 4 and 5 switch the kick state and the flashlight
 * and record them in bLaserOn and bFlashOn. init must run before any LED, IR-cut or serial-number
 * call, because those calls use mContext and meigCustomManager.
 */
package com.mivibex.framework.phl;

import android.app.MeigCustomManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class ZECN5A1Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * These are the loop conditions of the blink threads. Clearing a flag stops its loop only at
     * the next check, which can take up to about 2 s because each pass sleeps 1000 ms twice.
     */
    private static volatile boolean redFlashFlag;
    private static volatile boolean yellowFlashFlag;
    private static boolean greenFlashFlag;
    /**
     * These fields hold the most recently started blink threads, so that later start and stop
     * calls can join them before they act.
     */
    private Thread redLedFlashThread;
    private Thread yellowLedFlashThread;
    private Context mContext;
    private MCUApplication mcu;
    private MeigCustomManager meigCustomManager;

    /**
     * Records whether the flashlight is on, so that openLED(5, 4) can toggle it. closeLED(5)
     * resets it.
     */
    public boolean bFlashOn = false;

    /**
     * Records whether the kick state is latched on by a toggle. laserFlashOnce also reads it to
     * decide whether to switch the kick state off after its pulse.
     */
    public boolean bLaserOn = false;

    @Override
    public boolean isMatchDevice() {
        // The comparison is an exact, case-sensitive match on the model string.
        return Build.MODEL.equals("DSJ-ZECN5A1");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mcu = (MCUApplication) context.getApplicationContext();

        // These fixed values for this model are stored in fields inherited from IPhl.
        pttHdxEnable = true;

        videoWidth = 720;
        videoHeight = 480;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        onlyStorageSD = true;

        // Each entry pairs a key code and an event type with the SystemAction to fire. The same
        // code can appear with different types: for example, 135 with 3 starts PTT and with 4 ends
        // it, and 134 with 1 takes a snapshot and with 3 toggles the laser. mBcstEvents is left
        // empty.
        mKeyEvents = new ArrayList<PhlKeyEvent>();
        mBcstEvents = new ArrayList<>();
        // [SOS]广播
        mKeyEvents.add(new PhlKeyEvent(133, 3, new SystemAction("sys.sos")));
        // [标记]广播
        mKeyEvents.add(new PhlKeyEvent(133, 1, new SystemAction("sys.customized", "sys.mark.file")));
        // [录像]广播
        mKeyEvents.add(new PhlKeyEvent(132, 1, new SystemAction("sys.customized", "sys.record")));
        // [对讲 下]广播
        mKeyEvents.add(new PhlKeyEvent(135, 3, new SystemAction("sys.ptt.start")));
        // [对讲 抬起]广播
        mKeyEvents.add(new PhlKeyEvent(135, 4, new SystemAction("sys.ptt.end")));
        //拍照广播
        mKeyEvents.add(new PhlKeyEvent(134, 1, new SystemAction("sys.customized", "sys.snapshot")));
        // 激光切换
        mKeyEvents.add(new PhlKeyEvent(134, 3, new SystemAction("sys.led.control", new PhlLedParams(4, 4))));
        // 录音
        mKeyEvents.add(new PhlKeyEvent(131, 3, new SystemAction("sys.customized", "sys.record.audio")));
        // 手电筒切换
        mKeyEvents.add(new PhlKeyEvent(131, 1, new SystemAction("sys.led.control", new PhlLedParams(5, 4))));

        // This caches the service in meigCustomManager and ignores the return value. If the lookup
        // fails, the field stays null. It has to run before startGreenLed, whose thread calls
        // turnOnLed on the field.
        getMeigInstance(context);

        //启动绿灯常亮
        startGreenLed();
    }

    @Override
    public int getOSDSettingSeekbarYPos(int position) {
        // The result is capped at 80, so 120 gives 80 and 50 stays 50.
        return Math.min(position, 80);
    }

    /**
     * The override is empty, so any lit LED is left as it is.
     */
    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void forceConfig() {
        // 设备型号
        mcu.getMcuShareDate().setDeviceName(Build.MODEL);
        // 设备名称
        String deviceName = mcu.getMcuShareDate().getDeviceName().replaceAll("[\r\n]", "");
        // The name that was just set from Build.MODEL has its CR and LF characters removed, so
        // "ABC\r\n" becomes "ABC". It is then saved under "device_name" and written back to the
        // shared data.
        mcu.getSharedTools().setShareString("device_name", deviceName);
        mcu.getMcuShareDate().setDeviceName(deviceName);

        // SD-only storage is forced here, which matches onlyStorageSD set in init.
        mcu.getMPUApplication().getMpuShareDate().setStorageSDOnly(true);

        // The X position of every video and photo OSD item is set to 2, covering the first iCount
        // entries of stItem.
        for (int i = 0; i < mcu.getMPUApplication().getOSDConfig().iCount; i++) {
            mcu.getMPUApplication().getOSDConfig().stItem[i].iPosX = 2;
        }
        for (int i = 0; i < mcu.getMPUApplication().getPhotoOSDConfig().iCount; i++) {
            mcu.getMPUApplication().getPhotoOSDConfig().stItem[i].iPosX = 2;
        }
    }

    @Override
    public void defaultVideoOsdConfig() {
        // Only items 4, 2 and 5 are enabled, and every other item keeps its state. This needs
        // stItem to hold at least 6 entries.
        mcu.getMPUApplication().getOSDConfig().stItem[4].iEnable = 1;
        mcu.getMPUApplication().getOSDConfig().stItem[2].iEnable = 1;
        mcu.getMPUApplication().getOSDConfig().stItem[5].iEnable = 1;
    }

    @Override
    public void defaultPhotoOsdConfig() {
        // The call delegates unchanged to the base implementation.
        super.defaultPhotoOsdConfig();
    }

    @Override
    public String getDeviceName(String deviceName) {
        // The argument is ignored, so the result is always Build.MODEL.
        return Build.MODEL;
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        // Index 1 renders unrotated; other indexes use the interface default.
        if (cameraIndex == 1) {
            return 0;
        }
        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity with the key constants. Each unchecked cast relies on the
        // key's type parameter matching the boxed value returned. Any key not listed goes to the
        // interface default along with defaultValue.
        if (key == KEY_MAX_FPS_LIMIT) {
            return (T) Integer.valueOf(30);
        } else if (key == KEY_MIN_FPS_LIMIT) {
            return (T) Integer.valueOf(7);
        } else if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(90);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == KEY_CANNOT_RECEIVE_ACTION_MEDIA_SHARED) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE
                || key == KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE) {
            // Both face-photo rotation keys share the same value of -1.
            return (T) Integer.valueOf(-1);
        } else if (key == KEY_UPDATE_DESCRIPTION_AFTER_UPLOAD_SUCCESS) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_NO_STORAGE_CARD_DEVICE) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_DELAY_EXIT_APP) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_CUSTOM_JUMP_PREVIEW_STORAGE_CUSTOM) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_NEED_CHECK_KEY_ID_COUNT) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_USE_TTS_BROADCAST) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == SettingActivity_gpsTitleText_setText) {
            // The string resource is read through the application on every call. The arrays below
            // are newly allocated on each call.
            return (T) mcu.getString(R.string.LocationSetting);
        } else if (key == PopupGroupDialog_layout_changeViewSize) {
            return (T) new Integer[]{-1, 200};
        } else if (key == LoginFragment_inputLinearLayout_setViewMargin) {
            return (T) new Integer[]{20, 20, 5, 0};
        } else if (key == SystemSettingActivity_systemPreviewSwitch_setVisibility) {
            return (T) Boolean.FALSE;
        } else if (key == StorageSettingActivity_storageSdOnly_setEnable) {
            return (T) Boolean.FALSE;
        } else if (key == StorageSettingActivity_storageSdOnly_setClickable) {
            return (T) Boolean.FALSE;
        } else if (key == VideoPreviewActivity_faceCarOperationLayout_setVisibility) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_DEVICE_NOT_HAVE_RECEIVER) {
            return (T) Boolean.TRUE;
        } else if (key == KEY_HIDE_GPS_TEXT) {
            return (T) Boolean.TRUE;
        } else if (key == SideBar_paint_setTextSize) {
            return (T) Integer.valueOf(7);
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // The LOGIN type gets 12 and every other type gets 14. A null type throws
        // NullPointerException.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 12;
        }
        return 14;
    }

    @Override
    public float getSideBarXPos(int windowHeight, float buttonWidth) {
        // The result is the constant 5, whatever the inputs are.
        return 5;
    }

    @Override
    public float getSideBarYPos(int windowHeight, float buttonHeight) {
        // A windowHeight of 0 gives 6. Otherwise the result is 6 + 7 * windowHeight, so 2 gives
        // 20. buttonHeight is ignored.
        return windowHeight == 0 ? 6 : 6 + windowHeight * 7;
    }

    @Override
    public int getPlatformArrItemId(int type) {
        // The same array resource is returned for every type.
        return R.array.platform_type_ZECN;
    }

    @Override
    public void customVideoPreviewHelperClear() {
        // This goes through closeLED, so the kick state and the flashlight are switched off and
        // bLaserOn and bFlashOn are cleared.
        closeLED(4);
        closeLED(5);
    }

    @Override
    public void openLED(int id, int type) {

        // Only these id and type pairs do anything: (1,2), (2,2), (3,1), (4,3), (4,4) and (5,4).
        // Every other pair is ignored.
        switch (id) {
            case 1:
                if (type == 2) {
                    startRedLedFlash();
                }
                break;
            case 2:
                if (type == 2) {
                    startYellowLedFlash();
                }
                break;
            case 3:
                if (type == 1) {
                    startGreenLed();
                }
                break;
            case 4:
                if (type == 3) {
                    // The pulse does not set bLaserOn, so a later type-4 toggle still treats the
                    // kick state as off and switches it on.
                    if (!bLaserOn) {
                        laserFlashOnce();
                    }
                } else if (type == 4) {
                    // The toggle flips the kick state between 1 and 0 and keeps bLaserOn in step
                    // with it.
                    if (bLaserOn) {
                        meigCustomManager.setKickState(0);
                        bLaserOn = false;
                    } else {
                        meigCustomManager.setKickState(1);
                        bLaserOn = true;
                    }
                }

                break;
            case 5:
                if (type == 4) {
                    // This is the only branch that checks meigCustomManager for null before using
                    // it.
                    if (meigCustomManager != null) {
                        if (bFlashOn) {
                            meigCustomManager.turnOffFlashlight();
                            bFlashOn = false;
                        } else {
                            meigCustomManager.turnOnFlashlight();
                            bFlashOn = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int id) {
        // Ids 4 and 5 force the device off and clear its flag, whatever the previous state was. Id
        // 3 has no case, so the steady LED is not turned off here.
        switch (id) {
            case 1:
                stopRedLedFlash();
                break;
            case 2:
                stopYellowLedFlash();
                break;
            case 5:
                bFlashOn = false;
                meigCustomManager.turnOffFlashlight();
                break;
            case 4:
                bLaserOn = false;
                meigCustomManager.setKickState(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The IR brightness and the IR-cut mode are set before PhlMgr switches the colour effect.
        // closeIRCUT mirrors this with 0, mode 2 and false.
        meigCustomManager.setIRBrightness(103);
        meigCustomManager.setIRCutMode(1);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        meigCustomManager.setIRBrightness(0);
        meigCustomManager.setIRCutMode(2);
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        // The sensor unit is looked up by class name from SysMgr on each call, and closeAutoIR
        // removes the same listener.
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.registerLightSensor(2, 40, 25);
    }

    @Override
    public void closeAutoIR() {
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.unregisterLightListener();
    }

    //设备唯一id
    @Override
    public String getUniqueCode() {
        // The service is looked up fresh here instead of through the cached field. An empty SN, an
        // SN equal to "0000000", a null service or any exception all give "".
        try {
            //获取定制系统服务
            final MeigCustomManager systemService = (MeigCustomManager) mContext.getSystemService("meig_custom");
            if (systemService != null) {
                String sn = systemService.readDeviceSN();
                // 判断sn号不为空  且  不为0000000时 正常取值
                if (!TextUtils.isEmpty(sn) && !sn.equals("0000000")) {
                    return sn;
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 红灯闪烁
     */
    private void startRedLedFlash() {
        // A separate coordinator thread does the joins, so the caller never waits up to 2 s. The
        // class lock is shared with startYellowLedFlash, which keeps two start requests from
        // launching loops at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ZECN5A1Phl.class) {
                // Both flags must be cleared before the joins. Otherwise the running loop never
                // exits and join never returns.
                redFlashFlag = false;
                yellowFlashFlag = false;
                try {
                    if (redLedFlashThread != null) {
                        redLedFlashThread.join();
                    }
                    if (yellowLedFlashThread != null) {
                        yellowLedFlashThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both LEDs are turned off so that the blink starts from dark, even if
                // startGreenLed or stopYellowLedFlash left LED 1 lit.
                meigCustomManager.turnOffLed(0);
                meigCustomManager.turnOffLed(1);

                // The flag is set before the loop starts, because the loop tests it first and
                // would otherwise exit immediately.
                redFlashFlag = true;
                redLedFlash();
                }
            }
        }).start();

    }

    private void stopRedLedFlash() {
        // This returns without joining. The loop exits after its current 2 s cycle, and the final
        // turnOffLed in that cycle leaves LED 0 off.
        redFlashFlag = false;
        meigCustomManager.turnOffLed(0);
    }

    //黄灯闪烁
    private void startYellowLedFlash() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ZECN5A1Phl.class) {
                redFlashFlag = false;
                yellowFlashFlag = false;
                try {
                    if (redLedFlashThread != null) {
                        redLedFlashThread.join();
                    }
                    if (yellowLedFlashThread != null) {
                        yellowLedFlashThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                meigCustomManager.turnOffLed(0);
                meigCustomManager.turnOffLed(1);

                yellowFlashFlag = true;
                yellowLedFlash();
                }
            }
        }).start();
    }

    private void stopYellowLedFlash() {
        // This clears both flags rather than only the yellow one, waits for both loops to end, and
        // then leaves LED 1 on, which is the same end state as startGreenLed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                redFlashFlag = false;
                yellowFlashFlag = false;
                try {
                    if (redLedFlashThread != null) {
                        redLedFlashThread.join();
                    }
                    if (yellowLedFlashThread != null) {
                        yellowLedFlashThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                meigCustomManager.turnOnLed(1);
            }
        }).start();

    }

    /**
     * 绿灯长亮
     */
    private void startGreenLed() {
        // This body matches stopYellowLedFlash: it stops any blink loop, waits for it, and then
        // lights LED 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                redFlashFlag = false;
                yellowFlashFlag = false;
                try {
                    if (redLedFlashThread != null) {
                        redLedFlashThread.join();
                    }
                    if (yellowLedFlashThread != null) {
                        yellowLedFlashThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                meigCustomManager.turnOnLed(1);
            }
        }).start();

    }

    /**
     * 红灯闪烁线程
     */
    private void redLedFlash() {
        // The thread is stored before it starts, so that later callers can join it. Each pass
        // keeps LED 0 on for 1 s and off for 1 s. An exception, including an interrupt during
        // sleep, is printed and the loop carries on.
        redLedFlashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (redFlashFlag) {
                    try {
                        meigCustomManager.turnOnLed(0);
                        Thread.sleep(1000);
                        meigCustomManager.turnOffLed(0);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        redLedFlashThread.start();
    }


    /**
     * 黄灯闪烁线程
     */
    private void yellowLedFlash() {
        // LEDs 0 and 1 are switched together, so each 2 s cycle lights both for 1 s.
        yellowLedFlashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (yellowFlashFlag) {
                    try {
                        meigCustomManager.turnOnLed(1);
                        meigCustomManager.turnOnLed(0);
                        Thread.sleep(1000);
                        meigCustomManager.turnOffLed(1);
                        meigCustomManager.turnOffLed(0);
                        Thread.sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        yellowLedFlashThread.start();
    }

    private void laserFlashOnce() {
        // The kick state is held at 1 for 2000 ms. It is then reset to 0 only if no toggle latched
        // it on during the pulse.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    meigCustomManager.setKickState(1);
                    Thread.sleep(2000);
                    if (!bLaserOn) {
                        meigCustomManager.setKickState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The service is looked up only while the field is null, so a repeated init keeps the first
     * instance. An exception is printed and the current value is returned, which may be null.
     */
    private MeigCustomManager getMeigInstance(Context context) {
        try {
            if (meigCustomManager == null) {
                meigCustomManager = (MeigCustomManager) context.getSystemService("meig_custom");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meigCustomManager;
    }
}
