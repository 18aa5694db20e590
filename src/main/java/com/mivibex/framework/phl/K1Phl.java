/*
 * Adapts the shared peripheral layer to the device whose model string is exactly "K1". init stores
 * the context, sets base-class options and maps system actions to the hardware key broadcast
 * actions. The feature getters answer a few keys themselves and hand the rest to the interface
 * defaults. The custom light-sensor action reads brightness by reflection and switches the IR cut
 * through PhlMgr. IR cut changes drive GPIO lines through a shell command and send broadcasts,
 * while LED toggles keep static flags shared by every instance. init must run first, because every
 * broadcast goes through mContext.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IAudioFeature;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class K1Phl extends IPhl implements IAudioFeature, ICameraFeature, IOtherFeature {
    private final static String TAG = "K1MPhl";

    /**
     * LED mode values, of which openLED compares only LED_ON against the mode argument.
     */
    private final static int LED_OFF = 0;
    private final static int LED_ON = 1;
    private final static int LED_FLASH = 2;


    /**
     * Key broadcast action names; init maps system actions onto only some of them.
     */
    private static final String PRESS_AUDIO = "android.intent.action.PRESS_RECORD_KEY";
    private static final String LONG_AUDIO = "android.intent.action.LONG_PRESS_RECORD_KEY";
    private static final String PRESS_VIDEO = "android.intent.action.PRESS_VIDEO_KEY";
    private static final String LONG_VIDEO = "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private static final String PRESS_PIC = "android.intent.action.PRESS_PIC_KEY";
    private static final String LONG_PRESS_PIC = "android.intent.action.LONG_PRESS_PIC_KEY";
    private static final String LONG_PRESS_PIC_KEY_CANCELED = "android.intent.action.LONG_PRESS_PIC_KEY_CANCELED";
    private static final String PRESS_PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    private static final String PRESS_PTT_UP = "android.intent.action.UP_PTT_KEY";
    private static final String PRESS_PTT = "android.intent.action.PRESS_PTT_KEY";
    private static final String LONG_PRESS_PTT = "android.intent.action.LONG_PRESS_PTT_KEY";
    private static final String PRESS_SOS = "android.intent.action.PRESS_TRANS_IMG_KEY";
    private static final String LONG_PRESS_SOS = "android.intent.action.LONG_PRESS_TRANS_IMG_KEY";
    private static final String PRESS_DOUBLE_SOS = "android.intent.action.DOUBLE_PRESS_TRANS_IMG_KEY";
    private static final String PRESS_MARK = "android.intent.action.PRESS_MARK_KEY";
    private static final String LONG_PRESS_MARK = "android.intent.action.LONG_PRESS_MARK_KEY";


    /**
     * Actions and extra keys for the LED broadcasts built by OpenOrCloseLight.
     */
    private static final String ACTION_SET_LED_RED = "com.creator.action.SET_LED_RED";
    private static final String ACTION_SET_LED_GREEN = "com.creator.action.SET_LED_GREEN";
    private static final String ACTION_SET_LED_BLUE = "com.creator.action.SET_LED_BLUE";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ON_TIME = "onTime";
    private static final String EXTRA_OFF_TIME = "offTime";

    private Context mContext;
    /**
     * Static, so the toggle state is shared across instances and outlives any one of them; only
     * openLED changes these flags.
     */
    private static boolean RED_LED_FLAG = false;
    private static boolean YELLOW_LED_FLAG = false;

    @Override
    public boolean isMatchDevice() {
        // Case-sensitive exact match, so any other model string, such as a longer variant, is not
        // matched.
        return Build.MODEL.equals("K1");
    }

    @Override
    public void init(Context context) {

        // Stays null until init runs, so broadcasting methods called earlier would throw
        // NullPointerException.
        this.mContext=context;
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        // Each event pairs a system action with a broadcast action; sys.sos and sys.upload.video
        // both map to PRESS_SOS.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), PRESS_VIDEO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), PRESS_AUDIO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PRESS_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PRESS_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PRESS_PIC));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), PRESS_SOS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), PRESS_SOS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), PRESS_MARK));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defValue) {
        // Keys are compared by reference with the interface constants, and both IR cut keys report
        // support whatever defValue is.
        if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T)Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return  (T)Boolean.TRUE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, defValue);
    }

    @Override
    public <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T defValue) {
        if (key == IAudioFeature.KEY_MIC_AUDIO_SOURCE) {
            // The microphone records with the VOICE_COMMUNICATION source instead of the caller's
            // default.
            return (T)Integer.valueOf(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        }

        return IAudioFeature.super.getAudioGlobalFeature(key, defValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defValue) {
        // Reporting TRUE here makes the custom light-sensor read path apply on this device.
        if (key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD) {
            return (T)Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, defValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object ...  args) {
        if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR) {
            // 读取环境亮度
            int autoIRCutModeOpen = (int)args[0];
            // The arguments are read by position: a mode value, then the high threshold, then the
            // low threshold.
            int hightThreshold = (int)args[1];
            int lowThreshold = (int)args[2];
             int value = getLightValue();

             // Values between the two thresholds change nothing, giving hysteresis: with high 300
             // and low 90, a value of 50 opens the IR cut, 200 keeps the current state and 400
             // closes it. A failed read returns 0, which opens it whenever low is above 0.
             if (value < lowThreshold) {
                 PhlMgr.getmPhl().openIRCUT();
             } else if (value > hightThreshold ) {
                 PhlMgr.getmPhl().closeIRCUT();
             }

            // Returning true marks the action as handled here, so the interface default is not
            // consulted.
            return true;
        }

        return IOtherFeature.super.interceptOtherAction(action, args);
    }

    @Override
    public void openLED(int type, int mode) {
        switch (type) {
            case 1:
                // Only LED_ON acts, and any other mode does nothing. Each LED_ON call flips the
                // stored flag and sends the matching on or off broadcast, so two calls in a row
                // end in off.
                if (LED_ON == mode) {
                    if (RED_LED_FLAG) {
                        RED_LED_FLAG = false;
                        OpenOrCloseLight(ACTION_SET_LED_RED, 0, 0);
                    } else {
                        RED_LED_FLAG = true;
                        OpenOrCloseLight(ACTION_SET_LED_RED, 1, 0);
                    }
                }
                break;

            case 2:
                // Type 2 toggles YELLOW_LED_FLAG but sends the blue LED action.
                if (LED_ON == mode) {
                    if (YELLOW_LED_FLAG) {
                        YELLOW_LED_FLAG = false;
                        OpenOrCloseLight(ACTION_SET_LED_BLUE, 0, 0);
                    } else {
                        YELLOW_LED_FLAG = true;
                        OpenOrCloseLight(ACTION_SET_LED_BLUE, 1, 0);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void closeLED(int type) {

    }

    @Override
    public void openIRCUT() {
        // The GPIO lines and broadcast are set first, then PhlMgr applies the colour effect with
        // the same on/off sense.
        setInfraredLedOn();
        PhlMgr.getInst().chooseColorEffect(mContext,true);
    }

    @Override
    public void closeIRCUT() {
        setInfraredLedOff();
        PhlMgr.getInst().chooseColorEffect(mContext,false);
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void openAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).
                registerLightSensor(SensorManager.SENSOR_DELAY_UI, 300, 90);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
    }

    /**
     * type 1 turns the light on and 0 turns it off; time fills both the on and off durations, and
     * openLED passes 0.
     */
    private void OpenOrCloseLight(String action, int type, int time) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ON_TIME, time);
        intent.putExtra(EXTRA_OFF_TIME, time);
        mContext.sendBroadcast(intent);
    }

    private void setInfraredLedOn() {
        setGpioValue(124, 1);
        setGpioValue(125, 1);
        setPolarizeLedOn();
        setCameraColor(true);
    }

    private void setInfraredLedOff() {
        setGpioValue(124, 0);
        setGpioValue(125, 0);
        setPolarizeLedOff();
        setCameraColor(false);
    }

    /**
     * Writes "out <gpio> <value>" to the pinctrl sysfs node through "sh -c". The result is -1 only
     * if exec or waitFor throws, and the shell's exit status is not examined.
     */
    private int setGpioValue(int gpio ,int value) {
        Log.d(TAG, "GpioSetValue--gpio: " + gpio + " level: " + value);
        int ret = 0;
        Process process = null;
        try {
            String cmd = "echo out " + gpio + " " + value +
                    " >/sys/bus/platform/drivers/mediatek-pinctrl/1000b000.pinctrl/mt_gpio";
            String[] commands = new String[] { "sh", "-c", cmd};
            process = Runtime.getRuntime().exec(commands);
            // Blocks the calling thread until the shell exits, so the lines are set in call order.
            process.waitFor();
        }
        catch (Exception e)
        {
            Log.w(TAG, "Cannot set gpio value", e);
            ret = -1;
        }
        finally
        {
            // process stays null when exec itself fails, hence the check before destroy.
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }


    private void setPolarizeLedOn() {
        setGpioValue(122, 1);
    }

    private void setCameraColor(boolean enable) {
        // The broadcast carries status 1 when enabling and 2 otherwise.
        int color = 2;
        if (enable) {
            color = 1;
        } else {
            color = 2;
        }

        Intent intent = new Intent("android.intent.action.INFRARED_CHANGE");
        intent.putExtra("status", color);
        mContext.sendBroadcast(intent);
    }

    private void setPolarizeLedOff() {
        setGpioValue(122, 0);
    }
    /**
     * Returns 0 when any reflective step fails, for example a missing class or method or a failed
     * cast, so 0 also stands for a failed read.
     */
    public int getLightValue() {
        int value = 0;
        try {
            // Resolves the class by name at runtime, creates it through its no-argument
            // constructor and invokes CreatorLuxGetValue on that new object.
            Class<?> c = Class.forName("android.hardware.MiscDeviceManager");
            Object manager = c.newInstance();
            Method m = c.getMethod("CreatorLuxGetValue");
            value = (int) m.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
