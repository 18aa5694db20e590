package com.mivibex.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

public class UsbClientProvider {
	private static final String TAG = "UsbClientProvider";
	public static final String AUTOHORITY = "com.mivibex.usbclient:LocalProvider";
	static final Uri BASE_URI = Uri.parse("content://"
			+ "com.mivibex.usbclient:LocalProvider" + "/" + "dev_info");
	private MCUApplication mcu;
	private SharedTools sharedTools;
	private BVCU_PUCFG_ZFYInfo mZfyInfo = new BVCU_PUCFG_ZFYInfo();
	/**
	 * Static, shared by every instance, and starting at "000000". setDID and setPID change these
	 * values, and nothing in this class links them to the cached identity fields.
	 */
	private static String deviceID = "000000";
	private static String userID = "000000";

	public UsbClientProvider(Context context) {
		this.mcu = ((MCUApplication) context.getApplicationContext());
		this.sharedTools = new SharedTools(context);
		getZFYInfo();
	}

	/**
	 * Returns the key unchanged.
	 */
	public String getPassword(String key) {
		return key;
	}

	public static String getDID() {
		return deviceID;
	}

	public BVCU_PUCFG_ZFYInfo getZFYInfo() {
		Log.i(TAG, "getZFYInfo BASE_URI:" + BASE_URI);
		Cursor cursor = mcu.getContentResolver().query(BASE_URI, null, null,
				null, null);

		// Copies each row in turn, so with several rows the last one wins. A null cursor leaves
		// the earlier cached values in place.
		while (cursor != null && cursor.moveToNext()) {
			Log.i(TAG, "getZFYInfo cursor moveToNext.");
			mZfyInfo.szSerial = cursor.getString(cursor
					.getColumnIndex(FieldDefine.SHARE_KEY_DEV_ID));
			mZfyInfo.szUserNo = cursor.getString(cursor
					.getColumnIndex(FieldDefine.SHARE_KEY_POLICE_NUM));
			mZfyInfo.szUnitName = cursor.getString(cursor
					.getColumnIndex(FieldDefine.SHARE_KEY_UNIT_NAME));
			mZfyInfo.szUnitNo= cursor.getString(cursor
					.getColumnIndex(FieldDefine.SHARE_KEY_UNITNO));
			mZfyInfo.szUserName = cursor.getString(cursor
					.getColumnIndex(FieldDefine.SHARE_KEY_USER_NAME));
			Log.i(TAG, "-------------->" + mZfyInfo.szSerial + ":"
					+ mZfyInfo.szUserNo);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mZfyInfo;
	}

	public static String getPID() {
		return userID;
	}

	public static void setDID(String did) {
		deviceID = did;
	}

	public static void setPID(String pid) {
		userID = pid;
	}

	public int getVideoSize(int defValue) {
		return this.sharedTools.getShareInt("VideoSize", defValue);
	}

	public void setVideoSize(int iSize) {
		this.sharedTools.setShareInt("VideoSize", iSize);
	}

	/**
	 * Returns the cached serial when it is not null, otherwise defValue; the getters below follow
	 * the same rule for their own fields.
	 */
	public String getDeviceID(String defValue) {
		if (this.mZfyInfo.szSerial != null) {
			defValue = this.mZfyInfo.szSerial;
		}
		return defValue;
	}

	public String getPoliceID(String defValue) {
		if (this.mZfyInfo.szUserNo != null) {
			defValue = this.mZfyInfo.szUserNo;
		}
		return defValue;
	}

	public String getUserName(String defValue) {
		if (this.mZfyInfo.szUserName != null) {
			defValue = this.mZfyInfo.szUserName;
		}
		return defValue;
	}
	
	public String getUnitNumber(String defValue) {
		if (this.mZfyInfo.szUnitNo != null) {
			defValue = this.mZfyInfo.szUnitNo;
		}
		return defValue;
	}

	public String getUnitName(String defValue) {
		if (this.mZfyInfo.szUnitName != null) {
			defValue = this.mZfyInfo.szUnitName;
		}
		return defValue;
	}

	/**
	 * Maps the camera resolution to a size code: 1920x1080 gives 0, 1280x720 gives 1, 720x480
	 * gives 2, and any other resolution gives -1. The code is written through the application's
	 * registered provider, which may not be this instance, and nothing is written when none is
	 * registered.
	 */
	public void setVideoSizeToUsbClient() {
		if (this.mcu.getUsbClientProvider() != null) {
			CameraParam param = this.mcu.getCameraParam();
			int iSize = -1;
			if ((param.width == 720) && (param.height == 480))
				iSize = 2;
			else if ((param.width == 1280) && (param.height == 720))
				iSize = 1;
			else if ((param.width == 1920) && (param.height == 1080))
				iSize = 0;
			this.mcu.getUsbClientProvider().setVideoSize(iSize);
			// Writes the same code into the share_data row through LocalProvider's static
			// instance.
			LocalProvider.getInstance().setVideoSize(iSize);
		}
	}
}
