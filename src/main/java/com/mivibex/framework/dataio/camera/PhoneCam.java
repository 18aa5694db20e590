/*
 * Placeholder phone camera whose device methods do nothing. It reports itself unavailable, returns
 * 0 from takePhoto, and gives type 0, which is none of the CAMERA_TYPE constants.
 */
package com.mivibex.framework.dataio.camera;

/**
 * 手机摄像头（空实现）
 */
public class PhoneCam extends ICam{
    @Override
    void setCallback(CameraCallback callback) {

    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public int takePhoto(int iFormat) {
        return 0;
    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public Object getCamera() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void loop() {

    }
}
