/*
 * Flattens a camera2 Image into one reused byte array holding the Y plane followed by interleaved
 * chroma bytes. getYUVData chooses among three copy paths, based on whether the Y row stride
 * matches the width and on a device flag for special YUV layouts. The output and scratch arrays
 * persist across calls, so each call overwrites the array the previous call returned.
 */
package com.mivibex.view.zbar;

import android.content.Context;
import android.media.Image;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.service.MCUApplication;

import java.nio.ByteBuffer;

public class ImageHandler {
    private int width = 0;
    private int height = 0;
    private byte[] data;
    private byte[] src1;
    private byte[] src2;
    private byte[] src3;
    private MCUApplication mcu;

    public ImageHandler(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
    }

    public byte[] getYUVData(Image image)
    {
        Image.Plane[] planes = image.getPlanes();

        width = image.getWidth();
        height = image.getHeight();

        // A full-size Y plane plus half as many chroma bytes; for example, 640x480 gives 307200 +
        // 153600 = 460800.
        int size = width * height * 3 / 2;
        if (null == data || data.length != size) {
            data = new byte[size];
        }
        int i = 0;
        int row_stride = planes[0].getRowStride();
        boolean specialYuv = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CAM2_SPECIAL_YUV, false);

        // Padded-row path: taken only when the row stride differs from the width and the special
        // flag is off.
        if ((row_stride != width) && !specialYuv) {
            ByteBuffer buffer1 = planes[0].getBuffer();
            ByteBuffer buffer3 = planes[2].getBuffer();

            if (null == src1 || src1.length < buffer1.remaining())
                src1 = new byte[buffer1.remaining()];
            if (null == src3 || src3.length < buffer3.remaining())
                src3 = new byte[buffer3.remaining()];

            buffer1.get(src1, 0, buffer1.remaining());
            buffer3.get(src3, 0, buffer3.remaining());

            // Copy row by row, dropping the padding beyond the image width
            int offset = width * height;
            for (int j = 0; j < height; j++) {
                System.arraycopy(src1, row_stride * j, data, width * j, width);
                if (j % 2 == 0) {
                    // The last chroma row (j == height-2) copies one byte fewer; for example, with
                    // height 480, j=478 copies width-1 bytes.
                    int length = j == height - 2 ? width - 1 : width;
                    // Plane 2 has one row of row_stride bytes per two image rows, so even image
                    // rows index its source at row_stride*j/2 and its destination at width*j/2.
                    System.arraycopy(src3, row_stride * j / 2, data, offset + width * j / 2,
                            length);
                }
            }
        } else {
            if (specialYuv) {
                ByteBuffer bufferY = planes[0].getBuffer();
                ByteBuffer bufferU = planes[1].getBuffer();
                ByteBuffer bufferV = planes[2].getBuffer();

                if (null == src2 || src2.length < bufferU.capacity())
                    src2 = new byte[bufferU.capacity()];
                if (null == src3 || src3.length < bufferV.capacity())
                    src3 = new byte[bufferV.capacity()];

                // Assumes the Y buffer capacity is exactly width*height, since the chroma bytes
                // start at that capacity.
                bufferY.get(data, 0, bufferY.capacity());
                bufferU.get(src2, 0, bufferU.capacity());
                bufferV.get(src3, 0, bufferV.capacity());

                int yLen = bufferY.capacity();
                int uLen = bufferU.capacity();

                // Interleave V and U samples after the Y plane
                for (int j = 0; j < uLen; ++j) {
                    // V is written before U at each pair, which is the NV21 ordering.
                    data[j*2 + yLen] = src3[j];
                    data[j*2 + yLen + 1] = src2[j];
                }
            } else {
                // Unpadded path: the Y bytes are copied whole, then plane 2 is appended directly
                // as the chroma block.
                ByteBuffer buffer = planes[0].getBuffer();
                i = buffer.capacity();
                buffer.get(data, 0, i);

                buffer = planes[2].getBuffer();
                int j = buffer.capacity();
                buffer.get(data, i, j);
            }
        }

        return data;
    }
}
