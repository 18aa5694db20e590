/*
 * Android service whose onBind returns null, so no client can bind to it.
 */
package com.mivibex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
