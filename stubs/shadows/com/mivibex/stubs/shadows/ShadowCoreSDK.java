// Stand-in for the native core library behind com.mivibex.coresdk.CoreSDK (libbvcu and the
// libraries CoreSDK.InitCoreSDK loads): messages go to the platform-server stand-in
// (PlatformServer), media input is taken, settings are kept, and events come back through
// CoreSDK's own delivery path (NativeDelivery).
package com.mivibex.stubs.shadows;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.coresdk.JNIMessageTransport;
import com.mivibex.sdk.bean.HatBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(CoreSDK.class)
public class ShadowCoreSDK {
    private static final Map<Integer, Integer> options = new HashMap<>();

    @RealObject
    private CoreSDK realCoreSDK;

    /** After each test: the next one starts as a new process, with a new core and message transport. */
    @Resetter
    public static void reset() {
        options.clear();
        PlatformServer.reset();
        JNIMessageTransport transport = ReflectionHelpers.getStaticField(CoreSDK.class, "jniTransport");
        if (transport != null) {
            transport.quit();
        }
        ReflectionHelpers.setStaticField(CoreSDK.class, "jniTransport", null);
        ReflectionHelpers.setStaticField(CoreSDK.class, "coreSDK", null);
        NativeDelivery.register(null);
    }

    @Implementation
    protected void registerSelf() {
        NativeDelivery.register(realCoreSDK);
    }

    @Implementation
    protected static int PostMessageToNative(JNIMessage m) {
        return PlatformServer.handleBvcu(m);
    }

    @Implementation
    protected static void SendGetDialogInfo(int token, int type) {
        PlatformServer.dialogInfo(token, type);
    }

    // licence: the request is sent, the licence server refuses
    @Implementation
    protected static int NewAuth(Object context, String requestJson) {
        return PlatformServer.auth(requestJson);
    }

    @Implementation
    protected static int GetNewAuthID() {
        return PlatformServer.authId();
    }

    @Implementation
    protected static int SetAuthIDAndKey(int auth, String key) {
        return PlatformServer.setAuthKey(auth, key);
    }

    @Implementation
    protected static String GetModuleList(int type) {
        return PlatformServer.moduleList();
    }

    @Implementation
    protected static int SeConnect(boolean enable) {
        return 0;
    }

    // start-up and settings
    @Implementation
    protected static void Initialize() {
    }

    @Implementation
    protected static int InitializeSDK26() {
        return 0;
    }

    @Implementation
    protected static int InitializeSDK28() {
        return 0;
    }

    @Implementation
    protected static void Finish() {
    }

    @Implementation
    protected static int setContext(Object obj) {
        return 0;
    }

    @Implementation
    protected static synchronized int GetSDKOptionInt(int i) {
        Integer v = options.get(i);
        return v == null ? 0 : v;
    }

    @Implementation
    protected static synchronized int SetSDKOptionInt(int i, int j) {
        options.put(i, j);
        return 0;
    }

    @Implementation
    protected static void SetDecodeColorFormat(int format) {
    }

    @Implementation
    protected static int SetEncrypt(BVCU_EncryptKey key) {
        return 0;
    }

    @Implementation
    protected static int SetMediaCodecParameters(int mediacodecType, int inputYuvType) {
        return 0;
    }

    /** 0: the encoder takes this size. */
    @Implementation
    protected static int CheckMediaCodecParam(int w, int h, int format) {
        return 0;
    }

    @Implementation
    protected static int StartVideoMediaCodec(int w, int h) {
        return 0;
    }

    @Implementation
    protected static int StopVideoMediaCodec(int w) {
        return 0;
    }

    @Implementation
    protected static int SetUploadFileSpeedLimit(int maxSpeed) {
        return 0;
    }

    // media input: taken
    @Implementation
    protected static int InputEncodeVideoData(int tid, byte[] data, int len, long pts, int flags) {
        return 0;
    }

