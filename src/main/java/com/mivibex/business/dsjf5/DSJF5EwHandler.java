/*
 * Drives LEDs for the DSJ-F5 model through PhlMgr.getmPhl(): a start event closes LED 3 and opens
 * LED 1 or 2, and an end event closes that LED again. After END_AUDIO, LED 3 is reopened by a
 * message posted 300 ms later to a main-looper Handler, not at once. handleActionEvent first drops
 * that message when a pending one meets a new LED event. Every event then reaches the default
 * handler.
 */
package com.mivibex.business.dsjf5;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJF5EwHandler extends DefaultHandler{
	
	/**
	 * Message code used only for the delayed openLED(3, 1); it only needs to be distinct within
	 * this Handler.
	 */
	private final int OPEN_GREEN_LED = 40;
    /**
     * Bound to the main looper, so the delayed LED call runs on the main thread whichever thread
     * posted it.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case OPEN_GREEN_LED:
                	PhlMgr.getmPhl().openLED(3, 1);
                    break;
            }
        }
    };

	@Override
	public boolean isMatchDevice() {		
		return android.os.Build.MODEL.equals("DSJ-F5");
	}
	
	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent,int iFlags) {
		
        // Any pending delayed reopen is dropped on an LED event handled below, so it cannot fire
        // after a later event has already set the LEDs.
        if (handler.hasMessages(OPEN_GREEN_LED) && EnumSet.of(EventWarningMgr.ActionEvent.POWER_ON,
                EventWarningMgr.ActionEvent.START_RECORD, EventWarningMgr.ActionEvent.END_RECORD,
                EventWarningMgr.ActionEvent.START_AUDIO, EventWarningMgr.ActionEvent.END_AUDIO).contains(actionEvent))
        {
            handler.removeMessages(OPEN_GREEN_LED);
        }
		
		switch (actionEvent) 
		{
		case POWER_ON:
			PhlMgr.getmPhl().openLED(3, 1);
			break;
		case START_RECORD:
			PhlMgr.getmPhl().closeLED(3);
			PhlMgr.getmPhl().openLED(1, 2);
			break;
		case END_RECORD:
			PhlMgr.getmPhl().closeLED(1);
			PhlMgr.getmPhl().openLED(3, 1);
			break;
		case START_AUDIO:
			PhlMgr.getmPhl().closeLED(3);
			PhlMgr.getmPhl().openLED(2, 2);
			break;
		case END_AUDIO:
			PhlMgr.getmPhl().closeLED(2);
            // END_RECORD, by contrast, reopens LED 3 immediately.
            handler.sendEmptyMessageDelayed(OPEN_GREEN_LED,300);
			break;
		}
		
		super.handleActionEvent(actionEvent,iFlags);
	}
}
