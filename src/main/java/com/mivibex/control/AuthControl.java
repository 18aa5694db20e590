/*
 * Handles native authorization messages, choosing a branch by their string ID and returning true
 * only for the three IDs it knows. For "auth" and "auth.imei", the JSON result is parsed into an
 * AuthEntity, and its status is copied into the application-wide auth entity. "auth" also copies
 * the type in some cases and sends a dialog broadcast. "auth.imei" also forwards the parsed entity
 * to the authorization screen's handler while that screen is open. "auth.update.param" stores the
 * raw result string as the auth parameter and persists it.
 */
package com.mivibex.control;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.service.MCUApplication;

public class AuthControl implements com.mivibex.mcu.process.Process{

	private MCUApplication mcu;
	private Context mContext;
	/**
	 * Holds only the most recently parsed result; other code reads the application's own auth
	 * entity, which is updated field by field rather than replaced.
	 */
	private AuthEntity authEntity = new AuthEntity();
	public AuthControl(Context context){
		this.mContext=context;
		mcu=(MCUApplication) mContext.getApplicationContext();
	}
	@Override
	public boolean process(JNIMessage jniMessage) {
		if("auth".equals(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))){
			String result = jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
			Log.i("BillTool", "auth---->"+result);
			authEntity=new Gson().fromJson(result, AuthEntity.class);
			mcu.getAuthEntity().setAuthStatus(authEntity.getAuthStatus());
			// The auth type is copied only for a success or failed status; for any other status
			// the shared entity keeps whatever type it had before.
			if(mcu.getAuthEntity().getAuthStatus()==AuthEntity.AUTH_STATUS_SUCCESS||mcu.getAuthEntity().getAuthStatus()==AuthEntity.AUTH_STATUS_FAILED){
				mcu.getAuthEntity().setAuthType(authEntity.getAuthType());
			}
			DialogBroadCast.sendDialogBroadCast("mcu.server.auth", mContext);
			return true;
		}else if("auth.imei".equals(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))) {
			String result = jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
			Log.i("BillTool", "auth.imei---->"+result);
			authEntity=new Gson().fromJson(result, AuthEntity.class);
			if(mcu.getAuthActivity()!=null) {//来自授权页面的结果
				BVHandlerUtils.sendMessage(mcu.getAuthActivity().authHandler, 991,authEntity);
			}
			// Unlike the "auth" branch, only the status is copied here and no dialog broadcast is
			// sent.
			mcu.getAuthEntity().setAuthStatus(authEntity.getAuthStatus());
			return true;
		}else if("auth.update.param".equals(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))) {
			String result = jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
			// The result string is stored as-is without JSON parsing, then saved to configuration
			// right away.
			mcu.getAuthEntity().setAuthParam(result);
			new MCUSaveConfig(mContext).saveAuthParam();
			return true;
		}

		return false;
	}

}
