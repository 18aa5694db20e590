// Stand-in for the native PU core behind com.mivibex.coresdk.BVPU (libpucore): the device-side
// encoder, OSD and storage engine. It takes the media and settings it is given; its events, if
// any, would come back through CoreSDK's delivery like the others.
package com.mivibex.stubs.shadows;

import android.graphics.Rect;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(BVPU.class)
public class ShadowBVPU {
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> stringOptions = new HashMap<>();
    private static boolean useEncodeVideoData;

    @Resetter
    public static void reset() {
        intOptions.clear();
        stringOptions.clear();
        useEncodeVideoData = false;
    }

    @Implementation
    protected void registerSelf() {
    }

    @Implementation
    protected static void Initialize() {
    }

    @Implementation
    protected static int InitializeSDK26() {
        return 0;
    }

    @Implementation
    protected static void Finish() {
    }

    @Implementation
    protected static void setContext(Object obj) {
    }

    @Implementation
    protected static int PostMessageToNative(JNIMessage m) {
        return 0;
    }

    @Implementation
    protected static void setUseEncodeVideoData(boolean use) {
        useEncodeVideoData = use;
    }

    @Implementation
    protected static boolean isUseEncodeVideoData() {
        return useEncodeVideoData;
    }

    @Implementation
    protected static synchronized int GetSDKOptionInt(int i) {
        Integer v = intOptions.get(i);
        return v == null ? 0 : v;
    }

    @Implementation
    protected static synchronized int SetSDKOptionInt(int i, int j) {
        intOptions.put(i, j);
        return 0;
    }

    @Implementation
    protected synchronized String GetSDKOptionString(int i) {
        return stringOptions.get(i);
    }

    @Implementation
    protected synchronized int SetSDKOptionString(int i, String str) {
        stringOptions.put(i, str);
        return 0;
    }

    @Implementation
    protected static int SetAudioRecorderParam(int sampleRate, int channels, int format, int save) {
        return 0;
    }

    @Implementation
    protected static void UVCAudioInit() {
    }

    @Implementation
    protected static int InputAudioData(byte[] data, int len, long pts) {
        return 0;
    }

    @Implementation
    protected static int InputEncodeVideoData(byte[] data, int len, long pts, int flags, int encodeType, int streamID) {
        return 0;
    }

    @Implementation
    protected static int InputVideoData(byte[] data, int dw, long pts, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int InputUSBCamVideoData(byte[] data, int dw, long pts, int videoType) {
        return 0;
    }

    @Implementation
    protected static int InputGPSData(BVCU_PUCFG_GPSData gpsdata) {
        return 0;
    }

    @Implementation
    protected static void RenderOSD(byte[] argbArr, int width, int height, int stride, boolean is420) {
    }

    /** No motion found. */
    @Implementation
    protected static Rect detectMotionFrame(byte[] frame, int width, int height) {
        return null;
    }

    /** Pictures are kept as they are. */
    @Implementation
    protected static void jpgCryption(byte[] frame, int offset, int count) {
    }

    /** Nothing to restore. */
    @Implementation
    protected static boolean restoreVideoFile(String dirPath, String file) {
        return false;
    }
}
