/*
 * Loads the native libraries, creates a single CoreSDK instance and routes native messages to a
 * JNIMessageEvent listener, either on a MainHandler or on a dedicated transport thread.
 * InitCoreSDK chooses the route once. With useTransport it creates a JNIMessageTransport without
 * starting it, and startTrans must run before any messages are delivered. Without it, a
 * MainHandler is built on the calling thread's Looper. postMessageFromNative enqueues each
 * message, and the handler reads messageEvent only when it handles that message. The static
 * setters write fields of the singleton, so they need InitCoreSDK first, and the library-load
 * flags must be set before InitCoreSDK to take effect.
 */
package com.mivibex.coresdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bean.JNIMessage;
import com.mivibex.sdk.bean.HatBox;

import java.lang.ref.WeakReference;

public class CoreSDK
{
    public interface FileTransfer2CallBack
    {
        void transferStatus(JNIMessage msg);
    }

    public interface NativeThreadCallBack
    {
        void onWork();
    }
    
    /**
     * Holds the SDK only weakly and drops a message once the SDK has been collected. The listener
     * is read at delivery time, so a listener set after posting still receives messages already in
     * the queue.
     */
    static class MainHandler extends Handler {
        public MainHandler(CoreSDK coreSDK) {
            mcu = new WeakReference<>(coreSDK);
        }

