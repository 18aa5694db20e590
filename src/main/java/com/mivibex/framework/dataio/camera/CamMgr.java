/*
 * Process-wide registry of cameras that also fans camera notices out to registered listeners. It
 * starts with one PhoneCam and becomes the callback of each camera it adds. Every event, photo and
 * preview frame is forwarded to each listener in registration order. Reference-count changes reach
 * cameras by their own index, not by list position.
 */
package com.mivibex.framework.dataio.camera;

import com.mivibex.framework.dataio.bean.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CamMgr implements CameraCallback{
    private static CamMgr mInstance;
    private List<ICam> mCameras = new ArrayList<>();
    private List<CameraCallback> mCallbacks = new ArrayList<>();

    private void addCamera(ICam cam){
        cam.setCallback(this);
        mCameras.add(cam);
    }

    private void removeCamera(int iCameraIndex){
        Iterator<ICam> it = mCameras.iterator();
        while(it.hasNext()){
            if(it.next().getIndex() == iCameraIndex)
                it.remove();
        }
    }

    private void removeCamera(ICam cam) {
        mCameras.remove(cam);
    }

    /**
     * Returns the list position, or -1 if absent; this differs from the camera's own getIndex
     * value, which starts at 16.
     */
    public int getCamIndex(ICam cam) {
        return mCameras.indexOf(cam);
    }

    /**
     * Linear search by getIndex; returns null when no camera has that index.
     */
    public ICam getCamera(int iCameraIndex){
        for(ICam cam:mCameras){
            if(cam.getIndex() == iCameraIndex)
                return cam;
        }
        return null;
    }

    public List<ICam> getCameraList() { return mCameras; }

    public void addCallback(CameraCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(CameraCallback callback) {
        mCallbacks.remove(callback);
    }

    public static CamMgr getInst(){
        if(mInstance==null)
            mInstance = new CamMgr();

        return mInstance;
    }

    private CamMgr(){
        addCamera(new PhoneCam());
    }

    public void onEvent(int event, int param, ICam cam) {
        for (CameraCallback callback:mCallbacks) {
            callback.onEvent(event, param, cam);
        }
    }

    public void onPhotoData(VideoData data, int width, int height, int format) {
        for (CameraCallback cb:mCallbacks) {
            cb.onPhotoData(data, width, height, format);
        }
    }

    public void onPreviewData(VideoData data, ICam cam){
        for (CameraCallback cb:mCallbacks) {
            cb.onPreviewData(data, cam);
        }
    }

    /**
     * Applies to every camera with a matching index, while decrement stops after the first match.
     * Indices come from a shared static counter, so distinct cameras normally differ.
     */
    public void increment(int iCameraIndex) {
        for (ICam cam:mCameras) {
            if (cam.getIndex() == iCameraIndex) {
                cam.increment();
            }
        }
    }

    public void decrement(int iCameraIndex) {
        for (ICam cam:mCameras) {
            if (cam.getIndex() == iCameraIndex) {
                cam.decrement();
                break;
            }
        }
    }


}
