/*
 * Configures the peripheral layer for the model string M8. init sets interface flags and maps key
 * broadcasts for the camera, PTT, SOS, video and audio keys to system actions, leaving the
 * key-event list empty. Camera1 rotation is fixed at 180 for every index. LED and infrared hooks
 * do nothing.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class M8Phl extends IPhl implements ICameraFeature {
    private static final String VIDEO_KEY_UP = "cn.frontstar.OK_SHOOTING_UP";
    private static final String CAMERA_KEY_UP = "cn.frontstar.OK_CAMERA_UP";
    private static final String SOS_KEY_UP = "cn.frontstar.OK_INFO_UP";
    private static final String POC_KEY_UP = "cn.frontstar.OK_PTT_UP";
    private static final String POC_KEY_LONG = "cn.frontstar.OK_PTT_LONGPRESS";
    private static final String MARK_KEY_UP = "cn.frontstar.OK_SHOOTING_LONGPRESS";
    private static final String AUDIO_KEY_UP = "cn.frontstar.OK_RECORD_UP";

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("M8");
    }

    @Override
    public void init(Context context) {
        //是否支持半双工对讲
        pttHdxEnable = true;
        //布局是否有悬浮窗功能
        floatingFunction = false;
        //比例
        displayScale = "4/3";
        //自启动
        startActivity = 1;

        // Both lists are created fresh, so repeated init calls do not accumulate entries; the
        // key-event list stays empty.
        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();

        //广播接收者
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_KEY_UP));
        // PTT starts on the long-press broadcast and ends on the key-up broadcast, so the two
        // names must stay paired this way.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), POC_KEY_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), POC_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_KEY_UP));
        // The video key's release starts recording, and the audio key's release maps to a separate
        // audio recording action.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_KEY_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_KEY_UP));
    }

    @Override
    public void openLED(int index, int brightness) {
    }

    @Override
    public void closeLED(int index) {
    }

    @Override
    public void openAutoIR() {
    }

    @Override
    public void closeAutoIR() {
    }

    @Override
    public void openIRCUT() {
    }

    @Override
    public void closeIRCUT() {
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // The index is ignored, so both cameras get 180 under Camera1.
        return 180;
    }
}
