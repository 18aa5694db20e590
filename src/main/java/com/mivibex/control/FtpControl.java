/*
 * Handles "ftp.info" native messages, turning the response into a BVPU_FtpInfo and passing it to
 * an optional listener. A result code in the 200s yields the JSON-parsed info. Any other code,
 * including the default 0 when no result is present, yields null. If no listener is set when the
 * message arrives, the result is only kept in the field.
 */
package com.mivibex.control;

import android.content.Context;

import com.google.gson.Gson;
import com.mivibex.adapter.BVPU_FtpInfo;
import com.mivibex.bean.JNIMessage;
import com.mivibex.service.MCUApplication;

public class FtpControl implements com.mivibex.mcu.process.Process{
	private BVPU_FtpInfo ftpInfo=new BVPU_FtpInfo();
	private MCUApplication mcu;
	
	public FtpControl(Context context){
		mcu=(MCUApplication) context.getApplicationContext();
	}

	public void setOnFtpProcessSuccess(OnFtpProcessSuccess ftpProcessSuccess) {
		this.ftpProcessSuccess = ftpProcessSuccess;
	}

	private OnFtpProcessSuccess ftpProcessSuccess;



	@Override
	public boolean process(JNIMessage jniMessage) {
		if("ftp.info".equals(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))){
			int result=jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);
			// Integer division keeps the hundreds digit: 204/100 = 2 passes, while 404/100 = 4 and
			// 0/100 = 0 do not.
			if(result/100==2){
				String ftpStr=jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				ftpStr.trim();
				ftpInfo= new Gson().fromJson(ftpStr, BVPU_FtpInfo.class);
			}else{
				ftpInfo=null;
			}
			// The listener is called on both paths, so it must treat a null argument as the
			// failure case.
			if(ftpProcessSuccess!=null){
				ftpProcessSuccess.onFtpProcessSuccess(ftpInfo);
			}
			return true;
		}
		return false;
	}
	
	public interface OnFtpProcessSuccess{
		public void onFtpProcessSuccess(BVPU_FtpInfo info);
	}

}
