/*
 * Adapts the app to the P01 model. init leaves the key-event list empty, ignores the context
 * argument, and maps a single side-key broadcast intent to the sys.customized action. Every LED,
 * IR-cut, auto-IR and exit hook is a no-op.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class P01Phl extends IPhl {
    private static final String P01_ACTION = "android.intent.action.SIDE_KEY_INTENT";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("P01");
    }

    @Override
    public void init(Context context) {
        mKeyEvents = new ArrayList<>();

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), P01_ACTION));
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
}
