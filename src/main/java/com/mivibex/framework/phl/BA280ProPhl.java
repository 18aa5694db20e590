/*
 * Device-specific peripheral settings for a fixed set of device models, chosen through
 * isMatchDevice. init first runs the parent setup, then overrides capture sizes, flags and the
 * broadcast-to-action table. The feature getters return fixed overrides for a few keys and pass
 * every other key to the parent. The intercept methods handle an encoder size command, the
 * 70-minute record-time check and a pair of scan-record actions. For scan records, a start call
 * and a later end call share one entity field; each call serialises it to JSON, wraps it in a SOAP
 * envelope and posts it on a single background thread.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.entity.Ba280ScanRecordEntity;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.libbvface.util.FaceHttpUtils;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   :  BA280Pro Phl
 * </pre>
 */
public class BA280ProPhl extends DSJA7SPhl implements ICameraFeature, IUIFeature {
    /**
     * Intent action names for hardware key broadcasts; init pairs some of them with system actions
     * in mBcstEvents.
     */
    public static final String BROAD_CAMERA_DOWN = "android.intent.action.CAPTURE_DOWN";
    public static final String BROAD_CAMERA_UP = "android.intent.action.CAPTURE_UP";
    public static final String BROAD_CAMERA_LONG = "android.intent.action.CAPTURE_LONG_PRESS";
    public static final String BROAD_VIDEO_DOWN = "android.intent.action.VIDEO_DOWN";
    public static final String BROAD_VIDEO_UP = "android.intent.action.VIDEO_UP";
    public static final String BROAD_VIDEO_LONG = "android.intent.action.VIDEO_LONG_PRESS";
    public static final String BROAD_AUDIO_UP = "android.intent.action.AUDIO_UP";
    public static final String BROAD_AUDIO_DOWN = "android.intent.action.AUDIO_DOWN";
    public static final String BROAD_AUDIO_LONG = "android.intent.action.AUDIO_LONG_PRESS";
    public static final String BROAD_LIGHT_DOWN = "android.intent.action.LIGHT_DOWN";
    public static final String BROAD_LIGHT_UP = "android.intent.action.LIGHT_UP";
    public static final String BROAD_LIGHT_LONG = "android.intent.action.LIGHT_LONG_PRESS";
    public static final String BROAD_MARK_DOWN = "android.intent.action.MARK_DOWN";
    public static final String BROAD_MARK_UP = "android.intent.action.MARK_UP";
    public static final String BROAD_MARK_LONG = "android.intent.action.MARK_LONG_PRESS";
    public static final String BROAD_SOS_DOWN = "android.intent.action.SOS_DOWN";
    public static final String BROAD_SOS_UP = "android.intent.action.SOS_UP";
    public static final String BROAD_SOS_LONG = "android.intent.action.LONG_PRESS_SOS_KEY";
    public static final String BROAD_PTT_DOWN = "android.intent.action.DOWN_PTT_KEY";
    public static final String BROAD_PTT_UP = "android.intent.action.UP_PTT_KEY";
    private String TAG = getClass().getSimpleName();
    /**
     * Holds the scan record between the start and end calls, so an end call reuses the tag and
     * start time set at start; each start call replaces it.
     */
    private Ba280ScanRecordEntity entity = null;
    private Gson gson;
    /**
     * With a single thread, SOAP posts run off the caller's thread, one at a time and in
     * submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Exact, case-sensitive match of Build.MODEL against five model strings.
     */
    public static boolean isBA280Pro() {
        return Build.MODEL.equals("BA280Pro") || Build.MODEL.equals("G2") || Build.MODEL.equals("Z8") || Build.MODEL.equals("DSJ-VTK89") || Build.MODEL.equals("A88-4GPro");
    }

    @Override
    public boolean isMatchDevice() {
        return isBA280Pro();
    }

