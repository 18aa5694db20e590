/*
 * Receives electronic map alarms and configuration updates. OnElecMapAlarm hands each alarm to a
 * main-looper handler. The handler maps the alarm type to a Utils.sendEventSource call with an
 * event code and a 0 or 1 flag. For region and route start alarms, the description is prefixed
 * with a localized label. Region and speed-limit configurations are stored in SharedTools under
 * fixed keys.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class BVCU_ElecMapEvent {
	private final int timeInterval = 5 * 1000;
	private Context context;
	private MCUApplication mcu;
	private SharedTools sharedTools;

	public BVCU_ElecMapEvent(Context context) {
		this.context = context;
		this.mcu = (MCUApplication) context.getApplicationContext();
		// Fetched once at construction and reused for every config update.
		this.sharedTools = mcu.getSharedTools();
	}

	// maps electronic map alarm codes to event sources (0 = happen, 1 = end)
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Starts empty, so a start alarm with a null description sends an empty string.
			String text = "";
			switch (msg.what) {
				// Types 0 and 8 share the 4106 start flag; types 1 and 9 send its end. Likewise 2
				// and 10 start 4105, and 3 and 11 end it.
				case 0 :
				case 8 : {
					Utils.sendEventSource(context, 4106, 0);
					break;
				}

				case 1 : {
					Utils.sendEventSource(context, 4106, 1);
					break;
				}

				case 2 :
				case 10 : {
					Utils.sendEventSource(context, 4105, 0);
					break;
				}

				case 3 : {
					Utils.sendEventSource(context, 4105, 1);
					break;
				}

				case 4 : {
					if (msg.obj != null) {
						// msg.obj must be a String. A non-empty description such as "A" becomes
						// the IntoRegion label plus ":A"; an empty one is sent as-is.
						text = (String) msg.obj;
						if (!TextUtils.isEmpty(text)) {
							text = context.getString(R.string.IntoRegion) + ":" + text;
						}
					}
					Utils.sendEventSource(context, 4107, 0, text);
					break;
				}

				case 5 : {
					Utils.sendEventSource(context, 4107, 1);
					break;
				}

				case 6 : {
					if (msg.obj != null) {
						text = (String) msg.obj;
						if (!TextUtils.isEmpty(text)) {
							text = context.getString(R.string.OutRegion) + ":" + text;
						}
					}
					Utils.sendEventSource(context, 4108, 0, text);
					break;
				}

				case 7 : {
					Utils.sendEventSource(context, 4108, 1);
					break;
				}

				case 9 : {
					Utils.sendEventSource(context, 4106, 1);
					break;
				}

				case 11 : {
					Utils.sendEventSource(context, 4105, 1);
					break;
				}

				case 12 : {
					if (msg.obj != null) {
						text = (String) msg.obj;
						if (!TextUtils.isEmpty(text)) {
							text = context.getString(R.string.RouteAlarm) + ":" + text;
						}
					}
					Utils.sendEventSource(context, 4116, 0, text);
					break;
				}

				case 13 : {
					Utils.sendEventSource(context, 4116, 1);
					break;
				}

				case 14 : {
					if (msg.obj != null) {
						text = (String) msg.obj;
						if (!TextUtils.isEmpty(text)) {
							text = context.getString(R.string.OffsetRoute) + ":" + text;
						}
					}
					Utils.sendEventSource(context, 4117, 0, text);
					break;
				}

				case 15 : {
					Utils.sendEventSource(context, 4117, 1);
					break;
				}

				default :
					// Unlisted types are dropped without sending any event source.
					break;
			}
		}
	};

	/**
	 * handleMessage runs on the main looper, so the sendEventSource calls happen on the main
	 * thread whichever thread raises the alarm.
	 */
	public void OnElecMapAlarm(int iEventType, String description) {
		BVHandlerUtils.sendMessage(handler, iEventType, description);
	}
	
	/**
	 * Each value is saved on its own and only when non-null and non-empty, so an empty argument
	 * keeps the stored value.
	 */
	public void OnElecMapConfigUpdate(String regionConfig, String speedLimitConfig) {
		if (regionConfig != null && !regionConfig.equals("")) {
			sharedTools.setShareString("elecmap.region.config", regionConfig);
		}
		if (speedLimitConfig != null && !speedLimitConfig.equals("")) {
			sharedTools.setShareString("elecmap.speedlimit.config", speedLimitConfig);
		}
	}
	
}
