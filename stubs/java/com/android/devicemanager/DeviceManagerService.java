// Stand-in for the device maker's com.android.devicemanager client: members the app calls only.
// Off the device nothing connects; lights and switches are only remembered.
package com.android.devicemanager;

import android.content.Context;

import java.util.concurrent.Executor;

public class DeviceManagerService {
    public interface OnConnectedListener {
        void onConnected();
    }

    private boolean irCutEnabled;

    public DeviceManagerService(Context context, Executor executor, OnConnectedListener listener) {
    }

    public String getImei(int slot) {
        return "";
    }

    public String getSn() {
        return "";
    }

    public int getProximitySensorValue() {
        return 0;
    }

    public boolean isIRCutEnabled() {
        return irCutEnabled;
    }

    public void setIRCutEnabled(boolean enabled) {
        irCutEnabled = enabled;
    }

    public void setInfraredBrightness(int brightness) {
    }

    public void setLaserLightEnabled(boolean enabled) {
    }

    public void setFlashLightStatus(boolean on) {
    }

    public void setStrobeEffect(boolean on) {
    }

    public void setStrobeLightStatus(int color, int onMs, int offMs) {
    }

    public void setRedLightStatus(int color, int onMs, int offMs) {
    }

    public void setGreenLightStatus(int color, int onMs, int offMs) {
    }

    public void setBlueLightStatus(int color, int onMs, int offMs) {
    }

    public void setYellowLightStatus(int color, int onMs, int offMs) {
    }
}
