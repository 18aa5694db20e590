/*
 * Event-warning handler for EC520S devices. BsHelper selects it when EC520SPhl reports a match.
 * For record, audio, mark, cancel-mark and photo events it speaks a localized prompt through
 * localKeyActionTTsSpeak, and for record and audio events it also drives an LED through PhlMgr.
 * Every other event goes to DefaultHandler.
 */
package com.mivibex.business.EC520S;

import android.content.Context;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.EC520SPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class EC520SEwHandler extends DefaultHandler {
    public boolean isMatchDevice() {
        // Decided entirely by EC520SPhl.isDQEC520Zfy. This return is what lets BsHelper pick this
        // handler over other providers.
        return EC520SPhl.isDQEC520Zfy();
    }
    public void init(Context context){
        super.init(context);
    }
    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent event,int status) {
        switch (event) {
            case START_RECORD:
                // LED 1 follows video recording and LED 2 follows audio recording. Each start case
                // opens its LED, and the matching end case closes that same LED.
                localKeyActionTTsSpeak(context,context.getString(R.string.startVideoRecord));
                PhlMgr.getmPhl().openLED(1,1);
                break;
            case END_RECORD:
                localKeyActionTTsSpeak(context, context.getString(R.string.stopVideoRecord));
                PhlMgr.getmPhl().closeLED(1);
                break;
            case START_AUDIO:
                localKeyActionTTsSpeak(context, context.getString(R.string.StartAudio));
                PhlMgr.getmPhl().openLED(2,1);
                break;
            case END_AUDIO:
                localKeyActionTTsSpeak(context, context.getString(R.string.EndAudio));
                PhlMgr.getmPhl().closeLED(2);
                break;
            // Mark, cancel-mark and photo events only speak a prompt and leave the LEDs unchanged.
            case MARK_FILE:
                localKeyActionTTsSpeak(context, context.getString(R.string.MarkFile));
                break;
            case CANCEL_FILE:
                localKeyActionTTsSpeak(context,context.getString(R.string.CancelMark));
                break;
            case START_PHOTO:
                localKeyActionTTsSpeak(context, context.getString(R.string.TakePhoto));
                break;
            default:
                // status is used only on this path. The cases above ignore it and do not call the
                // superclass.
                super.handleActionEvent(event,status);
        }
    }
}
