/*
 * Adapts the app to the L573F model, where init maps the camera side key to push-to-talk. The LED
 * and IR methods have empty bodies.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class L573FPhl extends IPhl {
    private static final String SIDE_KEY_UP = "android.intent.action.side_key.keyup.CAMERA";
    private static final String SIDE_KEY_DOWN = "android.intent.action.side_key.keydown.CAMERA";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("L573F");
    }

    @Override
    public void init(Context application) {
        mBcstEvents = new ArrayList<>();
        // Pressing the camera side key starts PTT and releasing it ends PTT.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), SIDE_KEY_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), SIDE_KEY_UP));
    }

    @Override
    public void openLED(int ledId, int requestCode) {

    }

    @Override
    public void closeLED(int ledId) {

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
