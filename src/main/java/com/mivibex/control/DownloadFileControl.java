/*
 * Reacts to "pu.download" native messages by reading an integer result code and driving the
 * DownloadFile passed in at construction. A normal code shows a toast and starts the download
 * task. A parse or shared-memory error shows a toast and ends the download.
 */
package com.mivibex.control;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.LSCT_Download;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bluetooth.DownloadFile;
import com.mivibex.service.MCUApplication;

public class DownloadFileControl implements com.mivibex.mcu.process.Process {

	private Context context;
	private MCUApplication mcu;
	private DownloadFile downloadFile;

	public DownloadFileControl(Context context, DownloadFile downloadFile) {
		this.context = context;
		this.downloadFile = downloadFile;
		mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	public boolean process(JNIMessage jniMessage) {
		if (jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()).equals("pu.download")) {
			Log.d("BTDownload", "btMac " + jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName()));
			// A missing result reads as -1; any code other than the three checked below is still
			// reported as handled but causes no toast and no download action.
			int result = jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
			if (result == LSCT_Download.DOWNLOAD_E_NORMAL) {// 开始下载 正常
				ToastUtils.showToast(context, "开始传输");
				downloadFile.downloadTask();
			} else if (result == LSCT_Download.DOWNLOAD_E_PARSE) {// 参数解析服务器错误
				ToastUtils.showToast(context, "参数解析失败");
				downloadFile.downloadFileEnd();
			} else if (result == LSCT_Download.DOWNLOAD_E_OPENSHAREMEM) {// 打开共享内存错误
				ToastUtils.showToast(context, "传输失败");
				downloadFile.downloadFileEnd();
			}
			return true;
		}

		return false;
	}
}
