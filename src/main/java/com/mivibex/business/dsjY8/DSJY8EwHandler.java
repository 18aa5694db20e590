/*
 * Drives LEDs 1 and 3 on the DSJ-Y8 model from record, audio and power-on events, but only when
 * the battery state allows it. A gate first reads the shared battery value. Below 100, either
 * charging or a low-power condition sends the event straight to DefaultHandler with no LED change.
 * Otherwise the switch updates the LEDs and the default handling runs afterwards.
 */
package com.mivibex.business.dsjY8;

import android.os.Build;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.SysMgr;

public class DSJY8EwHandler  extends DefaultHandler {
    public boolean isMatchDevice() {
        if(Build.MODEL.equals("DSJ-Y8") ){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int status) {
        if (mpu.getMpuShareDate().getBatteryValue()!=100) {// unless full, leave the LEDs alone while charging or in low power
            // Low power needs both the enabled flag and a value at or under the threshold: a value
            // of 20 with threshold 30 skips the LEDs when the flag is on, but lets them change
            // when it is off.
            if (((CBattery) SysMgr.getInst().getUnit(CBattery.class.getName())).isCharge()||(mpu.getMpuShareDate().getBatteryValue()<=mpu.getMpuShareDate().getLowPowerPrice()&&mpu.getMpuShareDate().isLowPowerEnable())) {
                super.handleActionEvent(actionEvent, status);
                return;
            }
        }
        switch (actionEvent) {
            case START_RECORD: {
                // Recording turns LED 3 off while LED 1 is on, audio keeps both on, and END_RECORD
                // turns LED 3 back on.
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 1);
            }
            break;
            case START_AUDIO: {
                PhlMgr.getmPhl().openLED(3, 1);
                PhlMgr.getmPhl().openLED(1, 1);
            } break;
            case END_AUDIO: {
                PhlMgr.getmPhl().closeLED(1);
            } break;
            case END_RECORD: {
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
            }
            break;
            case POWER_ON:{
                PhlMgr.getmPhl().openLED(3, 1);
            }break;
        }
        super.handleActionEvent(actionEvent, status);
    }
}
