/*
 * Sets LEDs for the DSJ-G4PRO, the Cam-4G, or hardware that DSJG4PROPhl.isB311() recognizes. Each
 * start event opens an LED and the matching end event closes it. Every event then goes on to the
 * default handler.
 */
package com.mivibex.business.dsjg4pro;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJG4PROPhl;
import com.mivibex.framework.phl.PhlMgr;

public class DSJG4PROEwHandler extends DefaultHandler {
	@Override
	public boolean isMatchDevice() {
		return android.os.Build.MODEL.equals("DSJ-G4PRO")
				|| android.os.Build.MODEL.equals("Cam-4G")
				|| DSJG4PROPhl.isB311();
	}

	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int iFlags) {
		switch (actionEvent) {
		case START_RECORD:
			// Start events pass 1 as the second openLED argument, where every other model's
			// handler passes 2.
			PhlMgr.getmPhl().openLED(1, 1);
			break;
		case END_RECORD:
			PhlMgr.getmPhl().closeLED(1);
			break;
		case START_AUDIO:
			PhlMgr.getmPhl().openLED(2, 1);
			break;
		case END_AUDIO:
			PhlMgr.getmPhl().closeLED(2);
			break;
		case POWER_ON:
			PhlMgr.getmPhl().openLED(3, 1);
			break;
		}

		super.handleActionEvent(actionEvent, iFlags);
	}
}
