/*
 * Device profile shared by the "D243" and "A7" models. It maps SOS, function and PTT broadcasts to
 * system actions and sets per-index camera rotations and the ZBar orientation. It chooses the RTK
 * serial device by model and powers the GNSS module, and it reads the unique code from the vendor
 * serial number. LED and IR hooks are no-ops.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.mcp.sdk.rtk.BVRtk;
import com.ym.service.CustomServiceManager;

import java.util.ArrayList;

public class D243Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private static final String TAG = "D243Phl";
    private final String SOS_DOWN = "android.intent.action.SOS.down";
    private final String SOS_UP = "android.intent.action.SOS.up";
    public static final String PTT_UP = "android.intent.action.PTT.up";
    public static final String PTT_DOWN = "android.intent.action.PTT.down";
    private final String FN_DOWN = "android.intent.action.FUNC.down";
    private final String FN_UP = "android.intent.action.FUNC.up";

    /**
     * Static so other code can test for these models without an instance. It is true for either
     * model name.
     */
    public static boolean isD243() {
        return Build.MODEL.equals("D243") || Build.MODEL.equals("A7");
    }

    @Override
    public boolean isMatchDevice() {
        return isD243();
    }

    @Override
    public void init(Context context) {
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;

        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), FN_DOWN));
        // PTT down and PTT up both map to the same "sys.customized" action, so the action alone
        // does not say which edge occurred.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
    }


    /**
     * LED and IR hooks are empty on this model.
     */
    @Override
    public void openLED(int lightType, int param) {

    }

    @Override
    public void closeLED(int lightType) {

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
    public int getCamera1Rotation(int cameraIndex) {
        // Camera1 turns index 0 by 180 and index 1 by 270. Camera2 differs only for index 1, which
        // gets 90.
        if (cameraIndex == 0) {
            return 180;
        }else if (cameraIndex == 1) {
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraIndex);
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 0) {
            return 180;
        }else if (cameraIndex == 1) {
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraIndex);
    }

    @Override
    public <T> T  getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(180);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key,defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defValue) {
        if(key == IOtherFeature.KEY_PLAY_WITH_MEDIA_PLAYER) {
            return (T) Boolean.TRUE;
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... args) {
        // Picks the serial device by exact model, then powers the GNSS module with "1". It returns
        // true even if neither model matched. Other actions fall back to the interface default.
        if(action == IOtherFeature.Action.RTK_SET_PATH) {
            if (Build.MODEL.equals("D243")){
                BVRtk.getInstance().setPath("/dev/ttyMT1");
            }else if (Build.MODEL.equals("A7")){
                BVRtk.getInstance().setPath("/dev/ttyS1");
            }
            // 给GPS模块上电
            BVRtk.getInstance().openPower("/dev/gnss_module","1");
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action,args);
    }

    @Override
    public String getUniqueCode() {
        String uniqueCode = "";

        // SN
        String sn = CustomServiceManager.getInstance().getSN();
        Log.i(TAG, "sn = " + sn);
        // An empty serial, or one equal to the "0123456789ABCDEF" placeholder, yields "" instead
        // of a code.
        if (TextUtils.isEmpty(sn) || "0123456789ABCDEF".equals(sn)) {
            return uniqueCode;
        }
        uniqueCode = sn;
        return uniqueCode;
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defValue) {
        // Each matching key returns a new four-element Integer array of margin values. The GPS
        // settings key returns TRUE.
        if (key == VideoPreviewActivity_mImageViewFlash_setViewMargin) {
            return (T) new Integer[] {10, -1, 45, -1};
        } else if (key == VideoPreviewActivity_cameraChangeBtn_setViewMargin) {
            return (T) new Integer[] {-1, 10, 45, -1};
        } else if (key == VideoPreviewActivity_previewConfInfoBar_setViewMargin) {
            return (T) new Integer[] {10, 10, 40, -1};
        } else if (key == GpsSettingActivity_rtkRootLayout_setVisibility) {
            return (T) Boolean.TRUE;
        }
        return IUIFeature.super.getUIGlobalFeature(key, defValue);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }
}
