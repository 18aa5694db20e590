/*
 * Used where ZS15Phl.isY803S() is true. Each recording event switches a single LED in mode 1: LED
 * 1 follows video recording, LED 8 follows audio recording, and LED 3 lights at power-on. Every
 * event then continues to DefaultHandler.
 */
package com.mivibex.business.zs15;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.ZS15Phl;

public class ZS15EwHandler extends DefaultHandler {

	@Override
	public boolean isMatchDevice() {
		return ZS15Phl.isY803S();
	}

	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent event,final int recordType) {
		switch(event){
			case START_RECORD:
				PhlMgr.getmPhl().openLED(1, 1);
				break;
			case END_RECORD:
				PhlMgr.getmPhl().closeLED(1);
				break;
			case START_AUDIO:
				PhlMgr.getmPhl().openLED(8, 1);
				break;
			case END_AUDIO:
				PhlMgr.getmPhl().closeLED(8);
				break;
			case POWER_ON:
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			default:
				break;
		}
		super.handleActionEvent(event, recordType);
	}
	
	
	
	
}
