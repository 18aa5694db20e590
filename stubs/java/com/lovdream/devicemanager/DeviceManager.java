// Stand-in for the device maker's com.lovdream.devicemanager API: members the app calls only.
package com.lovdream.devicemanager;

import android.content.Context;

public class DeviceManager {
}
