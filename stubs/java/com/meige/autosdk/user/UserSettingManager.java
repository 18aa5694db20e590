// Stand-in for the device maker's com.meige.autosdk user settings: members the app calls only.
package com.meige.autosdk.user;

public class UserSettingManager {
    private static UserSettingManager sInstance;

    public static synchronized UserSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserSettingManager();
        }
        return sInstance;
    }

    /** Device id burnt in by the maker; none off the device. */
    public String GetDevID() {
        return "";
    }
}
