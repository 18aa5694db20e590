/*
 * Adapts the app to the N630 model, which is matched by either of two exact model strings. init
 * registers only two broadcast mappings, from the PTT down and up intents to sys.ptt.start and
 * sys.ptt.end, and does not keep the context argument. Every LED, IR-cut, auto-IR and exit hook is
 * a no-op.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class N630Phl extends IPhl {
    private static final String PTT_ACTION_DOWN = "android.intent.action.PTT.down";
    private static final String PTT_ACTION_UP = "android.intent.action.PTT.up";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("N630") || Build.MODEL.equals("ioutdoor N630");
    }

    @Override
    public void init(Context context) {
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_ACTION_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_ACTION_UP));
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
