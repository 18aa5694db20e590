/*
 * Carries commands between the app and the MPU over Bluetooth. Each send method builds a
 * BVPU_BLUETOOTH_CMD from a method code (query or control), a submethod code and, for some, a
 * Gson-serialized payload, then passes it to the BVPUBC instance. Replies come back through
 * handleCmd, which logs them and, per submethod, shows a toast and/or parses pData and posts the
 * object on EventBusCustom under a numeric event code. Only response commands lead to any action.
 * The application context and one static Gson instance are shared by all of these paths.
 */
package com.mivibex.bluetooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bvpubc.BVPUBC;
import com.mivibex.bvpubc.BVPU_BLUETOOTH_CMD;
import com.mivibex.bvpubc.BVPU_BLUETOOTH_METHOD;
import com.mivibex.bvpubc.BVPU_BLUETOOTH_SUBMETHOD;
import com.mivibex.bvpubc.DeviceStateData;
import com.mivibex.bvpubc.ServerParam;
import com.mivibex.bvpubc.StorageParam;
import com.mivibex.bvpubc.WifiParam;
import com.mivibex.common.EventBusCustom;
import com.mivibex.mcu.R;

public class MPUBluetoothCmdHandler {

	/**
	 * Built from the runtime class's simple name, so a subclass would log under its own name.
	 */
	private final String TAG = getClass().getSimpleName();

	private final Context mContext;
	/**
	 * Static so that the static sendControlWifi and sendControlServer can serialize with the same
	 * instance that the instance methods use.
	 */
	private static final Gson gson = new Gson();

	private ProgressDialog progressDialog;

	public MPUBluetoothCmdHandler(Context context) {
		// Only the application context is kept, so the handler does not hold on to whatever
		// Activity is passed in. Every string lookup, toast and BVPUBC lookup below uses it.
		mContext = context.getApplicationContext();
	}

