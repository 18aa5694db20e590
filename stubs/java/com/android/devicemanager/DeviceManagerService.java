// Stand-in for the device maker's com.android.devicemanager client: members the app calls only.
package com.android.devicemanager;

import android.content.Context;

import java.util.concurrent.Executor;

public class DeviceManagerService {
    public interface OnConnectedListener {
    }

    public DeviceManagerService(Context context, Executor executor, OnConnectedListener listener) {
    }
}
