/*
 * Configures a model that uses one key-event broadcast mapped to sys.customized, along with PTT,
 * display-scale and start settings. Every LED, IR-cut and auto-IR hook is empty, so those calls do
 * nothing on this model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class DSJH3 extends IPhl {

    private static final String KEY_EVENT = "android.intent.action.KEY_EVENT";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("dsj_h3");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList();
        // A single entry covers every key, and no context is stored.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), KEY_EVENT));
    }

    @Override
    public void openIRCUT() {
    }

    @Override
    public void closeIRCUT() {
    }

    @Override
    public void openLED(int ledColor, int ledAction) {
    }

    @Override
    public void closeLED(int ledColor) {
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }
}
