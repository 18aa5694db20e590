package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MainService for connectivity changes. When a network is available again it posts
 * EventBusMessage(801), on which the service re-runs the licence check and logs in again.
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWorkBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkTools.isNetworkAvailable(context);
        Log.i(TAG, "network available = " + available);
        if (available) {
            EventBus.getDefault().post(new EventBusMessage(801));
        }
    }
}
