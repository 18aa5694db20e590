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

    /** Ids of the lights of the given kind; a device without them has none. */
    public int[] getLights(int type) {
        return new int[0];
    }

    public void setLight(int id, LightParameter parameter) {
    }

    public void turnOff(int id) {
    }

    public static class LightParameter {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }
    }
}
