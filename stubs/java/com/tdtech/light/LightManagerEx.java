// Stand-in for the device maker's com.tdtech.light API: members the app calls only.
package com.tdtech.light;

public class LightManagerEx {
    private static LightManagerEx sInstance;

    public static synchronized LightManagerEx getInstance() {
        if (sInstance == null) {
            sInstance = new LightManagerEx();
        }
        return sInstance;
    }

    public static class LightParameter {
    }
}
