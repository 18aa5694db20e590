/*
 * Reports the outcome of a USB camera open, and reports when the camera disconnects.
 */
package com.mivibex.pu.extcam;

import com.mivibex.adapter.BVPU_ExtCamCapabilities;

public interface UVCCallback {
    void OnOpenResponse(int result, BVPU_ExtCamCapabilities capabilities);
    void OnDisconnect();
}