        WeakReference<CoreSDK> mcu;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JNIMessage m = (JNIMessage) msg.obj;
            CoreSDK rf = mcu.get();
            if (rf == null) {
                return;
            }
            if (rf.messageEvent != null)
            {
                rf.messageEvent.onMessageFromNative(m);
            }
        }
    }
    
    private static CoreSDK coreSDK;
    private static MainHandler handler;
    private static JNIMessageTransport jniTransport;
    private JNIMessageEvent messageEvent;
    /**
     * Library-group switches read by InitCoreSDK; by default the bill group is skipped and the
     * other two groups are loaded.
     */
    private static boolean load_bill = false;
    private native void registerSelf();
    private static boolean load_bill2 = true;
    private static boolean load_other = true;

    //Initial
    public native static void Initialize();
    public native static int InitializeSDK26();
    public native static int InitializeSDK28();
    public native static void Finish();
    public native static void SetDecodeColorFormat(int format);
    public native static int NewAuth(Object obj, String path);
    public native static void SendGetDialogInfo(int i, int j);
    public native static int GetSDKOptionInt(int i);
    public native static int SetSDKOptionInt(int i, int j);
    public native static int PostMessageToNative(JNIMessage m);

    /**
     * Defaults to delivery through MainHandler on the calling thread.
     */
    public static void InitCoreSDK(){
    	InitCoreSDK(false);
    }
    public static void InitCoreSDK(boolean useTransport) {
        // Libraries load in the listed order, so each one can rely on the ones before it already
        // being present. A repeated call reloads nothing, because System.loadLibrary ignores a
        // library this class loader has already loaded.
        if (load_bill) {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("xsip");
            System.loadLibrary("bill");
         
        }

        if (load_other) {
            System.loadLibrary("bvdisplay");
            System.loadLibrary("yate");
            System.loadLibrary("framework");
            System.loadLibrary("sav");
            System.loadLibrary("bvcsp");
            System.loadLibrary("webrtc_apm");
            System.loadLibrary("bvcu");
            System.loadLibrary("LSCTP-android");
            System.loadLibrary("openRTSP");
            System.loadLibrary("osd");
            System.loadLibrary("pucore");
        }
        
        if (load_bill2) {
            System.loadLibrary("bill2");
        }

        // Only the first call builds the instance, so later calls cannot change the useTransport
        // choice.
        if (coreSDK == null)
        {
            coreSDK = new CoreSDK(useTransport);
        }
    }

    /**
     * Throws NullPointerException unless InitCoreSDK(true) has run. The same thread object is
     * reused, and a thread can be started only once, so a second call fails even after stopTrans.
     */
    public static void startTrans() {
        coreSDK.checkJNITransport();

        jniTransport.CreateTransport(coreSDK.mCallback);
    }

    public static void stopTrans() {
        coreSDK.checkJNITransport();

        // After this, native messages are dropped: the transport handler is cleared, and in
        // transport mode no main handler exists.
        jniTransport.EndTransport();
    }

    /**
     * Runs on the transport thread. Returning false lets the plain Handler's own handleMessage run
     * as well, and that method does nothing.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	
            JNIMessage m = (JNIMessage) msg.obj;
            
            if (coreSDK.messageEvent != null)
            {
                coreSDK.messageEvent.onMessageFromNative(m);
            }
            return false;
        }
    };

    // 把native消息投递到transport线程或主线程
    private void postMessageFromNative(JNIMessage m) {
        // In transport mode, a null handler means startTrans has not run or stopTrans has, and the
        // message is discarded; the main handler is used only when no transport exists.
        if (jniTransport != null) {
            Handler transportHandler = jniTransport.getHandler();
            if (transportHandler != null) {
                Message msg = transportHandler.obtainMessage();
                msg.obj = m;
                transportHandler.sendMessage(msg);
            }
        } else if (handler != null) {
            Message msg = new Message();
            msg.obj = m;
            handler.sendMessage(msg);
        }
    }

    private CoreSDK(boolean useTransport)
    {
        coreSDK = this;

        messageEvent = null;

        if (useTransport) {
            jniTransport = new JNIMessageTransport();
        }
        else {
            // MainHandler implicitly uses the no-argument Handler constructor, which binds to the
            // calling thread's Looper and throws if that thread has none, so this path must run on
            // a Looper thread such as the main thread.
            handler = new MainHandler(this);
        }
        registerSelf();
    }
    /**
     * Gives startTrans and stopTrans an explicit error message in place of a bare dereference
     * failure.
     */
    private void checkJNITransport() {
        if (coreSDK == null) {
            throw new NullPointerException("CoreSDK is null!");
        }

        if (jniTransport == null) {
            throw new NullPointerException("Jni transport is null.");
        }
    }
    
    public static native int InputEncodeVideoData(int tid, byte[] data, int len, long pts, int flags);
    
    public static native int InputVideoData(byte[] data, int dw, long pts, int width, int height);
    
    public static native int InputAudioData(byte[] data, int len, long pts);

    public static native int InputVideoChannelData(int tid, byte[] data, int dw, long pts, int width, int height);
    
    public static native int InputTSPData(byte[] data, int len);

    public static native int InputGPSData(BVCU_PUCFG_GPSData gpsdata, boolean b_bd);

    private static PreviewCallback2 mPCB;

    /**
     * Same pattern as the BVPU setter but with its own field and native call, so enabling one does
     * not enable the other.
     */
    public static void setPreviewCb(PreviewCallback2 cb) {
        // 17: 开关native视频帧回调
        if (cb != null) {
            CoreSDK.SetSDKOptionInt(17, 1);
        } else {
            CoreSDK.SetSDKOptionInt(17, 0);
        }
        mPCB = cb;
    }

    private void outputUVCStream(byte[] data, int w, int h, int size) {
        if (mPCB != null)
            mPCB.onPreviewFrame2(data, w, h, size);
    }

    private boolean isPreviewCb(){
        return mPCB != null;
    }
    private static PlaybackMsgCallback playbackMsgCallback;
    public interface  PlaybackMsgCallback{
     void playCallback(int key,int value);
    }

    /**
     * A playback event with no callback set is dropped.
     */
    private void outputPlaybackMsg(int keyCode,int time){
        if(playbackMsgCallback!=null){
            playbackMsgCallback.playCallback(keyCode,time);
        }
    }
    private boolean isPlaybackCb(){
        return playbackMsgCallback != null;
    }
    public static void setPlaybackCallback(PlaybackMsgCallback playback){
        playbackMsgCallback = playback;
    }

    public static native int AgcConfig(int targetLevelDbfs, int compressionGaindB, int limiterEnable);


    public static native int AgcInit();
    public static native int AgcFree();
    public static native byte[] AgcProcess(byte[] bfEnd,byte[] afEnd,int length);
    public static native byte[] FetchAudioPlayBuffer(int requestLen);
    public static native String GetMapUrl(String url);
    public static native byte[] PackageCmdData(String fromSid, String toSid, int magic, int size, JNIMessage m);
    public static native byte[] PackageCmdData0(String fromSid, String toSid, int magic, int size, JNIMessage m, int encode);
    public static native int ParseUpDownLoadCmd(String fp, byte[] result, int len);
    public static native String GetModuleList(int type);
    public static native int ParseCmdData(byte[] data, int len);
    public static native int SetAuthIDAndKey(int auth, String key);
    public static native int GetNewAuthID();

    public static native int SetEncrypt(BVCU_EncryptKey key);
    public static native int SeConnect(boolean enable);
    public native static int SetMediaCodecParameters(int mediacodecType, int inputYuvType);
    public native static int CheckMediaCodecParam(int w,int h,int format);
    public native static int inputEncodeVideoChannelData(int tid, byte[] data, int len, long pts,
                                                         int flags);
    public native static int ResampleAudioProcess(byte[] src_buffer, int src_cnt,byte[] result_buffer, int expectedLen,int samplerate, int channel);

    public native static int StartVideoMediaCodec(int w,int h);
    public native static int StopVideoMediaCodec(int w);
    public native static int SetUploadFileSpeedLimit(int maxSpeed);

    public native static void initHat(AssetManager assetManager);

    public native static HatBox[] detectHat(Bitmap src, int width, double scale_factor, double min_neighbor);

    public native static HatBox[] detectSafebelt(Bitmap src, int width, double scale_factor, double min_neighbor);

    public native static void deNoise(byte[] b, byte[] nv21Result);

    public native static void YUV420Rotate(byte[] input, int iw, int ih, byte[] output,
            int ox, int oy, int nWidth, int nHeight, boolean isMirror);

    public native static void YUV420Rotate2(byte[] input, int iw, int ih, byte[] output,
            int ox, int oy, int nWidth, int nHeight,boolean isMirror);

    public native static void YUV420RotateInit(int w, int h);

    public native static void YUV420RotateInit2(int w, int h);

    public native static int setContext(Object obj);

    private NativeThreadCallBack javaWorkCB;

    /**
     * Dereferences the singleton, so it throws NullPointerException before InitCoreSDK; the same
     * holds for setFileTransfer2CallBack, getMessageEvent and setMessageEvent.
     */
    public static void setNativeThreadCallBack(CoreSDK.NativeThreadCallBack cb) {
        coreSDK.javaWorkCB = cb;
    }


    /**********
     * 在native worker thread线程回调
     */
    private void OnJavaWork() {
        // Copied to a local first, so a concurrent reset to null between the check and the call
        // cannot cause a NullPointerException.
        final NativeThreadCallBack cb = coreSDK.javaWorkCB;

        if (cb == null) {
            return;
        }

        cb.onWork();
    }
    private FileTransfer2CallBack transfer2CB;

    /**
     * Reads the callback through the singleton on every call, so it always uses the latest
     * setFileTransfer2CallBack value.
     */
    private void postFileTransfer2Info(JNIMessage msg) {
        if (coreSDK.transfer2CB == null)
            return;
        coreSDK.transfer2CB.transferStatus(msg);
    }

    public static void setFileTransfer2CallBack(FileTransfer2CallBack cb) {
        coreSDK.transfer2CB = cb;
    }

    public static JNIMessageEvent getMessageEvent()
    {
        return coreSDK.messageEvent;
    }

    public static void setMessageEvent(JNIMessageEvent jniMessageEvent) {
        coreSDK.messageEvent = jniMessageEvent;
    }

    /**
     * Affects only later InitCoreSDK calls; libraries that are already loaded stay loaded.
     */
    public static void setLoadBill(boolean load_bill) {
        CoreSDK.load_bill = load_bill;
    }

    public static void setLoadBill2(boolean load_bill2) {
        CoreSDK.load_bill2 = load_bill2;
    }

    public static void setLoadOther(boolean load_other) {
        CoreSDK.load_other = load_other;
    }

    private static DebugLogCallBack mDebugLogCallBack;

    public static void setDebugLogCallBack(DebugLogCallBack cb){
        mDebugLogCallBack = cb;
    }

    public static void debugLog(int line, String text) {

        // Uses the com.mivibex.coresdk callback, which is separate from the one BVPU forwards to.
        if(mDebugLogCallBack!=null){
            mDebugLogCallBack.Log(line,text);
        }
    }
}
