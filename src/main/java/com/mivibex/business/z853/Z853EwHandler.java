/*
 * Lights the status LEDs on devices whose Build.MODEL is exactly "Z853". Power-on and the end of
 * video or audio recording light LED 3 in mode 1. Starting video or audio turns LED 3 off and
 * lights LED 1 or LED 2 in mode 2.
 */
package com.mivibex.business.z853;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class Z853EwHandler extends DefaultHandler{

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("Z853");
	}

	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent event, final int recordType) {
		switch(event){
			case POWER_ON:
				
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			case START_RECORD:
				PhlMgr.getmPhl().closeLED(3);
				PhlMgr.getmPhl().openLED(1, 2);
				break;
			case START_AUDIO:
				PhlMgr.getmPhl().closeLED(3);
				PhlMgr.getmPhl().openLED(2, 2);
				break;
			case END_RECORD:
				PhlMgr.getmPhl().closeLED(1);
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			case END_AUDIO:
				PhlMgr.getmPhl().closeLED(2);
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			default:
				break;
		}
		// Runs for every event after the LED switching, including events the switch ignores, so
		// the base handler's own handling is kept.
		super.handleActionEvent(event, recordType);
	}
	
	
}
