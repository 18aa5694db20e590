/*
 * Keeps a device ID and a user ID in static memory, both starting as "000000", through
 * getDID/getPID and their setters. It also reads device details from the "dev_info" preferences
 * file. The static IDs and the stored preference values are separate; nothing here copies one into
 * the other.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.mivibex.service.MCUApplication;

public class UsbClientTool {
    private static String deviceID = "000000";
    private static String userID = "000000";

    private MCUApplication mcu;
    private SharedTools sharedTools;
    private SharedPreferences devPreferences;

    /**
     * tcontext supplies the preferences file, and context supplies the MCUApplication.
     */
    public UsbClientTool(Context tcontext, Context context) {
        // From Android N, world-readable and world-writable modes throw SecurityException, so only
        // MODE_PRIVATE is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            devPreferences = tcontext.getSharedPreferences("dev_info", Context.MODE_PRIVATE);
        } else {
            devPreferences = tcontext.getSharedPreferences("dev_info", Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        }

        mcu = (MCUApplication) context.getApplicationContext();
        sharedTools = mcu.getSharedTools();
    }

    /**
     * Returns the static value shared by all instances, not the "dev_id" preference.
     */
    public static String getDID() {
        return deviceID;
    }

    public static String getPID() {
        return userID;
    }

    public static void setDID(String DID) {
        deviceID = DID;
    }

    public static void setPID(String PID) {
        userID = PID;
    }

    public String getDeviceID(String defaultDID) {
        // Each getter returns the caller's default when its key is absent from "dev_info".
        return devPreferences.getString("dev_id", defaultDID);
    }

    public String getPoliceID(String defaultID) {
        return devPreferences.getString("pid", defaultID);
    }

    public String getPassword(String defaultPwd) {
        return devPreferences.getString("admin_pw", defaultPwd);
    }

    public String getUserName(String defaultName) {
        return devPreferences.getString("userName", defaultName);
    }

    public String getUnitNumber(String defaultNumber) {
        return devPreferences.getString("unitNo", defaultNumber);
    }

    public String getUnitName(String defaultName) {
        return devPreferences.getString("unitName", defaultName);
    }
}
