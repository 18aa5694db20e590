/*
 * Drives the LEDs, flashlight and infrared output of the model full_k6853v1_64_6360 by writing
 * byte payloads to driver files, and changes camera selection around infrared mode. Every file
 * write is queued on one single-thread executor, so writes run in call order off the caller's
 * thread. Red and yellow blink from their own threads, stopped by a flag or a newer generation.
 * Toggling infrared cut writes the IR file, posts an event and refreshes whichever camera stack is
 * active; while it is on, getCamera2Index returns id 2. init must run first, since these methods
 * use the stored application and context.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class M9_k6853v1_64_6360Phl extends IPhl implements ICameraFeature, IOtherFeature {
    private static final String RED_LED_DUTY = "sys/class/leds/red/pwm_dim_duty";
    private static final String RED_LED_FREQ = "sys/class/leds/red/pwm_dim_freq";
    private static final String RED_LED_TRIGGER = "sys/class/leds/red/trigger";
    private static final String RED_LED_DEV = "sys/class/leds/red/brightness";
    /**
     * Index 3 in openLED and closeLED writes the green file; indexes 2 use the blue file under the
     * yellow name.
     */
    private static final String GREEN_LED_DEV = "sys/class/leds/green/brightness";
    private static final String YELLOW_LED_DEV = "sys/class/leds/blue/brightness";
    private static final String IR_LED_DEV = "sys/bus/platform/drivers/irled-gpio/irmotor";
    private static final String FLASH_LIGHT_DEV = "sys/devices/virtual/flashlight_core/flashlight/flashlight_contrl";

    /**
     * Payloads are written verbatim; the same LIGHT_OFF bytes switch off both the LEDs and the IR
     * output.
     */
    private static final byte[] LIGHT_ON = {50, 53, 53};
    private static final byte[] LIGHT_OFF = {48};
    private static final byte[] IR_ON = {49};

    private static final byte[] PWM_MODE = {112, 119, 109, 95, 109, 111, 100, 101};
    private static final byte[] CC_MODE = {99, 99, 95, 109, 111, 100, 101};
    private static final byte[] FREQ = {50};
    private static final byte[] DUTY = {49, 50, 55};
    private static final byte[] FLASHLIGHT_ON = {111, 110};
    private static final byte[] FLASHLIGHT_OFF = {111, 102, 102};
    /**
     * Static, so all instances share blink state: the flag stops blinking, and the generation
     * counter lets a newer blink call retire the thread an earlier call started.
     */
    private static boolean bRedFlashFlag = false;
    private static boolean bYellowFlashFlag = false;
    private static volatile int redFlashGen, yellowFlashGen;

    private MCUApplication mcu;
    private Context mContext;
    /**
     * Public and static, so getCamera2Index sees the infrared state set through any instance.
     */
    public static boolean bOpenIRCut = false;
    /**
     * One worker serializes every driver write in submission order and keeps file I/O off the
     * calling thread.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("full_k6853v1_64_6360");
    }

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mcu = (MCUApplication) context.getApplicationContext();
        //是否支持半双工对讲
        pttHdxEnable = true;
        //布局是否有悬浮窗功能
        floatingFunction = false;
        //比例
        displayScale = "4/3";
        //自启动
        startActivity = 1;
        useCamera2 = true;

        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        //按键事件
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), "com.tonmx.app.key.event.Action"));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultVal) {
        // Declines the infrared reset on Camera2 open and reports infrared cut as supported; other
        // keys use the defaults.
        if (key == ICameraFeature.KEY_CAM2_OPEN_RESET_IR) {
            return (T) Boolean.FALSE;
        }
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultVal);
    }

    @Override
    public String getCamera2Index(String[] ids, int cameraIndex) {
        // While infrared cut is on, Camera2 opens id 2 whatever index or id list is passed.
        if (bOpenIRCut) {
            return "2";
        }
        return ICameraFeature.super.getCamera2Index(ids, cameraIndex);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // The status is flipped, then read: true closes the flashlight at index 5 and false
            // opens it, so true means the light is off. Only the flash action returns true here.
            FlashUtils.status = !FlashUtils.status;
            if (FlashUtils.status) {
                closeLED(5);
            } else {
                openLED(5, 1);
            }
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, params);
    }

    @Override
    public void openLED(int index, int brightness) {
        // Indexes 1 and 2 start blinking, 3 lights green, 5 switches the flashlight and 7 powers
        // the IR output. brightness is ignored, and any other index does nothing.
        switch (index) {
            case 1:
                redFlash();
                break;
            case 2:
                yellowFlash();
                break;
            case 3:
                writeDrvFile(GREEN_LED_DEV, LIGHT_ON);
                break;
            case 5:
                writeDrvFile(FLASH_LIGHT_DEV, FLASHLIGHT_ON);
                // The event is posted at once while the write is still queued, so subscribers can
                // run before the flashlight has changed.
                EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{true}));
                break;
            case 7:
                writeDrvFile(IR_LED_DEV, IR_ON);
                break;
        }
    }

    @Override
    public void closeLED(int index) {
        switch (index) {
            case 1:
                // The blink thread sees the cleared flag only at its next loop check, up to two
                // seconds later; each pass ends by writing off, so the LED ends dark.
                bRedFlashFlag = false;
                writeDrvFile(RED_LED_DEV, LIGHT_OFF);
                break;
            case 2:
                bYellowFlashFlag = false;
                writeDrvFile(YELLOW_LED_DEV, LIGHT_OFF);
                break;
            case 3:
                writeDrvFile(GREEN_LED_DEV, LIGHT_OFF);
                break;
            case 5:
                writeDrvFile(FLASH_LIGHT_DEV, FLASHLIGHT_OFF);
                EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{false}));
                break;
            case 7:
                writeDrvFile(IR_LED_DEV, LIGHT_OFF);
                break;
        }
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultVal) {
        if (key == IOtherFeature.KEY_POWER_ON_EVENT_DELAY_TIME) {
            // The power-on event delay is reported as 1000; every other key takes the caller's
            // default through the interface.
            return (T) Integer.valueOf(1000);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultVal);
    }

    @Override
    public void openAutoIR() {
    }

    @Override
    public void closeAutoIR() {
    }

    @Override
    public void openIRCUT() {
        // The IR file is written on every call, but the camera switch below runs only on a change
        // of state, so repeated calls do not reopen the camera.
        writeDrvFile(IR_LED_DEV, IR_ON);

        if (!bOpenIRCut) {
            bOpenIRCut = true;
            EventBusCustom.post(3209, false);
            // The Camera2 path resets the application's camera index to 0, refreshes the proxy so
            // getCamera2Index yields id 2, then restarts the render. The Camera1 path refreshes
            // with index 2 directly. Either refresh is skipped when the count is 0.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    mcu.setCameraIndex(0);
                    Camera2Proxy.getInstance().refreshCamera();
                    mcu.getVideoPreviewActivity().getCameraUtil().closeRender();
                    mcu.getVideoPreviewActivity().getCameraUtil().openRender();
                }
            } else {
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    CameraHolder.getCameraHolder(mContext).refreshCamera(2);
                }
            }
        }
    }

    @Override
    public void closeIRCUT() {
        writeDrvFile(IR_LED_DEV, LIGHT_OFF);

        if (bOpenIRCut) {
            bOpenIRCut = false;
            // Posts the opposite value to openIRCUT's 3209 event. Camera2 only refreshes, without
            // the index reset or render restart, while Camera1 goes back to index 0.
            EventBusCustom.post(3209, true);
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (Camera2Proxy.getInstance().getCount() > 0) {
                    Camera2Proxy.getInstance().refreshCamera();
                }
            } else {
                if (CameraHolder.getCameraHolder(mContext).getCount() > 0) {
                    CameraHolder.getCameraHolder(mContext).refreshCamera(0);
                }
            }
        }
    }

    /**
     * 关灯
     */
    @Override
    public void exitAppCloseLed() {
        // Only the flashlight is switched off; the blinking LEDs and the IR output keep their
        // state.
        writeDrvFile(FLASH_LIGHT_DEV, FLASHLIGHT_OFF);
    }

    /**
     * 红灯闪烁
     */
    private void redFlash() {
        bRedFlashFlag = true;
        // The flag is set before the generation is bumped, so any earlier red thread fails its
        // check and stops after its pass. E.g. two calls give gen 1 and 2, and thread 1 quits on
        // seeing 2.
        final int gen = ++redFlashGen;
        new Thread(() -> {
            while (bRedFlashFlag && gen == redFlashGen) {
                try {
                    writeDrvFile(RED_LED_DEV, LIGHT_ON);
                    Thread.sleep(1000);
                    writeDrvFile(RED_LED_DEV, LIGHT_OFF);
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 黄色闪烁
     */
    private void yellowFlash() {
        // Same scheme as redFlash, on the blue driver file with its own flag and counter.
        bYellowFlashFlag = true;
        final int gen = ++yellowFlashGen;
        new Thread(() -> {
            while (bYellowFlashFlag && gen == yellowFlashGen) {
                try {
                    writeDrvFile(YELLOW_LED_DEV, LIGHT_ON);
                    Thread.sleep(1000);
                    writeDrvFile(YELLOW_LED_DEV, LIGHT_OFF);
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private void writeDrvFile(String devPath, byte[] data) {
        // The write runs later on the executor, so this method returns before the file changes,
        // and failures are only logged.
        singleThreadPool.execute(() -> {
            FileOutputStream out = null;
            try {
                // An empty path or a missing file is skipped without error.
                if (TextUtils.isEmpty(devPath)) {
                    return;
                }
                File dev = new File(devPath);
                if (dev.exists()) {
                    // The stream truncates the file and writes the whole payload in one call, and
                    // the finally block closes it on both success and failure.
                    out = new FileOutputStream(dev);
                    out.write(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

}
