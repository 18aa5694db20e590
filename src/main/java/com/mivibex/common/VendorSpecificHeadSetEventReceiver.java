/*
 * Turns Bluetooth headset vendor-specific events into push-to-talk actions on the default
 * EventBus. A TALK press posts sys.ptt.start and its release posts sys.ptt.end; any other event
 * name is only logged.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;

import org.greenrobot.eventbus.EventBus;

public class VendorSpecificHeadSetEventReceiver extends BroadcastReceiver {

	private final String SosKey="SOS";
	private final String EndKey="END";
	private final String TalkKey="TALK";
	private final String RedialKey="REDIAL";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		Object[] args = (Object[])extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
		// The args must hold at least two elements, a String name and then an Integer state; any
		// other shape is ignored silently.
		if (args == null || args.length < 2 || !(args[0] instanceof String) || !(args[1] instanceof Integer)) {
			return;
		}
		String name = (String)args[0];
		// Only the value 1 counts as a press; 0 or any other value counts as a release.
		boolean isDown = (int)args[1] == 1 ? true : false;
		Log.d("HeadSetEvent", "event name: " + name + ", is down: " + isDown);
		if (TalkKey.equals(name)) {
			if (isDown) {
				EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
			} else {
				EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
			}
		}
	}
}
