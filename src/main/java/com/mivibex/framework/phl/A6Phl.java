/*
 * Device profile for the models "A6" and "BAV6": init sets the inherited camera-degree-fix flag
 * and maps the PTT down and up broadcasts to the start and end actions.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class A6Phl extends IPhl {
    /**
     * Static, so other code can test the model without an instance.
     */
    public static boolean isA6() {
        return (Build.MODEL.equals("A6")||Build.MODEL.equals("BAV6"));
    }

    @Override
    public boolean isMatchDevice() {
        return isA6();
    }

    @Override
    public void init(Context context) {
        // Set before the lists are built, so this flag holds for these models no matter what else
        // init does.
        bPhoneCameraDegreeFix=true;
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), "android.intent.action.PTT.down"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), "android.intent.action.PTT.up"));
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
    public void openLED(int type, int cmd) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void closeLED(int type) {
        switch (type) {
            default:
                break;
        }
    }
}
