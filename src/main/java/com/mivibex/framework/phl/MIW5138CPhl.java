/*
 * Adapts the app to devices whose model string is exactly MIW5138C. init fills the inherited
 * configuration flags and two event tables: key events that pair a code and an action number with
 * a SystemAction, and one broadcast event for the SOS press intent. init also keeps the context,
 * which openLED later uses to switch the flashlight. Photo rotation is overridden for one camera,
 * and the IR-cut, auto-IR and exit hooks do nothing on this model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;

import java.util.ArrayList;

public class MIW5138CPhl extends IPhl implements ICameraFeature {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set only by init and handed to FlashUtils in openLED, so init must run before the LED can be
     * switched.
     */
    private Context mContext;

    private final String SOS_DOWN = "android.intent.action.hyw.PRESS_SOS_KEY";
    private final String SOS_LONG_PRESS = "android.intent.action.hyw.LONG_PRESS_SOS_KEY";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("MIW5138C");
    }

    @Override
    public void init(Context context) {
        mContext = context;
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        // Both lists are created fresh, so a second init call replaces the earlier mappings
        // instead of appending to them.
        mBcstEvents = new ArrayList<>();
        mKeyEvents = new ArrayList<>();
        mKeyEvents.add(new PhlKeyEvent(140, 1, new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(142, 1, new SystemAction("sys.snapshot")));
        mKeyEvents.add(new PhlKeyEvent(138, 3, new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(137, 3, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(137, 4, new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(140, 1, new SystemAction("sys.record")));

        mKeyEvents.add(new PhlKeyEvent(141, 1, new SystemAction("sys.led.control", new PhlLedParams(5, 4))));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
    }


    @Override
    public void openLED(int type, int action) {
        // Only the pair (5, 4) does anything, the same pair carried by the PhlLedParams of the
        // sys.led.control key mapping in init. Any other type or action is ignored.
        if (type == 5 && action == 4) {
            FlashUtils.getInstance(mContext).setFlashModel();
        }
    }

    @Override
    public void closeLED(int type) {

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
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        // Only camera 0 with Camera2 in use is forced to 270 degrees. All other cases use the
        // interface default.
        if(useCamera2 && cameraId == 0){
            return 270;
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }
}
