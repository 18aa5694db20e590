// Stand-in for the device maker's com.meige.autosdk LED service: members the app calls only.
package com.meige.autosdk.led;

import android.content.Context;

public class LedServiceManager {
    private static LedServiceManager sInstance;

    public static synchronized LedServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new LedServiceManager();
        }
        return sInstance;
    }

    public void setCustomFlashing(Context context, int ledId, boolean on) {
    }
}
