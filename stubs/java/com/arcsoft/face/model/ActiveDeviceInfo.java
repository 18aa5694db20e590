// Stand-in for the ArcSoft face SDK (not served): called members only. The SDK is licensed:
package com.arcsoft.face.model;

public class ActiveDeviceInfo {
    private String deviceInfo = "";

    public String getDeviceInfo() {
        return deviceInfo;
    }
}
