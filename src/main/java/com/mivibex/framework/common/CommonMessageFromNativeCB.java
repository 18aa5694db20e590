/*
 * Receives generic messages from the native layer and reads each one's S_ID parameter. When it
 * equals the ping command response id, event 3101 is posted on the custom event bus; all other
 * messages are ignored.
 */
package com.mivibex.framework.common;

import android.content.Context;

import com.mivibex.bean.JNIMessage;
import com.mivibex.common.EventBusCustom;
import com.mivibex.coresdk.BVPU;

/**
 * 处理底层通用消息的回调
 */
public class CommonMessageFromNativeCB implements BVPU.CommonMessageFromNativeCallback {

	private Context mContext;

	public CommonMessageFromNativeCB(Context context) {
		mContext = context;
	}

	@Override
	public void callback(JNIMessage JMessage) {
		String sID = JMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
		if (sID.equals("bvpu.ping.cmd.rsp")) {
			EventBusCustom.post(3101);
		}
	}
}
