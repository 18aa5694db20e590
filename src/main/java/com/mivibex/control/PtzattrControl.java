/*
 * Records whether the PTZ attribute command succeeded on a shared VideoPreviewEntity. A
 * send-command reply is claimed only when its token equals the entity's stored PTZ-attr token. A
 * 2xx result then sets the entity's flag to true, and any other result sets it to false. The
 * context and application arguments are not kept.
 */
package com.mivibex.control;

import android.content.Context;

import com.mivibex.bean.JNIMessage;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.service.MCUApplication;

public class PtzattrControl implements com.mivibex.mcu.process.Process
{
	private VideoPreviewEntity entity;
	public PtzattrControl(Context context,MCUApplication application,VideoPreviewEntity entity)
	{
		this.entity = entity;
	}
	@Override
	public boolean process(JNIMessage jniMessage)
	{
		boolean flag=false;
		if(jniMessage.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()).equals(JNIMessage.Method.JNIMESSAGE_METHOD_SENDCMD.getName()))
		{
			// A reply without a token reads as -1, so it matches only if the stored token is also
			// -1; non-matching replies return false for other handlers.
			if(entity.getTokenPtzattr()==jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1))
			{
				flag=true;
				int result=jniMessage.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				if(result/100==2)
				{
					entity.setbPtzattr(true);
				}else{
					entity.setbPtzattr(false);
				}
			}
		}
		return flag;
	}

}
