// Stand-in for the ArcSoft face SDK (not served): called members only. The SDK is licensed:
// activation always refuses here, so the engine never initialises.
package com.arcsoft.face;

import android.content.Context;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.enums.DeviceIdPriority;
import com.arcsoft.face.enums.ExtractType;
import com.arcsoft.face.model.ActiveDeviceInfo;

import java.util.List;

public class FaceEngine {
    public static final int CP_PAF_BGR24 = 513;
    public static final int CP_PAF_NV21 = 2050;

    private boolean initialized;

    /** No activation file is ever on the device. */
    public static int getActiveFileInfo(Context context, ActiveFileInfo activeFileInfo) {
        return ErrorInfo.MERR_ASF_NOT_ACTIVATED;
    }

    /** The activation server refuses every key. */
    public static int activeOnline(Context context, String activeKey, String appId, String sdkKey) {
        return ErrorInfo.MERR_ASF_ACTIVEKEY_ACTIVEKEY_FORMAT_ERROR;
    }

    public static void setDeviceIdPriority(DeviceIdPriority priority) {
    }

    public static int getActiveDeviceInfo(Context context, ActiveDeviceInfo activeDeviceInfo) {
        return ErrorInfo.MOK;
    }

    /** An engine on a device that was never activated does not start. */
    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority orientPriority, int maxFaceNum, int combinedMask) {
        initialized = false;
        return ErrorInfo.MERR_ASF_NOT_ACTIVATED;
    }

    public int unInit() {
        initialized = false;
        return ErrorInfo.MOK;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        return initialized ? ErrorInfo.MOK : ErrorInfo.MERR_BAD_STATE;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo,
                                  ExtractType extractType, int mask, FaceFeature feature) {
        return initialized ? ErrorInfo.MOK : ErrorInfo.MERR_BAD_STATE;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        return initialized ? ErrorInfo.MOK : ErrorInfo.MERR_BAD_STATE;
    }
}
