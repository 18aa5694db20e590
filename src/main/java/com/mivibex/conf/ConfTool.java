/*
 * Saves, clears and reads the current conference's base info and participator ID, plus a separate
 * conference status, in the app's private SharedPreferences file named by R.string.MCUShareXML.
 * ConfValueClear writes the same -1 and "null" values that ConfValueGet uses as defaults, so a
 * cleared store and one never written read back alike.
 */
package com.mivibex.conf;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.mcu.R;

public class ConfTool {

	public static void ConfValueSave(Context context, BVCU_Conf_BaseInfo pData, int id){
		SharedPreferences setData = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);

		// All six values go into one commit, so they are stored together.
		SharedPreferences.Editor editor = setData.edit();
		editor.putInt("conf_participator_id", id);
		editor.putString("conf_szID", pData.szID);
		editor.putString("conf_szName", pData.szName);
		editor.putInt("conf_iMode", pData.iMode);
		editor.putInt("conf_iConfStatus", pData.iConfStatus);
		editor.putString("conf_szPassword", pData.szPassword);
		editor.commit();
	}

	public static void ConfValueClear(Context context){
		SharedPreferences setData = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setData.edit();
		editor.putInt("conf_participator_id", -1);
		editor.putString("conf_szID", "null");
		editor.putString("conf_szName", "null");
		editor.putInt("conf_iMode", -1);
		editor.putInt("conf_iConfStatus", -1);
		editor.putString("conf_szPassword", "null");
		editor.commit();
	}

	/**
	 * Fills the caller's pData in place and returns the participator ID, or -1 when none was
	 * saved.
	 */
	public static int ConfValueGet(Context context, BVCU_Conf_BaseInfo pData){

		SharedPreferences getData = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		pData.iConfStatus = getData.getInt("conf_iConfStatus", -1);
		pData.szID = getData.getString("conf_szID", "null");
		pData.szName = getData.getString("conf_szName", "null");
		pData.iMode = getData.getInt("conf_iMode", -1);
		pData.szPassword = getData.getString("conf_szPassword", "null");
		return getData.getInt("conf_participator_id", -1);
	}
	
	/**
	 * conf_Status is a key separate from conf_iConfStatus, and ConfValueClear does not reset it.
	 */
	public static void ConfStatusSet (Context context, int conf_Status){
		SharedPreferences setData = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setData.edit();
		editor.putInt("conf_Status", conf_Status);
		editor.commit();
	}
	
	public static int ConfStatusGet (Context context){
		SharedPreferences setData = context.getSharedPreferences(context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		return setData.getInt("conf_Status", -1);
	}
	
}
