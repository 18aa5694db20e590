package com.mivibex.libbvface.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Small helpers for face pictures: file MD5 and bitmap rotation.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Lower-case hex MD5 of the file's bytes, or "" when the file can't be read.
     */
    public static String getMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "getMD5 error:" + e.toString());
            return "";
        }
    }

    /**
     * Returns the bitmap turned clockwise by angle degrees; a multiple of 360 returns it unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
