/*
 * Listener that is asked to produce a new key frame.
 */
package com.mivibex.pu;

public interface EncodeKeyFrameListener {
    // 请求关键帧
    void onRequestKeyFrame();
}