	/**
	 * Acts only on the notify and response method codes. A command with any other method code is
	 * dropped without logging.
	 */
	public void handleCmd(BVPU_BLUETOOTH_CMD data) {
		if (data.iMethod == BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_NOTIFY_COMMAND) {
			switch (data.iSubmethod) {
				default:
					break;
			}
		} else if (data.iMethod == BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_RESPONSE_COMMAND) {
			// A result of 0 is treated as success. Any other value is logged at warn level
			// together with the result code.
			if (data.result == 0) {
				Log.i(TAG, "MPU bluetooth response. subMethod = " + data.iSubmethod + ", pData = " + data.pData);
			} else {
				Log.w(TAG, "MPU bluetooth response. subMethod = " + data.iSubmethod + ", result = " + data.result + ", pData = " + data.pData);
			}
			switch (data.iSubmethod) {
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_RECORD:

					String text;
					// On success, pData is parsed as DeviceStateData and posted under code 3001
					// before the toast. The reported videoRecordState chooses the text: 1 gives
					// the start-record string followed by the success string, and any other value
					// gives the stop-record string followed by the success string.
					if (data.result == 0) {
						// pData must hold a DeviceStateData JSON object. Gson returns null for
						// null input, and reading videoRecordState on the next line would then
						// throw.
						DeviceStateData deviceStateData = gson.fromJson(data.pData, DeviceStateData.class);
						EventBusCustom.post(3001, deviceStateData);
						if (deviceStateData.videoRecordState == 1) {
							text = mContext.getString(R.string.startVideoRecord) + mContext.getString(R.string.Success);
						} else {
							text = mContext.getString(R.string.stopVideoRecord) + mContext.getString(R.string.Success);
						}
					} else {
						text = mContext.getString(R.string.Dispatch_operation_failed);
					}
					ToastUtils.showToast(mContext, text);
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_AUDIO:
					String audioText;
					// Same flow as recording, but audioRecordState chooses between the start-audio
					// and end-audio text.
					if (data.result == 0) {
						DeviceStateData deviceStateData = gson.fromJson(data.pData, DeviceStateData.class);
						EventBusCustom.post(3001, deviceStateData);
						if (deviceStateData.audioRecordState == 1) {
							audioText = mContext.getString(R.string.StartAudio) + mContext.getString(R.string.Success);
						} else {
							audioText = mContext.getString(R.string.EndAudio) + mContext.getString(R.string.Success);
						}
					} else {
						audioText = mContext.getString(R.string.Dispatch_operation_failed);
					}
					ToastUtils.showToast(mContext, audioText);
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_PHOTO:
					// No payload is parsed for a photo reply. Only the result decides the toast.
					if (data.result == 0) {
						ToastUtils.showToast(mContext, mContext.getString(R.string.TakePictrue));
					} else {
						ToastUtils.showToast(mContext, mContext.getString(R.string.Dispatch_operation_failed));
					}
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_DEVICESTATUS:
					// A successful status reply is posted under 3001 with no toast. A toast
					// appears only on failure.
					if (data.result == 0) {
						DeviceStateData deviceStateData = gson.fromJson(data.pData, DeviceStateData.class);
						EventBusCustom.post(3001, deviceStateData);
					} else {
						ToastUtils.showToast(mContext, mContext.getString(R.string.obtainFail));
					}
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_QUERY_WIFI:
					// Only a result of exactly -65536 counts as failure here. Every other result,
					// zero or not, has its pData parsed as WifiParam and posted under 3003.
					if (data.result == -65536) {
						ToastUtils.showToast(mContext, "WIFI" + mContext.getString(R.string.obtainFail));
					} else {
						WifiParam param = gson.fromJson(data.pData, WifiParam.class);
						EventBusCustom.post(3003, param);
					}
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_CONFIG_WIFI:
					if (data.result == 0) {
						ToastUtils.showToast(mContext, mContext.getString(R.string.wifiApplySuccess));
					} else {
						ToastUtils.showToast(mContext, mContext.getString(R.string.wifiApplyFail));
					}
					// Posted after the toast for both outcomes, carrying the raw result so
					// listeners can tell success from failure.
					EventBusCustom.post(3002, data.result);
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_REBOOT:
					if (data.result == 0) {
						ToastUtils.showToast(mContext, mContext.getString(R.string.restartSuccess));
					} else {
						ToastUtils.showToast(mContext, mContext.getString(R.string.restartFail));
					}
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_QUERY_SERVER_PARAM:
					if (data.result == 0) {
						ServerParam serverParam = gson.fromJson(data.pData, ServerParam.class);
						// Query replies are posted under 3007, the same code the config reply uses
						// below.
						EventBusCustom.post(3007, serverParam);
					} else {
						ToastUtils.showToast(mContext, "Server" + mContext.getString(R.string.obtainFail));
					}
					break;
				case BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_CONFIG_SERVER_PARAM:
					if (data.result == 0) {
						// The applied ServerParam in the reply is posted under 3007, so listeners
						// of the server query also receive the values that were just applied.
						ServerParam serverParam = gson.fromJson(data.pData, ServerParam.class);
						EventBusCustom.post(3007, serverParam);
						ToastUtils.showToast(mContext, mContext.getString(R.string.ServerApplySuccess));
					} else {
						ToastUtils.showToast(mContext, mContext.getString(R.string.ServerApplyFail));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 发送查询设备状态
	 */
	public void sendQueryDeviceStatus() {
		// Carries no payload. The reply arrives in handleCmd under the DEVICESTATUS submethod and
		// is posted under 3001.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_QUERY_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_DEVICESTATUS;
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * 发送Wi-Fi查询指令
	 */
	public void  sendQueryWifi() {
		// The reply is handled under QUERY_WIFI and, unless the result is -65536, is posted as a
		// WifiParam under 3003.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_QUERY_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_QUERY_WIFI;
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * 设置Wi-Fi
	 */
	public static void sendControlWifi(Context context, WifiParam param) {
		// Static, so it takes the caller's context for the BVPUBC lookup. The param is serialized
		// without a null check, unlike in sendControlServer.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_CONFIG_WIFI;
		data.pData = gson.toJson(param);
		BVPUBC.getInstance(context).sendMessageToMPU(data);
	}

	/**
	 * 发送Server查询指令
	 */
	public void  sendQueryServer() {
		// The reply is parsed as ServerParam and posted under 3007 on success.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_QUERY_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_QUERY_SERVER_PARAM;
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * 设置Server
	 */
	public static void sendControlServer(Context context, ServerParam param) {
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_CONFIG_SERVER_PARAM;
		// With a null param, pData is left at whatever value a new BVPU_BLUETOOTH_CMD holds, and
		// the command is still sent.
		if (param != null) {
			data.pData = gson.toJson(param);
		}
		BVPUBC.getInstance(context).sendMessageToMPU(data);
	}

	/**
	 * 发送MPU录像指令
	 */
	public void sendControlVideo(StorageParam param) {
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_RECORD;
		// With a null param, the command is still sent without a serialized StorageParam. The
		// reply toast depends on the videoRecordState the MPU reports back.
		if (param != null) {
			data.pData = gson.toJson(param);
		}
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * 发送MPU录音指令
	 */
	public void sendControlAudio(StorageParam param) {
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_AUDIO;
		// Same null handling as sendControlVideo. The reply's audioRecordState picks the toast
		// text.
		if (param != null) {
			data.pData = gson.toJson(param);
		}
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * 发送MPU拍照指令
	 */
	public void sendControlPhoto() {
		// Carries no payload. handleCmd only toasts the outcome.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_PHOTO;
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}

	/**
	 * MPU重启
	 */
	public void sendControlReboot() {
		// Carries no payload. The reply toasts restart success or failure based on whether the
		// result is 0.
		BVPU_BLUETOOTH_CMD data = new BVPU_BLUETOOTH_CMD();
		data.iMethod = BVPU_BLUETOOTH_METHOD.BVPU_IMETHOD_CONTROL_COMMAND;
		data.iSubmethod = BVPU_BLUETOOTH_SUBMETHOD.BVPU_ISUBMETHOD_REBOOT;
		BVPUBC.getInstance(mContext).sendMessageToMPU(data);
	}
}
