/*
 * Drives one USB capture device through the GALNORIA library. The capabilities methods report the
 * resolutions on offer. openCam applies fixed input and picture settings and builds a
 * VideoDecoder. A background thread then reads encoded samples from the library into that decoder,
 * and the decoder callback realigns each decoded frame to mWidth x mHeight and hands it to BVPU.
 * The caller thread and the capture thread share the static fields, with RUN_THREAD as the stop
 * signal. The calls must run in this order: setContext, openCam, startCaptureStream, then
 * stopCaptureStream or closeCam.
 */
package com.mivibex.camera;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.galnoria.jar.GALNORIA;
import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.adapter.BVPU_ExtCamDiscretes;
import com.mivibex.adapter.BVPU_ExtCamIntervals;
import com.mivibex.adapter.BVPU_ExtCamPixelFormats;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.codec.VideoDecoder;
import com.mivibex.coresdk.BVPU;

import java.nio.ByteBuffer;

/**
 * Static wrapper around a single GALNORIA capture device. openCam configures the device and the
 * decoder, startCaptureStream runs the read loop on its own thread, and stopCaptureStream tears
 * everything down. All state is static, so only one camera can be driven at a time.
 */
public class EmpiaCamControl {
    private static final String TAG="EmpiaCamControl";
    /**
     * Input source codes for set_inputsource; openCam always selects COMPOSITE.
     */
    public static final int EMPIA_VIDEOIN_COMPOSITE=	0;
    public static final int EMPIA_VIDEOIN_COMPONENT=	1;
    public static final int EMPIA_VIDEOIN_COMPONENT_P=	2;
    public static final int EMPIA_VIDEOIN_SVIDEO = 3;
    public static final int EMPIA_VIDEOIN_HDMI=	4;

    /**
     * Video standard codes for set_videostandard; openCam always selects NTSC.
     */
    public static final int EMPIA_VIDEOSTD_NTSC=	1;
    public static final int EMPIA_VIDEOSTD_PAL=	2;
    public static final int EMPIA_VIDEOSTD_SECAM=	3;

    /**
     * Null means no initialised library. The capabilities methods, stopCaptureStream and clear all
     * reset it to null, and the next capabilities or open call then creates and initialises a new
     * one.
     */
    private static GALNORIA empialib;
    private static VideoDecoder videodecoder;
    private static Context context;
    /**
     * Defaults are replaced by openCam from the caller's param. These values size the callback
     * buffers, configure the decoder and scaler, and pick the bitrate and read interval.
     */
    private static int mWidth = 1280;
    private static int mHeight = 720;
    private static Thread mThread;
    /**
     * Written on the caller thread by startCaptureStream and stopCaptureStream and polled by the
     * capture loop; volatile makes the loop see the change.
     */
    private static volatile boolean RUN_THREAD = true;
    /**
     * One-second window for the output fps log in the decoder callback: testFps counts frames
     * since testtime0.
     */
    static long testtime0 = System.currentTimeMillis();
    static int testFps = 0;
    private static BVPU_ExtCam_CaptureParam mParam;
    // value returned by GALNORIA.init(); 1 limits the offered resolutions
    private static int sensor_type = -1;

    /**
     * Must be called before any method that builds GALNORIA, because those methods get the USB
     * service from this context.
     */
    public static void setContext(Context context) {
        EmpiaCamControl.context = context;
    }

