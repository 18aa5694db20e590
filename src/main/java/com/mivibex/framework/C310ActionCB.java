/*
 * Turns vendor key broadcasts on C310-family devices into app behaviour. ActionCallback unpacks a
 * "sys.customized" action whose PhlPostParams carries an Intent with key_code, key_event and
 * key_status extras. For each key code it either posts new SystemAction or EventBusMessage objects
 * on the default EventBus, or directly drives the peripheral layer, the camera flash, vibration
 * and the mode flags reached through mcu. init must run first, because it fills the
 * SharedPreferences and vibrator fields after the base class has set up. Any action that does not
 * return early is finally handed to DefaultActionCB, so the handling here adds to the base
 * behaviour.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.C310Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.mcu.R;
import com.mivibex.service.MPUApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * isMatchDevice reports a match exactly when C310Phl.isC310() does.
 */
public class C310ActionCB extends DefaultActionCB {
    private static final String TAG = "C310ActionCB";
    /**
     * Opened in init from the preferences file named by R.string.MCUShareXML, in private mode.
     */
    private SharedPreferences share;
    /**
     * Looked up through mcu in init and null before that call, which is why most vibration calls
     * below check it first.
     */
    private Vibrator mVibrator;

    @Override
    public boolean isMatchDevice() {
        return C310Phl.isC310();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        share = context.getSharedPreferences(context.getString(R.string.MCUShareXML),
                Context.MODE_PRIVATE);
        mVibrator = (Vibrator) mcu.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Refreshed from CameraHolder.getCameraHolder(context) on every customized key event; only the
     * key 135 branch uses it, to turn the flash off on non-L310 hardware.
     */
    private CameraHolder cameraHolder;

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Only "sys.customized" actions are unpacked here; every other action goes straight to the
        // base callback at the end.
        if (action.szAction.equals("sys.customized")) {
            PhlPostParams customizedParams = null;
            // With no param there is nothing to decode, and returning here also skips
            // super.ActionCallback, so the action is dropped entirely.
            if (action.param == null) {
                return;
            }

            Intent customized = null;

            if (action.param != null) {
                // A param of another type fails the cast and is only logged, leaving customized
                // null; only params of type 1 supply the intent used below.
                try {
                    customizedParams = (PhlPostParams) action.param;
                    if (customizedParams.type == 1) {
                        customized = customizedParams.intent;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This return also skips the base callback, so a customized action without a usable
            // intent goes no further.
            if (customized == null) {
                return;
            }
            cameraHolder = CameraHolder.getCameraHolder(context);
            Bundle data = customized.getExtras();
            Log.d(TAG, "key_code" + data.getInt("key_code"));
            Log.d(TAG, "key_event" + data.getInt("key_event"));
            Log.d(TAG, "key_status" + data.getInt("key_status") + "\n");
            // Bundle.getInt yields 0 for a missing key, so an absent key_event is treated as event
            // 0. key_status is read only by the PTT keys.
            int key_code = data.getInt("key_code");
            int KeyEvent = data.getInt("key_event");
            int KeyStatus = data.getInt("key_status");
            mcu.getSharedTools().getShareString(context.getString(R.string.KeyLanguage), "0")
                    .equals("2");


            // Each case picks its behaviour from key_event; an event value that a case does not
            // test leaves that key with no effect here.
            switch (key_code) {
                case 135:
                    if (KeyEvent == 0) {
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    } else if (KeyEvent == 1) {
                        MPUApplication mpuApplication = mcu.getMPUApplication();
                        Vibrator mVibrator = (Vibrator) context
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        mcu.getMcuShareDate().setQuiteMode(!mcu.getMcuShareDate().isNoLightMode());
                        mcu.getMcuShareDate().setNoLightMode(!mcu.getMcuShareDate().isNoLightMode());
                        // The flash is switched off whichever way the toggle went. On L310 this
                        // goes through the peripheral layer and FlashUtils.status; elsewhere it
                        // only happens if a camera is open. The preview icon is updated only when
                        // the preview activity exists.
                        if (C310Phl.isL310()) {
                            ((C310Phl) PhlMgr.getChildPhl()).L310LightFlashAction(false);
                            FlashUtils.status = false;
                            if (mcu.getVideoPreviewActivity() != null) {
                                mcu.getVideoPreviewActivity().getFlashView().setImageResource(R.drawable.camera_flash_off_icon);
                            }
                        } else {
                            if (cameraHolder.getCamera() != null) {
                                Camera.Parameters mParameters = cameraHolder.getCamera().getParameters();
                                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                cameraHolder.getCamera().setParameters(mParameters);
                                if (mcu.getVideoPreviewActivity() != null) {
                                    mcu.getVideoPreviewActivity().getFlashView().setImageResource(R.drawable.camera_flash_off_icon);
                                }
                            }
                        }

                        // The status bar update and the two numbered bus messages are sent on both
                        // toggle directions.
                        StatusBarCommon.getInstance().getBarView().bHiddenModeVideo();
                        EventBus.getDefault().post(new EventBusMessage(2403));
                        EventBus.getDefault().post(new EventBusMessage(3351));
                        // Entering no-light mode closes the IR cut and vibrates with pattern
                        // {100,100}, meaning wait 100 ms then vibrate 100 ms with no repeat.
                        // Leaving it vibrates 100 ms off and 200 ms on, then reopens an LED. The
                        // LED arguments depend on whether audio recording, video recording or
                        // neither is active, checked in that order.
                        if (mcu.getMcuShareDate().isNoLightMode()) {
                            PhlMgr.getmPhl().closeIRCUT();
                            mVibrator.vibrate(new long[]{100, 100}, -1);
                        } else {
                            if (mVibrator != null && mVibrator.hasVibrator()) {
                                mVibrator.vibrate(new long[]{100, 200}, -1);
                            }
                            if (mpuApplication.getMpuShareDate().isAudio()) {
                                PhlMgr.getmPhl().openLED(2, 2);
                            } else if (mpuApplication.getMpuShareDate().isRecord()) {
                                PhlMgr.getmPhl().openLED(1, 2);
                            } else {
                                PhlMgr.getmPhl().openLED(3, 1);
                            }
                        }


                    }
                    break;
                case 133:
                    if (KeyEvent == 0) {
                        // In no-light mode key 133 only shows a reminder toast. Otherwise it flips
                        // the IR cut according to C310Phl.C310LightIRFlag: closed when set, opened
                        // when clear.
                        if (mcu.getMcuShareDate().isNoLightMode()) {
                            ToastUtils.showToast(context, context.getString(R.string.NoLightModeRemind));
                        } else {
                            if (C310Phl.C310LightIRFlag) {
                                PhlMgr.getmPhl().closeIRCUT();
                            } else {
                                PhlMgr.getmPhl().openIRCUT();
                            }
                        }
                    } else if (KeyEvent == 1) {
                        // Events 1 and 2 forward an LED request that reuses the original params
                        // type and intent, differing only in the PhlLedParams values.
                        EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(6, 2))));
                    } else if (KeyEvent == 2)
                    {
                        EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(4, 1))));
                    }
                    break;
                case 285:
                case 289:
                    // PTT keys 285 and 289 act only on key_event 1, where key_status 0 starts
                    // talking and 1 ends it.
                    if (KeyEvent == 1) {
                        if (KeyStatus == 0) {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                        } else if (KeyStatus == 1) {
                            EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                        }
                    }
                    break;
                case 284:
                case 290:
                    if (KeyEvent == 0) {
                        // Without login the method returns before the base callback, so the SOS
                        // key does nothing at all.
                        if (!mcu.getMcuShareDate().isLogin()) {
                            return;
                        }
                        // Recording is started first, unless it is already running, so the alarm
                        // has footage.
                        if (!mcu.getMPUApplication().getMpuShareDate().isRecord()) {
                            EventBus.getDefault().post(new SystemAction("sys.record"));
                        }
                        // The dialog state decides whether this press cancels a showing alarm (sos
                        // param 1) or raises an emergency (sos param 0). A video upload is
                        // requested in both cases.
                        if (mcu.getMcuShareDate().getDialogStatus()) {
                            EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.CANCEL_ALARM, 0);
                            EventBus.getDefault().post(new SystemAction("sys.sos", 1));
                        } else {
                            EventWarningMgr.getInst().handleActionEvent(EventWarningMgr.ActionEvent.EMERGENCY_ALARM, 0);
                            EventBus.getDefault().post(new SystemAction("sys.sos", 0));
                        }
                        EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                    } else if (KeyEvent == 1) {
                        EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                    }
                    break;
                case 27:
                    if (KeyEvent == 0) {
                        EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                    } else if (KeyEvent == 1) {
                        EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(5, 1))));
                    }
                    break;
                case 25:
                    if (KeyEvent == 0) {
                        // The D01 variants use key 25 for audio recording instead of volume down.
                        if (C310Phl.isD01M() || C310Phl.isD01_Low() || C310Phl.isD01()) {
                            EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                        } else {
                            EventBus.getDefault().post(new SystemAction("sys.volume.down"));
                        }
                    } else if (KeyEvent == 1) {
                        // On event 1, D01M and D01_Low flip quiet mode, D01 flips silent
                        // recording, and other models start audio recording; the two flag toggles
                        // confirm with a 200 ms vibration.
                        if (C310Phl.isD01M() || C310Phl.isD01_Low()) {
                            mcu.getMcuShareDate().setQuiteMode(!mcu.getMcuShareDate().isQuiteMode());
                            if (mVibrator != null && mVibrator.hasVibrator()) {
                                mVibrator.vibrate(new long[]{100, 200}, -1);
                            }
                        } else if (C310Phl.isD01()) {
                            mcu.getMcuShareDate().setSilentRecord(!mcu.getMcuShareDate().isSilentRecord());
                            if (mVibrator != null && mVibrator.hasVibrator()) {
                                mVibrator.vibrate(new long[]{100, 200}, -1);
                            }
                        } else {
                            EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                        }
                    }
                    break;
                case 24:
                    if (KeyEvent == 0) {
                        // On key 24, D01_Low opens the IR cut unless no-light mode is on, D01
                        // takes a snapshot and other models raise the volume.
                        if (C310Phl.isD01_Low()) {
                            if (mcu.getMcuShareDate().isNoLightMode()) {
                                ToastUtils.showToast(context, context.getString(R.string.NoLightModeRemind));
                            } else {
                                PhlMgr.getmPhl().openIRCUT();
                            }
                        } else if (C310Phl.isD01()) {
                            EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                        } else {
                            EventBus.getDefault().post(new SystemAction("sys.volume.up"));
                        }

                    } else if (KeyEvent == 1) {
                        if (C310Phl.isD01_Low()) {
                            EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(6, 2))));
                        } else if (C310Phl.isD01()) {
                            EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(5, 1))));
                        } else {
                            // Both branches invert quiet mode and give the same vibration; they
                            // differ only in whether the flag changes before or after the
                            // vibration.
                            if (mcu.getMcuShareDate().isQuiteMode()) {
                                mcu.getMcuShareDate().setQuiteMode(false);
                                if (mVibrator != null && mVibrator.hasVibrator()) {
                                    mVibrator.vibrate(new long[]{100, 200}, -1);
                                }
                            } else {
                                if (mVibrator != null && mVibrator.hasVibrator()) {
                                    mVibrator.vibrate(new long[]{100, 200}, -1);
                                }
                                mcu.getMcuShareDate().setQuiteMode(true);
                            }
                        }
                    } else if (KeyEvent == 2)
                    {
                        // Event 2 on key 24 is handled only on D01_Low; other models ignore it.
                        if (C310Phl.isD01_Low()) {
                            EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(customizedParams.type, customized, new PhlLedParams(4, 1))));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached after every handled key unless a branch returned, so the base class also
        // receives the original customized action.
        super.ActionCallback(action, context);
    }
}
