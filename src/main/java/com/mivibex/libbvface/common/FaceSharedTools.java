/*
 * Wraps one private SharedPreferences file named bvFaceShared, offering typed reads with
 * caller-supplied defaults and typed single-key writes.
 */
package com.mivibex.libbvface.common;

import android.content.Context;
import android.content.SharedPreferences;

public class FaceSharedTools {
    private SharedPreferences shared;
    private final String SHARE_KEY = "bvFaceShared";

    public FaceSharedTools(Context context) {
        // MODE_PRIVATE limits the file to this app; every instance opens the same file, so values
        // written through one instance are read by all.
        shared = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns def when the key is absent; a key stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getShareBoolean(String key, boolean def) {
        return shared.getBoolean(key, def);
    }

    public int getShareInt(String key, int def) {
        return shared.getInt(key, def);
    }

    public float getShareFloat(String key, float def) {
        return shared.getFloat(key, def);
    }

    public String getShareString(String key, String def) {
        return shared.getString(key, def);
    }

    public void setShareBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously and blocks the caller; each setter uses its own
        // editor, so one call stores exactly one key.
        editor.commit();
    }

    public void setShareInt(String key, int value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setShareFloat(String key, float value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setShareString(String key, String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean contains(String key) {
        return shared.contains(key);
    }
}
