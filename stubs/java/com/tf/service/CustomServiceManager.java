// Stand-in for the device maker's com.tf.service system service ("custom_service"): members the app calls only.
package com.tf.service;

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
