/*
 * Device profile for the "k39tv1_bsp_1g" model. init stores the context, sets the profile flags
 * and maps pairs of key code and second argument to system actions. Camera overrides send index 1
 * to camera 2 with no render rotation and fix the zbar camera settings. LEDs are switched by
 * writing a single ASCII byte to LED nodes, and the IR and exit hooks are left empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.io.FileOutputStream;
import java.util.ArrayList;

// k39设备
public class K39Phl extends IPhl implements ICameraFeature, IUIFeature {

    private static final String TAG = "K39Phl";
    private static final String FLASHLIGHT_FILE = "/sys/class/led/flashled"; // 手电灯路径
    private static final String LASERLIGHT_FILE = "/sys/class/led/laserled";
    private static final String IR_MOTOR_DEV = "/sys/class/led/irmotor";
    private static final String RED_LED_DEV = "/sys/class/led/red";
    private static final String GREEN_LED_DEV = "/sys/class/led/green";
    private static final String YELLOW_LED_DEV = "/sys/class/led/yellow";
    private static final String EFFECT_NONE = "none";
    private static final String EFFECT_MONO = "mono";
    /**
     * Single ASCII bytes written to LED nodes; MOTOR_RESET is what irCutControl writes to the
     * motor node.
     */
    private static final byte[] FLAG_ON = {'1'};
    private static final byte[] FLAG_OFF = {'0'};
    private static final byte[] MOTOR_RESET = {'2'};

    /**
     * Saved in init so irCutControl can pass it to PhlMgr.
     */
    private Context context;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("k39tv1_bsp_1g");
    }

    @Override
    public void init(Context mcu) {
        context = mcu;
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        // One key code can map to several actions by its second argument. For example, 21 with 1
        // records and 21 with 3 marks a file, while 133 with 3 and 4 starts and ends PTT.
        mKeyEvents.add(new PhlKeyEvent(21, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(21, 3, new SystemAction("sys.mark.file")));
        mKeyEvents.add(new PhlKeyEvent(22, 1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(131, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(132, 3, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(133, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(133, 4, new SystemAction("sys.ptt.end")));
    }

    @Override
    public int getCamera1Index(int index) {
        // Index 1 opens camera 2 through Camera1; other indices use the default.
        if (index == 1) return 2;
        return ICameraFeature.super.getCamera1Index(index);
    }

    @Override
    public int getDefaultCameraRenderRotation(int index) {
        if (index == 1) return 0;
        return ICameraFeature.super.getDefaultCameraRenderRotation(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Zbar always uses camera 1 at rotation 0.
        if (key == ICameraFeature.KEY_ZBAR_CAM1_INDEX) {
            return (T) Integer.valueOf(1);
        } else if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(Surface.ROTATION_0);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // The login item uses size 14 and every other type uses 18. A null type throws
        // NullPointerException.
        if (type.equals(SixPalaceItem.Type.LOGIN)) return 14;
        return 18;
    }

    @Override
    public void openLED(int color, int mode) {
        // Only mode 1 lights an LED; yellow has its own node here.
        switch (color) {
            case 1:
                if (mode == 1) ledControl(RED_LED_DEV, true);
                break;
            case 2:
                if (mode == 1) ledControl(YELLOW_LED_DEV, true);
                break;
            case 3:
                if (mode == 1) ledControl(GREEN_LED_DEV, true);
                break;
        }
    }

    @Override
    public void closeLED(int color) {
        // Turns off the node for the given color whatever mode lit it.
        switch (color) {
            case 1:
                ledControl(RED_LED_DEV, false);
                break;
            case 2:
                ledControl(YELLOW_LED_DEV, false);
                break;
            case 3:
                ledControl(GREEN_LED_DEV, false);
                break;
        }
    }

    @Override
    public void openIRCUT() {
    }

    @Override
    public void closeIRCUT() {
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

    private void ledControl(String path, boolean isOpen) {
        // Writes one byte per call; any exception is logged, not rethrown.
        try (FileOutputStream output = new FileOutputStream(path)) {
            if (isOpen) output.write(FLAG_ON);
            else output.write(FLAG_OFF);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void irCutControl(boolean isOpen) {
        // The color effect is chosen first. Then the same byte '2' goes to the motor node whether
        // opening or closing.
        if (isOpen) {
            PhlMgr.getInst().chooseColorEffect(context, true);
        } else {
            PhlMgr.getInst().chooseColorEffect(context, false);
        }
        try (FileOutputStream output = new FileOutputStream(IR_MOTOR_DEV)) {
            output.write(MOTOR_RESET);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