    @Implementation
    protected static int InputVideoData(byte[] data, int dw, long pts, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int InputAudioData(byte[] data, int len, long pts) {
        return 0;
    }

    @Implementation
    protected static int InputVideoChannelData(int tid, byte[] data, int dw, long pts, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int InputTSPData(byte[] data, int len) {
        return 0;
    }

    @Implementation
    protected static int InputGPSData(BVCU_PUCFG_GPSData gpsdata, boolean b_bd) {
        PlatformServer.gpsData(gpsdata);
        return 0;
    }

    @Implementation
    protected static int inputEncodeVideoChannelData(int tid, byte[] data, int len, long pts, int flags) {
        return 0;
    }

    // audio: AGC and resampling leave the samples as they are
    @Implementation
    protected static int AgcConfig(int targetLevelDbfs, int compressionGaindB, int limiterEnable) {
        return 0;
    }

    @Implementation
    protected static int AgcInit() {
        return 0;
    }

    @Implementation
    protected static int AgcFree() {
        return 0;
    }

    @Implementation
    protected static byte[] AgcProcess(byte[] bfEnd, byte[] afEnd, int length) {
        return bfEnd;
    }

    /** No remote audio is playing: silence. */
    @Implementation
    protected static byte[] FetchAudioPlayBuffer(int requestLen) {
        return new byte[Math.max(requestLen, 0)];
    }

    @Implementation
    protected static int ResampleAudioProcess(byte[] src, int srcCnt, byte[] result, int expectedLen, int samplerate, int channel) {
        int n = Math.min(Math.min(srcCnt, src.length), Math.min(expectedLen, result.length));
        System.arraycopy(src, 0, result, 0, n);
        return n;
    }

    // frames: copied unchanged
    @Implementation
    protected static void YUV420RotateInit(int w, int h) {
    }

    @Implementation
    protected static void YUV420RotateInit2(int w, int h) {
    }

    @Implementation
    protected static void YUV420Rotate(byte[] input, int iw, int ih, byte[] output, int ox, int oy, int nWidth, int nHeight, boolean isMirror) {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
    }

    @Implementation
    protected static void YUV420Rotate2(byte[] input, int iw, int ih, byte[] output, int ox, int oy, int nWidth, int nHeight, boolean isMirror) {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
    }

    @Implementation
    protected static void deNoise(byte[] b, byte[] nv21Result) {
        System.arraycopy(b, 0, nv21Result, 0, Math.min(b.length, nv21Result.length));
    }

    @Implementation
    protected static void initHat(AssetManager assetManager) {
    }

    @Implementation
    protected static HatBox[] detectHat(Bitmap src, int width, double scaleFactor, double minNeighbor) {
        return new HatBox[0];
    }

    @Implementation
    protected static HatBox[] detectSafebelt(Bitmap src, int width, double scaleFactor, double minNeighbor) {
        return new HatBox[0];
    }

    // map and LAN tool helpers
    @Implementation
    protected static String GetMapUrl(String url) {
        return "";
    }

    /** LAN tool packet: 32-byte header (command at 24, payload length at 28, little endian) + JSON. */
    @Implementation
    protected static byte[] PackageCmdData(String fromSid, String toSid, int magic, int size, JNIMessage m) {
        byte[] payload = new com.google.gson.Gson().toJson(m.getObj()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(32 + payload.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt(24, size);
        b.putInt(28, payload.length);
        b.position(32);
        b.put(payload);
        return b.array();
    }

    @Implementation
    protected static byte[] PackageCmdData0(String fromSid, String toSid, int magic, int size, JNIMessage m, int encode) {
        return PackageCmdData(fromSid, toSid, magic, size, m);
    }

    @Implementation
    protected static int ParseCmdData(byte[] data, int len) {
        return LanDevice.parse(data, len);
    }

    @Implementation
    protected static int ParseUpDownLoadCmd(String fp, byte[] result, int len) {
        return 0;
    }
}
