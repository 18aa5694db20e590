/*
 * Device profile for the models "Android" and "LEDEN-L1": it reports a 90-degree rotation for
 * camera index 0 on both the Camera1 and Camera2 paths and leaves every other index to the
 * interface defaults. Init maps three broadcasts, PTT down, PTT up and poc.up, to start, end and
 * record actions.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class AndroidPhl extends IPhl implements ICameraFeature {
    private final String TAG="AndroidPhl";

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("Android")||Build.MODEL.equals("LEDEN-L1"));
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Index 0 gets a fixed 90, while index 1 or any other value falls through to the
        // ICameraFeature default.
        if(cameraIndex==0)
            return 90;
        else
            return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        // This mirrors getCamera1Rotation, so both camera APIs get the same rotation for index 0.
        if(cameraIndex==0)
            return 90;
        else
            return ICameraFeature.super.getCamera2Rotation(cameraIndex);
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

    @Override
    public void openLED(int type, int cmd) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public void init(Context context) {
        // Each call replaces the list, so the three mappings are not duplicated if init runs
        // twice.
        mBcstEvents=new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"),"android.intent.action.PTT.down"));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"),"android.intent.action.PTT.up"));
        // The "sys.record" action is tied to the poc.up broadcast, not to a PTT action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),"android.intent.action.poc.up"));
    }
}
