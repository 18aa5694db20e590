/*
 * Turns customized key intents into system actions on one device model, chosen by the key_code,
 * key_event and key_status extras of a type-1 PhlPostParams intent. For most keys, key_event 0 and
 * 1 pick one of two behaviours, and key_status 1 marks the PTT release. Each branch posts
 * SystemAction or EventBusMessage objects on the EventBus default bus, and some also speak a
 * prompt, drive LEDs, or toggle the quiet and no-light flags kept in mcu shared state. Unless the
 * method returns early, the unchanged action then goes to the superclass callback. wakeUpAndUnlock
 * lights the screen and drops the keyguard before some record and snapshot requests.
 */
package com.mivibex.framework;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.TTSManager;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.mcu.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 型号: DSJ-ANDS3A1
 */
public class DSJANDS3A1ActionCB extends DefaultActionCB{

    /**
     * Fetched again from CameraHolder.getCameraHolder on every customized action that yields an
     * intent; only the mute branch reads it, to force the flash off.
     */
    private CameraHolder cameraHolder;

    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison with Build.MODEL.
        return (Build.MODEL.equals("DSJ-ANDS3A1"));
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        // Any other action name skips the key handling and is forwarded unchanged.
        if (action.szAction.equals("sys.customized")) {
            // A null param ends the call before super.ActionCallback, so the action is dropped
            // rather than forwarded.
            if (action.param == null) {
                return;
            }
            Intent intent = null;
            if (action.param != null) {
                try {
                    // A param of another class throws ClassCastException here, which is caught and
                    // logged; intent stays null, so the method returns at the next check. A params
                    // type other than 1 also leaves intent null and ends the call.
                    PhlPostParams params = (PhlPostParams) action.param;
                    if (params.type == 1) {
                        intent = params.intent;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent == null) {
                return;
            }
            cameraHolder = CameraHolder.getCameraHolder(context);
            // True only when the shared preference stored under the KeyLanguage key equals "2",
            // with "0" as the default; it picks which of the paired prompt strings below is
            // spoken, the first string when true.
            boolean isZhonwen = mcu.getSharedTools().getShareString(context.getString(R.string.KeyLanguage), "0").equals("2");

            // -2 is the fallback for a missing extra, so tests against -2 below also match intents
            // that omit that extra, e.g. key_event 0 with no key_status gives key_status -2.
            int key_code = intent.getIntExtra("key_code", -2);
            int key_event = intent.getIntExtra("key_event", -2);
            int key_status = intent.getIntExtra("key_status", -2);
            switch (key_code) {
                case 27: // 静音
                    if (key_event == 0 && key_status == -2) {
                        wakeUpAndUnlock();
                        EventBus.getDefault().post(new SystemAction("sys.record"));
                    } else if (key_event == 1 && key_status == -2) {
                            // Fetched for every long toggle but used only when the device ends up
                            // in no-light mode.
                            Vibrator vibrator  =(Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);
                            // isNoLightMode is read here before the next line flips it, so both
                            // flags end with the same value; e.g. no-light false gives quiet true
                            // and no-light true.
                            mcu.getMcuShareDate().setQuiteMode(!mcu.getMcuShareDate().isNoLightMode());
                            mcu.getMcuShareDate().setNoLightMode(!mcu.getMcuShareDate().isNoLightMode());
                            //取消闪光灯
                            if (cameraHolder.getCamera() != null) {
                                // The flash is switched off on every toggle whenever a camera is
                                // open; the preview icon is updated only if the preview activity
                                // exists.
                                Camera.Parameters mPrameters = cameraHolder.getCamera().getParameters();
                                mPrameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                cameraHolder.getCamera().setParameters(mPrameters);
                                if(mcu.getVideoPreviewActivity() != null) {
                                    mcu.getVideoPreviewActivity().getFlashView().setImageResource(R.drawable.camera_flash_off_icon);
                                }
                            }
                            // These two posts run on every toggle, whichever mode results.
                            StatusBarCommon.getInstance().getBarView().bHiddenModeVideo();
                            EventBus.getDefault().post(new EventBusMessage(2403));
                        // True after the toggle means no-light mode was just entered: IR cut is
                        // closed and the pattern waits 100 ms then vibrates 100 ms, with -1
                        // meaning no repeat.
                        if (mcu.getMcuShareDate().isNoLightMode()) {
                            // 无光模式
                            PhlMgr.getmPhl().closeIRCUT();
                            vibrator.vibrate(new long[] {100, 100},-1);
                        }else {
                            if (isZhonwen) {
                                TTSManager.speak(context, "Normal Mode");
                            } else {
                                TTSManager.speak(context, "正常模式");
                            }

                            // On leaving no-light mode the LED is restored from mpu state, with
                            // audio checked before record; if neither is active, no LED call is
                            // made.
                            if (mpu.getMpuShareDate().isAudio()) {
                                PhlMgr.getmPhl().openLED(2,2);
                            } else if (mpu.getMpuShareDate().isRecord()) {
                                PhlMgr.getmPhl().openLED(1,2);
                            }
                        }
                    }
                    break;
                case 301://音频
                    // The two conditions are exclusive: press with key_event 1 starts PTT, while
                    // key_status 1 with no key_event ends it.
                    if (key_event == 1 && key_status == -2) {
                        EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    }
                    if (key_event == -2 && key_status == 1) {
                        EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
                    }
                    break;
                case 302://拍照
                    if (key_event == 0 && key_status == -2) {
                        wakeUpAndUnlock();
                        EventBus.getDefault().post(new SystemAction("sys.snapshot"));
                    }else if (key_event == 1 && key_status == -2) {
                        // key_event 1 only drives an LED; no snapshot is taken.
                        PhlMgr.getmPhl().openLED(5,1);
                    }
                    break;
                case 303://SOS
                    if (key_event == 0 && key_status == -2) {
                        // Without login the method returns, so the action also never reaches the
                        // superclass.
                        if(!mcu.getMcuShareDate().isLogin()){
                            return;
                        }
                        // Recording is requested only when not already running, so an SOS press
                        // never toggles a running recording off.
                        if (!mpu.getMpuShareDate().isRecord()) {
                            EventBus.getDefault().post(new SystemAction("sys.record"));
                        }
                        // A true dialog status sends sys.sos with 1 and the cancel prompt,
                        // otherwise 0; in both cases a video upload request follows.
                        if (mcu.getMcuShareDate().getDialogStatus()) {
                            if (isZhonwen) {
                                TTSManager.speak(context,"s o s cancel");
                            }else {
                                TTSManager.speak(context, "取消紧急报警");
                            }
                            EventBus.getDefault().post(new SystemAction("sys.sos", Integer.valueOf(1)));
                        }else{
                            if (isZhonwen) {
                                TTSManager.speak(context,"s o s");
                            }else {
                                TTSManager.speak(context, "紧急报警");
                            }
                            EventBus.getDefault().post(new SystemAction("sys.sos", Integer.valueOf(0)));
                        }

                        EventBus.getDefault().post(new SystemAction("sys.upload.video"));

                    }
                    else if(key_event == 1 && key_status == -2){
                        EventBus.getDefault().post(new SystemAction("sys.mark.file"));
                    }
                    break;
                case 24:                //加音量   静音
                    if (key_event == 0 && key_status == -2) {
                        EventBus.getDefault().post(new SystemAction("sys.volume.up"));
                    }else if (key_event == 1 && key_status == -2) {
                        // Toggles quiet mode, and the spoken prompt names the state being entered.
                        if (mcu.getMcuShareDate().isQuiteMode()) {
                            mcu.getMcuShareDate().setQuiteMode(false);
                            if (isZhonwen) {
                                TTSManager.speak(context, "Cancel quite Mode");
                            } else {
                                TTSManager.speak(context, "取消静音");
                            }
                        } else {
                            if (isZhonwen) {
                                TTSManager.speak(context, "Quite Mode");
                            } else {
                                TTSManager.speak(context, "静音模式");
                            }
                            mcu.getMcuShareDate().setQuiteMode(true);
                        }
                    }
                    break;
                case 25:                //减音量   录音
                    if (key_event == 0 && key_status == -2) {
                        EventBus.getDefault().post(new SystemAction("sys.volume.down"));
                    }else if (key_event == 1 && key_status == -2){
                        wakeUpAndUnlock();
                        EventBus.getDefault().post(new SystemAction("sys.record.audio"));
                    }
                    break;
            }

        }
        // The superclass receives the original action even when the key branches above already
        // posted their own actions.
        super.ActionCallback(action, context);
    }

    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag"})
    @SuppressWarnings("all")
    public void wakeUpAndUnlock() {
        PowerManager powerManager = (PowerManager) mcu.getSystemService(Service.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        // Acquiring a bright lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released
        // at once so no lock stays held.
        if(!isScreenOn) {
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mcu bright");
            wakeLock.acquire();
            wakeLock.release();
        }
        KeyguardManager keyguardManager = (KeyguardManager) mcu.getSystemService(Service.KEYGUARD_SERVICE);
        @SuppressLint("InvalidWakeLockTag") KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("mcu unLock");
        // A new KeyguardLock is made on each call; re-enabling before disabling makes the disable
        // take effect whatever its prior state.
        keyguardLock.reenableKeyguard();
        keyguardLock.disableKeyguard();
    }
}
