package com.mivibex.common;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's image caches so pictures are loaded again from their source.
 */
public class GlideCacheUtil {
    private static final String TAG = "GlideCacheUtil";
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Memory cache on the main thread, disk cache on a worker thread, as Glide requires.
     */
    public void clearImageAllCache(Context context) {
        final Context appContext = context.getApplicationContext();
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(appContext).clearMemory();
            }
            new Thread(() -> Glide.get(appContext).clearDiskCache()).start();
        } catch (Exception e) {
            Log.e(TAG, "clearImageAllCache: " + e.getMessage());
        }
    }
}