    public EmpiaCamControl() {
        super();
    }
    /**
     * Works like getCamCapabilities but offers 640x480, 720x480 and 1280x720, plus 1920x1080
     * unless sensor_type is 1. Every entry gets two intervals, 1/15 and 1/30.
     */
    public static BVPU_ExtCamCapabilities __getCamCapabilities() {
        // When no capture thread is alive, the library is dropped and rebuilt so sensor_type comes
        // from a fresh init(). While streaming, the instance the loop is reading from is kept.
        if (mThread == null || !mThread.isAlive()) {
            empialib = null;
        }
        if(empialib==null) {
            UsbManager mUsbManager;
            // Throws a NullPointerException if setContext was never called.
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            empialib = new GALNORIA(mUsbManager);
            int ret = empialib.init();
            // Returns null and leaves empialib null, so the next call retries init().
            if (ret < 0) {
                empialib = null;
                return null;
            }
            sensor_type = ret;
        }
        BVPU_ExtCamCapabilities cap = new BVPU_ExtCamCapabilities();
        cap.szDevice = "EMPIA";
        cap.stPixelFormats = new BVPU_ExtCamPixelFormats[1];
        cap.stPixelFormats[0] = new BVPU_ExtCamPixelFormats();
        cap.stPixelFormats[0].szPixelFormat = "H264";
        cap.stPixelFormats[0].szDescription="H264";
        int col=0;
        if (sensor_type == 1) {
            cap.stPixelFormats[0].stDiscretes=new BVPU_ExtCamDiscretes[3];
            col=3;
        }else {
            cap.stPixelFormats[0].stDiscretes=new BVPU_ExtCamDiscretes[4];
            col=4;
        }
        for(int i=0;i<col;i++) {
            cap.stPixelFormats[0].stDiscretes[i] = new BVPU_ExtCamDiscretes();
            cap.stPixelFormats[0].stDiscretes[i].stIntervals=new BVPU_ExtCamIntervals[2];
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0]=new BVPU_ExtCamIntervals();
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[1]=new BVPU_ExtCamIntervals();
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0].iDen=15;
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0].iNum=1;
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[1].iDen=30;
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[1].iNum=1;
        }
        cap.stPixelFormats[0].stDiscretes[0].iHeight=480;
        cap.stPixelFormats[0].stDiscretes[0].iWidth=640;
        cap.stPixelFormats[0].stDiscretes[1].iHeight=480;
        cap.stPixelFormats[0].stDiscretes[1].iWidth=720;
        cap.stPixelFormats[0].stDiscretes[2].iHeight=720;
        cap.stPixelFormats[0].stDiscretes[2].iWidth=1280;
        if (sensor_type != 1) {
            cap.stPixelFormats[0].stDiscretes[3].iHeight=1080;
            cap.stPixelFormats[0].stDiscretes[3].iWidth=1920;
        }
        return cap;
    }


    /**
     * Builds a fresh GALNORIA and reads sensor_type again from init(), unless capture is running,
     * when the running library is kept. Offers 1280-wide frames at 1/30, plus 1920x1080 unless
     * sensor_type is 1.
     */
    public static BVPU_ExtCamCapabilities getCamCapabilities() {
        if (mThread == null || !mThread.isAlive()) {
            empialib = null;
        }
        if(empialib==null) {
            UsbManager mUsbManager;
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            empialib = new GALNORIA(mUsbManager);
            int ret = empialib.init();
            if (ret < 0) {
                empialib = null;
                return null;
            }
            sensor_type = ret;
        }
        BVPU_ExtCamCapabilities cap = new BVPU_ExtCamCapabilities();
        cap.szDevice = "EMPIA";
        cap.stPixelFormats = new BVPU_ExtCamPixelFormats[1];
        cap.stPixelFormats[0] = new BVPU_ExtCamPixelFormats();
        cap.stPixelFormats[0].szPixelFormat = "H264";
        cap.stPixelFormats[0].szDescription="H264";
        int col=0;
        if (sensor_type == 1) {
            cap.stPixelFormats[0].stDiscretes=new BVPU_ExtCamDiscretes[1];
            col=1;
        }else {
            cap.stPixelFormats[0].stDiscretes=new BVPU_ExtCamDiscretes[2];
            col=2;
        }
        for(int i=0;i<col;i++) {
            cap.stPixelFormats[0].stDiscretes[i] = new BVPU_ExtCamDiscretes();
            cap.stPixelFormats[0].stDiscretes[i].stIntervals = new BVPU_ExtCamIntervals[1];
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0]=new BVPU_ExtCamIntervals();
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0].iDen = 30;
            cap.stPixelFormats[0].stDiscretes[i].stIntervals[0].iNum = 1;
        }
        // Only the first entry's height varies: 712 when CameraParam.encodeColorFormat is 0,
        // otherwise 720.
        if(CameraParam.encodeColorFormat == 0){
            cap.stPixelFormats[0].stDiscretes[0].iHeight=712;
        }else {
            cap.stPixelFormats[0].stDiscretes[0].iHeight = 720;
        }
        cap.stPixelFormats[0].stDiscretes[0].iWidth=1280;
        // col is 2 exactly when sensor_type is not 1.
        if (col == 2) {
            cap.stPixelFormats[0].stDiscretes[1].iHeight=1080;
            cap.stPixelFormats[0].stDiscretes[1].iWidth=1920;
        }
        return cap;
    }
    /**
     * stopCaptureStream runs first so that a previous loop, decoder and library are released. On
     * success it nulls empialib, so a new GALNORIA is created and initialised here. Returns -1
     * only when init() fails.
     */
    public static int openCam(BVPU_ExtCam_CaptureParam param) {
        mParam=param;
        // If stopping failed (no library, or capture_stop failed or threw), the old decoder is
        // still stopped here. On success it was already stopped and nulled.
        if (stopCaptureStream() < 0 && videodecoder != null) {
            videodecoder.stop();
        }
        // empialib is still set here only when capture_stop failed; the existing instance and its
        // sensor_type are then reused without init().
        if(empialib==null) {
            UsbManager mUsbManager;
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            empialib = new GALNORIA(mUsbManager);
            int ret = empialib.init();
            // Returns before any device setting is applied or any decoder is created.
            if (ret < 0) {
                Log.d(TAG, " empialib.init");
                return -1;
            }

            sensor_type = ret;
        }

        empialib.set_inputsource(EMPIA_VIDEOIN_COMPOSITE);
        empialib.set_videostandard(EMPIA_VIDEOSTD_NTSC, false);
        // Neither value is checked against the capabilities; they size the buffers below and the
        // scaler in captureStream.
        mWidth = param.iWidth;
        mHeight = param.iHeight;

        empialib.set_brightness(128);
        empialib.set_contrast(32);
        empialib.set_saturation(32);
        // A new decoder for every open. It is only started and configured later on the capture
        // thread, so startCaptureStream must follow openCam.
        videodecoder = new VideoDecoder();
        // Each buffer holds w*h*3 bytes, twice one 4:2:0 frame, so decoded output with extra rows
        // still fits. At 1280x720 that is 2,764,800 bytes against a yuvlen of 1,382,400.
        final byte[] yuv420p=new byte[mHeight*mWidth*3];
        final byte[] yuv420sp=new byte[mHeight*mWidth*3];
        final int yuvlen=mHeight*mWidth*3/2;
        // Runs once for each decoded output buffer. size is the decoded byte count, which may
        // cover more or fewer rows than mHeight.
        videodecoder.setCallback(new VideoDecoder.DecoderBufferCallback() {
            @Override
            public void processDecoderBuffer(ByteBuffer bb, int flags, int size, long pts) {
                testFps++;
                if(System.currentTimeMillis() - testtime0>1000) {
                    Log.d(TAG, "output fps = " + testFps);
                    testFps = 0;
                    testtime0 = System.currentTimeMillis();
                }
                bb.get(yuv420p, 0, size);
                // decoded luma rows; move the chroma plane right behind mHeight rows
                int i=size*2/3/mWidth;
                // With fewer rows, the chroma starting at i*mWidth is moved forward to
                // mHeight*mWidth. When i equals mHeight, nothing moves.
                if(i<mHeight){
                    System.arraycopy(yuv420p,mWidth*i,yuv420p, mHeight*mWidth,size-i*mWidth);
                }else if(i>mHeight) {
                    // t is the number of extra rows. Example: mWidth 1280, mHeight 712 and a
                    // 1280x720 output give size 1,382,400, i = 720 and t = 8, so chroma is copied
                    // from offset 921,600 to 911,360.
                    int t=size*2/3/mWidth-mHeight;
                    System.arraycopy(yuv420p,t*mWidth+mHeight*mWidth,yuv420p, mHeight*mWidth,size-mHeight*mWidth);
                }
                // Always passes yuvlen bytes, and the timestamp is wall-clock milliseconds times
                // 1000. The decoder's pts is not used.
                BVPU.InputUSBCamVideoData(yuv420p,  yuvlen, System.currentTimeMillis()*1000,CameraParam.encodeColorFormat);
            }
        });
        Log.i(TAG, "openCam success!!!");
        return 0;
    }
    /**
     * Returns 0 at once. Failures inside captureStream only appear in the log, because the thread
     * ignores its return value.
     */
    public static int startCaptureStream() {
        // Must be set back to true, because a previous stopCaptureStream left it false and the new
        // loop would exit at once.
        RUN_THREAD = true;
        mThread = new Thread((new Runnable(){
            @Override
            public void run(){
                // The decoder is started and configured on the capture thread itself, just before
                // the read loop begins.
                videodecoder.start();
                videodecoder.configure(null, mWidth, mHeight, null, 0, 0);
                captureStream();
                Log.i(TAG, "captureStream end!!!");
            }
        }));
        mThread.start();
        return 0;
    }

    /**
     * Returns -1 without looping when there is no library or when capture_start or set_bitrate
     * fails. The capture thread then ends.
     */
    private static int captureStream() {
        if (empialib == null) {
            return -1;
        }
        if (empialib.capture_start()) {
            Log.i(TAG, "empialib.capture_start OK!!!");
        }else{
            Log.i(TAG, "empialib.capture_start Failed!!!");
            return -1;
        }
        // Bitrate code by width: 18 for 1920, 11 for 1280, 10 for anything else.
        int br = 10;
        if(mWidth==1920){
           br=18;
        }else if(mWidth==1280) {
            br=11;
        }
        if(!empialib.set_bitrate(br)){
            Log.i(TAG, "empialib.set_bitrate Failed!!!");
            return -1;
        }
        Log.i(TAG, "empialib.set_bitrate OK!!!");
        // Sleep between reads in milliseconds: 2 for widths 1920 and 1280, 10 otherwise.
        int milletime=10;
        if(mWidth==1920){
            milletime=2;
        }else if(mWidth==1280) {
            milletime=2;
        }
        // A scaler failure is only logged; capture continues.
        boolean ret=empialib.setup_scaler(mWidth,mHeight);
        if(!ret){
            Log.d(TAG,"setup_scaler failed!");
        }
        // Fixed at 1,843,200 bytes whatever mWidth is; read_video_data fills it on every pass.
        byte[] buf = new byte[1280*720*2];
        // RUN_THREAD is checked after the sleep, after the read and after decoding, so once stop
        // clears it no further sample reaches the decoder. An interrupt is only printed and does
        // not end the loop.
        while (RUN_THREAD) {
            try {
                Thread.sleep(milletime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!RUN_THREAD) break;
            long[] v = empialib.read_video_data(buf);
            if(!RUN_THREAD) break;
            // v[0] is passed to decodeSample as the sample length and v[1] as its fourth argument.
            // Only positive v[0] values are decoded.
            int seqno = (int)v[0];
            if (seqno > 0) {
                videodecoder.decodeSample(buf, 0, seqno,v[1] , 0);
            }
            if(!RUN_THREAD) break;
        }
        return 0;
    }

    /**
     * Returns -1 when there is no library or when capture_stop fails or throws. In that case the
     * thread is not joined and no field is cleared.
     */
    public static int stopCaptureStream() {
        boolean ret = true;
        if (empialib == null) {
            return -1;
        }
        RUN_THREAD = false;
        // Reset to false before the try, so an exception from the library counts as a failed stop.
        ret = false;
        try {
            empialib.stop_ts_stream();
            ret = empialib.capture_stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret) {
            Log.i(TAG, "empialib.capture_stop OK!!!");
        }else{
            Log.i(TAG, "empialib.capture_stop Failed!!!");
            return -1;
        }
        Log.d(TAG, "stopCaptureStream");
        // The decoder is stopped before the join, while the loop may still be finishing its last
        // pass.
        if (videodecoder!=null) {
            videodecoder.stop();
        }
        // After the join, every field is nulled so the next openCam builds a new library and
        // decoder. If the join is interrupted, the fields stay set but 0 is still returned.
        try {
            if (mThread != null)
                mThread.join();
            mThread = null;
            empialib = null;
            videodecoder = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Drops the library reference without stopping capture. A running loop still holds no
     * reference of its own, so afterwards it fails on its next read.
     */
    public static void clear() {
        empialib=null;
    }

    public static void closeCam() {
        Log.d(TAG,"closeCam");
        // The result of stopping is ignored.
        stopCaptureStream();
    }
}
