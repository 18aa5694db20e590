/*
 * Profile for the models "T6A" and "T8" built on DefaultPhl, where every LED and infrared hook
 * simply delegates to the parent. init runs the parent setup first and then overrides display and
 * storage settings only on T6A, so a T8 keeps the parent's values. The device number is read from
 * a system property through reflection and is served both directly and through the custom IMEI
 * feature key.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;

import java.lang.reflect.Method;

public class T6APhl extends DefaultPhl implements IUIFeature, IOtherFeature {
    final private String TAG = "T6APhl";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("T6A") || Build.MODEL.equals("T8");
    }

    @Override
    public void init(Context ctx) {
        // This must run first so the T6A assignments below overwrite the parent's values instead
        // of being overwritten by them.
        super.init(ctx);
        if (Build.MODEL.equals("T6A")) {
            pttHdxEnable = true;
            displayScale = "4/3";
            floatingFunction = false;
            startActivity = 1;
            onlyStorageSD = true;
        }
    }

    @Override
    public void openLED(int iLedNo, int iFrequence) {
        super.openLED(iLedNo, iFrequence);
    }

    @Override
    public void closeLED(int iLedNo) {
        super.closeLED(iLedNo);
    }

    @Override
    public void openIRCUT() {
        super.openIRCUT();
    }

    @Override
    public void closeIRCUT() {
        super.closeIRCUT();
    }

    @Override
    public void openAutoIR() {
        super.openAutoIR();
    }

    @Override
    public void closeAutoIR() {
        super.closeAutoIR();
    }

    @Override
    public void exitAppCloseLed() {
        super.exitAppCloseLed();
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
        if (key == IOtherFeature.KEY_GET_CUSTOM_IMEI) {
            // 从系统属性获取设备编号
            String imei = getUniqueCode();
            return imei == null ? (T) "" : (T) imei;
        }
        return super.getOtherGlobalFeature(key, def);
    }

    /**
     * Cached reflective handle, resolved on the first getUniqueCode call and reused afterwards. It
     * stays null if the lookup fails, so the next call retries.
     */
    private Method getStringMethod = null;

    @Override
    public String getUniqueCode() {
        try {
            if (getStringMethod == null) {
                Class<?> claz = Class.forName("android.os.SystemProperties");
                getStringMethod = claz.getMethod("get", String.class, String.class);
            }
            // The method is static, so the receiver is null, and the second argument is the
            // fallback returned when the property is unset. Any reflection failure is logged and
            // yields an empty string.
            return (String) getStringMethod.invoke(null, "gsm.serial", "");
        } catch (Exception e) {
            Log.e(TAG, "Platform error: " + e.toString());
        }
        return "";
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
        // The zero margins apply only on T6A, while the portrait flag applies to both models.
        if (key == MsgActivity_videoPreviewLayout_setViewMargin && Build.MODEL.equals("T6A")) {
            return (T) new Integer[]{0, 0, 0, 0};
        } else if (key == GoogleMapActivity_onCreate_Orientation_PORTRAIT) {
            return (T) Boolean.TRUE;
        } else {
            return super.getUIGlobalFeature(key, def);
        }
    }

    @Override
    public String getDeviceName(String origin) {
        return "4GZFY";
    }

}
