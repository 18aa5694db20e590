/*
 * Adapts the shared peripheral layer to a device whose model string is exactly ZNGP-01A. init
 * stores the application context, sets the display flags, and fills two event lists. One list ties
 * a raw key code and state to a SystemAction, and the other ties a named broadcast action to one.
 * The camera and UI lookups answer a few keys with values for this model and pass every other key
 * to the interface defaults. The IR and LED hooks do nothing here. init must run before
 * getUniqueCode or getUIGlobalFeature, because both read mcu.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class ZNGP01APhl extends IPhl implements ICameraFeature,IUIFeature {

    /**
     * The comparison is exact and case-sensitive, so any other spelling of the model falls through
     * to the other device classes.
     */
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("ZNGP-01A");
    }

    /**
     * Holds null until init casts the application context into it.
     */
    private MCUApplication mcu;
    @Override
    public void init(Context context) {
        mcu=(MCUApplication)context.getApplicationContext();

        pttHdxEnable=true;
        displayScale="4/3";//显示比例
        floatingFunction=false;//显示浮动按键

        //启动后进入界面
        startActivity=1;

        // Both lists are replaced rather than appended to, so calling init again does not
        // duplicate entries.
        mKeyEvents=new ArrayList<>();
        mBcstEvents=new ArrayList<>();

        // Key code 135 is registered twice: state 3 starts push-to-talk and state 4 ends it,
        // giving a start/end pair for the same key.
        mKeyEvents.add(new PhlKeyEvent(135,3,new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(135,4,new SystemAction("sys.ptt.end")));

        // The action constants used here are declared below, but they are private final Strings
        // with literal values, so they are compile-time constants and already hold their values
        // when init runs.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),VIDEO_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),VIDEO_LONG_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"),AUDIO_SHORT_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"),FN_SHORT_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"),FN_LONG_PRESS));

        // This entry reuses the FN_LONG_PRESS action that the sys.sos entry above already uses, so
        // that broadcast action appears twice in the list with two different system actions.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"),FN_LONG_PRESS));

        // A PTT short press maps to the same snapshot action as a video short press.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),PTT_SHORT_PRESS));

    }
    private final String VIDEO_SHORT_PRESS="com.ly.action.KEYCODE_F4_TV";
    private final String VIDEO_LONG_PRESS="com.ly.action.KEYCODE_F4_SOS";
    private final String AUDIO_SHORT_PRESS="com.ly.action.KEYCODE_F2_VIDEO";
    private final String AUDIO_LONG_PRESS="com.ly.action.KEYCODE_F2_PIC";
    private final String FN_SHORT_PRESS="com.ly.action.KEYCODE_F3_AUDIO";
    private final String FN_LONG_PRESS ="com.ly.action.KEYCODE_F3_BT";
    private final String PTT_SHORT_PRESS="com.ly.action.KEYCODE_F1_PPT_SHORT_PRESS";
    private final String PTT_LONG_PRESS ="com.ly.action.KEYCODE_F1_PPT_LONG_PRESS";

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void openLED(int type, int state) {

    }

    @Override
    public void closeLED(int type) {

    }

    @Override
    public void exitAppCloseLed() {

    }

    /**
     * On Q and later, or when no telephony service is returned, the method skips the lookup and
     * returns the empty string. From O it reads slot 0 with getImei(0), on M and N it uses
     * getDeviceId(0), and older releases use the slotless getDeviceId().
     */
    @Override
    public String getUniqueCode(){
        TelephonyManager tm = (TelephonyManager) mcu.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = "";
        if (tm != null && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                deviceid = tm.getImei(0);
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                deviceid = tm.getDeviceId(0);
            }else{
                deviceid = tm.getDeviceId();
            }
        }
        return deviceid;
    }

    /**
     * Keys are matched by reference with ==, so only the exact constant instances are caught. For
     * them, the answer is false regardless of defaultValue.
     */
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue){
        if(key==KEY_HAS_FRONT_CAMERA){
            return (T)Boolean.FALSE;
        }else if(key==KEY_CAM2_STOP_PREVIEW_FOR_CAPTURE){
            return (T)Boolean.FALSE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key,defaultValue);
    }

    /**
     * Each branch casts an Integer or Integer[] to T without a check, so the caller's key must
     * carry the matching type. Most sizes pass through dip2px with mcu. For example, both zoom
     * buttons get a 20 dp by 20 dp size converted to pixels.
     */
    @Override
    public <T>  T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if(key==VideoPreviewActivity_zoomNarrowBtn_changeViewSize || key==VideoPreviewActivity_zoomEnlargeBtn_changeViewSize){
            return (T)new Integer[]{BVCommonUtils.dip2px(mcu,20),BVCommonUtils.dip2px(mcu,20)};
        }else if(key==VideoPreviewActivity_resolutionView_setTextSize || key==VideoPreviewActivity_remainView_setTextSize){
            return (T)Integer.valueOf(12);
        }else if(key==VideoPreviewActivity_seekbarNumberView_setViewMargin){
            return (T)new Integer[]{BVCommonUtils.dip2px(mcu,5),BVCommonUtils.dip2px(mcu,5),-1,-1};
        }else if(key==LoginFragment_inputLinearLayout_setViewMargin){
            // These login margins are passed as raw numbers with no dip2px conversion, unlike the
            // other size values.
            return (T)new Integer[]{30,30,30,0};
        }else if(key==StatusBarView_remainTimeView_setTextSize){
            return (T)Integer.valueOf(10);
        }else if(key == StatusBarView_batteryText_setTextSize){
            return (T)Integer.valueOf(10);
        }else if(key==StatusBarView_wifiImage_changeViewSize || key==StatusBarView_m4GImage_changeViewSize
                || key==StatusBarView_loginSuccessImage_changeViewSize || key==StatusBarView_faceAndCarImage_changeViewSize){
            return (T)new Integer[]{BVCommonUtils.dip2px(mcu,20),BVCommonUtils.dip2px(mcu,16)};
        }else if(key==StatusBarView_batteryImage_changeViewSize){
            return (T)new Integer[]{BVCommonUtils.dip2px(mcu,15),BVCommonUtils.dip2px(mcu,13)};
        }else if(key==StatusBarView_sdcardImage_changeViewSize){
            return (T)new Integer[]{BVCommonUtils.dip2px(mcu,18),BVCommonUtils.dip2px(mcu,15)};
        }else if(key==PopupGroupDialog_layout_changeViewSize){
            // The -1 is passed through unchanged as the first element, and only the second element
            // is converted from 200 dp.
            return (T)new Integer[]{-1,BVCommonUtils.dip2px(mcu,200)};
        }
        return IUIFeature.super.getUIGlobalFeature(key,defaultValue);
    }

}
