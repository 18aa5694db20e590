// Stand-in for the device maker's com.lovdream.devicemanager API: members the app calls only.
// Off the device the switches are only remembered.
package com.lovdream.devicemanager;

public class DeviceManager {
    private static DeviceManager sInstance;
    private boolean irCutEnabled;

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    public boolean isIRCutEnabled() {
        return irCutEnabled;
    }

    public boolean setIRCutEnabled(boolean enabled) {
        irCutEnabled = enabled;
        return true;
    }

    public boolean setInfraredBrightness(int brightness) {
        return true;
    }

    public boolean setCameraMode(int mode) {
        return true;
    }

    public boolean setLedColor(int rgb, boolean flicker) {
        return true;
    }
}
