/*
 * Handles JNI messages with id "pu.upgrade" and drives a Bluetooth firmware upgrade from their
 * result state. It returns false for any other id, so the message is left for other processes, and
 * true otherwise. A READY state starts the firmware task on the main thread. BUSY and OK end the
 * upgrade, and every state except READY shows its progress or outcome in a toast.
 */
package com.mivibex.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.mivibex.adapter.LSCT_Update_Result;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bluetooth.BluetoothUpgradeFirmware;
import com.mivibex.service.MCUApplication;

/**
 * 升级固件模块
 *
 */
public class UpgradeDeviceControl  implements com.mivibex.mcu.process.Process {
	private Context context;
	private MCUApplication mcu;
	private BluetoothUpgradeFirmware upgradeFirmware;

	public UpgradeDeviceControl(Context context,BluetoothUpgradeFirmware upgradeFirmware) {
		this.context = context;
		this.upgradeFirmware = upgradeFirmware;
		mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	public boolean process(JNIMessage messages) {
		String strId = messages.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
		if (!strId.equals("pu.upgrade")) {
			return false;
		}
		String btMac = messages.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
		Log.d("BTUpgrade", "btMac " + btMac);
		// Both values default to -1 when missing, which matches none of the handled states, so
		// such a message is claimed without any action.
		int state = messages.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
		int value = messages.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
		if (state == LSCT_Update_Result.UPDATE_RESULT_READY){
			Toast.makeText(context,"开始升级",Toast.LENGTH_SHORT).show();
			// The firmware task is posted to the main looper, so it runs on the UI thread
			// whichever thread delivered the message.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					upgradeFirmware.firmwareTask();
				}
			});
		}else if (state == LSCT_Update_Result.UPDATE_RESULT_UPDATING){
			Toast.makeText(context,"正在升级  "+value,Toast.LENGTH_SHORT).show();
		}else if (state == LSCT_Update_Result.UPDATE_RESULT_BUSY){
			Toast.makeText(context,"不能升级",Toast.LENGTH_SHORT).show();
			upgradeFirmware.firmwareUpgradeEnd();
		}else if (state == LSCT_Update_Result.UPDATE_RESULT_OK){
			// In the OK state the percent field carries a result code: 0 means the upgrade
			// succeeded, and any other value means it failed.
			if (value == 0){
				Toast.makeText(context,"升级完成",Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context,"升级失败",Toast.LENGTH_SHORT).show();
			}
			Log.d("BTUpgrade", "state " + state);
			Log.d("BTUpgrade", "value " + value);
			upgradeFirmware.firmwareUpgradeEnd();
		}
		return true;
	}
}
