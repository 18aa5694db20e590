/*
 * Adapts the shared peripheral layer to one device model. It maps hardware broadcasts and a key
 * code to system actions, answers camera, UI and other feature queries with fixed values, and
 * drives the LEDs and the infrared cut filter by writing command strings to sysfs nodes. LED and
 * IR requests arrive through openLED and closeLED, which set volatile flags and may start
 * background threads. Each thread loops while its flag stays set and its generation counter still
 * equals the value it captured, so clearing the flag or starting again retires the older loop.
 * Auto IR and manual switching share isOpenIR.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M4Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Broadcast action strings that init pairs with system actions.
     */
    private final String PTT_DOWN = "android.intent.action.PTT_DOWN";//PTT开始广播
    private final String PTT_UP = "android.intent.action.PTT_UP";//PTT结束广播
    private final String SOS_LONG_PRESS = "android.intent.poc.action.sos";//SOS广播
    private final String MARK_SHORT_PRESS = "android.intent.action.OPEN_IR_LED";//短按开启红外补光灯
    private final String MARK_LONG_PRESS = "android.intent.action.OPEN_WHITE_LIGHT";//长按开启白光补光灯
    private final String VIDEO_DOWN = "android.intent.poc.action.videorecord.start";//录像开始广播
    private final String SNAPSHOT_DOWN = "android.intent.poc.action.camera.snapshot";//拍照开始广播
    private final String AUDIO_DOWN = "android.intent.action.voice.record";//录音开始广播
    public final String VALUE_ENABLE = "1";
    public final String VALUE_DISABLE = "0";
    /**
     * LED controller node; every command below is one "register value" string, written whole by a
     * single writeFile call.
     */
    private final String BASE_NODE_PATG_LED_M4 = "/sys/devices/platform/soc/7af5000.i2c/i2c-5/5-005b/ledctl";
    public final String M4_RED_CHARGE_LED_ENABLE = "0x1000 0xff";//充电：红灯 打开
    public final String M4_RED_CHARGE_LED_DISABLE = "0x1000 0x00";//充电：红灯 关闭
    public final String M4_GREEN_CHARGE_LED_ENABLE = "0x800 0xff";//充电：绿灯 打开
    public final String M4_GREEN_CHARGE_LED_DISABLE = "0x800 0x00";//充电：绿灯 关闭
    public final String M4_RECORD_INDICATOR_LED_ENABLE = "0x4000 0xff";//录像指示灯：黄灯 打开
    public final String M4_RECORD_INDICATOR_LED_DISABLE = "0x4000 0x00";//录像指示灯：黄灯 关闭
    public final String M4_GREEN_INDICATOR_ENABLE = "0x2000 0xff";//绿灯指示灯 打开
    public final String M4_GREEN_INDICATOR_DISABLE = "0x2000 0x00";//绿灯指示灯 关闭
    public final String M4_FLASH_LIGHT_ENABLE_1 = "0x100 0xff";//补光灯1 打开
    public final String M4_FLASH_LIGHT_ENABLE_2 = "0x200 0xff";//补光灯2 打开
    public final String M4_FLASH_LIGHT_ENABLE_3 = "0x1 0xff";//补光灯3 打开
    public final String M4_FLASH_LIGHT_ENABLE_4 = "0x2 0xff";//补光灯4 打开
    public final String M4_FLASH_LIGHT_DISABLE_1 = "0x100 0x00";//补光灯1 关闭
    public final String M4_FLASH_LIGHT_DISABLE_2 = "0x200 0x00";//补光灯2 关闭
    public final String M4_FLASH_LIGHT_DISABLE_3 = "0x1 0x00";//补光灯3 关闭
    public final String M4_FLASH_LIGHT_DISABLE_4 = "0x2 0x00";//补光灯4 关闭

    public final String M4_OPEN_BLINK_RED = "0x4 0xFF"; // 打开深红灯闪烁
    public final String M4_OPEN_BLINK_BLUE = "0x8000 0xFF"; // 打开深蓝灯闪烁
    public final String M4_CLOSE_BLINK_RED = "0x4 0x00"; // 关闭深红灯闪烁
    public final String M4_CLOSE_BLINK_BLUE = "0x8000 0x00"; // 关闭深蓝灯闪烁

    /**
     * Written with "1" or "0" by openIRCUT and closeIRCUT.
     */
    public final String NODE_PATH_IR_LED = "sys/devices/platform/soc/soc:qcom,ir-cut/ircut";//红外滤光片
    /**
     * Read by the auto IR thread as one line parsed as an int.
     */
    public final String NODE_PATH_LIGHT_SENSITIVE_VALUE = "sys/devices/platform/soc/soc:xyc_lightsensor/keyb";//光敏传感器值

    private MCUApplication mcu;
    private android.content.Context context;
    /**
     * Tracks the last state requested for the IR filter; both openLED case 7 and the auto IR
     * thread read and flip it.
     */
    private boolean isOpenIR;//是否开启红外滤光
    private volatile boolean isOpenRedFlash;//是否开启红色闪光灯
    private volatile boolean isOpenYellowFlash;//是否开启黄色闪光灯
    private volatile boolean isOpenAutoIR;//是否开启自动红外
    private volatile boolean isOpenReddishBlue;//是否开启红蓝闪烁
    /**
     * Each control method increments its counter and captures the result, and its loop runs only
     * while the counter still matches. For example, red flash starts with gen 1; if it is started
     * again, the counter becomes 2 and the first thread stops at its next check.
     */
    private volatile int autoIrGen, redFlashGen, yellowFlashGen, reddishBlueGen;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match against the build model string.
        return Build.MODEL.equals("M4");
    }

    @Override
    public void init(android.content.Context context) {
        // Must run before the LED, IR and UI-size methods, which use context and mcu.
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mKeyEvents = new ArrayList<>();
        // Each entry pairs a SystemAction with a broadcast action string.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), SNAPSHOT_DOWN));
        // The params (7, 4) and (5, 4) match openLED's IR-filter and white-light branches, which
        // act only when brightness is 4.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), MARK_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 4)), MARK_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_LONG_PRESS));
        // Key code 211 maps to LED params (6, 4), which match openLED's red-blue toggle branch.
        mKeyEvents.add(new PhlKeyEvent(211, 1, new SystemAction("sys.led.control", new PhlLedParams(6, 4))));//打开灯光
    }

    @Override
    public int getCameraPhotoRotation(int cameraID, boolean useCamera2) {
        // Only camera ID 0 or 1 with Camera2 in use gets 270 degrees; every other case falls
        // through to the default.
        if (useCamera2 && (cameraID == 0 || cameraID == 1)) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraID, useCamera2);
    }

    @Override
    public boolean needCamera1Mirror(int cameraID) {
        // Only camera ID 1 is mirrored; all other IDs use the default.
        if (cameraID == 1) {
            return true;
        }
        return ICameraFeature.super.needCamera1Mirror(cameraID);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, so only these exact constant instances match.
        if (key == ICameraFeature.KEY_MAX_CONCURRENT_CAPTURES) {
            return (T) (Integer) 1;
        }
        // Same 4556 x 3498 bound that getCamera1PhotoResolution filters by.
        if (key == KEY_CAM1_DEFAULT_PHOTO_SIZE_W) {
            return (T) (Integer) 4556;
        }
        if (key == KEY_CAM1_DEFAULT_PHOTO_SIZE_H) {
            return (T) (Integer) 3498;
        }
        if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
            // When the color effect is off, this falls through to the default rather than
            // returning false.
            if (PhlMgr.getInst().isOpenColorEffect()) {
                // 开启红外滤光片时采用灰度效果
                return (T) (Boolean) true;
            }
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) (Integer) 0;
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) (Boolean) true;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) (Boolean) true;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... params) {
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // Flips the shared FlashUtils.status and applies it. Returning true here means the
            // default handling is never called.
            FlashUtils.status = !FlashUtils.status;
            controlWhiteLed(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == IOtherFeature.KEY_PLAY_WITH_MEDIA_PLAYER) {
            return (T) (Boolean) (Object) true;
        } else if (key == KEY_USE_TTS_BROADCAST) {
            return (T) (Boolean) (Object) true;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public List<Camera.Size> getCamera1PhotoResolution(Camera camera1, boolean enhancePhoto) {
        List<Camera.Size> ret = new ArrayList<>();
        // Keeps a size only if both dimensions fit. For example, 4000x3000 is kept, but 4608x3456
        // is dropped because its width exceeds 4556. The list keeps the default's order and can be
        // empty.
        for (Camera.Size size : ICameraFeature.super.getCamera1PhotoResolution(camera1, enhancePhoto)) {
            if (size.width <= 4556 && size.height <= 3498) {
                ret.add(size);
            }
        }
        return ret;
    }

    @Override
    public void openLED(int ledID, int brightness) {
        // Each branch acts only for one brightness value; any other brightness, or an unlisted
        // ledID, does nothing.
        switch (ledID) {
            case 5:// 白光补光灯
                if (brightness == 4) {
                    FlashUtils.getInstance(context).setFlashModel();
                }
                break;

            case 1:// 红灯闪烁
                if (brightness == 2) {
                    // The flag is set before the thread starts so its loop condition holds. A
                    // repeat call starts a new loop and retires the old one through redFlashGen.
                    isOpenRedFlash = true;
                    controlRedFlashLed();
                }
                break;

            case 2:// 黄灯爆闪+录音警示灯
                if (brightness == 2) {
                    isOpenYellowFlash = true;
                    controlYellowFlashLed();
                }
                break;

            case 3:// 绿灯 亮灭
                if (brightness == 1) {
                    writeFile(BASE_NODE_PATG_LED_M4, M4_GREEN_INDICATOR_ENABLE);
                }
                break;

            case 7:// 红外滤光片切换
                if (brightness == 4) {
                    // Manual toggling is ignored while auto IR runs; no night-vision index is set
                    // and no event is posted.
                    if (isOpenAutoIR) return;

                    if (!isOpenIR) {
                        openIRCUT();
                        // The night-vision index becomes 1 when the filter opens and 2 when it
                        // closes; event 3208 follows either way.
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                    } else {
                        closeIRCUT();
                        mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                    }
                    EventBusCustom.post(3208);
                }
                break;

            case 6:// 红蓝闪烁切换
                if (brightness == 4) {
                    // Turning off writes nothing here. The running loop sees the flag at its next
                    // check and stops, and each cycle ends with both colors written off.
                    isOpenReddishBlue = !isOpenReddishBlue;
                    if (isOpenReddishBlue) {
                        controlReddishBlueLed();
                    }
                }
                break;
        }
    }


    @Override
    public void closeLED(int ledID) {
        // Cases 1 and 2 only clear flags, so the blink threads stop after finishing their current
        // cycle, which ends with off commands. Other IDs, including 5, 6 and 7, are ignored.
        switch (ledID) {
            case 1:// 红灯闪烁
                isOpenRedFlash = false;
                break;

            case 2:// 黄灯爆闪+录音警示灯
                isOpenYellowFlash = false;
                break;

            case 3:// 绿灯 亮灭
                writeFile(BASE_NODE_PATG_LED_M4, M4_GREEN_INDICATOR_DISABLE);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag changes before the write, so a failed write still leaves isOpenIR true.
        isOpenIR = true;
        writeFile(NODE_PATH_IR_LED, "1");
        // Sets PhlMgr's color effect, which getCameraGlobalFeature reads through isOpenColorEffect
        // for the gray-photo key.
        PhlMgr.getInst().chooseColorEffect(context, true);
    }

    @Override
    public void closeIRCUT() {
        isOpenIR = false;
        writeFile(NODE_PATH_IR_LED, "0");
        PhlMgr.getInst().chooseColorEffect(context, false);
    }

    @Override
    public void openAutoIR() {
        // The guard keeps repeated calls from starting extra polling threads.
        if (!isOpenAutoIR) {
            isOpenAutoIR = true;
            controlAutoIR();
        }
    }

    @Override
    public void closeAutoIR() {
        // Only clears the flag. The polling thread exits at its next check and leaves the filter
        // in its last state.
        isOpenAutoIR = false;
    }

    @Override
    public void exitAppCloseLed() {
        // Stops the red-blue loop through its flag and forces all four fill lights off, which also
        // posts event 3141.
        isOpenReddishBlue = false;
        controlWhiteLed(false);
    }

    /**
     * Opens the node fresh on each call. Errors are only logged, so callers cannot tell whether
     * the write happened.
     */
    private void writeFile(String node, String value) {
        FileOutputStream mFos = null;
        try {
            mFos = new FileOutputStream(new File(node));
            mFos.write(value.getBytes());
            mFos.flush();
        } catch (IOException e) {
            Log.e(TAG, "Write File Error:" + e.getMessage());
        } finally {
            try {
                if (mFos != null) {
                    mFos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the first line, or null when the file is empty; returns "" if opening or reading
     * fails.
     */
    private String readFile(String node) {
        BufferedReader reader = null;
        String value = "";
        try {
            reader = new BufferedReader(new FileReader(node));
            value = reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "Read File Error:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Writes the four fill-light commands in turn, then posts event 3141 with the enable flag,
     * whether or not the writes succeeded.
     */
    public void controlWhiteLed(boolean enable) {
        if (enable) {
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_ENABLE_1);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_ENABLE_2);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_ENABLE_3);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_ENABLE_4);
        } else {
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_DISABLE_1);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_DISABLE_2);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_DISABLE_3);
            writeFile(BASE_NODE_PATG_LED_M4, M4_FLASH_LIGHT_DISABLE_4);
        }
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{enable}));
    }

    private void controlAutoIR() {
        // Applies hysteresis: below 36000 the filter opens, above 95000 it closes, and values in
        // between change nothing. For example, a reading of 20000 opens a closed filter, 60000
        // leaves it alone, and 120000 closes an open one.
        final int gen = ++autoIrGen;
        new Thread(() -> {
            while (isOpenAutoIR && gen == autoIrGen) {
                String result = readFile(NODE_PATH_LIGHT_SENSITIVE_VALUE);//Android获取当前环境光照强度的值
                // An empty or null read skips parsing and goes straight to the next loop check.
                if (TextUtils.isEmpty(result)) continue;
                int value = Integer.parseInt(result);
                Log.i(TAG, "Auto IR Light Value:" + value);
                if (value < 36000 && !isOpenIR) {
                    openIRCUT();
                } else if (value > 95000 && isOpenIR) {
                    closeIRCUT();
                }

                try {
                    // Polls about every 300 ms.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread by throwing it out of the loop.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    private void controlRedFlashLed() {
        final int gen = ++redFlashGen;
        new Thread(() -> {
            // Blinks the record-indicator command with 300 ms on and 300 ms off, a 600 ms period.
            while (isOpenRedFlash && gen == redFlashGen) {
                try {
                    writeFile(BASE_NODE_PATG_LED_M4, M4_RECORD_INDICATOR_LED_ENABLE);
                    Thread.sleep(300);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_RECORD_INDICATOR_LED_DISABLE);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues, so only the flag or the
                    // generation ends it.
                    Log.e(TAG, "Red Flash Led Error:" + e.getMessage());
                }
            }
        }).start();
    }

    private void controlYellowFlashLed() {
        final int gen = ++yellowFlashGen;
        new Thread(() -> {
            while (isOpenYellowFlash && gen == yellowFlashGen) {
                try {
                    // Switches the green indicator and the record indicator on and off together,
                    // with 300 ms in each state.
                    writeFile(BASE_NODE_PATG_LED_M4, M4_GREEN_INDICATOR_ENABLE);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_RECORD_INDICATOR_LED_ENABLE);
                    Thread.sleep(300);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_GREEN_INDICATOR_DISABLE);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_RECORD_INDICATOR_LED_DISABLE);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Yellow Flash Error:" + e.getMessage());
                }
            }
        }).start();
    }

    private void controlReddishBlueLed() {
        final int gen = ++reddishBlueGen;
        new Thread(() -> {
            while (isOpenReddishBlue && gen == reddishBlueGen) {
                try {
                    // One cycle runs red on for 100 ms, off for 300 ms, then blue on for 100 ms,
                    // off for 300 ms, about 800 ms in all.
                    writeFile(BASE_NODE_PATG_LED_M4, M4_OPEN_BLINK_RED);
                    Thread.sleep(100);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_CLOSE_BLINK_RED);
                    Thread.sleep(300);

                    writeFile(BASE_NODE_PATG_LED_M4, M4_OPEN_BLINK_BLUE);
                    Thread.sleep(100);
                    writeFile(BASE_NODE_PATG_LED_M4, M4_CLOSE_BLINK_BLUE);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Log.e(TAG, "controlReddishBlueLed Error:" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Each margin answer is a four-element array.
        if (key == LoginFragment_inputLinearLayout_setViewMargin) {
            return (T) new Integer[]{60, 60, 10, 0};
        } else if (key == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
            return (T) new Integer[]{10, -1, 55, -1};
        } else if (key == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
            return (T) new Integer[]{-1, 10, 55, -1};
        } else if (key == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
            return (T) new Integer[]{10, 10, 50, -1};
        } else if (key == VideoPreviewActivity_showLatAndLonText_setViewMargin) {
            return (T) new Integer[]{-1, 10, -1, 45};
        } else if (key == VideoPreviewActivity_recordLayout_setViewMargin) {
            return (T) new Integer[]{-1, -1, 125, -1};
        } else if (key == VideoPreviewActivity_mImageIrSwitch_changeViewSize) {
            // Sizes are converted from dp to px using mcu, so init must have run first.
            return (T) new Integer[]{
                    BVCommonUtils.dip2px(mcu, 35),
                    BVCommonUtils.dip2px(mcu, 35)
            };
        } else if (key == VideoPreviewActivity_showThumbnailBtn_changeViewSize) {
            return (T) new Integer[]{
                    BVCommonUtils.dip2px(mcu, 30),
                    BVCommonUtils.dip2px(mcu, 30)
            };
        } else if (key == VideoPreviewActivity_mImageViewFlash_changeViewSize
                || key == VideoPreviewActivity_cameraChangeBtn_changeViewSize) {
            return (T) new Integer[]{
                    BVCommonUtils.dip2px(mcu, 25),
                    BVCommonUtils.dip2px(mcu, 25)
            };
        }

        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean needCamera2Rotate90() {
        // Always false for this device, whatever the camera.
        return false;
    }

}
