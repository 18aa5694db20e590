/*
 * Translates T1 key broadcasts, identified by the keycode_value and keycode_down extras, into
 * system actions and light toggles before delegating to the parent callback. Light state lives in
 * the T1 peripheral object, which is fetched on every call. Its flags record whether the red-blue,
 * laser and infrared lights are on. Pressing a light key closes that light when its flag is set
 * and opens it otherwise. Camera presses save a photo and return without delegating, while SOS
 * toggles infrared night vision and updates the shared night-vision index.
 */
package com.mivibex.framework;

import android.content.Context;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.T1Phl;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;

public class T1ActionCB extends DefaultActionCB {
    private static final String TAG = "T1ActionCB";
    /**
     * Key codes matched against the keycode_value extra of the broadcast intent.
     */
    private static final int KEY_F0 = 293;
    private static final int KEY_CAMERA = 27;
    private static final int KEY_RECORD_IMP = 89;
    private static final int KEY_VIDEO_RECORD = 130;
    private static final int KEY_AUDIO_RECORD = 290;
    private final static int KEY_SOS = 292;
    private final static int T1PHL_IR_ACTION_ON = 1; //红外开启
    private final static int T1PHL_IR_ACTION_OFF = 2; //红外关闭
    private final static int KEY_PTT = 291;
    private T1Phl t1Phl;



    @Override
    public boolean isMatchDevice() {
        return T1Phl.isT1();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Re-read on every call. The cast assumes the child peripheral is a T1Phl.
        t1Phl = (T1Phl) PhlMgr.getChildPhl();
        if (action.szAction.equals("sys.customized")) {

            boolean flag = true;
            int keycode_value = 0;
            PhlPostParams params = (PhlPostParams) action.param;
            // Missing extras default to key-down and keycode 0. Keycode 0 matches no case, so the
            // action is passed on unchanged.
            flag = params.intent.getBooleanExtra("keycode_down", true);
            keycode_value = params.intent.getIntExtra("keycode_value", 0);
            switch (keycode_value) {
                case KEY_PTT:
                    if (flag) {
                        // Replaces the local action reference with a fresh action, so the parent
                        // receives a new action without the original param.
                        action = new SystemAction("sys.ptt.start");
                    } else {
                        action = new SystemAction("sys.ptt.end");
                    }
                    break;
                case KEY_F0:
                    if (flag) {
                        // A press while the red-blue light is on closes it and resets infrared if
                        // that is also on. The light flags are then reset; otherwise the light
                        // opens and its flag is set.
                        if (t1Phl.isRedBlueLightFlag()) {
                            t1Phl.closeLED(6);
                            if (t1Phl.isIrLightFlag()) {
                                t1Phl.resetIr();
                            }
                            t1Phl.resetLightFlag();
                        } else {
                            t1Phl.openLED(6, 0);
                            t1Phl.setRedBlueLightFlag(true);
                        }
                    }
                    break;
                case KEY_CAMERA:
                    if (flag) {
                        // Light readings below 100 pass true to the photo save, others pass false.
                        // For example, 40 passes true and 250 passes false.
                        float lightValue = ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).getLightValue();
                        mcu.setHandPhotoCount(mcu.getHandPhotoCount() + 1);
                        if (lightValue < 100) {
                            StorageMgr.getInst().isSavePhoto(true);
                        } else {
                            StorageMgr.getInst().isSavePhoto(false);

                        }
                    }
                    // Returns instead of breaking, so the camera key never reaches the parent
                    // callback, on key-down or key-up.
                    return;
                case KEY_RECORD_IMP:
                    if (flag) {
                        // Same open/close toggle as the F0 key, applied to the laser light and LED
                        // 4.
                        if (t1Phl.isLaserLightFlag()) {

                            t1Phl.closeLED(4);
                            if (t1Phl.isIrLightFlag()) {
                                t1Phl.resetIr();
                            }
                            t1Phl.resetLightFlag();
                        } else {
                            t1Phl.openLED(4, 0);
                            t1Phl.setLaserLightFlag(true);
                        }
                    }
                    break;
                case KEY_VIDEO_RECORD:
                    // The video and audio keys do not check the flag, so both the down and up
                    // broadcasts produce the action.
                    action = new SystemAction("sys.record");
                    break;
                case KEY_AUDIO_RECORD:
                    action = new SystemAction("sys.record.audio");
                    break;
                case KEY_SOS:
                    if (flag) {
                        // A night-vision index of 0 blocks the manual switch and only shows a
                        // toast, with no event posted.
                        if (mpu.getMpuShareDate().getNightVisionIndex() == 0) {
                            ToastUtils.showToast(context, context.getString(R.string.switchIRFailByAutoIRMode));
                        } else {
                            // If infrared is on, the flags are reset and an OFF night-vision
                            // action is built with index 2. Otherwise the IR flag is set and an ON
                            // action is built with index 1.
                            if (t1Phl.isIrLightFlag()) {
                                t1Phl.resetLightFlag();
                                action = new SystemAction("sys.night.vision", new PhlPostParams(1, null, T1PHL_IR_ACTION_OFF));
                                mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                            } else {
                                t1Phl.setIrLightFlag(true);
                                action = new SystemAction("sys.night.vision", new PhlPostParams(1, null, T1PHL_IR_ACTION_ON));
                                mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                            }
                            // Posted after either switch, but not on the toast path.
                            EventBusCustom.post(3208);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        super.ActionCallback(action, context);
    }

}
