/*
 * Adapts the app to five models: DSJ-F1, DSJ-F2, WaterproofZ2, WaterproofZ2-G and HRT-DY. init
 * maps the hardware key broadcasts to system actions and registers a receiver for IR LED status
 * broadcasts. On each status broadcast the receiver turns the color effect on or off through
 * PhlMgr. The IR-cut and LED overrides are empty. init must run before exitAppCloseLed, which
 * unregisters the receiver.
 */
package com.mivibex.framework.phl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;
import java.util.Objects;

public class DSJF1Phl extends IPhl {
    private static final String CAMERA_KEY_UP = "com.runbo.camera.key.up";
    private static final String CAMERA_KEY_DOWN = "com.runbo.camera.key.down";
    private static final String POC_KEY_UP = "com.runbo.poc.key.up";
    private static final String POC_KEY_DOWN = "com.runbo.poc.key.down";
    private static final String SOS_KEY_UP = "com.runbo.sos.key.up";
    private static final String SOS_KEY_DOWN = "com.runbo.sos.key.down";
    private static final String FLASHLIGHT_KEY_UP = "com.runbo.flashlight.key.up";
    private static final String FLASHLIGHT_KEY_DOWN = "com.runbo.flashlight.key.down";
    private static final String MARK_KEY_UP = "com.runbo.mark.key.up";
    private static final String MARK_KEY_DOWN = "com.runbo.mark.key.down";
    private static final String VIDEO_KEY_UP = "com.runbo.video.key.up";
    private static final String VIDEO_KEY_DOWN = "com.runbo.video.key.down";
    public static final String AUDIO_KEY_UP = "com.runbo.audio.key.up";
    public static final String AUDIO_KEY_DOWN = "com.runbo.audio.key.down";
    private static final String IR_ACTION = "com.android.irled.status";

    private Context context;

    private IRBroadcastReceiver irBroadcastReceiver;

    public static boolean isDSJF1() {
        // Static, so callers can check the model without an instance; each comparison is exact.
        return android.os.Build.MODEL.equals("DSJ-F1") || android.os.Build.MODEL.equals("DSJ-F2")
                || android.os.Build.MODEL.equals("WaterproofZ2") || android.os.Build.MODEL.equals("WaterproofZ2-G")
                || android.os.Build.MODEL.equals("HRT-DY");
    }

    @Override
    public boolean isMatchDevice() {
        return isDSJF1();
    }

    /**
     * On this model IR state reaches the app only through IRBroadcastReceiver, so these overrides
     * do nothing.
     */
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
    public void init(Context context) {
        this.context = context;
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        mBcstEvents = new ArrayList<PhlBcstEvent>();
        // Snapshot, SOS, mark and record fire on key-up. PTT starts on POC key-down and ends on
        // key-up. Both audio key edges map to sys.customized.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), POC_KEY_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), POC_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_KEY_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), AUDIO_KEY_UP));
        // Registered with the context passed to init; exitAppCloseLed is the matching unregister.
        registerIRBroadcastReceiver();
    }

    @Override
    public void openLED(int type, int mode) {
    }

    @Override
    public void closeLED(int type) {
    }

    @Override
    public void exitAppCloseLed() {
        unregisterIRBroadcastReceiver();
    }

    /**
     * Each call replaces the field, so only the most recent receiver can be unregistered through
     * unregisterIRBroadcastReceiver.
     */
    public void registerIRBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IR_ACTION);
        irBroadcastReceiver = new IRBroadcastReceiver();
        context.registerReceiver(irBroadcastReceiver, filter);
    }


    public void unregisterIRBroadcastReceiver() {
        // The null check covers exitAppCloseLed being called before any receiver was registered.
        if (irBroadcastReceiver != null) {
            context.unregisterReceiver(irBroadcastReceiver);
        }
    }

    public class IRBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status extra equal to "on" turns the color effect on; any other value turns it
            // off. The context used is the receiver's argument, not the outer field.
            if (Objects.equals(intent.getAction(), IR_ACTION)) {
                if (intent.getStringExtra("status").equals("on")) {
                    PhlMgr.getInst().chooseColorEffect(context, true);
                } else {
                    PhlMgr.getInst().chooseColorEffect(context, false);
                }
            }
        }
    }
}
