/*
 * Handles "setExpireMinute" native messages by parsing a JSON result into an iExpireMinute integer
 * and writing that value through BillDBTools. The database helper and tools are built once in the
 * constructor and reused for every message.
 */
package com.mivibex.control;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bean.JNIMessage;
import com.mivibex.sqlite.BillDBTools;
import com.mivibex.sqlite.MCUDBHelper;

public class ExpireMinuteControl implements com.mivibex.mcu.process.Process{
	
	private MCUDBHelper helper;
	private BillDBTools billDBTools;
	
	public ExpireMinuteControl(Context context){
		helper = new MCUDBHelper(context);
		billDBTools=new BillDBTools(helper);
	}
	/**
	 * Keeps only the last parsed value between calls.
	 */
	private ExpireMinute expireMinute;
	@Override
	public boolean process(JNIMessage jniMessage) {
		if("setExpireMinute".equals(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))){
			String result = jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
			expireMinute=new Gson().fromJson(result, ExpireMinute.class);
			Log.i("BillTool", "setExpireMinute------->"+expireMinute.iExpireMinute);
			billDBTools.updateMinute(expireMinute.iExpireMinute);
			return true;
		}
		
		return false;
	}
	/**
	 * Gson fills this field by matching the JSON key iExpireMinute; if the key is absent the field
	 * stays 0 and 0 is written.
	 */
	private class ExpireMinute{
		public int iExpireMinute;
	}

}