    @Override
    public void init(Context ctx) {
        // The parent init runs first, so the values assigned below take precedence over any the
        // parent sets there.
        super.init(ctx);
        gson = new Gson();
        videoWidth = 1280;
        videoHeight = 720;
        recordWidth = 2560;
        recordHeight = 1440;
        onlyStorageSD = true;
        nightVisionIndex = 2;
        useCamera2 = true;
        pttHdxEnable = true;
        displayScale = "4/3";

        floatingFunction = false;
        startActivity = 1;

        // Clearing first replaces the parent's registrations instead of adding to them, and a
        // repeated init adds no duplicate entries.
        mBcstEvents.clear();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_LIGHT_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_LIGHT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_VIDEO_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_VIDEO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_CAMERA_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_CAMERA_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_MARK_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_MARK_UP));
        // PTT press and release map to separate start and end actions, while the other keys all
        // share the customized action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), BROAD_PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), BROAD_PTT_UP));
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        // Keys are compared by reference. The margin array has four values; the third is 90 dp
        // converted to pixels and the others are zero.
        if (VideoPreviewActivity_scanAreaView_setViewMargin == key) {
            return (T) new Integer[]{0, 0, BVCommonUtils.dip2px(mcu, 90.0F), 0};
        } else if (KEY_SPECIAL_AUDIO_DENOISE == key) {
            return (T) Boolean.TRUE;
        } else if (KEY_SPECIAL_VIDEO_STABILIZATION == key) {
            return (T) Boolean.TRUE;
        }
        return super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
        // This key resolves to orientation 0; every other key falls through to the parent.
        if (ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION == key) {
            return (T) Integer.valueOf(0);
        }
        return super.getCameraGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... objs) {
        if (action == IOtherFeature.Action.CUSTOM_PU_ENCODERCHANNEL_CMD) {
            // objs must hold at least two Integers, width and then height, or the casts and
            // indexing throw.
            int w = (Integer) objs[0];
            int h = (Integer) objs[1];
            CameraParam cameraParam = mcu.getCameraParam();
            // Storage time changes only when both dimensions differ from the current record size,
            // the request is 640x480 and storage time is 70. For example, with a 2560x1440 record
            // size, a 640x480 request and 70 stored, the value becomes 10 in memory and is saved
            // under "storageTime". A 2560x480 request changes nothing because its width matches.
            if (cameraParam.recordWidth != w && cameraParam.recordHeight != h) {
                if (w == 640 && h == 480) {
                    if (mpu.getMpuShareDate().getStorageTime() == 70) {
                        mpu.getMpuShareDate().setStorageTime(10);
                        mcu.getSharedTools().setShareInt("storageTime", 10);
                    }
                }
            }
            // The event is posted whether or not storage time changed, and returning true keeps
            // the parent from handling this action.
            EventBusCustom.post(3362);
            return true;
        }
        return super.interceptOtherAction(action, objs);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objs) {
        switch (action) {
            case CUSTOM_SCAN_RECORD_ACTION: { // BA280Pro UWB扫码
                boolean paramBoolean = (boolean) objs[0];
                // The flag is forwarded only when a scan result is stored. The case returns true
                // even when nothing is posted.
                if (BA280ProPhl.isBA280Pro() && !TextUtils.isEmpty(mcu.getMcuShareDate().getBa280ScanRecordResult())) {
                    EventBus.getDefault().post(new EventBusMessage(3363, new Object[]{paramBoolean}));
                }
            }
            return true;
            case CUSTOM_SCAN_RECORD_IMPL: { // BA280Pro UWB扫码
                boolean paramBoolean = (boolean) objs[0];
                Log.i(TAG, "scanRecordResult=" + mcu.getMcuShareDate().getBa280ScanRecordResult());
                // True starts a record and false ends it.
                if (paramBoolean) {
                    entity = new Ba280ScanRecordEntity();
                    String imei = PhlMgr.getChildPhl().getUniqueCode();
                    Log.i(TAG, "imei=" + imei);
                    // If the unique code is null, ZSXTBH keeps the entity's default.
                    if (imei != null) {
                        entity.ZSXTBH = imei;
                    }
                    entity.ZSTA_END = "STA";
                    entity.ZZYSJ = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    entity.ZZYSJ2 = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    entity.ZUWBBQ = "";
                    entity.ZUWBBQ_MX = "";
                    // The split uses limit -1, so trailing empty parts are kept. "A#B#C" gives "A"
                    // and "B", and "A#" gives "A" and "". A result without "#" is used whole, with
                    // "00" as the second field.
                    if (mcu.getMcuShareDate().getBa280ScanRecordResult().contains("#")) {
                        entity.ZUWBBQ = mcu.getMcuShareDate().getBa280ScanRecordResult().split("#", -1)[0];
                        entity.ZUWBBQ_MX = mcu.getMcuShareDate().getBa280ScanRecordResult().split("#", -1)[1];
                    } else {
                        entity.ZUWBBQ = mcu.getMcuShareDate().getBa280ScanRecordResult();
                        entity.ZUWBBQ_MX = "00";
                    }
                } else {
                    // An end call with no earlier start builds a new entity that has only the END
                    // status and the second time set.
                    if (entity == null) {
                        entity = new Ba280ScanRecordEntity();
                    }
                    entity.ZSTA_END = "END";
                    entity.ZZYSJ2 = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    // Clearing the shared result makes later CUSTOM_SCAN_RECORD_ACTION calls post
                    // nothing until a new result is stored.
                    mcu.getMcuShareDate().setBa280ScanRecordResult("");
                }
                // Wrapping the entity in a one-element list makes the JSON an array holding a
                // single object.
                String jsonInfo = gson.toJson(Collections.singletonList(entity));
                Log.i(TAG, "jsonInfo=" + jsonInfo);
                // The JSON text becomes the content of infoString inside a SOAP envelope whose
                // body calls smartApiMethod with a fixed code.
                String soapXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                        "<SOAP-ENV:Body>" +
                        "<m:smartApiMethod xmlns:m=\"http://webService.com/\">" +
                        "<code>WZJCTPLAB004</code>" +
                        "<infoString>" +
                        jsonInfo +
                        "</infoString>" +
                        "</m:smartApiMethod>" +
                        "</SOAP-ENV:Body>" +
                        "</SOAP-ENV:Envelope>";
                Log.i(TAG, "soapXml=" + soapXml);
                // The method returns true without waiting for the post, and the response is only
                // logged.
                executorService.submit(() -> {
                    String returnResult = FaceHttpUtils.postXml("http://api.example:30000/mm-wzdpsyh" +
                            "-wzdp/webservice/smartApiService?wsdl", soapXml, "api.example", "192.168.161.44");
                    Log.i(TAG, "returnResult=" + returnResult);
                });
            }
            return true;
        }
        return super.interceptCameraAction(action, objs);
    }

    @Override
    public boolean interceptUIAction(IUIFeature.Action action, Object... objs) {
        if (action == IUIFeature.Action.ADD_70_MINUTES_RECORD_TIME) {
            int w = (Integer) objs[0];
            int h = (Integer) objs[1];
            // Only 640x480 yields true, and the parent is never consulted for this action.
            return w == 640 && h == 480;
        }
        return super.interceptUIAction(action, objs);
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }
}
