/*
 * Adapts the peripheral layer to devices whose Build.MODEL is "BT280W" and picks the input
 * handling by firmware build time: newer builds deliver keys as broadcasts, older ones as key
 * codes. The camera getters remap rotations and send camera index 0 to camera 2. LED, IR-cut and
 * auto-IR calls go to broadcasts, PhlMgr and the CSensor unit rather than to device files, and no
 * on/off state is stored here. init must run before the methods that use mContext or mcu.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IAudioFeature;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class BT280WPhl extends IPhl implements ICameraFeature, IUIFeature, IAudioFeature, IOtherFeature {
    // 新版本固件的编译时间（秒）
    private static final long NEW_VERSION_START_TIME = 1654770695;
    private static final String LASER_LIGHT_ACTION = "android.os.PowerManager.LASERLIGHT";

    private Context mContext;
    private MCUApplication mcu;
    /**
     * Broadcast actions for key press and key release; on newer firmware both map to the same
     * customized action.
     */
    private String KEY_DOWN = "tangwei.intent.action.key_down";
    private String KEY_UP = "tangwei.intent.action.key_up";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("BT280W");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mcu = (MCUApplication)mContext.getApplicationContext();

        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        onlyStorageSD = true;

        // init creates only one of the two lists: broadcast events on newer firmware, key-code
        // bindings otherwise. The other field keeps whatever value it inherits.
        if (isNewBT280W()) {
            mBcstEvents = new ArrayList<PhlBcstEvent>();
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_DOWN));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_UP));
        }
        else {
            mKeyEvents = new ArrayList<PhlKeyEvent>();
            mKeyEvents.add(new PhlKeyEvent(284,
                    1, new SystemAction("sys.record")));
            mKeyEvents.add(new PhlKeyEvent(285,
                    1, new SystemAction("sys.snapshot")));
            mKeyEvents.add(new PhlKeyEvent(286,
                    1, new SystemAction("sys.record.audio")));
            mKeyEvents.add(new PhlKeyEvent(287,
                    1, new SystemAction("sys.sos")));
            // Code 288 is bound twice: type 3 starts PTT and type 4 ends it.
            mKeyEvents.add(new PhlKeyEvent(288,
                    3, new SystemAction("sys.ptt.start")));
            mKeyEvents.add(new PhlKeyEvent(288,
                    4, new SystemAction("sys.ptt.end")));
            mKeyEvents.add(new PhlKeyEvent(289,
                    1, new SystemAction("sys.mark.file")));
        }
    }

    @Override
    public int getCamera1Rotation(int index) {
        if (index == 1)
            return 90;

        return ICameraFeature.super.getCamera1Rotation(index);
    }

    @Override
    public int getCamera2Rotation(int index) {
        if (index == 0)
            return 90;
        else if (index == 1)
            return 270;

        return ICameraFeature.super.getCamera2Rotation(index);
    }

    @Override
    public int getDefaultCameraRenderRotation(int index) {
        if (index == 1) {
            return 0;
        }

        return ICameraFeature.super.getDefaultCameraRenderRotation(index);
    }

    @Override
    public int getCameraPhotoRotation(int index, boolean useCamera2) {
        if (index == 1 && !useCamera2)
            return 90;

        return ICameraFeature.super.getCameraPhotoRotation(index, useCamera2);
    }

    @Override
    public int getCamera1Index(int index) {
        // Index 0 is redirected to camera 2; every other index uses the default mapping.
        return index != 0 ? ICameraFeature.super.getCamera1Index(index) : 2; // 前置
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        if (key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            // Gray photos are requested only when Camera2 is in use and a colour effect is active;
            // otherwise the default answers.
            if (mcu.getMcuShareDate().isbWhetherUserCamera2() && PhlMgr.getInst().isOpenColorEffect()) {
                return (T) Boolean.TRUE;
            }
        }
        else if (key == KEY_ZBAR_CAM1_INDEX) {
            return (T) Integer.valueOf(2); // 前置
        }
        else if (key == KEY_VIDEO_RECORD_CAMERA1_INDEX) {
            return (T) Integer.valueOf(2); // 前置
        }
        else if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }
        else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        }
        else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        }
        else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        }
        else if (key == KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(90);
        }
        else if (key == KEY_CAMERA_FRONT_SUPPORT_1080P) {
            return (T) Boolean.FALSE;
        }

        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAudioGlobalFeature(IAudioFeature.Key<T> key, T def) {
        if (key == KEY_MIC_AUDIO_SOURCE) {
            return (T) Integer.valueOf(5);
        }

        return IAudioFeature.super.getAudioGlobalFeature(key, def);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        if (key == KEY_NO_STORAGE_CARD_DEVICE) {
            return (T) Boolean.TRUE;
        }

        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @Override
    public float getSideBarXPos(int count, float y) {
        return 5.0F;
    }

    @Override
    public float getSideBarYPos(int count, float y) {
        // Both branches give the same result, because 0*7+6 is 6. Entries sit 7 apart starting at
        // 6, so count 2 gives 20. The y argument is ignored here and in getSideBarXPos.
        return count == 0 ? 6 : count * 7 + 6;
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }

    @Override
    public void openLED(int index, int value) {
        // Only index 4 with value 1 sends the laser-on broadcast, and closeLED sends the same
        // action with the extra set to false. No state is kept, so repeated calls repeat the
        // broadcast.
        if (index == 4) { // Laser
            if (value == 1) {
                Intent laserLightIntent = new Intent(LASER_LIGHT_ACTION);
                laserLightIntent.putExtra("laserLight", true);
                mContext.sendBroadcast(laserLightIntent);
            }
        }
    }

    @Override
    public void closeLED(int index) {
        if (index == 4) { // Laser
            Intent laserLightIntent = new Intent(LASER_LIGHT_ACTION);
            laserLightIntent.putExtra("laserLight", false);
            mContext.sendBroadcast(laserLightIntent);
        }
    }

    /**
     * No device file is written; the IR-cut calls here only switch the colour effect through
     * PhlMgr.
     */
    @Override
    public void openIRCUT() {
        // 彩色模式
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        // 黑白模式
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        //设置光感器
        ((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName()))
                .registerLightSensor(1, 30, 5);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName()))
                .unregisterLightListener();
    }

    public static boolean isNewBT280W() {
        // Both conditions must hold. A build time of 1654770695000 ms or earlier counts as old
        // firmware.
        return Build.MODEL.equals("BT280W") && Build.TIME > (NEW_VERSION_START_TIME * 1000);
    }

    @Override
    public void exitAppCloseLed() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        if (key == SideBar_paint_setTextSize) {
            return (T) Integer.valueOf(7);
        }

        return IUIFeature.super.getUIGlobalFeature(key, def);
    }
}
