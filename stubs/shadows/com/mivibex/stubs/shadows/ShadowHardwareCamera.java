// Stand-in for the device's camera (android.hardware.Camera) in taking a picture, on top of the
// host's (Robolectric's ShadowCamera, which keeps the parameters and hands on preview frames): as a
// device does, takePicture hands the JPEG callback its picture a moment later on the caller's
// looper, a JPEG of the picture size set in the camera's parameters, made from the last preview
// frame (NV21, at the preview size it came in) when one came, and a plain grey frame otherwise.
package com.mivibex.stubs.shadows;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowHardwareCamera extends ShadowCamera {
    /** The time a device takes from the shutter to the picture. */
    private static final long EXPOSURE_MILLIS = 100;

    @RealObject
    private Camera camera;
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;

    /** A preview frame comes: kept, with the preview size it came in, for the next picture. */
    @Override
    public void invokePreviewCallback(byte[] data) {
        Camera.Size size = getParameters().getPreviewSize();
        if (data != null && data.length >= size.width * size.height * 3 / 2) {
            lastFrame = data.clone();
            frameWidth = size.width;
            frameHeight = size.height;
        }
        super.invokePreviewCallback(data);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        byte[] picture = jpeg(size.width, size.height);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).postDelayed(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);     // no raw buffer given, as on most devices
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        }, EXPOSURE_MILLIS);
    }

    /** The picture at that size: the last frame scaled to it, or a plain grey frame. */
    private byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, lastFrame == null ? 0x808080 : rgb(x * frameWidth / width, y * frameHeight / height));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The colour of a pixel of the last NV21 frame: its luma, then V and U shared by each 2x2 block. */
    private int rgb(int x, int y) {
        int c = frameWidth * frameHeight + (y / 2) * frameWidth + (x & ~1);
        int l = (lastFrame[y * frameWidth + x] & 0xff) - 16;
        int v = (lastFrame[c] & 0xff) - 128;
        int u = (lastFrame[c + 1] & 0xff) - 128;
        int r = clamp(1.164 * l + 1.596 * v);
        int g = clamp(1.164 * l - 0.813 * v - 0.391 * u);
        int b = clamp(1.164 * l + 2.018 * u);
        return (r << 16) | (g << 8) | b;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
