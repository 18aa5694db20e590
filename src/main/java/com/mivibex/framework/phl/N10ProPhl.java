/*
 * Adapts the app to the N10Pro model by mapping system broadcasts to SystemActions and by driving
 * indicator and IR-cut hardware through sysfs nodes. init stores the application context and fills
 * the broadcast table with seven intents, each tied to one action. openLED and closeLED pick the
 * red, yellow or green node by type and call controlLed, which writes a single byte to it.
 * openIRCUT and closeIRCUT write the IR-cut node the same way and then ask PhlMgr to switch the
 * colour effect, using the stored context. getCameraGlobalFeature reports IR-cut support, special
 * Camera2 YUV handling and no front camera.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class N10ProPhl extends IPhl implements ICameraFeature {
    private static final String TAG = "N10ProPhl";

    private Context mContext;
    private final String N10PRO_RECORD_BROASTCAST = "zzx_action_record";
    private final String N10PRO_PTT_DOWN_BROASTCAST = "com.yl.ptt.keydown";
    private final String N10PRO_PTT_UP_BROASTCAST = "com.yl.ptt.keyup";
    private final String N10PRO_SNAPSHOT_BROASTCAST = "zzx_action_capture";
    private final String N10PRO_SOS_BROASTCAST = "com.yl.sos.alert";
    private final String N10PRO_AUDIO_RECORD_BROASTCAST = "zzx_action_mic";
    private final String N10PRO_MARK_FILE_BROASTCAST = "com.yl.operate.imp";

    private final String N10PRO_RED_LIGHT = "/sys/class/leds/red/brightness";
    private final String N10PRO_YELLOW_LIGHT = "/sys/class/leds/yellow/brightness";
    private final String N10PRO_GREEN_LIGHT = "/sys/class/leds/green/brightness";

    /**
     * Written by openIRCUT and closeIRCUT with the same on and off bytes as the LED nodes.
     */
    private final String N10PRO_IR_LIGHT = "/sys/bus/platform/devices/cam_ir_cut/enable";
    /**
     * Single-byte payloads for every sysfs write in this class; static, so one copy serves all
     * instances.
     */
    private final static byte[] LIGHT_ON = new byte[]{(byte) (0x30 + 1)};
    private final static byte[] LIGHT_OFF = new byte[]{(byte) (0x30 + 0)};

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("N10Pro");
    }

    @Override
    public void init(Context context) {
        // The application context outlives any activity passed in; it is later passed to
        // chooseColorEffect.
        mContext = context.getApplicationContext();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), N10PRO_RECORD_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), N10PRO_PTT_DOWN_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), N10PRO_PTT_UP_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), N10PRO_SNAPSHOT_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), N10PRO_SOS_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), N10PRO_AUDIO_RECORD_BROASTCAST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), N10PRO_MARK_FILE_BROASTCAST));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Keys are compared by identity, so only these three constant instances are overridden;
        // every other key falls through to the interface default with defaultValue.
        if (key == ICameraFeature.KEY_CAM2_SPECIAL_YUV) {
            return (T) Boolean.valueOf(true);
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.valueOf(true);
        } else if (key == ICameraFeature.KEY_HAS_FRONT_CAMERA) {
            return (T) Boolean.valueOf(false);
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
        }
    }

    @Override
    public void openLED(int type, int action) {
        Log.i("N10ProPhl", "openLED: " + type);
        // Type 1 selects red, 2 yellow and 3 green; other types write nothing. The action argument
        // is not used on this model.
        switch (type) {
            case 3:
                controlLed(N10PRO_GREEN_LIGHT, true);
                break;
            case 2:
                controlLed(N10PRO_YELLOW_LIGHT, true);
                break;
            case 1:
                controlLed(N10PRO_RED_LIGHT, true);
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        switch (type) {
            case 3:
                controlLed(N10PRO_GREEN_LIGHT, false);
                break;
            case 2:
                controlLed(N10PRO_YELLOW_LIGHT, false);
                break;
            case 1:
                controlLed(N10PRO_RED_LIGHT, false);
                break;
        }
    }


    @Override
    public void openIRCUT() {
        // The sysfs write happens before the colour-effect switch. A failed write is only logged,
        // so chooseColorEffect still runs.
        controlLed(N10PRO_IR_LIGHT, true);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        controlLed(N10PRO_IR_LIGHT, false);
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {

    }

    // Writes "1" or "0" to the given sysfs node
    private void controlLed(String path, Boolean flag) {
        try {
            // An empty path returns without touching the file system; every path passed in this
            // class is a non-empty constant.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // try-with-resources closes the stream even when write throws. Open and write errors
            // reach the outer catch and are only logged, so callers never see a failure.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                if (flag) {
                    fos.write(LIGHT_ON);
                } else {
                    fos.write(LIGHT_OFF);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
