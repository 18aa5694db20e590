/*
 * Device profile for the model "A19S": it matches the device by exact model name, and on init it
 * builds the broadcast and key lists that tie hardware signals to SystemAction names. It also
 * supplies one UI override, whose size is computed from the context that init stores, so init has
 * to run before getUIGlobalFeature.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.bigwheel.ui.DensityUtil;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class A19SPhl extends IPhl implements IUIFeature {
    private final String TAG=getClass().getSimpleName();

    /**
     * The values 24, 25 and 27 match Android's standard KeyEvent codes for volume up, volume down
     * and camera.
     */
    private static final int KEYCODE_VOLUME_UP = 24;
    private static final int KEYCODE_VOLUME_DOWN = 25;// 音量减
    private static final int KEYCODE_CAMERA = 27;//拍照键

    private static final int KEYCODE_PTT = 131;
    private static final int KEYCODE_SOS = 134;

    public static final String BCST_PTT_DOWN = "android.intent.action.PTT.down";
    public static final String BCST_PTT_UP = "android.intent.action.PTT.up";
    public static final String BCST_SNAPSHOT_DOWN = "android.intent.action.video.down";
    public static final String BCST_SNAPSHOT_UP = "android.intent.action.video.up";
    public static final String BCST_SOS_DOWN = "android.intent.action.SOS.down";
    public static final String BCST_SOS_UP = "android.intent.action.SOS.up";


    private static final int KEYCODE_FlashLight=133;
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

    @Override
    public void openLED(int type, int cmd) {
        switch (type) {
            default:
                break;
        }
    }

    private static final String BRIGHT_VALUE = "/sys/devices/virtual/main_flashlight/main_flashlight/cam_brightval_enable";
    private static final String INFRA_RED = "/sys/devices/virtual/main_flashlight/main_flashlight/main_flashlight_enable";


    @Override
    public void closeLED(int type) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public boolean isMatchDevice() {
        // The comparison is exact and case-sensitive, so a model reported as "a19s" does not
        // match.
        return Build.MODEL.equals("A19S");
    }

    /**
     * This is null until init runs, and getUIGlobalFeature passes it to the dp conversion.
     */
    private Context context;
    @Override
    public void init(Context context) {//按键事件
        this.context=context;
        // Each call to init builds new lists, so calling it again resets the mappings rather than
        // adding to them.
        mKeyEvents=new ArrayList<>();
        mBcstEvents=new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"),BCST_SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"),BCST_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"),BCST_PTT_UP));
        // The snapshot down and up broadcasts both map to "sys.customized", so either edge of the
        // press fires the same action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),BCST_SNAPSHOT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),BCST_SNAPSHOT_UP));

        // Only volume down is registered as a key event here.
        mKeyEvents.add(new PhlKeyEvent(KEYCODE_VOLUME_DOWN,1, new SystemAction("sys.volume.down")));

    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // The key is compared by identity. The value returned is a two-element Integer[] of -1 and
        // 250 dp converted to pixels, so the caller's key type must be Integer[] or the unchecked
        // cast fails at the point of use.
        if (key == PopupGroupDialog_layout_changeViewSize) {
            return (T) new Integer[]{-1, DensityUtil.dip2px(context,250)};
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }
}
