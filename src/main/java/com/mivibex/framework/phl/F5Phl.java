/*
 * Adapts IPhl to devices whose Build.MODEL is exactly "F5", with no extra feature interfaces. init
 * sets the same inherited flags as F2Phl plus a "4/3" displayScale, then fills mBcstEvents with
 * five pairs of a SystemAction and a broadcast action. The LED, IR and exit hooks do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class F5Phl extends IPhl {

    private final String TAG = getClass().getSimpleName();

    /**
     * These are the broadcast actions paired in init; they are the same strings F2Phl uses for the
     * same system actions.
     */
    public final String CAMERA_BCST = "com.hebs.action.ACTION_SHUTTER_NOW";
    public final String VIDEO_DOWN_BCST = "com.hebs.action.ACTION_START_VIDEO_RECORD";
    public final String VIDEO_UP_BCST = "com.hebs.action.ACTION_STOP_VIDEO_RECORD";
    public final String SOS_BCST = "com.hebs.action.ACTION_SOS";
    public final String PTT_DOWN_BCST = "com.hebs.action.ACTION_START_PTT";
    public final String PTT_UP_BCST = "com.hebs.action.ACTION_STOP_PTT";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("F5");
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        // displayScale is held as a ratio string, and among these three models only this one sets
        // it.
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        bPhoneCameraDegreeFix = true;

        // A fresh list replaces any earlier one, so repeated init calls do not duplicate events.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_BCST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN_BCST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_BCST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN_BCST));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP_BCST));
    }

    @Override
    public void openLED(int light, int status) {

    }

    @Override
    public void closeLED(int light) {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void exitAppCloseLed() {

    }
}
