/*
 * Builds an authentication request from stored settings, device details and a key code, and
 * submits it through BVCU.getAuth() while a backend connection is held open with
 * CoreSDK.SeConnect. auth() opens the connection and arms disconnectRunnable to close it after
 * connectTimeOut, then newAuthAction packs the request and calls the SDK. Responses arrive on the
 * main thread as EventBus message type 1 and re-arm the disconnect: at once for result 1024,
 * otherwise after connectKeepTime. The handler re-runs auth() on Handler_Auth_Error, which is sent
 * 5000 ms after an empty key code or 2000 ms after an SDK result of -65520.
 */
package com.mivibex.bill;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mivibex.adapter.BVPU_MPUAndroidEntity;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.ShareKey;
import com.mivibex.common.SharedTools;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.sdk.bean.BVAuth_Response;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 鉴权处理类
 */
public class BillTool {
	/**
	 * 是否检查过鉴权信息
	 */
	public static boolean bCheckAuth = false;
	private static String TAG = BillTool.class.getSimpleName();

	/**
	 * 鉴权未成功时连接保持的时间（毫秒）
	 */
	private static final long connectKeepTime = 5 * 60 * 1000; // 5min
	/**
	 * 与后台建立的连接保活时间（毫秒）
	 */
	private static final long connectTimeOut = 5 * 60 * 1000; // 5min

	private Context context;
	private BillEntity billEntity = new BillEntity();

	private long startTime;

	private BillTool() {

	}

	private static BillTool mBillTool = null;
	/**
	 * Written by packBVAuthRequestEntity: false for an empty key code, true for any other code
	 * except "Default", which leaves the previous value. newAuthAction reads it right after
	 * packing.
	 */
	private boolean bAllowAuth = true;
	private SharedTools sharedTools;
	private SharedTools sharedToolsAuth;
	private MCUApplication mcu;// 全局信息类

	private BillTool(Context context) {
		// The long-lived singleton keeps only the application context, never the caller's context.
		this.context = context.getApplicationContext();
		mcu = (MCUApplication) context.getApplicationContext();
		sharedTools = new SharedTools(context);
		sharedToolsAuth = new SharedTools(context, ShareKey.SHARED_AUTH);
		// Registration lasts for the instance's lifetime, so onEvent keeps receiving auth results.
		EventBus.getDefault().register(this);
	}

	/**
	 * Lazily creates the single instance; later calls ignore their context argument and return the
	 * existing instance.
	 */
	public static BillTool getInstance(Context context) {
		if (mBillTool == null) {
			mBillTool = new BillTool(context);
		}
		return mBillTool;
	}

	/**
	 * 鉴权相关
	 * 封装 BVAuth_Request对象
	 */
	private BVAuth_Request packBVAuthRequestEntity() {
		// 鉴权实体相关
		BVAuth_Request request = new BVAuth_Request();
		request.setSzProductKey(mcu.getMcuShareDate().getAuthKey());
		// Each stored field is read from the SHARED_AUTH store first, then from the default store,
		// then falls back to "".
		request.setUserLabel(sharedToolsAuth.getShareString("mcu_auth_user_label",
				sharedTools.getShareString("mcu_auth_user_label", "")));
		request.setSzInnerInfo(
				sharedToolsAuth
						.getShareString("mcu_auth_inner_info", sharedTools.getShareString("mcu_auth_inner_info", "")));
		request.setSzSerialNumber(sharedToolsAuth.getShareString("mcu_auth_Serial_Number",
				sharedTools.getShareString("mcu_auth_Serial_Number", "")));

		// 传递android特有信息
		request.setSzHardwareSN(Build.FINGERPRINT);
		BVPU_MPUAndroidEntity pu_MPAndroidEntity = packAndroidEntity();
		request.setStEntity(pu_MPAndroidEntity);

		//加密钥匙信息
		String uniqueCode = PhlMgr.getChildPhl().getUniqueCode();
		Log.i(TAG, "uniqueCode = " + uniqueCode);

		// An empty key code blocks the auth call and schedules a full auth() retry in 5000 ms;
		// removing pending messages first keeps at most one such retry queued.
		if (TextUtils.isEmpty(uniqueCode)) {
			bAllowAuth = false;
			Log.w(TAG, "Need input KeyID. But KeyID is empty.");
			handler.removeMessages(Handler_Auth_Error);
			BVHandlerUtils.sendMessageDelayed(handler, Handler_Auth_Error, "", 5000);
		} else if (!uniqueCode.equals("Default")){
			bAllowAuth = true;
			request.setSzKeyID(uniqueCode);
		}

		// 程序信息
		m_szKeyID = request.getSzKeyID();
		request.setSzAppDeviceID(mcu.getMcuShareDate().getDeviceID());
		request.setSzSoftwareVersion(BVCommonUtils.getVersionName(context));
		request.setSzAppType("MCP");
		request.setSzDeveloperAppID("");
		request.setSzDeveloperRsaN("");
		request.setSzDeveloperRsaE("");
		// Runs after every default is set, so a custom auth hook's changes to the request are not
		// overwritten.
		DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_AUTH, request);

