/*
 * Uses PhlMgr's main Phl with the same LED ids and modes as the other handlers on a device matched
 * by exact model string. Ending audio closes LED 2 and schedules LED 3 to reopen 300 ms later
 * through a main-looper Handler. A pending reopen is the only state carried between calls.
 */
package com.mivibex.business.uis7863z6natv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class UIS7863Z6NATVEwHandler extends DefaultHandler {
    /**
     * The message code queued by END_AUDIO and checked in handleMessage; no other code is sent to
     * this handler.
     */
    private final int OPEN_GREEN_LED = 35;
    /**
     * Main-looper handler, so the reopen runs on the main thread no matter which thread called
     * handleActionEvent.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OPEN_GREEN_LED) {
                PhlMgr.getmPhl().openLED(3, 1);
            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("uis7863_z6_Natv");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        // A pending reopen is dropped on every LED event handled below; e.g. START_AUDIO 200 ms after END_AUDIO
        // keeps LED 3 dark while LED 2 is lit.
        if (handler.hasMessages(OPEN_GREEN_LED) && EnumSet.of(EventWarningMgr.ActionEvent.POWER_ON,
                EventWarningMgr.ActionEvent.START_RECORD, EventWarningMgr.ActionEvent.END_RECORD,
                EventWarningMgr.ActionEvent.START_AUDIO, EventWarningMgr.ActionEvent.END_AUDIO).contains(aEvent)) {
            // Clearing the queue before the switch means a repeated END_AUDIO drops the earlier
            // message and queues a fresh one, so at most one reopen is ever pending.
            handler.removeMessages(OPEN_GREEN_LED);
        }

        switch (aEvent) {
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
                // Example: END_AUDIO at t=0 schedules LED 3 for t=300 ms. If END_RECORD arrives at
                // t=100, it cancels that message, closes LED 1 and opens LED 3 at once.
                handler.sendEmptyMessageDelayed(OPEN_GREEN_LED, 300);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
