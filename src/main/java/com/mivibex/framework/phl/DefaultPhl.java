/*
 * Fallback adapter that reports itself as neither adapted nor matching any device. It builds key
 * bindings from a stored key-code configuration and leaves all LED and IR methods empty. Other
 * answers are defaults, except render rotation, a fixed zoom label on one model while PhlMgr's
 * color effect is on, and a bottom margin on another model.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.entity.KeyCodeConfigEntity;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

public class DefaultPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    private Context context;
    private MCUApplication mcu;
    private MPUApplication mpu;

    @Override
    public boolean isAdapted() {
        return false;
    }

    @Override
    public boolean isMatchDevice() {
        return false;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
        // The JSON is read from shared settings. When it is non-empty it replaces the key-code
        // entity in MPU share data; otherwise whatever entity that share already holds is used
        // below.
        String keyCodeConfigJson = mcu.getSharedTools().getShareString("mpu.keycode.config", null);
        if (!TextUtils.isEmpty(keyCodeConfigJson)) {
            mpu.getMpuShareDate().setKeyCodeConfigEntity(new Gson().fromJson(keyCodeConfigJson, KeyCodeConfigEntity.class));
        }

        // key event types: 1 = press, 3 = long press, 4 = release
        mKeyEvents = new ArrayList<>();
        KeyCodeConfigEntity keyCodeConfigEntity = mpu.getMpuShareDate().getKeyCodeConfigEntity();
        // Video, audio, photo and SOS keys fire on long press when their config flag is set, and
        // on press otherwise.
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getVideoKeyCode(),
                keyCodeConfigEntity.isVideoLongPress() ? 3 : 1,
                new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getAudioKeyCode(),
                keyCodeConfigEntity.isAudioLongPress() ? 3 : 1,
                new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getPhotoKeyCode(),
                keyCodeConfigEntity.isPhotoLongPress() ? 3 : 1,
                new SystemAction("sys.snapshot")));
        // PTT uses one key code for two entries: a long press starts talking and the release ends
        // it.
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getPttKeyCode(),
                3,
                new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getPttKeyCode(),
                4,
                new SystemAction("sys.ptt.end")));
        mKeyEvents.add(new PhlKeyEvent(
                keyCodeConfigEntity.getSosKeyCode(),
                keyCodeConfigEntity.isSOSLongPress() ? 3 : 1,
                new SystemAction("sys.sos")
        ));
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public int getDefaultCameraRenderRotation(int bvCameraIndex) {
        // BV indices 0 and 4 render at 270 degrees and index 1 at 90; all others use the default.
        if (bvCameraIndex == 0 || bvCameraIndex == 4) return 270;
        if (bvCameraIndex == 1) return 90;
        return ICameraFeature.super.getDefaultCameraRenderRotation(bvCameraIndex);
    }

    @Override
    public void openLED(int ledType, int colorId) {

    }

    @Override
    public void closeLED(int ledType) {

    }

    @Override
    public void openIRCUT() {

    }

    @Override
    public void closeIRCUT() {

    }

    @Override
    public String getZoomContent(int bvCameraIndex, double zoomFactor) {
        // On model 4G_camera, while the color-effect flag raised by openIRCUT in IR-capable
        // adapters is on, camera indices up to 2 show a fixed x 1.0 label whatever zoomFactor is.
        if (Build.MODEL.equals("4G_camera") && PhlMgr.getInst().isOpenColorEffect() && bvCameraIndex <= 2)
            return " x 1.0";
        return IOtherFeature.super.getZoomContent(bvCameraIndex, zoomFactor);
    }

    @Override
    public void openAutoIR() {

    }

    @Override
    public void closeAutoIR() {

    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == VideoPreviewActivity_mediaOperationLayout_setViewMargin && Build.MODEL.equals("THOR 5")) {
            // The fourth margin is 75 dp converted to pixels for the current screen density; the
            // first three are -1.
            return (T) new Integer[]{-1, -1, -1, BVCommonUtils.dip2px(mcu, 75f)};
        }
        return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
    }

    @Override
    public String getDeviceName(String serialNum) {
        return IUIFeature.super.getDeviceName(serialNum);
    }

}
