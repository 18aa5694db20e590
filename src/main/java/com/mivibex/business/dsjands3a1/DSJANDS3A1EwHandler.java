/*
 * On the DSJ-ANDS3A1 model, recording and audio events set an LED through PhlMgr.getmPhl(). When
 * the stored alarm settings allow voice output, each listed event also speaks a prompt and returns
 * before the default handling runs. Mark and cancel events only speak.
 */
package com.mivibex.business.dsjands3a1;

import android.content.Context;

import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class DSJANDS3A1EwHandler extends DefaultHandler {
    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("DSJ-ANDS3A1");
    }

    @Override
    //重载init函数，可在加载插件的时候让子类对一些需要的内容进行额外处理
    public void init(Context context)
    {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iFlags) {
    	// The initial true is always overwritten on the next line; the result comes from the
    	// iKeyAction field of the shared alarm-type settings.
    	boolean bSpeak=true;
    	
    	bSpeak= AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
    	// The language preference is read as a string with "0" as its fallback, so an unset
    	// preference counts as one of the localized languages.
    	String strLanguage=mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        // When a spoken prompt is given, the default handling is skipped
        switch (actionEvent) {
            case START_RECORD:
				PhlMgr.getmPhl().openLED(1, 2);
				if(bSpeak)
				{
					// Languages "0", "1" and "2" use string resources; any other value gets a
					// fixed English phrase. Every case below follows the same pattern.
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.startVideoRecord));
					else
						localKeyActionTTsSpeak(context,"Start video");
					return;
				}
                break;
            case END_RECORD:
				// Ending a recording closes LED 1, the LED that both START_RECORD and START_AUDIO
				// open on this model.
				PhlMgr.getmPhl().closeLED(1);
				if(bSpeak)
				{
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.stopVideoRecord));
					else
						localKeyActionTTsSpeak(context,"End video");
					return;
				}
				break;
            case START_AUDIO:
				PhlMgr.getmPhl().openLED(1, 2);
				if(bSpeak)
				{
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.StartAudio));
					else
						localKeyActionTTsSpeak(context,"Start audio");
					return;
				}
                break;
            case END_AUDIO:
				PhlMgr.getmPhl().closeLED(1);
				if(bSpeak)
				{
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.EndAudio));
					else
						localKeyActionTTsSpeak(context,"End audio");
					return;
				}
                break;
            case MARK_FILE:
				// MARK_FILE and CANCEL_FILE change no LED, so with speech off they go straight to
				// the default handler.
				if(bSpeak)
				{
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.MarkFile));
					else
						localKeyActionTTsSpeak(context,"Mark file");
					return;
				}
				break;
            case CANCEL_FILE:
				if(bSpeak)
				{
					if(strLanguage.equals("0")||strLanguage.equals("1")||strLanguage.equals("2")
							)
						localKeyActionTTsSpeak(context,context.getString(R.string.CancelMark));
					else
						localKeyActionTTsSpeak(context,"Cancel Mark");
					return;
				}
				break;

        }

        // Reached only when speech is disabled or the event is not one of the cases above.
        super.handleActionEvent(actionEvent, iFlags);
    }
}
