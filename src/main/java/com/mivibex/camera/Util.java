/*
 * Static, independent helpers for camera work: assertions, four-character codes, clamping,
 * rounding rectangles, mapping driver coordinates to view pixels, and working out display rotation
 * and camera orientation.
 */
package com.mivibex.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;

public class Util {
    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Packs the first character into the lowest byte; for example fourcc('a','b','c','d') gives
     * 0x64636261.
     */
    public static int fourcc(char a, char b, char c, char d) {
        return (a << 0) | (b << 8) | (c << 16) | (d << 24);
    }

    /**
     * The max bound is tested first; for example clamp(5, 0, 3) gives 3 and clamp(-2, 0, 3) gives
     * 0.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Math.round rounds halves upward, so 1.5 becomes 2 and -1.5 becomes -1.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000)
        matrix.postRotate(displayOrientation);
        // Example with an 800x600 view, no mirror and 0 degrees: driver point (-1000,-1000) scales
        // to (-400,-300) and then translates to (0,0), while (1000,1000) ends at (800,600).
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        // Any rotation value not matched above is treated as 0 degrees.
        return 0;
    }

    public static int getDisplayOrientation(int degrees, int cameraId) {
        // See android.hardware.Camera.setDisplayOrientation for documentation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 and degrees 0 gives 270 here, then (360
            // - 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the result non-negative; for example orientation 90 and degrees 180
            // gives (90 - 180 + 360) % 360 = 270.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
