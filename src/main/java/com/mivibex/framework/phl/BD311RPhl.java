/*
 * Adapts the shared device profile to the BD311R and BD311RX models. It sets display and
 * key-broadcast options, answers camera rotation and feature queries, and drives the torch, IR-cut
 * filter, IR lamp and status LEDs by writing values to sysfs files. Blinking LEDs and automatic
 * night vision run on background threads. Each loops while a boolean flag stays set and while its
 * volatile field still points at it, so clearing the flag or starting a replacement thread ends
 * the old loop. Switching IR also turns the image gray or mono, with the path chosen by whether
 * Camera2 is in use. init must run first, because the LED and IR code reads the stored context and
 * application objects.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BD311RPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private final String KEY_ACTION = "android.intent.action.SIDE_KEY_INTENT";

    private final String FLASH_LIGHT_DEV = "/sys/light_if/torchlight";
    private final String IR_CUT_DEV = "/sys/light_if/cam_ir_cut";
    private final String IR_CUT_LED_DEV = "/sys/light_if/ir"; //IR补光灯  1表示打开 0表示关闭
    private final String RED_LED_DEV = "/sys/light_if/red"; //红灯
    private final String GREEN_LED_DEV = "/sys/light_if/green";//绿灯
    private final String BLUE_LED_DEV = "/sys/light_if/blue"; //蓝灯
    private final String LIGHT_PERCEPTION_DEV = "/sys/light_if/als_raw";  // 显示光环境值
    private final int  LOW_VALUE = 35;  //打开红外光环境阈值
    private final int HIGH_VALUE = 70;  //关闭红外光环境阈值
    private boolean isOpenFlashlightFlag = false;                        // 是否打开闪光灯
    private boolean isOpenIrFlag = false;                               // 是否打开主动红外  这个变量 两个地方去控制
    private boolean isOpenRedFlashFlag = false;                          // 是否开启红灯闪烁
    private boolean isOpenYellowFlashFlag = false;                       // 是否开启红灯+绿灯 闪烁 (黄灯闪烁)
    private boolean isAutoIRCUTRunning = false;                          // 自动关闭主动红外 线程标志位
    private volatile Thread autoIRCUTThread;
    private volatile Thread redFlashThread;
    private volatile Thread yellowFlashThread;


    /**
     * Static so the model can be checked without an instance; both the base and the X model names
     * match.
     */
    public static boolean isBD311R() {
        return Build.MODEL.equals("BD311R") || Build.MODEL.equals("BD311RX");
    }

    @Override
    public boolean isMatchDevice() {
        return isBD311R();
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // The IR and photo-blink code reads shared state through mcu and mpu, so calling those
        // methods before init fails with a NullPointerException.
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        // Only the X variant sets randomFrame, in line with its KEY_SUPPORT_RANDOM_FPS answer
        // below.
        if (android.os.Build.MODEL.equals("BD311RX")) {
            randomFrame = true;
        }

        mBcstEvents = new ArrayList<>();
        // The side-key intent is the only broadcast registered for this model, under the
        // customized system action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION));
    }


    @Override
    public int getCamera1Rotation(int cameraId) {
        // Only camera id 1 gets an explicit value here and in the two rotation methods below;
        // other ids fall through to the interface default.
        if (cameraId == 1) {
            return 270;
        }

        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    @Override
    public int getCamera2Rotation(int cameraId) {
        if (cameraId == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraId);
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraId) {
        if (cameraId == 1) {
            return 0;
        }

        return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
    }

    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // With Camera2, camera 0 gives 270 and camera 1 gives 180. With Camera1, only camera 1 is
        // overridden, with 270.
        if (useCamera2) {
            if (cameraId == 0) {
                return 270;
            } else if (cameraId == 1) {
                return 180;
            }
        } else {
            if (cameraId == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Photos are marked for gray output only while the color effect is on. Otherwise the
            // default lookup with defaultValue decides.
            if (PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.TRUE;
            }
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_RANDOM_FPS && android.os.Build.MODEL.equals("BD311RX")) {
            return (T) Boolean.TRUE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objects) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // The toggle lives in the static FlashUtils.status, so repeated flash actions
            // alternate on and off. Returning true reports the action as intercepted instead of
            // passing it on to the default handling.
            FlashUtils.status = !FlashUtils.status;
            controlFlashlight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, objects);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            // Fixed power-on event delay of 1000, in whatever unit the caller applies.
            return (T) Integer.valueOf(1000);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void openLED(int id, int model) {
        switch (id) {
            case 5:
                if (model == 1) {        // 开闪光灯
                    // Only the flag flips here and the rest is left to FlashUtils; this branch
                    // never writes the torch file itself.
                    isOpenFlashlightFlag = !isOpenFlashlightFlag;
                    FlashUtils.getInstance(mContext).setFlashModel();
                }
                break;
            case 7:
                if (model == 1) {
                    // A manual IR toggle is ignored while the automatic loop runs, so the two
                    // cannot both drive isOpenIrFlag.
                    if (isAutoIRCUTRunning) {
                        return;
                    }
                    isOpenIrFlag = !isOpenIrFlag;
                    if (isOpenIrFlag) {
                        openIRCUT();
                        // Night-vision index 1 records on and 2 records off in the shared MPU
                        // data.
                        mpu.getMpuShareDate().setNightVisionIndex(1);
                    } else {
                        closeIRCUT();
                        mpu.getMpuShareDate().setNightVisionIndex(2);
                    }
                    //刷新夜视按钮
                    EventBusCustom.post(3208);
                }

                break;
            case 1:
                if (model == 2) {
                    // The flag must be set before the thread starts, because the new loop checks
                    // it first and would exit at once if it were still false. Starting again
                    // replaces redFlashThread, and the earlier thread then stops at its next
                    // check.
                    isOpenRedFlashFlag = true;
                    controlRedFlashLed();
                }
                break;
            case 3:
                if (model == 1)
                    writeFile(GREEN_LED_DEV, "6");
                break;
            case 2:
                if (model == 2) {
                    isOpenYellowFlashFlag = true;
                    controlYellowFlashLed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int id) {
        switch (id) {
            case 1:
                // Clearing the flag does not stop the blink at once. The thread finishes its
                // on-off cycle, so it exits with red written to 0 unless a sleep was interrupted.
                isOpenRedFlashFlag = false;
                break;
            case 3:
                writeFile(GREEN_LED_DEV, "0");
                break;
            case 2:
                // The yellow thread likewise finishes its cycle and leaves both red and green
                // written to 0.
                isOpenYellowFlashFlag = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        isOpenIrFlag = true;
        // The filter file and the IR lamp switch together, and then the image goes gray: through
        // the colour effect under Camera2, or through mono mode under Camera1.
        writeFile(IR_CUT_DEV, "1");
        writeFile(IR_CUT_LED_DEV, "1");
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(mContext, true);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(true);
        }
    }


    @Override
    public void closeIRCUT() {
        isOpenIrFlag = false;
        writeFile(IR_CUT_DEV, "0");
        writeFile(IR_CUT_LED_DEV, "0");
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(mContext, false);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // The guard stops a second call from starting a second loop while one is already running.
        if (!isAutoIRCUTRunning) {
            isAutoIRCUTRunning = true;
            controlAutoIRCUT();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only the flag is cleared here. The loop exits within about one sleep period and then
        // closes IR itself if it was left open.
        isAutoIRCUTRunning = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing the flags stops every blink thread and the auto IR loop. Torch, IR and green
        // LED are switched off directly here.
        isOpenIrFlag = false;
        isOpenFlashlightFlag = false;
        isOpenRedFlashFlag = false;
        isOpenYellowFlashFlag = false;
        isAutoIRCUTRunning = false;
        controlFlashlight(false);
        writeFile(GREEN_LED_DEV, "0");
        writeFile(IR_CUT_DEV, "0");
        writeFile(IR_CUT_LED_DEV, "0");
    }

    /**
     * 文件写入 ， 向指定路径文件写入指定内容
     *
     * @param path    文件路径
     * @param content 写入内容
     */
    private void writeFile(String path, String content) {
        // Each write opens the path afresh, writes the whole value and closes it. Failures are
        // only printed, so callers get no signal when an LED or the filter did not change.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(content);
            bw.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件 ,读取指定文件路径的内容
     *
     * @param path 指定文件路径
     * @return 文件内容
     */
    private String readFile(String path) {
        BufferedReader br = null;
        // Only the first line is returned. If opening or reading fails, this initial value comes
        // back, and an empty file makes readLine return null; in the auto IR loop either case
        // makes parseInt throw.
        String line = "";
        try {
            br = new BufferedReader(new FileReader(path));
            line = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * 控制闪光灯 打开/关闭
     *
     * @param status 开/关
     */
    public void controlFlashlight(boolean status) {
        if (status)
            writeFile(FLASH_LIGHT_DEV, "1");
        else
            writeFile(FLASH_LIGHT_DEV, "0");

        // The status goes out on the default EventBus with code 3141 for both on and off, after
        // the torch write whether or not it succeeded.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{status}));
    }

    /**
     * 控制红灯 闪烁
     */
    private void controlRedFlashLed() {
        redFlashThread = new Thread(() -> {
            // The identity check lets a newer thread take over: once redFlashThread points
            // elsewhere, this loop ends after its current cycle. An interrupt is only printed, and
            // the loop keeps going.
            while (isOpenRedFlashFlag && redFlashThread == Thread.currentThread()) {
                try {
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(500);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        redFlashThread.start();
    }


    /**
     * 控制黄灯 （红灯+绿灯） 闪烁
     */
    private void controlYellowFlashLed() {
        yellowFlashThread = new Thread(() -> {
            while (isOpenYellowFlashFlag && yellowFlashThread == Thread.currentThread()) {
                try {
                    // Red and green are written together to show yellow; 500 ms on and 500 ms off
                    // gives one blink per second.
                    writeFile(GREEN_LED_DEV, "6");
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(500);
                    writeFile(GREEN_LED_DEV, "0");
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        yellowFlashThread.start();
    }


    /**
     * 拍照时 控制红灯 闪烁一次 ， 录制或者对讲 都需要闪一直红灯
     */
    public void takePhotoRedFlash() {
        new Thread(() -> {
            try {
                // While recording, the red blink is paused for one 300 ms red pulse and then
                // restarted. While in audio, the yellow blink is treated the same way. Otherwise
                // green goes off for the pulse and is then left steadily on. Each branch takes
                // about 900 ms, after the recording or audio branch waits for the old blink to
                // stop.
                if (mpu.getMpuShareDate().isRecord()) {
                    closeLED(1);
                    Thread oldRedFlash = redFlashThread;
                    if (oldRedFlash != null) {
                        // join waits up to about one second for the old blink to finish its cycle,
                        // so its writes cannot overlap the pulse.
                        oldRedFlash.join();
                    }
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(300);
                    openLED(1, 2);
                } else if (mpu.getMpuShareDate().isAudio()) {
                    closeLED(2);
                    Thread oldYellowFlash = yellowFlashThread;
                    if (oldYellowFlash != null) {
                        oldYellowFlash.join();
                    }
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(300);
                    openLED(2, 2);
                } else {
                    writeFile(GREEN_LED_DEV, "0");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(300);
                    writeFile(GREEN_LED_DEV, "6");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * 开启 自动打开 主动红外 灯的 线程
     */
    private void controlAutoIRCUT() {
        autoIRCUTThread = new Thread(() -> {
            // A pass takes about 500 ms while a camera is open and about 1000 ms while none is.
            while (isAutoIRCUTRunning && autoIRCUTThread == Thread.currentThread()) {
                //摄像头关闭切换到后台时，关闭主动红外
                if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() == 0)
                        || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount() == 0)) {
                    closeIRCUT();
                    SystemClock.sleep(1000);
                    continue;
                }
                int lightValue;
                try {
                    // A failed read or non-numeric text throws here, and the pass is retried after
                    // 500 ms without touching IR.
                    lightValue = Integer.parseInt(readFile(LIGHT_PERCEPTION_DEV));
                } catch (NumberFormatException e) {
                    SystemClock.sleep(500);
                    continue;
                }
                // With IR on, a reading of 50 leaves it on and only a value above 70, such as 71,
                // closes it. With IR off, only a value below 35, such as 34, opens it, so readings
                // from 35 to 70 never switch.
                if (lightValue > HIGH_VALUE && isOpenIrFlag) {
                    closeIRCUT();
                } else if (lightValue < LOW_VALUE && !isOpenIrFlag) {
                    openIRCUT();
                }
                SystemClock.sleep(500);
            }
            // On exit the latest loop resets the flag, and IR is closed if it was left open.
            if (autoIRCUTThread != Thread.currentThread()) {
                return;
            }
            isAutoIRCUTRunning = false;
            if (isOpenIrFlag) {
                closeIRCUT();
            }
        });
        autoIRCUTThread.start();
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // On this model the GPS settings RTK layout visibility key answers TRUE and ignores
        // defaultValue.
        if (key == GpsSettingActivity_rtkRootLayout_setVisibility) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }


    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }
}
