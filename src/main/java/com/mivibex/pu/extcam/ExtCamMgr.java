/*
 * Holds one UVC handler and one RTSP camera handler in a lazily created singleton and exposes them
 * through static getters. handleMsg offers each native message to the UVC handler first and then
 * to the RTSP handler, and stops at the first one that claims it.
 */
package com.mivibex.pu.extcam;

import com.mivibex.bean.JNIMessage;

public class ExtCamMgr {
    private UVCImpl      mUVCCam      = new UVCImpl();
    private RTSPCamImpl  mRTSPCam     = new RTSPCamImpl();

    private static final ExtCamMgr getInst() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ExtCamMgr INSTANCE = new ExtCamMgr();
    }

    private ExtCamMgr() {
    }

    public static IUVC getUVC() {
        return getInst().mUVCCam;
    }

    public static IRTSPCam getRTSPCam() {
        return getInst().mRTSPCam;
    }

    /**
     * Returns false when neither handler claims the message, which includes the case where neither
     * has a callback set.
     */
    public static boolean handleMsg(JNIMessage msg) {
        if (getInst().mUVCCam.handleMsg(msg)) {
            return true;
        }

        if (getInst().mRTSPCam.handleMsg(msg)) {
            return true;
        }

        return false;
    }
}
