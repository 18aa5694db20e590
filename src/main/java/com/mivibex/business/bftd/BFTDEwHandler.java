/*
 * Handles key-action events on the DSJ-BFTD1 model by speaking a prompt instead of passing the
 * event on. handleActionEvent reads two values: whether key-action voice is allowed, and the saved
 * language setting. For the five record, audio and photo events it then speaks either a fixed
 * English phrase or a string resource, and returns. Any other event, or any event when voice is
 * not allowed, goes to DefaultHandler.
 */
package com.mivibex.business.bftd;

import android.content.Context;
import android.os.Build;

import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.mcu.R;

public class BFTDEwHandler extends DefaultHandler {
	/**
	 * Matches only when Build.MODEL is exactly "DSJ-BFTD1"; the comparison is case-sensitive.
	 */
	public boolean isMatchDevice() {
		if(Build.MODEL.equals("DSJ-BFTD1") ){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
		// Read once per event from the shared alarm settings; when false, every case breaks out
		// and the event falls through to the default handling.
		boolean isBool=AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
		// Falls back to "0" when no language has been saved, which selects the string-resource
		// prompts.
		String languageStr=mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
		// Languages other than "0", "1" and "2" get the English prompt; a spoken prompt replaces the default handling
		switch (actionEvent) {
			case START_RECORD: {
				if (isBool) {
					if(!languageStr.equals("0")&&!languageStr.equals("1")&&!languageStr.equals("2")){
						localKeyActionTTsSpeak(context,"Start video");
					}else{
						localKeyActionTTsSpeak(context,context.getString(R.string.startVideoRecord));
					}
					// Returning here skips super.handleActionEvent, so the default handling never
					// runs for a spoken event.
					return;
				}
			}break;

			case END_RECORD: {
				if (isBool) {
					if(!languageStr.equals("0")&&!languageStr.equals("1")&&!languageStr.equals("2")){
						localKeyActionTTsSpeak(context,"End video");
					}else{
						localKeyActionTTsSpeak(context,context.getString(R.string.stopVideoRecord));
					}
					return;
				}
			}break;
			case START_AUDIO: {
				if (isBool) {
					if(!languageStr.equals("0")&&!languageStr.equals("1")&&!languageStr.equals("2")){
						localKeyActionTTsSpeak(context,"Start audio");
					}else{
						localKeyActionTTsSpeak(context,context.getString(R.string.StartAudio));
					}
					return;
				}
			}break;

			case END_AUDIO: {
				if (isBool) {
					if(!languageStr.equals("0")&&!languageStr.equals("1")&&!languageStr.equals("2")){
						localKeyActionTTsSpeak(context,"End audio");
					}else{
						localKeyActionTTsSpeak(context,context.getString(R.string.EndAudio));
					}
					return;
				}
			}break;
			case START_PHOTO: {
				if (isBool) {
					if(!languageStr.equals("0")&&!languageStr.equals("1")&&!languageStr.equals("2")){
						localKeyActionTTsSpeak(context,"Take a picture");
					}else{
						localKeyActionTTsSpeak(context,context.getString(R.string.TakePhoto));
					}
					return;
				}
			}break;
		}

		super.handleActionEvent(actionEvent, status);
	}
}
