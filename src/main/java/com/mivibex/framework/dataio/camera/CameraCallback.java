/*
 * Listener for camera output: captured photos, preview frames with their source camera, and
 * events.
 */
package com.mivibex.framework.dataio.camera;

import com.mivibex.framework.dataio.bean.VideoData;

public interface CameraCallback{
    void onPhotoData(VideoData data, int iFormat, int iWidth, int iHeight);
    void onPreviewData(VideoData data, ICam cam);
    void onEvent(int iCameraIndex, int iEvent, ICam cam);
}
