/*
 * Device profile for the "Cam-4G" model that supplies camera rotations and feature flags, and
 * drives the indicator LEDs, laser, reddish light, IR fill light and IR filter door. No node is
 * written here directly: each write becomes a broadcast to the com.android.settings package,
 * posted through a main-looper Handler. The light sensor and the filter door state are read
 * straight from sysfs files. Auto-IR runs a once-per-second Timer that reads the light level and
 * the door state and then calls openIRCUT or closeIRCUT. init must run before any LED or IR
 * method, because every write uses the stored context.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class Cam4GPhl extends IPhl implements ICameraFeature, IUIFeature {
    private static final String TAG = "Cam4GPhl";
    private static final String NODE_READ_LIGHT = "/sys/devices/platform/odm/odm:camera_als/als_data";// 读取光照度
    private static final String NODE_IR_DOOR = "/sys/devices/platform/odm/odm:camera_als/ir_door";// 滤光片关闭打开
    private static final String NODE_IRCUT = "/sys/devices/platform/odm/odm:camera_als/ir_led";// 补光灯打开关闭
    private static final String NODE_OPEN_READ_LIGHT = "/sys/devices/platform/odm/odm:camera_als/als_power";// 打开读取光照度节点
    private static final String LED_RED = "/sys/devices/platform/odm/odm:camera_als/indicator_red_led";// 指示灯红色
    private static final String LED_GREEN = "/sys/devices/platform/odm/odm:camera_als/indicator_green_led";// 指示灯绿色
    private static final String LED_BLUE = "/sys/devices/platform/odm/odm:camera_als/indicator_blue_led";// 指示灯蓝色
    private static final String LED_LASER = "/sys/devices/platform/odm/odm:camera_als/radium_spotlight";// 指示灯激光灯
    private static final String LED_REDDISH = "/sys/devices/platform/odm/odm:camera_als/ir_red_led";// 泛红
    private static final String KEY_ACTION_BROADCAST = "android.intent.action.keyevent";
    private Context context;
    /**
     * Two "on" values are used: LED nodes and the IR fill light get OPEN_LED (255), while the
     * filter door and the sensor power node get OPEN (1).
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private static final int OPEN_LED = 255;
    /**
     * Posting writes here means calls made from the auto-IR Timer thread also send their
     * broadcasts on the main thread, in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive match on the model string.
        return Build.MODEL.equals("Cam-4G");
    }

    @Override
    public void init(Context context) {
        // The application context is kept because broadcasts are sent long after init returns,
        // including from the Timer thread.
        this.context = context.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        // The key-event broadcast is the only event mapped, and it goes to the "sys.customized"
        // action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_ACTION_BROADCAST));
        // 泛红
        writeNodePathValue(LED_REDDISH, CLOSE);
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Only camera index 1 is overridden, to 270. Other indexes use the interface default.
        if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {

            return 270;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Trace: camera2 with index 0 gives 270 and index 1 gives 180. Camera1 with index 1 gives
        // 270. Camera1 index 0, or any other index, falls through to the default.
        if (useCamera2) {
            if (cameraIndex == 0) {
                return 270;
            } else if (cameraIndex == 1) {
                return 180;
            }
        } else if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, so only these exact constant instances match. Any other
        // key returns the interface default for defaultValue.
        if (key == KEY_CAM1_PHOTO_TIME_OUT) {
            return (T) Integer.valueOf(5000);
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.valueOf(true);
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.valueOf(true);
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
        }
    }

    @Override
    public void openLED(int lightType, int param) {
        // Types 1 (red), 2 (red plus green), 3 (green) and 8 (blue) write all three RGB nodes, so
        // the previous colour is cleared. Type 4 turns on the laser and leaves the RGB nodes
        // alone. Type 6 is handled by param. Any other type does nothing.
        switch (lightType){
            case 1:
                writeNodePathValue(LED_RED, OPEN_LED);
                writeNodePathValue(LED_GREEN, CLOSE);
                writeNodePathValue(LED_BLUE, CLOSE);
                break;
            case 2:
                writeNodePathValue(LED_RED, OPEN_LED);
                writeNodePathValue(LED_GREEN, OPEN_LED);
                writeNodePathValue(LED_BLUE, CLOSE);
                break;
            case 3:
                writeNodePathValue(LED_RED, CLOSE);
                writeNodePathValue(LED_GREEN, OPEN_LED);
                writeNodePathValue(LED_BLUE, CLOSE);
                break;
            case 8:
                writeNodePathValue(LED_RED, CLOSE);
                writeNodePathValue(LED_GREEN, CLOSE);
                writeNodePathValue(LED_BLUE, OPEN_LED);
                break;
            case 4:
                writeNodePathValue(LED_LASER, OPEN_LED);
                break;
            case 6:
                // param 1 forces the reddish light on. param 4 toggles it from reddishFlag: from
                // false the flag becomes true and 255 is written, and the next call writes 0.
                // Other param values change nothing.
                if (param == 1) {
                    reddishFlag = true;
                    writeNodePathValue(LED_REDDISH, OPEN_LED);
                } else if (param == 4) {
                    reddishFlag = !reddishFlag;
                    writeNodePathValue(LED_REDDISH, reddishFlag ? OPEN_LED : CLOSE);
                }
                break;
        }
    }

    @Override
    public void closeLED(int lightType) {
        // Each case turns off one node only. Type 2 has no case here, so red and green from
        // openLED(2) are turned off with types 1 and 3.
        switch (lightType){
            case 1:
                writeNodePathValue(LED_RED, CLOSE);
                break;
            case 8:
                writeNodePathValue(LED_BLUE, CLOSE);
                break;
            case 3:
                writeNodePathValue(LED_GREEN, CLOSE);
                break;
            case 4:
                writeNodePathValue(LED_LASER, CLOSE);
                break;
            case 6:
                // Clearing the flag makes the next param-4 toggle in openLED turn the light on.
                reddishFlag = false;
                writeNodePathValue(LED_REDDISH, CLOSE);
                break;
        }
    }
    /**
     * Non-null while auto-IR polling is running. openAutoIR replaces it and closeAutoIR cancels
     * and clears it.
     */
    private Timer readLightTimer;
    /**
     * Holds the reddish state as last written by this class. It is not read back from the node.
     */
    private boolean reddishFlag = false;
    @Override
    public void openIRCUT() {
        // Fill light on, filter door to 1, then the colour effect is switched with true. The
        // auto-IR poll later reads the door node and compares it with "1" to decide when to close
        // again.
        writeNodePathValue(NODE_IRCUT, OPEN_LED);
        writeNodePathValue(NODE_IR_DOOR, OPEN);
        PhlMgr.getInst().chooseColorEffect(context,true);
    }

    @Override
    public void closeIRCUT() {
        writeNodePathValue(NODE_IRCUT, CLOSE);
        writeNodePathValue(NODE_IR_DOOR, CLOSE);
        PhlMgr.getInst().chooseColorEffect(context,false);
    }

    @Override
    public void openAutoIR() {
        // Powers the light sensor before polling. Cancelling any running timer first keeps
        // repeated calls from leaving two pollers.
        writeNodePathValue(NODE_OPEN_READ_LIGHT, OPEN);
        if (readLightTimer != null) {
            readLightTimer.cancel();
        }
        readLightTimer = new Timer();
        // 每秒读取一次光照度
        readLightTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // If the read fails, readNode gives null and parseInt throws
                    // NumberFormatException. That exception is caught below, so this tick is
                    // skipped and the timer keeps running.
                    String result = readNode(NODE_READ_LIGHT);
                    Log.d(TAG, "read light node: "  + result);
                    int value = Integer.parseInt(result);
                    // irDoor is true only when the door node's trimmed text is exactly "1".
                    boolean irDoor = String.valueOf(OPEN).equals(readNode(NODE_IR_DOOR));
                    // Values 1 through 39 change nothing, which gives a band between the two
                    // thresholds. For example, 50 with the door at "1" closes IR, 0 with the door
                    // not at "1" opens IR, and 25 leaves it as it is.
                    if (value >= 40 && irDoor) {
                        closeIRCUT();
                    } else if (value <= 0 && !irDoor) {
                        openIRCUT();
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }, 0, 1000);
    }

    @Override
    public void closeAutoIR() {
        // Turns off sensor power, then stops and drops the timer so a later openAutoIR starts
        // fresh.
        writeNodePathValue(NODE_OPEN_READ_LIGHT, CLOSE);
        if (readLightTimer != null) {
            readLightTimer.cancel();
            readLightTimer = null;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Turns off all five LED-type nodes but not the IR fill light or the filter door.
        // reddishFlag is left as it was.
        writeNodePathValue(LED_RED, CLOSE);
        writeNodePathValue(LED_GREEN, CLOSE);
        writeNodePathValue(LED_BLUE, CLOSE);
        writeNodePathValue(LED_REDDISH, CLOSE);
        writeNodePathValue(LED_LASER, CLOSE);
    }

    @Override
    public String getUniqueCode() {
        String uniqueCode = "";

        getProp("persist.sys.meid", "");
        // Tries persist.sys.imei, then persist.sys.imei1, then persist.sys.imei2, and the first
        // value that is non-empty and not "unknown" wins. An unset property reads back as
        // "unknown" (see getProp) and is skipped. If none qualifies, the result is "".
        String imei1 = getProp("persist.sys.imei", "");
        if (!TextUtils.isEmpty(imei1) && !imei1.equals("unknown")) {
            uniqueCode = imei1;
        }else {
            String imei2 = getProp("persist.sys.imei1", "");
            if (!TextUtils.isEmpty(imei2) && !imei2.equals("unknown")) {
                uniqueCode = imei2;
            }else {
                String imei3 = getProp("persist.sys.imei2", "");
                if (!TextUtils.isEmpty(imei3) && !imei3.equals("unknown")) {
                    uniqueCode = imei3;
                }
            }
        }
        return uniqueCode;
    }

    /**
     * Returns at once, and the broadcast is sent later on the main thread. The node path goes in
     * the "node_name" extra and the value in "flag". Posts run in order, so the multi-node
     * sequences in openLED arrive in call order.
     */
    private void writeNodePathValue(String path, int value) {
        handler.post(()->{
            Intent intent = new Intent("com.action.led.controller");
            intent.setPackage("com.android.settings");
            intent.putExtra("node_name", path);
            intent.putExtra("flag", value);
            //Flag: 0x01000000（FLAG_RECEIVER_INCLUDE_BACKGROUND）
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                intent.addFlags(0x01000000);
            }
            context.sendBroadcast(intent);
            Log.d(TAG, "send write node: " + path + ", value: " + value);
        });
    }

    /**
     * Does one read of at most 256 bytes, so longer content is cut off. It returns null for an
     * empty path or on any exception, which is logged. trim strips the trailing newline and the
     * unused NUL bytes of the buffer, so "37\n" comes back as "37".
     */
    private String readNode(String path) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                FileInputStream fis = new FileInputStream(path);
                try {
                    byte[] bytes = new byte[256];
                    if (fis.read(bytes) != 0) {
                        result = EncodingUtils.getString(bytes, "UTF-8").trim();
                    }
                } finally {
                    // Closing in finally releases the file even when read throws.
                    fis.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
    /**
     * 获取imei
     */
    public static String getImei() {
        // Uses the same property fallback chain as getUniqueCode but is static, so it can be
        // called without a profile instance.
        String imei = "";
        getProp("persist.sys.meid", "");
        String imei1 = getProp("persist.sys.imei", "");
        if (!TextUtils.isEmpty(imei1) && !imei1.equals("unknown")) {
            imei = imei1;
        }else {
            String imei2 = getProp("persist.sys.imei1", "");
            if (!TextUtils.isEmpty(imei2) && !imei2.equals("unknown")) {
                imei = imei2;
            }else {
                String imei3 = getProp("persist.sys.imei2", "");
                if (!TextUtils.isEmpty(imei3) && !imei3.equals("unknown")) {
                    imei = imei3;
                }
            }
        }
        return imei;
    }

    /**
     * 获取sn序列号
     */
    public static String getSn() {
        // An unset serial property reads back as "unknown" and is turned into "".
        String sn = getProp("ro.serialno", "");
        if (TextUtils.isEmpty(sn) || sn.equals("unknown")) {
            return "";
        }
        return sn;
    }
    /**
     * Calls SystemProperties.get by reflection with "unknown" as its default. def is returned only
     * if the reflection itself fails, and every caller here passes "". The static method ignores
     * the spClz target passed to invoke.
     */
    private static String getProp(String key, String def) {
        String value = def;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", new Class[]{String.class, String.class});
            value = (String) method.invoke(spClz, key, "unknown");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return value;
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defValue) {
        // Turns off the QR activity animation. Every other UI key uses the interface default.
        if (key == QRActivity_sv_setEnableAnimation) {
            return (T) Boolean.FALSE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defValue);
    }
}
