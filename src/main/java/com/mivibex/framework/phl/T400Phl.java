/*
 * Hardware profile for the model "T400". init sets inherited flags for half-duplex PTT, a 4/3
 * display scale, no floating function, start activity 1 and the phone camera rotation fix, and
 * then builds the broadcast event list. PTT and SOS use fixed broadcast names, while the snapshot
 * and record keys use different broadcast names depending on the Android API level. LED and
 * infrared hooks are no-ops.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class T400Phl extends IPhl {
    private final String TAG = getClass().getSimpleName();

    private static final String BCST_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String BCST_PTT_UP = "android.intent.action.PTT.up";

    /**
     * The HIGH and LOW pairs are alternatives, and init registers exactly one of the two pairs.
     */
    private static final String BCST_RECORD_DOWN_HIGH = "android.intent.action.FUN1.down";
    private static final String BCST_RECORD_DOWN_LOW = "android.intent.action.p2.down";
    private static final String BCST_CAMERA_DOWN_HIGH = "android.intent.action.FUN.down";
    private static final String BCST_CAMERA_DOWN_LOW = "android.intent.action.p1.down";

    private static final String BCST_SOS_DOWN = "android.intent.action.SOS.down";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("T400");
    }

    @Override
    public void init(Context ctx) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        bPhoneCameraDegreeFix = true;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BCST_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BCST_PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), BCST_SOS_DOWN));

        // Only API level 27 (Android 8.1) takes the p1 and p2 names; any other level, lower or
        // higher, takes FUN and FUN1. For example, on API 29 sys.snapshot listens for the FUN down
        // broadcast.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1) {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), BCST_CAMERA_DOWN_LOW));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), BCST_RECORD_DOWN_LOW));
        } else {
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), BCST_CAMERA_DOWN_HIGH));
            mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), BCST_RECORD_DOWN_HIGH));
        }


    }

    @Override
    public void openLED(int iLedNo, int iFrequence) {
    }

    @Override
    public void closeLED(int iLedNo) {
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
