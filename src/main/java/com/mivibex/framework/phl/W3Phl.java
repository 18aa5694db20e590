/*
 * Configures the W3 model: init sets the inherited camera-degree flag and registers side-key
 * input, with PTT handled as broadcasts and the SOS and FN keys as raw key codes. The LED and IR
 * methods do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class W3Phl extends IPhl {

    private static final String PTT_KEY_DOWN = "android.intent.action.side_key.keydown.PTT";
    private static final String PTT_KEY_UP = "android.intent.action.side_key.keyup.PTT";
    private static final String FN_KEY_DOWN = "android.intent.action.side_key.keydown.FN";
    private static final String FN_KEY_UP = "android.intent.action.side_key.keyup.FN";
    private static final String SOS_KEY_DOWN = "android.intent.action.side_key.keydown.SOS";
    private static final String SOS_KEY_UP = "android.intent.action.side_key.keyup.SOS";

    private static final int FN_KEY_CODE = 0x83;
    private static final int SOS_KEY_CODE = 0x11C;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("W3");
    }

    @Override
    public void init(Context context) {
        // Inherited flag; init is the only place in this class that sets it.
        bPhoneCameraDegreeFix = true;

        mBcstEvents = new ArrayList<>();
        // Only the PTT down and up broadcasts are registered, as the start and end of a talk.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_KEY_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_KEY_UP));

        mKeyEvents = new ArrayList<>();
        // The FN key code appears twice, with second values 1 and 3, which gives one key two
        // SystemActions; SOS has only a value-1 entry.
        mKeyEvents.add(new PhlKeyEvent(SOS_KEY_CODE, 1, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(FN_KEY_CODE, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(FN_KEY_CODE, 3, new SystemAction("sys.mark.file")));
    }

    @Override
    public void openLED(int index, int ledAction) {
    }

    @Override
    public void closeLED(int index) {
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
}
