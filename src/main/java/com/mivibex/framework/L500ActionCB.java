/*
 * On the L500 model, posts an extra video upload whenever an sos action arrives, then passes every
 * action on to the parent callback unchanged.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;

import org.greenrobot.eventbus.EventBus;

public class L500ActionCB extends DefaultActionCB {
	
	private final static String TAG = "L500";
	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("L500");
	}

	/**
	 * Stores the name in a static field, shared by all instances, and logs it.
	 */
	public static void setSosFileName(String sosFileName) {
		L500ActionCB.sosFileName = sosFileName;
		Log.i(TAG,"set file name:"+L500ActionCB.sosFileName);
	}

	private static String sosFileName;

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void ActionCallback(SystemAction action, Context context) {
		if(action.szAction.equals("sys.sos")){
			Log.i(TAG,"监听到SOS按键");
			EventBus.getDefault().post(new SystemAction("sys.upload.video"));
		}
		super.ActionCallback(action, context);
	}
	

}
