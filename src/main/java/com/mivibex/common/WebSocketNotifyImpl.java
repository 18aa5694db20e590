/*
 * Forwards websocket callbacks to the default EventBus as fixed message codes: notify posts 2301
 * whatever its arguments, and initData posts 2302.
 */
package com.mivibex.common;

import android.content.Context;

import com.mivibex.libbvface.IWebSocketNotifyCallBack;

import org.greenrobot.eventbus.EventBus;

public class WebSocketNotifyImpl implements IWebSocketNotifyCallBack {
	private Context mcon;
	public WebSocketNotifyImpl(Context con) {
		mcon = con;
	}
	
	@Override
	public void notify(int actionType, String other) {
		EventBus.getDefault().post(new EventBusMessage(2301));
	}
	@Override
	public void initData() {
		EventBus.getDefault().post(new EventBusMessage(2302));
	}

}
