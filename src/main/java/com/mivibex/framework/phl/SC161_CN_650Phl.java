/*
 * Profile for models "650" and "DSO-C650". init() only builds the key mapping: each system action
 * is bound to a specific key event (down, up or long press) of the camera, record, SOS or PTT key.
 * LED and IR methods do nothing on this device. getUniqueCode() reads the nv.serialno system
 * property through reflection. The Method it looks up is cached in a static field and shared by
 * all instances.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SC161_CN_650Phl extends IPhl {
    private static String CAMERA_DOWN = "android.action.CAMERA_DOWN";
    private static String CAMERA_UP = "android.action.CAMERA_UP";
    private static String CAM_LONG_PRESS = "android.action.CAM_LONG_PRESS";
    private static String PTT_DOWN = "android.action.PTT_DOWN";
    private static String PTT_UP = "android.action.PTT_UP";
    private static String PTT_LONG_PRESS = "android.action.PTT_LONG_PRESS";

    private static String RECORD_UP = "android.action.RECORD_UP";
    private static String RECORD_DOWN = "android.action.RECORD_DOWN";
    private static String REC_LONG_PRESS = "android.action.REC_LONG_PRESS";

    private static String SOS_UP = "android.action.SOS_UP";
    private static String SOS_DOWN = "android.action.SOS_DOWN";
    private static String SOS_LONG_PRESS = "android.action.SOS_LONG_PRESS";

    @Override
    public void init(Context ctx) {
        mBcstEvents = new ArrayList<>();
        //一些系统广播事件对应的系统Action
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_UP));
        // Audio recording uses a long press of the record key, while a plain press goes to video
        // recording.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), REC_LONG_PRESS));

        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), RECORD_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_LONG_PRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
    }

    @Override
    public boolean isMatchDevice() {
        return is650ZFY();
    }


    /**
     * Static, so it can be called without an instance; it needs an exact match on one of two model
     * names.
     */
    public static boolean is650ZFY() {
        return Build.MODEL.equals("650") || Build.MODEL.equals("DSO-C650");
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public void openLED(int whichLED, int sw) {

    }

    @Override
    public void closeLED(int whichLED) {

    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public void openIRCUT() {

    }

    /**
     * Cached on first use; later calls skip the reflective lookup.
     */
    private static Method getStringMethod;

    /**
     * 通过反射读取系统属性 nv.serialno 作为设备唯一码
     */
    @Override
    public String getUniqueCode() {
        try {
            if (getStringMethod == null) {
                // Looks up the static get(String, String) of android.os.SystemProperties, which
                // returns the given default when the key has no value.
                getStringMethod = ((Class<?>)Class.forName("android.os.SystemProperties")).getMethod("get",new Class<?>[] {String.class,String.class});
            }
            // The receiver is null because get is static; an empty string is passed as the
            // default.
            String serial = (String) getStringMethod.invoke((Object) null, new Object[] {"nv.serialno",""});
            // A null or empty value falls through to the empty string; any other value is trimmed,
            // so a trailing newline is dropped.
            if (!TextUtils.isEmpty(serial)) {
                return serial.trim();
            }
        } catch (Exception e) {
            // Any reflection or invocation failure is printed, and the method still returns an
            // empty string.
            e.printStackTrace();
        }

        return "";
    }
}
