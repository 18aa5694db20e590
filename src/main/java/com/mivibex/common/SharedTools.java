package com.mivibex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed wrapper over one preferences file. The file is named by the ShareKey given (SHARED_DEFAULT
 * when none), so every instance built with the same key reads and writes the same file.
 */
public class SharedTools {
    private SharedPreferences shared;

    public SharedTools(Context context) {
        this(context, ShareKey.SHARED_DEFAULT);
    }

    public SharedTools(Context context, ShareKey shareKey) {
        shared = context.getSharedPreferences(shareKey.getKey(), Context.MODE_PRIVATE);
    }

    public boolean getShareBoolean(String key, boolean def) {
        return shared.getBoolean(key, def);
    }

    public int getShareInt(String key, int def) {
        return shared.getInt(key, def);
    }

    public String getShareString(String key, String def) {
        return shared.getString(key, def);
    }

    public void setShareBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setShareInt(String key, int value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setShareString(String key, String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Tells a missing key apart from one stored with the default value.
     */
    public boolean contains(String key) {
        return shared.contains(key);
    }
}
