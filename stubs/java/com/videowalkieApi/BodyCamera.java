// Stand-in for the body-camera maker's com.videowalkieApi API: members the app calls only.
// Off the device the switches are only remembered.
package com.videowalkieApi;

import android.content.Context;

public class BodyCamera {
    private boolean infraredOpen;

    public BodyCamera(Context context) {
    }

    /** Ambient light reading; no sensor off the device. */
    public int getAlsValue() {
        return 0;
    }

    public boolean isInfraredOpen() {
        return infraredOpen;
    }

    public void setInfraredEnabled(boolean enabled) {
        infraredOpen = enabled;
    }

    public void setIRCutEnabled(boolean enabled) {
    }

    public void setLedColor(int color, boolean on) {
    }

    public void setStrobeBlueLightStatus(boolean on) {
    }

    public void setStrobeRedLightStatus(int status) {
    }
}
