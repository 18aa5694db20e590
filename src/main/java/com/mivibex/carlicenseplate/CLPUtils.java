package com.mivibex.carlicenseplate;

/**
 * YUV420 图像旋转工具类
 */
public class CLPUtils {

    /**
     * Yuv420 rotate 90
     *
     * @param des    Size(width * height * 3 / 2)
     * @param src    Size(width * height * 3 / 2)
     * @param width  Src width
     * @param height Src height
     */
    public static void rotateYUV420Degree90(byte[] des, byte[] src, int width, int height) {
        // The Y plane is written one source column at a time, each read from the bottom row up, so
        // the output is height wide and width tall. des and src must be different arrays.
        int i = 0;
        int j = 0;
        int p = 0;
        for (i = 0; i < width; i++) {
            for (j = height - 1; j >= 0; j--) {
                des[p++] = src[width * j + i];
            }
        }

        // Chroma is treated as interleaved two-byte pairs and written from the last byte
        // backwards. Width and height must be even. Example: width 4, height 2 gives 8 Y bytes and
        // 4 chroma bytes, 12 in all.
        int uIndex = width * height;
        int vIndex = width * height * 3 / 2 - 1;
        for (i = width - 1; i > 0; i -= 2) {
            for (j = 0; j < (height / 2); j++) {
                des[vIndex--] = src[uIndex + j * width + i];
                des[vIndex--] = src[uIndex + j * width + i - 1];
            }
        }
    }

    /**
     * Yuv420 rotate 180
     *
     * @param des    Size(width * height * 3 / 2)
     * @param src    Size(width * height * 3 / 2)
     * @param width  Src width
     * @param height Src height
     */
    public static void rotateYUV420Degree180(byte[] des, byte[] src, int width, int height) {
        int len = width * height;
        int lastindex = len * 3 / 2 - 1;
        int p = 0;
        for (int i = 0; i < len; i++) {
            des[p++] = src[len - i - 1];
        }
        // Pairs are taken from the end, but each pair keeps its byte order: src[i - 1] is written
        // before src[i].
        int i = lastindex;
        while (i >= len) {
            des[p++] = src[i - 1];
            des[p++] = src[i];
            i -= 2;
        }
    }

    /**
     * Yuv420 rotate 270
     *
     * @param des    Size(width * height * 3 / 2)
     * @param src    Size(width * height * 3 / 2)
     * @param width  Src width
     * @param height Src height
     */
    public static void rotateYUV420Degree270(byte[] des, byte[] src, int width, int height) {
        int i = 0;
        int j = 0;
        int p = 0;
        for (i = width - 1; i >= 0; i--) {
            for (j = 0; j < height; j++) {
                des[p++] = src[j * width + i];
            }
        }
        int uIndex = width * height;
        p = uIndex;
        // This uses the same column-pair walk as the 90 degree case, but writes forwards from the
        // start of the chroma plane.
        for (i = width - 1; i > 0; i -= 2) {
            for (j = 0; j < (height / 2); j++) {
                des[p++] = src[uIndex + j * width + i - 1];
                des[p++] = src[uIndex + j * width + i];
            }
        }
    }

}
