/*
 * Device profile for a single model, matched by exact Build.MODEL. init maps raw key codes paired
 * with action values to system actions. Every LED and infrared hook is a no-op.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.util.ArrayList;

public class Ziver6763Phl extends IPhl {

    private static final String TAG = "Ziver6763Phl";

    @Override
    public boolean isMatchDevice() {
      return Build.MODEL.equals("ziver6737m_65_m0");
    }

    @Override
    public void init(Context context) {
        // Key 277 maps to PTT start on value 3 and PTT end on value 4. Keys 278 and 27 each map
        // two values to different actions; for example, key 27 with 1 is snapshot and with 3 is
        // record. The context argument is not used.
        mKeyEvents = new ArrayList<>();
        mKeyEvents.add(new PhlKeyEvent(277, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(277, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(278, 3, new SystemAction("sys.sos")));
        mKeyEvents.add(new PhlKeyEvent(278, 1, new SystemAction("sys.customized")));
        mKeyEvents.add(new PhlKeyEvent(27, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(27, 3, new SystemAction("sys.record")));
    }

    @Override
    public void openLED(int ledName, int ledMode) {

    }

    @Override
    public void closeLED(int ledName) {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void exitAppCloseLed() {

    }
}
