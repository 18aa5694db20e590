package com.mivibex.framework.phl;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which is not public API, so
 * get(String, String) is reached by reflection. A property that is unset or cannot be read gives
 * an empty string.
 */
public class SystemProperties {
    private static final String TAG = "SystemProperties";
    private static final SystemProperties INSTANCE = new SystemProperties();

    private SystemProperties() {
    }

    public static SystemProperties getInstance() {
        return INSTANCE;
    }

    public String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Log.w(TAG, "get " + key + " error = " + e.getMessage());
            return "";
        }
    }
}
