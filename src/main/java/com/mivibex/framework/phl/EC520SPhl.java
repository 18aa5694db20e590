/*
 * Adapts the shared device layer to the EC520S and EC520 models. isMatchDevice selects the class
 * by Build.MODEL, and init fills the inherited capture settings and a table that maps broadcasts
 * to actions. The feature getters answer a few camera, storage, TTS and UI keys and pass every
 * other key to the interface defaults. LED and IR-cut calls drive numbered lights through
 * LightManagerEx. The IR-cut calls also switch the colour effect through PhlMgr using the context
 * saved by init, so init has to run before openIRCUT or closeIRCUT.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.tdtech.light.LightManagerEx;

import java.util.ArrayList;

/**
 * EC520S/EC520 device PHL
 */
public class EC520SPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private static final String TAG = "EC520SPhl";
    private Context mContext;
    private boolean isIr = false;

    /**
     * 设备是否匹配
     */
    public static boolean isDQEC520Zfy() {
        // Static, so it can be asked before any instance exists; the comparison is exact and
        // case-sensitive, so only the strings "EC520S" and "EC520" match.
        return (Build.MODEL.equals("EC520S") || Build.MODEL.equals("EC520"));
    }

    @Override
    public boolean isMatchDevice() {
        return isDQEC520Zfy();
    }

    @Override
    public void init(Context context) {
        mContext = context;

        pttHdxEnable = true;  // 是否支持半双工
        fps = 30;
        videoWidth = 1280;
        videoHeight = 720;
        displayScale = "4/3";
        floatingFunction = false ;
        startActivity = 1;

        // Both lists are rebuilt on each init, so a repeated call replaces earlier entries instead
        // of adding duplicates; no key events are registered for this model.
        mBcstEvents = new ArrayList<>();
        mKeyEvents = new ArrayList<>();

        // 监听广播(采集和拍照)
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),
                "com.tdtech.action.KEYEVENT_MEDIA_RECORD_UP"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"),
                "com.tdtech.action.KEYEVENT_AUDIO_RECORD_UP"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),
                "com.tdtech.action.KEYEVENT_CAMERA_UP"));

        // 监听广播( PTT down up )
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"),
                "com.tdtech.action.KEYEVENT_PTT_DOWN"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"),
                "com.tdtech.action.KEYEVENT_PTT_UP"));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"),
                "com.tdtech.action.KEYEVENT_IMP_UP"));

        // 监听广播(SOS)
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"),
                "com.tdtech.action.KEYEVENT_SOS_DOWN"));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> feature, T defaultValue) {
        // Keys are compared by reference, so only these exact constants match; any other key goes
        // to the interface default together with defaultValue.
        if (feature == ICameraFeature.KEY_CAM1_PHOTO_USE_MCU_PARAM_SIZE) {
            return (T)(Boolean)(true);   // 摄像头1拍照时使用MCU参数中的分辨率
        }

        if (feature == KEY_SUPPORT_IRCUT) {
            return (T)(Boolean)(true);
        }
        if (feature == KEY_SUPPORT_AUTO_IRCUT) {
            return (T)(Boolean)(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(feature, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> feature, T defaultValue) {
        if (feature == KEY_CUSTOM_BUILTIN_ROOT_PATH) {
            return (T)("/app");
        }
        if (feature == KEY_USE_TTS_BROADCAST) {
            return (T)(Boolean)(true);
        }
        return IOtherFeature.super.getOtherGlobalFeature(feature, defaultValue);
    }

    // led_type_red:1 led_type_yellow:2 led_type_green:3

    public void getLedLight(int color) {


        // The ids returned by getLights(0) are only logged; the light set below is always id 8.
        int[] light = LightManagerEx.getInstance().getLights(0);
        for (int i : light) {

            Log.i("123", "i=" + i);


        }

        LightManagerEx.LightParameter parameters = new LightManagerEx.LightParameter();



        parameters.setColor(color);


        LightManagerEx.getInstance().setLight(8, parameters);

    }


    @Override
    public void openLED(int type, int micphone) {



        // Only types 1 to 3 with micphone equal to 1 set a colour. For example, openLED(2, 1) sets
        // 0x00FFFF00, while openLED(2, 0) or openLED(4, 1) changes nothing.
        switch (type) {
            case 1:
                if(micphone == 1){
                    getLedLight(0x00FF0000);//red
                }
                break;
            case 2:
                if(micphone == 1){
                    getLedLight(0x00FFFF00);//yellow

                }
                break;
            case 3:
                if(micphone == 1){
                    getLedLight(0x0000FF00);//green
                }
                break;
        }

    }

    @Override
    public void closeLED(int type) {



        // Types 1 to 3 all turn off the same light 8, so closing any one of them clears whichever
        // colour openLED last set; other types do nothing.
        switch (type) {
            case 1:


                 LightManagerEx.getInstance().turnOff(8);


                break;
            case 2:

                LightManagerEx.getInstance().turnOff(8);

                break;
            case 3:

                LightManagerEx.getInstance().turnOff(8);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void openIRCUT() {
        // Turns light 9 on with colour value 1, then switches the colour effect through PhlMgr
        // using the context from init; closeIRCUT undoes both steps in the same order.
        LightManagerEx.LightParameter parameters = new LightManagerEx.LightParameter();


        parameters.setColor(1);


        LightManagerEx.getInstance().setLight(9, parameters);

        PhlMgr.getInst().chooseColorEffect(mContext, true);

    }

    @Override
    public void closeIRCUT() {
        LightManagerEx.getInstance().turnOff(9);

        PhlMgr.getInst().chooseColorEffect(mContext, false);

    }

    /**
     * Looks up the CSensor unit by its class name, so SysMgr must hold a CSensor under that name;
     * closeAutoIR removes the listener through the same lookup.
     */
    @Override
    public void openAutoIR() {
        ((CSensor)(SysMgr.getInst().getUnit(CSensor.class.getName())))
                .registerLightSensor(2, 15, 5);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor)(SysMgr.getInst().getUnit(CSensor.class.getName())))
                .unregisterLightListener();
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> feature, T defaultValue) {

        // Keys are compared by reference as in the other getters; margin arrays hold four px
        // values and text sizes are plain integers.
        if (feature == SettingActivity_startActivityText_setTextSize ||
                feature == SixPalaceAllSettingAdapter_configure_name_setTextSize) {
            return (T)(Integer) 12;
        }
        if (feature == SettingActivity_startActivityText_setViewMargin) {
            return (T)(new Integer[]{ 0, 20, 0, 0 });
        }
        if (feature == PopupGroupDialog_layout_changeViewSize) {
            // 单位为 px；请自行转换; -1 代表不指定宽度或高度
            return (T)(new Integer[] { -1, 200 });
        }
        if (feature == LoginFragment_inputLinearLayout_setViewMargin) {
            // 单位为 px
            return (T)(new Integer[] { 20, 20, 30, 0 });
        }
        if (feature == LoginFragment_mCheckBoxUA_setViewMargin
                || feature == LoginFragment_mLoginCheckBox_setViewMargin) {
            // 单位为 px
            return (T)(new Integer[] { 20, 20, 0, 0 });
        }
        return IUIFeature.super.getUIGlobalFeature(feature, defaultValue);
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // LOGIN items get size 10 and every other type gets 11; type must not be null because
        // equals is called on it.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 10;
        }
        return 11;
    }
}
