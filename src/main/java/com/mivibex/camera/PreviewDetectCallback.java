/*
 * Single-method listener that receives a byte array with a face count and score.
 */
package com.mivibex.camera;

public interface PreviewDetectCallback {
    void onDetect(byte[] data, int detectFaceCount, int faceGlobalScore);
}
