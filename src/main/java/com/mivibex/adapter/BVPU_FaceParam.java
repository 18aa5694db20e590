/*
 * Deprecated set of face detection and recognition switches and thresholds, stored as ints rather
 * than booleans, with a toString for logging.
 */
package com.mivibex.adapter;

/**
 * face detection, face recognition relation parameters
 */
@Deprecated
public class BVPU_FaceParam
{
    public int bOpenCVManager;    // 1: OpenCV native center
    public int bFaceDetection;
    public int bFaceRecognition;
    public int bFaceRecognitionList;
    public int iFaceSize;  // Face minimum size, unit: pixel
    public int iFaceMatchThrd;
    public int iFaceDetectRate;
    /**
     * This is the only field given an explicit starting value.
     */
    public int bFaceSave = 0;

    @Override
    public String toString()
    {
        // Covers every field except bFaceSave, and prints iFaceDetectRate before iFaceMatchThrd.
        return "bOpenCVManager=" + bOpenCVManager + ",bFaceDetection=" + bFaceDetection + ",bFaceRecognition=" + bFaceRecognition + ",bFaceRecognitionList=" + bFaceRecognitionList + ",iFaceSize=" + iFaceSize + ",iFaceDetectRate=" + iFaceDetectRate + ",iFaceMatchThrd=" + iFaceMatchThrd;
    }
}
