/*
 * Used where ZS512Phl.isZS512() is true. Power-on and both end events light LED 3 in mode 1, while
 * starting video or audio lights LED 1 or LED 2 in mode 2. This handler only calls openLED, and
 * every event then passes on to DefaultHandler.
 */
package com.mivibex.business.zs512;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.ZS512Phl;

public class ZS512EwHandler extends DefaultHandler {

	@Override
	public boolean isMatchDevice() {
		return ZS512Phl.isZS512();
	}
	@Override
	public void handleActionEvent(EventWarningMgr.ActionEvent event,final int recordType) {
		switch(event){
			case POWER_ON:
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			case START_RECORD:
				PhlMgr.getmPhl().openLED(1, 2);
				break;
			case START_AUDIO:
				PhlMgr.getmPhl().openLED(2, 2);
				break;
			case END_RECORD:
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			case END_AUDIO:
				PhlMgr.getmPhl().openLED(3, 1);
				break;
			default:
				break;
		}
		super.handleActionEvent(event, recordType);
	}
	
	
}
