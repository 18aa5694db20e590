/*
 * Handles events on TW8 devices and on the model "DSJ-ZECN5A1". On TW8, each action event is first
 * sent as a broadcast Intent. On DSJ-ZECN5A1, action events also switch LEDs and, when the
 * key-action alarm setting allows vocal prompts, speak a prompt and return without reaching
 * DefaultHandler. A lack of storage shows a toast, then plays sound and vibrates as the
 * storage-full alarm setting allows, and never reaches the base handler. The base fields context,
 * mcu and vibrator must be ready before events arrive.
 */
package com.mivibex.business.zy;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.TW8Phl;
import com.mivibex.mcu.R;

public class ZyEwHandler extends DefaultHandler{

    private SharedTools sharedTools;
    private Handler handler = new Handler();

	@Override
	public boolean isMatchDevice() {
		// Either test enables this handler, so a TW8 device of another model also matches and only
		// gets the broadcasts.
		return TW8Phl.isTW8() || Build.MODEL.equals("DSJ-ZECN5A1");
	}

	@Override
	public void init(Context context) {
		// The base is set up first, then the shared tools are bound to the application context
		// rather than to the Context passed in.
		super.init(context);
        sharedTools = new SharedTools(context.getApplicationContext());
	}

	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent event, final int recordType) {
		// Sent before any early return below, so TW8 receivers get every mapped event whatever the
		// prompt settings.
		if(TW8Phl.isTW8()){
			sendTW8Broadcast(event);
		}
		// When this is true, each DSJ-ZECN5A1 case speaks and returns, which skips
		// super.handleActionEvent. When it is false, the case breaks and the base handler runs.
		boolean expression = AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);

		// Read with default "0". The values "0", "1" and "2" speak the resource string, and any
		// other value speaks the inline English text.
		String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
		switch(event){
			case CANCEL_FILE:
				// On other models CANCEL_FILE only falls through to the base handler.
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.CancelMark));
						} else {
									localKeyActionTTsSpeak(context, "Cancel Mark");
						}
						return;
					}
				}
				break;
			case START_RECORD:
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					// Starting a recording lights LED 1 in mode 2 and LED 4 in mode 3. The
					// matching END_RECORD case closes LED 1 and lights LED 3.
					PhlMgr.getmPhl().openLED(1, 2);
					PhlMgr.getmPhl().openLED(4,3);
					
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.DutyMode));
						} else {
							localKeyActionTTsSpeak(context, "Enter the duty mode and record the whole process of law enforcement");
						}
						return;
					}
				}
				break;
			case END_RECORD:
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					PhlMgr.getmPhl().closeLED(1);
					PhlMgr.getmPhl().openLED(3, 1);
					
					// The IR-cut is closed only when the device's media direction value is 0.
					if (mcu.getPUDeviceinfo().getMediaDir() == 0) {
						PhlMgr.getmPhl().closeIRCUT();
					}
					
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.StopRecord));
						} else {
							localKeyActionTTsSpeak(context, "End recording video");
						}
						return;
					}
				}
				break;
			case START_AUDIO:
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					PhlMgr.getmPhl().openLED(2, 2);
					
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.StartAudio));
						} else {
							localKeyActionTTsSpeak(context, "Start audio");
						}
						return;
					}
				}
				break;
			case END_AUDIO:
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					PhlMgr.getmPhl().closeLED(2);
					
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.EndAudio));
						} else {
							localKeyActionTTsSpeak(context, "End audio");
						}
						return;
					}
				}
				break;
			case MARK_FILE:
				if(Build.MODEL.equals("DSJ-ZECN5A1")){
					if (expression) {
						if (language.equals("0") || language.equals("1") || language.equals("2")) {
							localKeyActionTTsSpeak(context, context.getString(R.string.MarkFile));
						} else {
							localKeyActionTTsSpeak(context, "Mark file");
						}
						return;
					}
				}
				break;
			default:
				break;
		}
		// Reached by every event on non-DSJ models, and on DSJ-ZECN5A1 when vocal prompts are off.
		super.handleActionEvent(event, recordType);
	}
	@Override
	public void handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent event, final int recordType) {
		switch(event){
			case STORAGE_INSUFFICIENT:
				{
					// The default text is the resource string plus a fixed error-code suffix.
					String content = context.getString(R.string.InsufficientStorage)+" error code:-120";
                    if (Build.MODEL.equals("DSJ-ZECN5A1")) {
                        // When fewer than two storages are listed, for example only one, the toast
                        // text becomes a fixed message instead.
                        if (MCUPath.listAvailableStorage(context).size() < 2) {
                            content = "请插T卡";
                        }
                    }
					ToastUtils.showToast(context, content);

					boolean expression = AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iStorageFull);
					String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
					// Sound and vibration are gated separately on iStorageFull. Within sound,
					// allowVocal picks a spoken clip: "0" or "1" gives the _zh clip, "3" the _ru
					// clip, and any other value, "2" included, the _en clip. Otherwise a plain
					// bell plays.
					if(AlarmTypeEntity.allowVoice(mcu.getMcuShareDate().getAlarmTypeEntity().iStorageFull)){
						if (expression) {
						if (language.equals("0") || language.equals("1")) {
							localKeyActionPlayBell(context, R.raw.storage_insufficient_zh);
						} else if(language.equals("3")){
							localKeyActionPlayBell(context, R.raw.storage_insufficient_ru);
						}else {
							localKeyActionPlayBell(context, R.raw.storage_insufficient_en);
						}					
						}else {
							PlayConfBell.playBell(context, R.raw.suffient);
						}
					}
					if(AlarmTypeEntity.allowVibrate(mcu.getMcuShareDate().getAlarmTypeEntity().iStorageFull)){
						// With Android's Vibrator pattern, this waits 100 ms and then vibrates 200
						// ms; repeat -1 plays it once.
						vibrator.vibrate(new long[]{100, 200}, -1);
					}
				}
				// This return keeps STORAGE_INSUFFICIENT from the base handler, while every other
				// storage event reaches super below.
				return;
		default:
			break;
		}
		super.handleStorageExceptionEvent(event, recordType);
	}
	
	/**
	 * These are the action strings for the TW8 broadcasts. The two end actions are public and the
	 * other three private.
	 */
	private static final String TW8_TAKE_PHOTO_ACTION = "tangwei.intent.action.leds.picture";
	private static final String TW8_VIDEO_START_ACTION = "tangwei.intent.action.leds.video.start";
	public static final String TW8_VIDEO_END_ACTION = "tangwei.intent.action.leds.video.end";
	private static final String TW8_AUDIO_START_ACTION = "tangwei.intent.action.leds.voice.start";
	public static final String TW8_AUDIO_END_ACTION = "tangwei.intent.action.leds.voice.end";
	
	/**
	 * Five events map to an action, and any other event returns without sending. The Intent
	 * carries only the action, no extras.
	 */
	private void sendTW8Broadcast(EventWarningMgr.ActionEvent event){
		String action = null;
		if(event == EventWarningMgr.ActionEvent.START_RECORD){
			action = TW8_VIDEO_START_ACTION;
		}else if (event == EventWarningMgr.ActionEvent.END_RECORD) {
			action = TW8_VIDEO_END_ACTION;
		}else if (event == EventWarningMgr.ActionEvent.START_AUDIO) {
			action = TW8_AUDIO_START_ACTION;
		}else if (event == EventWarningMgr.ActionEvent.END_AUDIO) {
			action = TW8_AUDIO_END_ACTION;
		}else if (event == EventWarningMgr.ActionEvent.START_PHOTO) {
			action = TW8_TAKE_PHOTO_ACTION;
		}else{
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
	
}
