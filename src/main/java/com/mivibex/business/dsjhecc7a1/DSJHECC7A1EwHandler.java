/*
 * Sets LEDs for the DSJ-HECC7A1 model: power-on opens LED 3, and each start event closes it before
 * opening LED 1 or 2. Each end event closes that LED and reopens LED 3, and every event then
 * reaches the default handler.
 */
package com.mivibex.business.dsjhecc7a1;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJHECC7A1EwHandler extends DefaultHandler{
	@Override
	public boolean isMatchDevice() {		
		return android.os.Build.MODEL.equals("DSJ-HECC7A1");
	}	
	
	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent,int iFlags) {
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
			// Unlike the DSJ-F5 handler, LED 3 is reopened at once after audio ends, with no
			// delay.
			PhlMgr.getmPhl().closeLED(2);
			PhlMgr.getmPhl().openLED(3, 1);
			break;			
		}
		
		super.handleActionEvent(actionEvent,iFlags);
	}
}
