/*
 * Handles USB broadcasts only while the com.mivibex.mcu package is reported as running. Attach and
 * detach events go to UvcManager. USB_STATE events can switch airplane mode to match the cable's
 * connection state, and can schedule one delayed USB check for U-disk mode. The checkTimer field
 * is guarded by this receiver's lock, so at most one check per receiver instance is pending;
 * CheckTask clears it when it finishes. judgeUsbConnected reads the current sticky USB_STATE
 * broadcast.
 */
package com.mivibex.common;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.UvcManager;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * USB状态广播接收器，用于接收USB广播消息，首先判断对应的应用是否处于运行状态，
 * 如果为运行状态，再进行处理。
 */
public class UsbStateBroadCastReceiver extends BroadcastReceiver {
	private static final String TAG = "UsbBroadcast";
	private static final String MCP_PACKET_NAME = "com.mivibex.mcu";
	private Timer checkTimer = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "action : " + action);
		// If the package is not running, every later branch is skipped, including the airplane and
		// U-disk handling.
		if(!RunningAppTool.isRunningApp(context, MCP_PACKET_NAME))
			return;
		if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
			Log.d(TAG, "USB 插入");

			// "device" is the key that UsbManager.EXTRA_DEVICE uses for the attached UsbDevice.
			UsbDevice device = intent.getParcelableExtra("device");
			UvcManager.getInstance(context).handleDeviceAttach(device);
		}

		if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
			Log.d(TAG, "USB 拔出");
			UvcManager.getInstance(context).handleDeviceDetached();
		}

		// The cast requires the application context to be an MCUApplication; any other type throws
		// ClassCastException.
		MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
		MCUShareDate shareDate = mcuApplication.getMcuShareDate();
		if("android.hardware.usb.action.USB_STATE".equals(action) && shareDate!=null
				&& shareDate.isConnectUsbEnterAirplaneModeEnable()) {
			ContentResolver resolver = mcuApplication.getContentResolver();
			boolean isAirplaneMode = Settings.Global.getInt(resolver,
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			boolean isConnected = intent.getBooleanExtra("connected", false);
			// Acts only on a mismatch. For example, connected=true with airplane off turns it on,
			// and connected=false with airplane on turns it off; matching states do nothing.
			if(isConnected != isAirplaneMode) {
				// Drops any queued message 800 first, so only the message from this latest toggle
				// stays pending.
				mcuApplication.getConnection().getHandler().removeMessages(800);

				boolean support = Utils.supportAirPlaneMode(mcuApplication);
				boolean airplaneRet = false;
				boolean customAir = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SPECIAL_AIRPLANE_MODE, false);
				if(customAir) {
					DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_SET_AIRPLANE_MODE, isConnected);
					// airplaneRet becomes true only if the setting, read again after the custom
					// action, already equals isConnected.
					airplaneRet = (Settings.Global.getInt(mcuApplication.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)  != 0) == isConnected;
				}
				// The service call is a fallback, used when the custom path was not taken or did
				// not take effect, and only if the device supports airplane mode.
				if(!airplaneRet && support) {
					BVToolServiceConnection service = BVToolServiceConnection.getInstance();
					service.setAirplaneMode(isConnected);
				}
				// Message 800 carries isConnected whenever either path was attempted, even when
				// the change was not confirmed.
				if(customAir || support) {
					BVHandlerUtils.sendMessage(mcuApplication.getConnection().getHandler(),
							800, isConnected);
				}
			}
		}

		if("android.hardware.usb.action.USB_STATE".equals(action) && shareDate!=null
				&& shareDate.isUDiskModeEnable() && Utils.supportUDisk(context)) {
			if(shareDate.isEnterUDiskRestart()) {
				return;
			}
			// Checking and setting checkTimer under one lock merges a burst of USB_STATE
			// broadcasts into a single check until the current one has run.
			synchronized (this) {
				if(checkTimer != null) {
					return;
				}
				checkTimer = new Timer();
				// The check runs once, 2000 ms later, on the Timer's own thread.
				checkTimer.schedule(new CheckTask(mcuApplication), 2000L);
			}
		}

	}

	/**
	 * 返回usb连接状态
	 * @param context
	 * @return
	 */
	public static boolean judgeUsbConnected(Context context) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.hardware.usb.action.USB_STATE");
			// Passing a null receiver returns the last sticky USB_STATE intent without registering
			// anything; it is null if none has been sent.
			Intent regIntent = context.registerReceiver(null, intentFilter);
			if(regIntent != null) {
				return regIntent.getBooleanExtra("connected", false);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.toString(), e);
		}
		return false;
	}

	private class CheckTask extends TimerTask {
		private final MCUApplication mcu;

		public CheckTask(MCUApplication application) {
			this.mcu = application;
		}

		@Override
		public void run() {
			boolean usbConnected = judgeUsbConnected(mcu);
			Log.d(TAG, "USB 连接状态: " + usbConnected);
			if(usbConnected) {
				BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 700);
			} else {
				Utils.updateStoragePath(mcu);
			}
			// Cancelling ends the Timer thread. Resetting the field to null lets the next
			// USB_STATE broadcast schedule a new check.
			synchronized (UsbStateBroadCastReceiver.this) {
				if(checkTimer != null) {
					checkTimer.cancel();
				}
				checkTimer = null;
			}
		}
	}
}
