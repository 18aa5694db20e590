/*
 * Returns the zbar camera display orientation: a per-device configured value defaulting to 90
 * degrees, forced to 270 for one manufacturer and model pair.
 */
package com.mivibex.view.zbar;

import android.os.Build;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;

public class Define {
    public static int getCorrectDisplayOrientation(){
        int result = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION, 90);
        if(Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X"))
            result = 270;
        return result;
    }
}
