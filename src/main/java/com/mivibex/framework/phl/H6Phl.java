/*
 * Configures the peripheral layer for devices reporting model H6 or WW_X00QD. init binds one
 * hardware key code to the SOS and video-upload actions and binds two PTT broadcasts to starting
 * and ending PTT. Every LED and IR method is left empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class H6Phl extends IPhl {
    /**
     * In init, the down broadcast maps to sys.ptt.start and the up broadcast maps to sys.ptt.end.
     */
    private final String ACTION_PTT_UP = "android.intent.action.PTT.up";
    private final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("H6")||Build.MODEL.equals("WW_X00QD");
    }

    @Override
    public void init(Context context) {
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        // The models differ only in key code, 286 for WW_X00QD and 284 for H6. Each model gets two
        // entries on the same key with second argument 3: one for sys.sos and one for
        // sys.upload.video with 1.
        if (Build.MODEL.equals("WW_X00QD")) {
            mKeyEvents.add(new PhlKeyEvent(286, 3, new SystemAction("sys.sos")));
            mKeyEvents.add(new PhlKeyEvent(286, 3, new SystemAction("sys.upload.video", 1)));
        } else {
            if (Build.MODEL.equals("H6")) {
                mKeyEvents.add(new PhlKeyEvent(284, 3, new SystemAction("sys.sos")));
                mKeyEvents.add(new PhlKeyEvent(284, 3, new SystemAction("sys.upload.video", 1)));
            }
        }
        // The broadcast bindings are added for both models, whichever key branch ran.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_PTT_UP));

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void closeLED(int ls) {

    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void openLED(int ls, int lv) {

    }
}
