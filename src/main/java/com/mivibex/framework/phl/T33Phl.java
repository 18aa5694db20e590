/*
 * Hardware profile for the model "DATANG T33" that also answers camera and UI feature queries. The
 * constructor fills the key broadcast names, and init reads them to build the inherited event
 * list, which links each broadcast to a system action, and turns on the phone camera rotation fix.
 * LED and infrared hooks do nothing. The feature overrides return fixed values for a few keys and
 * defer every other key to the interface defaults.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class T33Phl extends IPhl implements ICameraFeature, IUIFeature {

    private final String TAG = getClass().getSimpleName();

    public T33Phl() {
        PTT_DOWN = "android.intent.action.PTT.down";
        PTT_UP = "android.intent.action.PTT.up";
        SOS_DOWN = "android.intent.action.SOS.down";
        SOS_UP = "android.intent.action.SOS.up";
        FN_DOWN = "android.intent.action.FNC.down";
        FN_UP = "android.intent.action.FNC.up";
    }

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("DATANG T33");
    }

    @Override
    public void init(Context ctx) {
        bPhoneCameraDegreeFix = true;
        // 配置广播事件
        mBcstEvents = new ArrayList<>();
        // PTT maps both edges, start on down and end on up, while SOS and the function key map
        // only their down broadcasts.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), FN_DOWN));
        // Both select button broadcasts map to the same customized system action, giving two
        // entries with equal actions but different broadcast names.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SELECT_FRONT));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SELECT_BACK));
    }

    @Override
    public void openLED(int iLedNo, int iFrequence) {
    }

    @Override
    public void closeLED(int iLedNo) {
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

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // Only cameraIndex == 1 is forced to 270 degrees. Every other value uses the interface
        // default.
        if (cameraIndex==1){
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Keys are compared by identity, so only the interface constant itself matches; it always
        // yields true and ignores the default.
        if(key == ICameraFeature.KEY_PHONE_CAMERA_PHOTO_ROTATE_SPECIAL){
            return (T) Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        // The status bar remaining time text is fixed at size 14; other UI keys fall back to the
        // interface default.
        if (key == StatusBarView_remainTimeView_setTextSize) {
            return (T) Integer.valueOf(14);
        } else {
            return IUIFeature.super.getUIGlobalFeature(key, def);
        }
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type iconType) {
        // Every icon type gets size 14, whatever the argument.
        return 14;
    }

    public static final String SELECT_FRONT = "android.intent.action.select_up_button.press";
    public static final String SELECT_BACK = "android.intent.action.select_down_button.press";
    private final String PTT_DOWN;
    private final String PTT_UP;
    private final String SOS_DOWN;
    private final String SOS_UP;
    private final String FN_DOWN;
    private final String FN_UP;
}
