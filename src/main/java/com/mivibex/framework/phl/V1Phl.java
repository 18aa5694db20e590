/*
 * Adapts the shared peripheral layer to body cameras whose Build.MODEL is one of four strings,
 * driving LEDs, a red/blue strobe and IR-cut filtering through a BodyCamera handle. init must run
 * first: it stores the context, casts the application context to MCUApplication, creates the
 * BodyCamera and fills the inherited broadcast table, and every LED and IR method dereferences
 * that handle. LED state lives in per-index toggle flags. The strobe and automatic IR switching
 * each run on their own java.util.Timer, whose tasks execute on the timer's background thread
 * rather than the caller's. The auto-IR check reads camera-open state through MCUApplication's
 * shared data and Camera2Proxy or CameraHolder before it looks at the light sensor.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.service.MCUApplication;
import com.videowalkieApi.BodyCamera;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class V1Phl extends IPhl implements ICameraFeature {

    private static final String TAG = "V1Phl";

    /**
     * Broadcast actions for the device keys; init writes several of these strings out literally
     * when it builds the event table.
     */
    public static final String ACTION_BROAD_V1_CAMERA_UP = "com.android.cusKey.camera.up";
    public static final String ACTION_BROAD_V1_CAMERA_DOWN = "com.android.cusKey.camera.down";
    public static final String ACTION_BROAD_V1_CAMERA_LONGPRESS = "com.android.cusKey.camera.longPress";
    public static final String ACTION_BROAD_V1_FN_UP = "com.android.cusKey.F1.up";
    public static final String ACTION_BROAD_V1_FN_DOWN = "com.android.cusKey.F1.down";
    public static final String ACTION_BROAD_V1_FN_LONGPRESS = "com.android.cusKey.F1.longPress";
    public static final String ACTION_BROAD_V1_PTT_UP = "com.android.cusKey.F2.up";
    public static final String ACTION_BROAD_V1_PTT_DOWN = "com.android.cusKey.F2.down";
    public static final String ACTION_BROAD_V1_PTT_LONGPRESS = "com.android.cusKey.F2.longPress";
    public static final String ACTION_BROAD_V1_AUDIO_UP = "com.android.cusKey.F3.up";
    public static final String ACTION_BROAD_V1_AUDIO_DOWN = "com.android.cusKey.F3.down";
    public static final String ACTION_BROAD_V1_AUDIO_LONGPRESS = "com.android.cusKey.F3.longPress";
    public static final String ACTION_BROAD_V1_RECORD_UP = "com.android.cusKey.F4.up";
    public static final String ACTION_BROAD_V1_RECORD_DOWN = "com.android.cusKey.F4.down";
    public static final String ACTION_BROAD_V1_RECORD_LONGPRESS = "com.android.cusKey.F4.longPress";
    public static final String ACTION_BROAD_V1_M_UP = "com.android.cusKey.F6.up";
    public static final String ACTION_BROAD_V1_M_DOWN = "com.android.cusKey.F6.down";
    public static final String ACTION_BROAD_V1_M_LONGPRESS = "com.android.cusKey.F6.longPress";

    /**
     * Created in init and null until then, so any LED or IR call made before init throws
     * NullPointerException.
     */
    private BodyCamera bodyCamera;
    /**
     * Toggle flags, one per openLED index; each openLED call flips only its own flag and never
     * reads the others, and closeLED leaves all of them unchanged.
     */
    private boolean bleFlag;
    private boolean redLedFlag;
    private boolean greenLedFlag;
    private boolean yellowLedFlag;
    private boolean redBlueLedFlag;//闪灯
    /**
     * Non-null exactly while the strobe is blinking: created by openLED(6) and cleared by the next
     * openLED(6) or by exitAppCloseLed.
     */
    private Timer redBlueLedTimer;
    private Context mContext;
    private MCUApplication mcu;

    /**
     * Exact, case-sensitive comparison against four model names; any other string returns false.
     */
    public static boolean isV1() {
        return Build.MODEL.equals("V1") || Build.MODEL.equals("DSJ-V2") || Build.MODEL.equals("WT09") || Build.MODEL.equals("BWC");
    }

    @Override
    public boolean isMatchDevice() {
        return isV1();
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Throws ClassCastException if the application object is not an MCUApplication; the
        // reference is kept for the auto-IR check.
        mcu = (MCUApplication) mContext.getApplicationContext();
        bodyCamera = new BodyCamera(mContext);

        // Inherited settings that init only assigns for this model.
        pttHdxEnable = true;

        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        // Each entry pairs a SystemAction with a broadcast action. F3.up and F4.up each appear in
        // two entries, so each of those broadcasts is paired with both a recording action and a
        // sys.led.control action, while F6.up has only an LED entry.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), "com.android.cusKey.F2.longPress"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), "com.android.cusKey.F2.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), "com.android.cusKey.camera.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), "com.android.cusKey.F3.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(2, 1)), "com.android.cusKey.F3.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), "com.android.cusKey.F4.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(1, 1)), "com.android.cusKey.F4.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), "com.android.cusKey.F1.up"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 1)), "com.android.cusKey.F6.up"));
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T defVal) {
        // Keys are compared by reference, so only these exact key instances report IR-cut and auto
        // IR-cut support; every other key uses the interface default.
        if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defVal);
    }

    @Override
    public void openLED(int index, int ledAction) {
        // Cases 1, 2, 3 and 8 each write all three setLedColor indices, so lighting one overwrites
        // the previous case. For example, openLED(1) lights only index 2, and a later openLED(3)
        // clears index 2 and lights index 1 while redLedFlag stays true, so the next openLED(1)
        // turns everything off. ledAction is not read.
        switch (index) {
            case 1://red
                redLedFlag = !redLedFlag;
                if (redLedFlag) {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, true);
                }
                else {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, false);
                }
                break;
            // Lights indices 1 and 2 together, which are the indices green and red each light
            // alone.
            case 2: //黄灯
                yellowLedFlag = !yellowLedFlag;
                if (yellowLedFlag) {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, true);
                    bodyCamera.setLedColor(2, true);
                }
                else {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, false);
                }
                break;
            case 3: //green
                greenLedFlag = !greenLedFlag;
                if (greenLedFlag) {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, true);
                    bodyCamera.setLedColor(2, false);
                }
                else {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, false);
                }
                break;
            // The first call starts a timer that fires immediately and then every 100 ms,
            // alternating two strobe states; the next call cancels it and leaves blue off and red
            // status 0.
            case 6:
                if (redBlueLedTimer == null) {
                    redBlueLedTimer = new Timer();
                    redBlueLedTimer.schedule(new TimerTask() {
                        // Flipped before use, so the first run takes the true branch (blue on, red
                        // status 0) and the next run gives blue off with red status 255.
                        boolean flag = false;

                        @Override
                        public void run() {
                            flag = !flag;
                            if (flag) {
                                bodyCamera.setStrobeBlueLightStatus(true);
                                bodyCamera.setStrobeRedLightStatus(0);
                            }
                            else {
                                bodyCamera.setStrobeBlueLightStatus(false);
                                bodyCamera.setStrobeRedLightStatus(255);
                            }
                        }
                    }, 0, 100);
                }
                else {
                    redBlueLedTimer.cancel();
                    redBlueLedTimer = null;
                    bodyCamera.setStrobeBlueLightStatus(false);
                    bodyCamera.setStrobeRedLightStatus(0);
                }
                break;
            // Lights only index 0, which no other case turns on.
            case 8:
                bleFlag = !bleFlag;
                if (bleFlag) {
                    bodyCamera.setLedColor(0, true);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, false);
                }
                else {
                    bodyCamera.setLedColor(0, false);
                    bodyCamera.setLedColor(1, false);
                    bodyCamera.setLedColor(2, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int index) {
        switch (index) {
            case 1:
                bodyCamera.setLedColor(2, false);
                break;
            case 3:
                bodyCamera.setLedColor(1, false);
                break;
            case 8:
                bodyCamera.setLedColor(0, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // Turns infrared on before IR-cut and switches the shared color effect through PhlMgr;
        // closeIRCUT performs the two hardware steps in the reverse order.
        bodyCamera.setInfraredEnabled(true);
        bodyCamera.setIRCutEnabled(true);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        bodyCamera.setIRCutEnabled(false);
        bodyCamera.setInfraredEnabled(false);
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    /**
     * Runs every 500 ms from the auto-IR timer. If the camera API in use has no open cameras, it
     * switches IR off (only when the color effect or infrared is still on) and stops; otherwise it
     * applies hysteresis to the ambient light reading.
     */
    private final Runnable autoIRCheck = new Runnable() {
        @Override
        public void run() {
            // The shared Camera2 flag decides which open-camera count is consulted: Camera2Proxy
            // when the flag is set, CameraHolder otherwise.
            if ((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() == 0) ||
                    (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount() == 0)) {
                // camera not open
                if (PhlMgr.getInst().isOpenColorEffect() || bodyCamera.isInfraredOpen()) {
                    Log.i(TAG, "Camera not Open, closeIRCUT");
                    closeIRCUT();
                }
                return;
            }
            int value = bodyCamera.getAlsValue();
            Log.d(TAG, "als value: " + value);
            // The two thresholds form a dead band. With infrared on, it closes only above 1160;
            // with infrared off, it opens only below 1130. A reading of 1145 keeps the current
            // state either way, and a drop to 1100 with infrared off calls openIRCUT.
            if (bodyCamera.isInfraredOpen()) {
                if (value > 1160) {
                    closeIRCUT();
                }
            }
            else {
                if (value < 1130) {
                    openIRCUT();
                }
            }
        }
    };
    private Timer autoIRTimer;

    @Override
    public void openAutoIR() {
        // Cancelling any existing timer first keeps at most one auto-IR timer running, so repeated
        // calls restart the schedule instead of stacking checks; the first check runs after 500 ms
        // and then every 500 ms.
        if (autoIRTimer != null) {
            autoIRTimer.cancel();
            autoIRTimer = null;
        }
        autoIRTimer = new Timer();
        // a TimerTask can only be scheduled once, so wrap the check in a fresh task
        autoIRTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoIRCheck.run();
            }
        }, 500, 500);
    }

    @Override
    public void closeAutoIR() {
        // Does nothing when no timer exists; it stops further checks but leaves IR-cut and
        // infrared in whatever state the last check set.
        if (autoIRTimer != null) {
            autoIRTimer.cancel();
            autoIRTimer = null;
        }
    }

    @Override
    public void exitAppCloseLed() {
        if (redBlueLedTimer != null) {
            redBlueLedTimer.cancel();
            redBlueLedTimer = null;
            bodyCamera.setStrobeBlueLightStatus(false);
            bodyCamera.setStrobeRedLightStatus(0);
        }
        bodyCamera.setLedColor(0, false);
        bodyCamera.setLedColor(1, false);
        bodyCamera.setLedColor(2, false);
    }
}
