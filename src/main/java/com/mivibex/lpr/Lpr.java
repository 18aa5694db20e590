package com.mivibex.lpr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.mivibex.lpr.api.APIDefine;
import com.mivibex.lpr.bean.HyperLPRParameter;
import com.mivibex.lpr.bean.Plate;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Licence plate recogniser: a process-wide wrapper around the native HyperLPR engine. A frame's
 * height goes before its width, then its rotation and format (5 NV21); plates under the
 * parameter's confidence threshold are dropped.
 */
public class Lpr implements APIDefine {

    private static final String TAG = "Lpr";

    /**
     * Plate type names, indexed by Plate.getType().
     */
    public static final String[] PLATE_TYPE_MAPS = {"蓝牌", "黄牌单层", "白牌单层", "绿牌新能源", "黑牌港澳",
            "香港单层", "香港双层", "澳门单层", "澳门双层", "黄牌双层"};

    private static Lpr instance;

    public static synchronized Lpr getInstance() {
        if (instance == null) {
            instance = new Lpr();
        }
        return instance;
    }

    private long handle;
    private HyperLPRParameter parameter;

    private Lpr() {
    }

    public void init(Context context) {
        init(context, new HyperLPRParameter());
    }

    /**
     * Loads the engine once; later calls do nothing until release. A missing native library
     * leaves the recogniser off, so plateRecognition returns null.
     */
    @Override
    public synchronized void init(Context content, HyperLPRParameter hyperLPRParameter) {
        if (handle != 0) {
            return;
        }
        try {
            System.loadLibrary("hyperlpr3");
        } catch (Throwable e) {
            Log.w(TAG, "load lpr library failed: " + e);
            return;
        }
        parameter = hyperLPRParameter;
        handle = nativeCreate(content.getFilesDir().getAbsolutePath(), parameter.getDetLevel(), parameter.getMaxNum());
        Log.i(TAG, "lpr init handle:" + handle);
    }

    public synchronized boolean isInit() {
        return handle != 0;
    }

    @Override
    public synchronized Plate[] plateRecognition(byte[] data, int height, int width, int rotation, int format) {
        if (handle == 0 || data == null || width <= 0 || height <= 0) {
            return null;
        }
        return filter(nativeRecognize(handle, data, height, width, rotation, format));
    }

    @Override
    public synchronized Plate[] plateRecognition(Bitmap bitmap, int rotation, int flip) {
        if (handle == 0 || bitmap == null) {
            return null;
        }
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(buffer);
        return filter(nativeRecognizeRgba(handle, buffer.array(), argb.getWidth(), argb.getHeight(), rotation, flip));
    }

    public synchronized void release() {
        if (handle != 0) {
            nativeRelease(handle);
            handle = 0;
        }
    }

    private Plate[] filter(Plate[] plates) {
        if (plates == null) {
            return null;
        }
        List<Plate> list = new ArrayList<>();
        for (Plate plate : plates) {
            if (plate != null && plate.getConfidence() >= parameter.getRecConfidenceThreshold()) {
                list.add(plate);
            }
        }
        return list.toArray(new Plate[0]);
    }

    private static native long nativeCreate(String modelDir, int detLevel, int maxNum);

    private static native Plate[] nativeRecognize(long handle, byte[] yuv, int height, int width, int rotation, int format);

    private static native Plate[] nativeRecognizeRgba(long handle, byte[] rgba, int width, int height, int rotation, int flip);

    private static native void nativeRelease(long handle);
}
