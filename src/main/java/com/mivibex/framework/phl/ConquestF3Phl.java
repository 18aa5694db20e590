/*
 * Device profile for the "CONQUEST-F3" model that maps PTT and SOS broadcasts and hardware key
 * codes to system actions. Every LED and IR hook is left empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class ConquestF3Phl extends IPhl {
    private final String ACTION_PTT_UP = "android.intent.action.PTT.up";
    private final String ACTION_PTT_DOWN = "android.intent.action.PTT.down";
    private final String ACTION_SOS = "tyd.intent.action.sos";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("CONQUEST-F3");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();
        // PTT down starts push-to-talk and PTT up ends it, so both broadcasts must be registered.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_PTT_UP));

        // The first argument is the key code. Code 304 appears twice, once with second argument 1
        // and once with 3, and maps to a different action for each.
        mKeyEvents.add(new PhlKeyEvent(294, 1, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(304, 1, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(304, 3, new SystemAction("sys.record")));
    }

    /**
     * LED and IR hooks on this model are no-ops, so callers can invoke them without effect.
     */
    @Override
    public void openLED(int lightType, int param) {

    }

    @Override
    public void closeLED(int lightType) {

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
