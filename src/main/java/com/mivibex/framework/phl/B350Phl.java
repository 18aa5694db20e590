/*
 * Device profile for the models "B350" and "DSJ-T8": it drives the LEDs, laser, strobe and IR by
 * broadcasting a "level" extra that names the light, with "0" added to the name to switch it off.
 * Toggle state lives in four boolean fields, and openLED with cmd 4 flips the toggles for laser,
 * strobe and IR. Init sets inherited display and storage options, maps one key broadcast and
 * stores the context and MCUApplication that the light, IR and splash methods need. The class also
 * overrides camera orientation, IR capabilities, UI text size and side-bar positions.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

/**
 * 描述 : B350、DSJ-T8
 */
public class B350Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private final String TAG="B350Phl";

    public static boolean isB350() {
        return (Build.MODEL.equals("B350")||Build.MODEL.equals("DSJ-T8"));
    }

    @Override
    public boolean isMatchDevice() {
        return isB350();
    }

    private Context mContext;
    private MCUApplication mcu;
    @Override
    public void init(Context context) {
        mContext=context;
        // The application context must be an MCUApplication, or this cast throws.
        mcu = (MCUApplication) mContext.getApplicationContext();
        pttHdxEnable=true;
        // The display scale is kept as the ratio string "4/3", not as a number.
        displayScale="4/3";
        floatingFunction=false;
        startActivity=1;
        onlyStorageSD=true;
        nightVisionIndex=1;
        mBcstEvents=new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),B350_Key_Action));
    }

    /**
     * These strings are the "level" values openLight sends. closeLight appends "0", so "laser"
     * becomes "laser0".
     */
    private final String IR_LED="ir-led";
    private final String IR_CUT="ir-cut";
    private final String RED="red";
    private final String GREEN="green";
    private final String BLUE="blue";
    private final String LASER="laser";
    private final String RED_BLUE_WARN="strobe-blink";

    private static final String B350_Key_Action="com.passion.keyevent.keycode";

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // Both the record and ZBar Camera1 display orientations are forced to 0.
        if(key==KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T)Integer.valueOf(0);
        }
        else if(key==KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T)Integer.valueOf(0);
        }
        else if(key==KEY_SUPPORT_IRCUT) {
            return (T)Boolean.valueOf(true);
        }
        else if(key==KEY_AUTO_OR_MANUAL_IR_TYPE) {
            return (T)Boolean.valueOf(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... args) {
        switch (action) {
            // args[0] must be an Integer, since unboxing a null throws NullPointerException. IR
            // cut is always closed on the profile that PhlMgr.getmPhl() returns, and event 3208 is
            // posted only when the status is 1. Returning true marks the action as handled.
            case INIT_IR: {
                int status= (Integer) args[0];
                PhlMgr.getmPhl().closeIRCUT();
                if(status==1) {
                    EventBusCustom.post(3208);
                }
                return true;
            }
            case INIT_IR_2: {
                int irLed = (Integer) args[0];
                // An irLed of 0 enables auto IR and any other value disables it. In both cases IR
                // cut is closed afterwards.
                if (irLed == 0) {
                    PhlMgr.getmPhl().openAutoIR();
                } else {
                    PhlMgr.getmPhl().closeAutoIR();
                }
                PhlMgr.getmPhl().closeIRCUT();
                return true;
            }
        }
        return ICameraFeature.super.interceptCameraAction(action, args);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if(key==KEY_CANNOT_RECEIVE_ACTION_MEDIA_SHARED) {
            // Only DSJ-T8 answers true. B350 falls through to the default for this key.
            if(Build.MODEL.equals("DSJ-T8")) {
                return (T)Boolean.valueOf(true);
            }
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public void splashLanguagePostInitOperation(Activity activity, boolean isAddLanguage) {
        // Both parameters are ignored. The TTS settings screen is launched from the application
        // context, which needs FLAG_ACTIVITY_NEW_TASK because that context is not an Activity. The
        // launch also needs init to have set mcu.
        Intent mIntent = new  Intent();
        mIntent.setAction("com.android.settings.TTS_SETTINGS");
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcu.startActivity(mIntent);
    }

    @Override
    public void openLED(int type, int cmd) {
        // Types 1, 3 and 8 turn red, green and blue on whatever cmd is, and type 5 goes to
        // FlashUtils. Types 6, 4 and 7 act only when cmd is 4.
        switch (type) {
            case 1:
                openLight(RED);
                break;
            case 3:
                openLight(GREEN);
                break;
            case 8:
                openLight(BLUE);
                break;
            case 5: {
                FlashUtils.getInstance(mContext).setFlashModel();
                break;
            }
            case 6: {
                if(cmd==4) {
                    // Toggle trace: with redBlueFlag false, the call sends "strobe-blink" and sets
                    // the flag to true. The next call with cmd 4 sends "strobe-blink0" and clears
                    // the flag.
                    if(redBlueFlag) {
                        closeLight(RED_BLUE_WARN);
                    } else {
                        openLight(RED_BLUE_WARN);
                    }
                    redBlueFlag=!redBlueFlag;
                }
                break;
            }
            case 4: {
                if(cmd==4) {
                    if(laserFlag) {
                        closeLight(LASER);
                    } else {
                        openLight(LASER);
                    }
                    laserFlag=!laserFlag;
                }
                break;
            }
            case 7: {
                // isAutoControl starts true, so type 7 has no effect until closeAutoIR runs. After
                // that, with isIr false, the call opens IR, stores night-vision index 2 and posts
                // 3208.
                if (!isAutoControl) {
                    if (cmd == 4) {
                        if (isIr) {
                            closeIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                        } else {
                            openIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                        }
                        EventBusCustom.post(3208);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void closeLED(int type) {
        // Closing a toggled light also clears its flag, so the next openLED toggle turns it on
        // again. Type 7 closes IR even while auto control is on.
        switch (type) {
            case 1:
                closeLight(RED);
                break;
            case 3:
                closeLight(GREEN);
                break;
            case 8:
                closeLight(BLUE);
                break;
            case 6:
                closeLight(RED_BLUE_WARN);
                redBlueFlag=false;
                break;
            case 4:
                closeLight(LASER);
                laserFlag=false;
                break;
            case 7:
                closeIRCUT();
                break;
            default:
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set first, then the IR LED and IR cut broadcasts are sent in that order, and
        // the color effect is switched on last.
        isIr=true;
        openLight(IR_LED);
        openLight(IR_CUT);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT() {
        isIr=false;
        closeLight(IR_LED);
        closeLight(IR_CUT);
        PhlMgr.getInst().chooseColorEffect(mContext, false);
    }

    @Override
    public void openAutoIR() {
        // Auto IR here only sets a flag that blocks the manual type 7 toggle. No sensor is
        // registered.
        isAutoControl=true;
    }

    @Override
    public void closeAutoIR() {
        isAutoControl=false;
    }

    private void openLight(String light) {
        Log.i(TAG, "open light:" + light);
        // Each call sends one broadcast to the vendor backlight action, with the light name as
        // "level".
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", light);
        mContext.sendBroadcast(intent);
    }

    private void closeLight(String light) {
        Log.i(TAG, "close light:" + light);
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", light + "0");
        mContext.sendBroadcast(intent);
    }

    private boolean isIr=false;
    /**
     * These defaults start with IR off and auto control on, and the red-blue strobe and laser
     * toggles in their off state.
     */
    private boolean isAutoControl=true;
    private boolean redBlueFlag=false;
    private boolean laserFlag=false;

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == SideBar_paint_setTextSize) {
            // The side-bar text size is fixed at 15.
            return (T)Integer.valueOf(15);
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public int getInfraredArrItemId(int index) {
        // The same array resource is returned for every index.
        return R.array.specialInfraredItem;
    }


    @Override
    public float getSideBarXPos(int index, float offset) {
        // X is a fixed 5, whatever the index or offset.
        return 5;
    }

    @Override
    public float getSideBarYPos(int index, float offset) {
        // Y is index*12+11, and offset is ignored. For example, index 0 gives 11 and index 2 gives
        // 35.
        if (0 == index) {
            return 11;
        } else {
            return index * 12 + 11;
        }
    }
}
