/*
 * Reports the outcome of event notify commands to the user. A static map from command token to
 * event source holds pending notifications. When a notify reply arrives for a mapped token, the
 * source's event type, its bEnd flag and the result pick a toast and a log line. Then the entry is
 * removed. SOS and alert-in results go through a main-looper handler instead. On success it also
 * shows a toast and may start the emergency alarm action.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_EVENT_TYPE;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.log.BVLog.MessageType;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.eventwarning.EventWarningMgr.ActionEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;

import java.util.HashMap;

public class BVCU_NotifyCmdEvent {
	private Context context;
	/**
	 * Message code the handler checks before showing the SOS result.
	 */
	private static final int SHOW_SOS_TOAST = 1001;
	/**
	 * Static, so all instances share it; an entry stays until its reply is handled or clear is
	 * called.
	 */
	private static HashMap<Integer, BVCU_Event_Source> eventSourceMap = new HashMap<Integer, BVCU_Event_Source>();
	
	/**
	 * Returns the map itself, so callers' puts and removes change what OnNotifyCmdEvent finds.
	 */
	public static HashMap<Integer, BVCU_Event_Source> getEventSourceMap() {
		return eventSourceMap;
	}

	/**
	 * Drops every pending entry; replies that arrive later miss the lookup and are ignored.
	 */
	public static void clear() {
		eventSourceMap.clear();
	}

	public BVCU_NotifyCmdEvent(Context context) {
		this.context = context;
	}

	public void OnNotifyCmdEvent(int iToken, BVCU_Command pCMD, int iResult) {
		// Only the event notify sub-method is handled. Other sub-methods and untracked tokens leave the map
		// untouched.
		if (pCMD.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY) {
			BVCU_Event_Source source = eventSourceMap.get(iToken);
			if (source != null) {
				subMethodEventNotifyCmd(iToken, source, iResult);
			}
		}
	}

	/**
	 * For the six speed, region and route types, result 0 with bEnd 0 shows the success toast and
	 * result 0 with bEnd 1 the end toast. Any other bEnd shows nothing, and a nonzero result shows
	 * the failure toast whatever bEnd is. Example: OVERSPEED, result 0, bEnd 1 gives the
	 * OverSpeedEnd toast.
	 */
	private void subMethodEventNotifyCmd(int iToken, BVCU_Event_Source source, int iResult) {
		switch(source.iEventType) {
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_OVERSPEED : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						// These toasts are shown on the calling thread; only the SOS path goes
						// through the handler.
						ToastUtils.showToastInCenter(context, context.getString(R.string.OverSpeedSuccess));
						BVLog.Info(MessageType.ACTION, "Over Speed Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.OverSpeedEnd));
						BVLog.Info(MessageType.ACTION, "Over Speed End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.OverSpeedFailed));
					BVLog.Info(MessageType.ACTION, "Over Speed Failed");
				}
				break;
			}

			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_SLOWSPEED : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.SlowSpeedSuccess));
						BVLog.Info(MessageType.ACTION, "Slow Speed Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.SlowSpeedEnd));
						BVLog.Info(MessageType.ACTION, "Slow Speed End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.SlowSpeedFailed));
					BVLog.Info(MessageType.ACTION, "Slow Speed Failed");
				}
				break;
			}

			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_INTOREGION : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.IntoRegionSuccess));
						BVLog.Info(MessageType.ACTION, "Into Region Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.IntoRegionEnd));
						BVLog.Info(MessageType.ACTION, "Into Region End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.IntoRegionFailed));
					BVLog.Info(MessageType.ACTION, "Into Region Failed");
				}
				break;
			}

			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_OUTREGION : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.OutRegionSuccess));
						BVLog.Info(MessageType.ACTION, "Out Region Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.OutRegionEnd));
						BVLog.Info(MessageType.ACTION, "Out Region End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.OutRegionFailed));
					BVLog.Info(MessageType.ACTION, "Out Region Failed");
				}
				break;
			}

			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_INTROUTE : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.RouteAlarmSuccess));
						BVLog.Info(MessageType.ACTION, "Route Alarm Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.RouteAlarmEnd));
						BVLog.Info(MessageType.ACTION, "Route Alarm End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.RouteAlarmFailed));
					BVLog.Info(MessageType.ACTION, "Route Alarm Failed");
				}
				break;
			}

			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_OUTROUTE : {
				if (iResult == 0) {
					if (source.bEnd == 0) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.OffsetRouteAlarmSuccess));
						BVLog.Info(MessageType.ACTION, "Offset Route Alarm Success");
					} else if (source.bEnd == 1) {
						ToastUtils.showToastInCenter(context, context.getString(R.string.OffsetRouteAlarmEnd));
						BVLog.Info(MessageType.ACTION, "Offset Route Alarm End");
					}
				} else {
					ToastUtils.showToastInCenter(context, context.getString(R.string.OffsetRouteAlarmFailed));
					BVLog.Info(MessageType.ACTION, "Offset Route Alarm Failed");
				}
				break;
			}

			// SOS events
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_SOS :
			// Both types share one path: the result is passed to the handler, so the SOS toast and
			// alarm run on the main looper.
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_ALERTIN : {
				BVHandlerUtils.sendMessage(handler, SHOW_SOS_TOAST, iResult);
				break;
			}
		}
		// Runs after every event type, unmatched ones included, so a token is handled once; a
		// second reply with the same token finds no entry.
		eventSourceMap.remove(iToken);
	}
	
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Other message codes are ignored.
			if (msg.what == SHOW_SOS_TOAST) {
				// msg.obj must be an Integer holding the result.
				int iResult = (int) msg.obj;
				if (iResult == 0) {
					ToastUtils.showToast(context, context.getString(R.string.SOSTriggerSuccess));
					// The emergency alarm action fires only on success and only when this global
					// feature check returns true; a failure never triggers it.
					if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SOS_EMERGENCY_VOICE_PLAY, true)) {
						EventWarningMgr.getInst().handleActionEvent(ActionEvent.EMERGENCY_ALARM, 0);
					}
					BVLog.Info(MessageType.ACTION, "SOS Trigger Success");
				} else {
					ToastUtils.showToast(context, context.getString(R.string.SOSTriggerFailed));
					BVLog.Info(MessageType.ACTION, "SOS Trigger Failed");
				}
			}
		}
	};
}
