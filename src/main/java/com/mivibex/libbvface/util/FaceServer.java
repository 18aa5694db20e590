package com.mivibex.libbvface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.ExtractType;
import com.arcsoft.face.util.ImageUtils;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.entity.FaceRegisterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Face registration on the device: extracts the feature of the one face in a picture and keeps
 * the cropped head pictures (specimens under the specimen path, captures under the comparison
 * path). faceRegisterInfoList holds the version-1 registered faces used for matching.
 */
public class FaceServer {
    private static final String TAG = "FaceServer";

    public static List<FaceRegisterInfo> faceRegisterInfoList = new ArrayList<>();

    private static FaceServer faceServer;

    public static synchronized FaceServer getInstance(Context context) {
        if (faceServer == null) {
            faceServer = new FaceServer();
        }
        return faceServer;
    }

    /**
     * Saves the head picture of faceInfo from an NV21 frame as comparisonPath/name, turned upright
     * by the face's orientation. Returns false when nothing was written.
     */
    public synchronized boolean registerNv21(FaceEngine faceEngine, Context context, byte[] nv21, int width, int height, FaceInfo faceInfo, String name) {
        if (nv21 == null || faceInfo == null || width <= 0 || height <= 0 || nv21.length != width * height * 3 / 2) {
            Log.w(TAG, "registerNv21 invalid param");
            return false;
        }
        Rect bestRect = getBestRect(width, height, faceInfo.getRect());
        if (bestRect == null) {
            return false;
        }
        File dir = new File(FaceHelper.getFaceComparisonPath());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "create dir failed: " + dir);
            return false;
        }
        File file = new File(dir, name);
        try {
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                yuvImage.compressToJpeg(bestRect, 100, fos);
            }
            float degrees = orientDegrees(faceInfo.getOrient());
            if (degrees != 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    bitmap = ImageUtils.rotateBitmap(bitmap, degrees);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "registerNv21 save error:" + e.toString());
            return false;
        }
    }

    /**
     * Extracts the feature of the single face in a BGR24 picture and saves its head picture as
     * specimenPath/name. Returns null when the engine finds no face, several faces or no feature.
     */
    public synchronized FaceFeature registerBgr24(FaceEngine faceEngine, Context context, byte[] bgr24, int width, int height, String name) {
        if (faceEngine == null || bgr24 == null || width % 4 != 0 || bgr24.length != width * height * 3) {
            Log.w(TAG, "registerBgr24 invalid param");
            return null;
        }
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code = faceEngine.detectFaces(bgr24, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
        if (code != ErrorInfo.MOK || faceInfoList.size() != 1) {
            Log.w(TAG, "registerBgr24 detect code:" + code + " faces:" + faceInfoList.size());
            return null;
        }
        FaceInfo faceInfo = faceInfoList.get(0);
        FaceFeature faceFeature = new FaceFeature();
        code = faceEngine.extractFaceFeature(bgr24, width, height, FaceEngine.CP_PAF_BGR24, faceInfo, ExtractType.REGISTER, 0, faceFeature);
        if (code != ErrorInfo.MOK) {
            Log.w(TAG, "registerBgr24 extract code:" + code);
            return null;
        }
        Rect bestRect = getBestRect(width, height, faceInfo.getRect());
        if (bestRect != null) {
            File dir = new File(FaceHelper.getFaceSpecimenPath());
            if (dir.exists() || dir.mkdirs()) {
                int[] pixels = new int[bestRect.width() * bestRect.height()];
                int i = 0;
                for (int y = bestRect.top; y < bestRect.bottom; y++) {
                    for (int x = bestRect.left; x < bestRect.right; x++) {
                        int p = (y * width + x) * 3;
                        pixels[i++] = 0xFF000000 | ((bgr24[p + 2] & 0xFF) << 16) | ((bgr24[p + 1] & 0xFF) << 8) | (bgr24[p] & 0xFF);
                    }
                }
                Bitmap head = Bitmap.createBitmap(pixels, bestRect.width(), bestRect.height(), Bitmap.Config.ARGB_8888);
                head = ImageUtils.rotateBitmap(head, orientDegrees(faceInfo.getOrient()));
                try (FileOutputStream fos = new FileOutputStream(new File(dir, name))) {
                    head.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    Log.w(TAG, "registerBgr24 save error:" + e.toString());
                }
            }
        }
        return faceFeature;
    }

    /**
     * The face box widened by half its size on each side (head and shoulders), kept inside the
     * picture, with even edges as NV21 cropping needs. Null for a missing or empty box.
     */
    public static Rect getBestRect(int width, int height, Rect srcRect) {
        if (srcRect == null || srcRect.isEmpty()) {
            return null;
        }
        int padX = srcRect.width() / 2;
        int padY = srcRect.height() / 2;
        Rect rect = new Rect(Math.max(0, srcRect.left - padX), Math.max(0, srcRect.top - padY),
                Math.min(width, srcRect.right + padX), Math.min(height, srcRect.bottom + padY));
        rect.left &= ~1;
        rect.top &= ~1;
        rect.right &= ~1;
        rect.bottom &= ~1;
        if (rect.isEmpty()) {
            return null;
        }
        return rect;
    }

    /**
     * Engine orientation codes: 1 upright, 2 turned 90, 3 turned 270, 4 turned 180.
     */
    private static float orientDegrees(int orient) {
        switch (orient) {
            case 2:
                return 90f;
            case 3:
                return 270f;
            case 4:
                return 180f;
            default:
                return 0f;
        }
    }
}
