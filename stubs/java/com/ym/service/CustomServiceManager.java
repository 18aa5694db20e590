// Stand-in for the device maker's com.ym.service system service ("custom_service"): members the app calls only.
package com.ym.service;

public class CustomServiceManager {
    private static CustomServiceManager sInstance;

    public static synchronized CustomServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomServiceManager();
        }
        return sInstance;
    }

    public String getDeviceImei() {
        return "";
    }

    public String getSN() {
        return "";
    }
}
