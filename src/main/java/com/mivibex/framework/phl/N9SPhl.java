/*
 * Adapts the app to the N9S model. init sets the inherited display and PTT flags, then builds a
 * key-event table and a one-entry broadcast table. The IUIFeature overrides supply a smaller font
 * for the login tile and fixed margins for the video preview layout. The LED and IR hooks do
 * nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class N9SPhl extends IPhl implements IUIFeature {
    private static final String N9S_PTT_DOWN = "com.yl.ptt.keydown";
    private static final String N9S_PTT_UP = "com.yl.ptt.keyup";
    private static final String N9S_OPERATE_IMP = "com.yl.operate.imp";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("N9S");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        // Key codes come from Android KeyEvent constants, except the raw code 251 below. The
        // second constructor argument differs between mappings and is passed through as given.
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_F1, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, 1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_CAMERA, 1, new SystemAction("sys.snapshot")));

        mKeyEvents.add(new PhlKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, 3, new SystemAction("sys.sos")));

        // PTT start and end share one key code and differ only in the second argument: 2 for start
        // and 1 for end.
        mKeyEvents.add(new PhlKeyEvent(251, 2, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(251, 1, new SystemAction("sys.ptt.end")));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), N9S_OPERATE_IMP));
    }



    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type uiItem) {
        // Calls equals on uiItem, so a null item throws NullPointerException; every non-LOGIN type
        // gets 18.
        if(uiItem.equals(SixPalaceItem.Type.LOGIN)) return 14;
        else return 18;
    }

    @Override
    public void openLED(int type, int action) {
    }

    @Override
    public void closeLED(int type) {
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
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> feature, T defaultValue) {
        // Each array holds four values in the left, top, right, bottom order that
        // LayoutParams.setMargins takes; for example, the surface view gets 25 at the top and 30
        // at the bottom. Features are matched by identity, and any other key falls through to the
        // interface default.
        if (feature == VideoPreviewActivity_relativeLayout2_LayoutParams_setMargins) {
            return (T) new Integer[]{0, 0, 0, 5};
        } else if (feature == VideoPreviewActivity_surfaceView_LayoutParams_setMargins) {
            return (T) new Integer[]{0, 25, 0, 30};
        } else {
            return IUIFeature.super.getUIGlobalFeature(feature, defaultValue);
        }
    }
}
