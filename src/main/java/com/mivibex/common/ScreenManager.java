/*
 * Keeps the screen on by holding a full wake lock while a switch is on, and lets it go when the
 * switch is off. The lock is static, so all instances share one.
 */
package com.mivibex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.mivibex.mcu.R;

@SuppressLint("InvalidWakeLockTag")
public class ScreenManager {

    private Context context;
    private static PowerManager.WakeLock wl;

    public ScreenManager(Context context) {
        this.context = context;
    }

    /**
     * True releases any lock already held before acquiring a new one, so repeated calls keep one
     * lock rather than stacking them. False releases the lock and clears it.
     */
    public void initConfig(boolean result) {
        if (result) {
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wl.acquire();
        } else {
            if (wl != null) {
                wl.release();
                wl = null;
            }
        }
    }

    public void initConfigFromXML() {
        SharedPreferences defaultShare = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        // The switch_preference flag defaults to false, so a missing entry releases the lock.
        initConfig(defaultShare.getBoolean("switch_preference", false));
    }
}
