/*
 * A callback interface that receives a chunk of audio data as bytes.
 */
package com.mivibex.pu.extcam;

public interface UVCAudioDataCallback {
    void data(byte[] data);
}
