/*
 * Receives snapshot YUV bytes along with the token of the request.
 */
package com.mivibex.pu;

public interface ScreenshotCallback {
    void OnYUVData(int token, byte[] yuvData);
}
