/*
 * Maps numeric login error codes to localized messages, held in a lazily created singleton whose
 * strings are read after the stored app language is applied.
 */
package com.mivibex.common;

import android.content.Context;

import com.mivibex.mcu.R;

import java.util.HashMap;

public class LoginError {
	private static LoginError loginError;
	private HashMap<Integer, String> errorMap = new HashMap<Integer, String>();

	public static LoginError getInstance(Context context) {
		if(loginError == null) {
			MCULanguage.LanguageSet(context);
			loginError = new LoginError(context);
		}
		return loginError;
	}
	/**
	 * Clears the cached instance, so the next getInstance call applies the language again and
	 * rereads the strings.
	 */
	public static void setLoginError(){
		loginError = null;
	}
	/**
	 * Unknown codes fall back to their decimal text, so 7 yields "7".
	 */
	public String getError(int nError) {
		String error = errorMap.get(nError);
		if (error == null) {
			error = String.valueOf(nError);
		}
		return error;
	}		
	private LoginError(Context context) {
		errorMap.put(-65525, context.getString(R.string.ServerBusy)); 
		errorMap.put(-65516, context.getString(R.string.overtime)); 
		errorMap.put(-65517, context.getString(R.string.Disconnection));
		errorMap.put(-65515, context.getString(R.string.connectFail));
		errorMap.put(-65522, context.getString(R.string.BwPasswordError));
		errorMap.put(-61440, context.getString(R.string.userNameNonExistent));
	}
}
