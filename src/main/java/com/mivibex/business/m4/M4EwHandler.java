/*
 * On the "M4" model, lights LED 1 or LED 2 in place of LED 3 for recording or audio, and speaks a
 * prompt for photo, record and audio actions when the alarm settings allow voice. The LED changes
 * happen first and regardless of voice. A spoken prompt then returns without the superclass
 * handling, while a silent action or any other action falls through to DefaultHandler.
 */
package com.mivibex.business.m4;

import android.os.Build;
import android.os.SystemClock;

import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class M4EwHandler extends DefaultHandler {

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("M4"));
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        boolean isAudio = AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
        String lang = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
        // Language values "0", "1" and "2", and an unset value through the "0" default, select the
        // localized string resources; any other value selects the fixed English phrase.
        boolean isZho = (lang.equals("0") || lang.equals("1") || lang.equals("2"));
        switch (action) {
            case START_PHOTO:
                if (isAudio) {
                    if (isZho) {
                        localKeyActionTTsSpeak(context, context.getString(R.string.TakePhoto));
                    } else {
                        localKeyActionTTsSpeak(context, "Take a picture");
                    }
                    // START_PHOTO changes no LED, so with voice off it only reaches the superclass
                    // call.
                    return;
                }
                break;
            case START_RECORD:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                if (isAudio) {
                    if (isZho) {
                        localKeyActionTTsSpeak(context, context.getString(R.string.startVideoRecord));
                    } else {
                        localKeyActionTTsSpeak(context, "Start video");
                    }
                    return;
                }
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                // SystemClock.sleep blocks the calling thread for 300 ms between closing LED 1 and
                // reopening LED 3, and the prompt below is spoken only after that pause.
                SystemClock.sleep(300);
                PhlMgr.getmPhl().openLED(3, 1);
                if (isAudio) {
                    if (isZho) {
                        localKeyActionTTsSpeak(context, context.getString(R.string.stopVideoRecord));
                    } else {
                        localKeyActionTTsSpeak(context, "End video");
                    }
                    // Returning skips super.handleActionEvent; the LED changes above have already
                    // been applied either way.
                    return;
                }
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                if (isAudio) {
                    if (isZho) {
                        localKeyActionTTsSpeak(context, context.getString(R.string.StartAudio));
                    } else {
                        localKeyActionTTsSpeak(context, "Start audio");
                    }
                    return;
                }
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                SystemClock.sleep(300);
                PhlMgr.getmPhl().openLED(3, 1);
                if (isAudio) {
                    if (isZho) {
                        localKeyActionTTsSpeak(context, context.getString(R.string.EndAudio));
                    } else {
                        localKeyActionTTsSpeak(context, "End audio");
                    }
                    return;
                }
                break;
            default:
                break;
        }

        // Reached when voice is off or the action has no case here.
        super.handleActionEvent(action, count);
    }
}