		return request;
	}

	/**
	 * Builds a whole request only to read the key, so it has the same side effects: it may change
	 * bAllowAuth and queue a retry.
	 */
	public String GetKeyId() {
		return packBVAuthRequestEntity().getSzKeyID();
	}

	/**
	 * 鉴权相关 封装android对应实体
	 */
	private BVPU_MPUAndroidEntity packAndroidEntity() {
		BVPU_MPUAndroidEntity pu_MPAndroidEntity = new BVPU_MPUAndroidEntity();
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		pu_MPAndroidEntity.iAPILevel = Build.VERSION.SDK_INT;
		pu_MPAndroidEntity.iDensityDpi = dm.densityDpi;
		pu_MPAndroidEntity.iHeightPixels = dm.heightPixels;
		pu_MPAndroidEntity.iWidthPixels = dm.widthPixels;
		pu_MPAndroidEntity.szAndroidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		pu_MPAndroidEntity.szBoard = Build.BOARD;
		pu_MPAndroidEntity.szBrand = Build.BRAND;

		pu_MPAndroidEntity.szBuildTime = String.valueOf(Build.TIME);
		// Device ID by API level: 29 and up leaves it blank, 26 and up uses getImei(0), 23 and up
		// uses getDeviceId(0), older uses getDeviceId().
		if (telephonyManager != null) {
			if(Build.VERSION.SDK_INT>=29){
				pu_MPAndroidEntity.szDeviceID = "";
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				pu_MPAndroidEntity.szDeviceID = telephonyManager.getImei(0);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pu_MPAndroidEntity.szDeviceID = telephonyManager.getDeviceId(0);
			} else {
				pu_MPAndroidEntity.szDeviceID = telephonyManager.getDeviceId();
			}
		}
		// A configured custom IMEI replaces whatever the telephony lookup gave.
		String customImei = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_GET_CUSTOM_IMEI, "");
		if (!TextUtils.isEmpty(customImei)) {
			pu_MPAndroidEntity.szDeviceID = customImei;
		}
		pu_MPAndroidEntity.szMacAddress = BVCommonUtils.getMacAddress();
		// Fallback when no ID was found: Android ID "abc" gives "osid_abc", and an empty Android
		// ID gives "00".
		if (TextUtils.isEmpty(pu_MPAndroidEntity.szDeviceID)) {
			pu_MPAndroidEntity.szDeviceID = "osid_" + pu_MPAndroidEntity.szAndroidID;
			if (TextUtils.isEmpty(pu_MPAndroidEntity.szAndroidID)) {
				pu_MPAndroidEntity.szDeviceID = "00";
			}
		}
		pu_MPAndroidEntity.szFingerPrint = Build.FINGERPRINT;
		pu_MPAndroidEntity.szHardware = Build.HARDWARE;
		pu_MPAndroidEntity.szModel = Build.MODEL;
		pu_MPAndroidEntity.szRadio = Build.getRadioVersion();
		return pu_MPAndroidEntity;
	}

	/**
	 * 鉴权
	 */
	public void auth() {
		Log.i(TAG, "auth");

		// Opening the connection here also restarts the disconnect timer before the request goes
		// out.
		connect(true);

		newAuthAction();

	}

	/**
	 * 获取鉴权ID
	 */
	public int getAuthID() {
		return BVCU.getAuth().getAuthID();
	}

	/**
	 * 连接后台
	 */
	public void connect(boolean bSet) {
		Log.i(TAG, "connect = " + bSet);
		CoreSDK.SeConnect(bSet);
		// Only opening arms the timeout; connect(false) closes without cancelling a pending
		// disconnectRunnable.
		if (bSet) {
			// Removing first makes repeated connects reset the 5-minute timer instead of stacking
			// disconnects.
			handler.removeCallbacks(disconnectRunnable);
			handler.postDelayed(disconnectRunnable, connectTimeOut);
			Log.i(TAG, "postDelayed disconnectRunnable connectTimeOut = " + connectTimeOut);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage event) {
		switch (event.getMessageType()) {
			case 1:// 鉴权返回
			{
				// The payload is [response, Integer result]; only responses whose getFrom() is 1
				// change the disconnect timer.
				BVAuth_Response response = ((BVAuth_Response) event.getObjectArray()[0]);
				int iAuthResult = ((Integer) event.getObjectArray()[1]); // 鉴权结果
				if(response!=null && response.getFrom()==1){
					// The pending timeout is cancelled so only the schedule chosen below remains.
					handler.removeCallbacks(disconnectRunnable);
					// Result 1024 disconnects now; any other result keeps the connection for
					// connectKeepTime (5 minutes) before closing.
					if (iAuthResult == 1024) {
						handler.post(disconnectRunnable);
						Log.i(TAG, "AUTH_Result_OK, post disconnectRunnable now.");
					} else {

						handler.postDelayed(disconnectRunnable, connectKeepTime);
						Log.i(TAG, "postDelayed disconnectRunnable connectKeepTime = "
								+ connectKeepTime);
					}
				}
			}
			break;
			default:
				break;
		}
	}

	private static final int Handler_Auth_Error = 1;
	private static final int TOAST_EXIT = 999;
	private String m_szKeyID = "";
	private final Runnable disconnectRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "disconnectRunnable and SeConnect(false).");
			CoreSDK.SeConnect(false);
		}
	};

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * singleton.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Handler_Auth_Error:
					// A retry repeats the whole flow: reconnect, re-arm the timeout, re-pack and
					// resend.
					auth();
					break;
				default:
					break;
			}
		}
	};

	private void newAuthAction() {
		BVAuth_Request request = packBVAuthRequestEntity();
		// False while the app type is still "MCP"; it becomes true only if the custom auth hook
		// changed the type.
		bCheckAuth = !request.getSzAppType().equals("MCP");
		if (bAllowAuth) {
			Log.i(TAG, request.getSzSerialNumber() + ".");
			Log.i(TAG, request.getSzInnerInfo() + ".");
			Log.i(TAG, "" + request.getSzSoftwareVersion());

			int iResult = BVCU.getAuth().auth(context, request);
			Log.i(TAG, "Method auth iResult=" + iResult);
			// 鉴权调用失败时稍后重试
			if (iResult == -65520) {
				BVHandlerUtils.sendMessageDelayed(handler, Handler_Auth_Error, "", 2000);
			}
		} else {
			// Reached when the key code was empty; the toast shows the key ID the packed request
			// held.
			ToastUtils.showToast(context, "Error KeyID[" + m_szKeyID + "]");
		}
	}
}
