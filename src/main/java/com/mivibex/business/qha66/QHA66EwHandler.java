/*
 * Runs the start-closes-LED-3, end-reopens-LED-3 pattern through PhlMgr's main Phl on two device
 * models. After END_AUDIO, LED 3 is reopened through a delayed main-looper message instead of at
 * once. The handler field's message queue is the only state kept between calls, and each later LED
 * event clears it before the switch runs.
 */
package com.mivibex.business.qha66;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.DSJA88Phl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.phl.QHA66Phl;

public class QHA66EwHandler extends DefaultHandler {
    /**
     * The message code for the delayed reopen; only the handler below acts on it.
     */
    private final int OPEN_GREEN_LED = 40;
    /**
     * Bound to the main looper, so the delayed reopen runs on the main thread whatever thread
     * delivered END_AUDIO.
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
        return QHA66Phl.isA66() || DSJA88Phl.isA88();
    }

    /**
     * Lists exactly the events the switch below acts on. Any other event leaves a pending reopen
     * in place.
     */
    private static boolean isLedEvent(EventWarningMgr.ActionEvent aEvent) {
        switch (aEvent) {
            case POWER_ON:
            case START_RECORD:
            case END_RECORD:
            case START_AUDIO:
            case END_AUDIO:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        // Every LED event below cancels a pending reopen; e.g. START_RECORD 100 ms after END_AUDIO
        // keeps LED 3 off while LED 1 is lit.
        if (handler.hasMessages(OPEN_GREEN_LED) && isLedEvent(aEvent)) {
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
                // With END_AUDIO at t=0, LED 3 opens at t=300 ms unless another LED event comes
                // first. A second END_AUDIO is itself an LED event, so it removes the first
                // message before queuing its own, leaving at most one pending.
                handler.sendEmptyMessageDelayed(OPEN_GREEN_LED, 300);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }
}
