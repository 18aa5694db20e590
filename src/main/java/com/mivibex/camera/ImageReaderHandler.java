/*
 * Converts an android.media.Image with Y, U and V planes into one reused w*h*3/2 byte array
 * holding the full Y plane followed by interleaved V/U bytes. A device feature flag and the luma
 * row stride choose among three copy paths. Afterwards the chroma may be greyed out for mono mode,
 * and the frame may be mirrored and rotated 180 degrees according to device and application
 * settings. The output and scratch arrays persist between calls, so each call overwrites the array
 * returned by the previous call unless a rotation replaced it.
 */
package com.mivibex.camera;

import android.content.Context;
import android.media.Image;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.service.MCUApplication;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ImageReaderHandler {

    /**
     * Size of the last converted image, set by getYuvData.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Scratch copies of the plane buffers. They only grow and are reused across frames.
     */
    private byte[] src1;
    private byte[] src2;
    private byte[] src3;
    /**
     * Output array, reallocated only when the frame size changes or a rotation swaps it.
     */
    private byte[] data;
    private final MCUApplication mcu;

    public ImageReaderHandler(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
    }

    public  byte[] getYuvData(Image image){

        Image.Plane[] planes = image.getPlanes();
        width = image.getWidth();
        height = image.getHeight();
        // Example: 1280x720 gives 1,382,400 bytes.
        int realSize = width * height * 3/2;
        if(data == null || data.length != realSize){
            data = new byte[realSize];
        }
        int rowStride = planes[0].getRowStride();
        // Requires Y capacity plus twice the U capacity to be at most realSize. Each index k
        // writes V then U, so a chroma capacity of k yields 2k output bytes.
        if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_SPECIAL_YUV, false)) {

            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();
            if (src2 == null || src2.length < uBuffer.capacity()) {
                src2 = new byte[uBuffer.capacity()];
            }
            if (src3 == null || src3.length < vBuffer.capacity()) {
                src3 = new byte[vBuffer.capacity()];
            }
            yBuffer.get(data,0, yBuffer.capacity());
            uBuffer.get(src2,0, uBuffer.capacity());
            vBuffer.get(src3,0, vBuffer.capacity());
            int y_len =  yBuffer.capacity();
            int k = 0;
            int uv_len =  uBuffer.capacity();
            for ( k = 0; k <uv_len  ; k++) {
                data[y_len+2*k] = src3[k];
                data[y_len+2*k+1] = src2[k];
            }
        }else if(rowStride == this.width) {

            ByteBuffer yBuffer = planes[0].getBuffer();
            int y_len =  yBuffer.capacity();
            yBuffer.get(data,0, y_len);

            ByteBuffer vBuffer = planes[2].getBuffer();
            vBuffer.get(data,y_len,vBuffer.capacity());

        }else {
            // Padded rows: each luma row is read at rowStride*i, and on even rows chroma row i/2
            // is read at rowStride*i/2. Example: with width 1280 and rowStride 1344, row 4 copies
            // luma from 5376 to 5120 and chroma from 2688 to offset+2560.
            int offset = 0;

            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();


            if (src1 == null || src1.length < yBuffer.remaining()) {
                src1 = new byte[yBuffer.remaining()];
            }
            if (src3 == null || src3.length < vBuffer.remaining()) {
                src3 = new byte[vBuffer.remaining()];
            }
            yBuffer.get(src1,0, yBuffer.remaining());
            vBuffer.get(src3,0, vBuffer.remaining());

            offset = this.width * this.height;
            for (int i = 0; i < height; ++i) {
                System.arraycopy(src1, rowStride*i, data,  this.width*i, this.width);

                if (i % 2 == 0) {
                    // The last chroma row takes width-1 bytes, which matches a V buffer whose
                    // final row lacks its last byte.
                    int len = (i == height - 2) ? this.width - 1 : this.width;
                    System.arraycopy(src3, rowStride*i/2 , data, offset + this.width*i/2, len);
                }
            }
        }

        // In mono mode every chroma byte becomes 128, the neutral chroma value, which leaves only
        // luma.
        if (Camera2Proxy.getInstance().isModeMono()){
            int offset = this.width * this.height;
            if (offset < data.length)
            Arrays.fill(data, offset, data.length, (byte) 128);
        }
        // Mirroring works in place. The 180-degree rotation writes into a new array, which data
        // then points to and later calls reuse.
        if (DeviceManager.needCamera2Mirror(mcu.getCameraIndex())) {
            NV21_mirror(data, image.getWidth(), image.getHeight());
            if(DeviceManager.needCamera2Rotate90() && mcu.getMPUApplication().getMpuShareDate().getFrontCameraRotateIndex()==90){
                byte[] rotateData = NV21_rotate_to_180(data,new byte[data.length],image.getWidth(), image.getHeight());
                data = rotateData;
            }
        }
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Flips each row horizontally in place. Chroma rows swap 2-byte pairs so every V/U pair keeps
     * its order: a 4-wide row V0 U0 V1 U1 becomes V1 U1 V0 U0. Returns the same array it was
     * given.
     */
    public static byte[] NV21_mirror(byte[] data, int imageWidth, int imageHeight) {
        int i, left, right;
        byte temp;
        // mirror Y
        for (i = 0; i < imageHeight; i++) {
            left = i * imageWidth;
            right = left + imageWidth - 1;
            while (left < right) {
                temp = data[left];
                data[left] = data[right];
                data[right] = temp;
                left++;
                right--;
            }
        }
        // mirror U and V
        int height = imageHeight / 2;
        int startpos = imageHeight * imageWidth;
        for (i = 0; i < height; i++) {
            left = startpos + i * imageWidth;
            right = left + imageWidth - 2;
            while (left < right) {
                temp = data[left];
                data[left] = data[right];
                data[right] = temp;
                temp = data[left + 1];
                data[left + 1] = data[right + 1];
                data[right + 1] = temp;
                left += 2;
                right -= 2;
            }
        }
        return data;
    }

    /**
     * Reverses the Y bytes, then writes the chroma pairs from last to first, keeping V before U in
     * each pair. Chroma V0 U0 V1 U1 becomes V1 U1 V0 U0. The second array must hold at least
     * width*height*3/2 bytes.
     */
    private static byte[] NV21_rotate_to_180(byte[] nv21_data,byte[] nv21_rotated,int width,int height){
        int y_size = width * height;
        int buffser_size = y_size * 3 / 2;

        // Rotate the Y luma
        int i = 0;
        int startPos = (y_size-1);
        int endPos   = 0;
        while(startPos>=0){
            nv21_rotated[endPos] = nv21_data[startPos];
            i++;
            startPos--;
            endPos = i;
        }
        // Rotate the U and V color components
        i = buffser_size - 1;
        for (startPos = i ; startPos >= y_size; startPos -=2) {
            nv21_rotated[endPos++] = nv21_data[startPos-1];
            nv21_rotated[endPos++] = nv21_data[startPos];
        }
        return nv21_rotated;
    }
}
