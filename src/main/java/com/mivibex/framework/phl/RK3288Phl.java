/*
 * Profile for the rk3288 model that reports the UVC camera self-check feature as off and passes
 * every other camera feature key to DefaultPhl.
 */
package com.mivibex.framework.phl;

import android.os.Build;

import com.mivibex.framework.features.ICameraFeature;

/**
 * 设备层
 */
public class RK3288Phl extends DefaultPhl implements ICameraFeature  {

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("rk3288");
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defVal) {

        if (key == ICameraFeature.KEY_UVC_CAM_SELF_CHECK) {
            return (T) Boolean.FALSE;
        }
        return super.getCameraGlobalFeature(key, defVal);
    }




}
