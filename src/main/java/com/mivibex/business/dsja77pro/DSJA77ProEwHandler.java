/*
 * Sets LEDs for the DSJ-A77Pro model by sending recording, audio and power-on events to openLED
 * calls on the child peripheral layer. It then always passes the event on to the default handler.
 */
package com.mivibex.business.dsja77pro;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class DSJA77ProEwHandler extends DefaultHandler{
	@Override
	public boolean isMatchDevice() {		
		return android.os.Build.MODEL.equals("DSJ-A77Pro");
	}	
	
	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent,int iFlags) {
		switch (actionEvent) 
		{
		case START_RECORD:
			// No event calls closeLED here; END_RECORD, END_AUDIO and POWER_ON all issue the same
			// openLED(3, 1) call.
			PhlMgr.getChildPhl().openLED(1, 2);
			break;
		case END_RECORD:
			PhlMgr.getChildPhl().openLED(3, 1);
			break;
		case START_AUDIO:
			PhlMgr.getChildPhl().openLED(2, 2);
			break;
		case END_AUDIO:
			PhlMgr.getChildPhl().openLED(3, 1);
			break;
		case POWER_ON:
			PhlMgr.getChildPhl().openLED(3, 1);
			break;
		}
		
		super.handleActionEvent(actionEvent,iFlags);
	}
}
