// Stand-in for the ArcSoft face SDK (not served): called members only. The SDK is licensed:
package com.arcsoft.face.enums;

public enum DetectMode {
    ASF_DETECT_MODE_VIDEO, ASF_DETECT_MODE_IMAGE
}
