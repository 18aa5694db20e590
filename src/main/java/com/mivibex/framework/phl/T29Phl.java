/*
 * Hardware profile for devices whose model string is exactly "T29". init fills the inherited
 * broadcast event list so that the PTT down and up broadcasts map to the push-to-talk start and
 * end system actions. Every LED, IR-cut and auto-IR hook is an empty no-op.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class T29Phl extends IPhl {
    private static final String ACTION_BROAD_T29_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String ACTION_BROAD_T29_PTT_UP = "android.intent.action.PTT.up";

    @Override
    public boolean isMatchDevice() {
        // The match is exact and case-sensitive, so any other model string, including one with
        // extra text, is rejected.
        return Build.MODEL.equals("T29");
    }

    @Override
    public void init(Context ctx) {
        // 配置广播事件
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_T29_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_T29_PTT_UP));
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
