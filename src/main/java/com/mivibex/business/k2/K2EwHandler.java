/*
 * Drives LEDs 1, 2 and 3 on the "K2" model as recording and audio start and stop, then passes
 * every action on to DefaultHandler. LED 3 is turned off while recording or audio runs and turned
 * back on afterwards. After END_AUDIO, that reopen is deferred by 300 ms through a main-looper
 * Handler, and the check at the top of handleActionEvent cancels it if another LED action arrives
 * first.
 */
package com.mivibex.business.k2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class K2EwHandler extends DefaultHandler {
    /**
     * Message code used only for the delayed LED 3 reopen; hasMessages and removeMessages rely on
     * it to find a pending reopen.
     */
    private final int OPEN_GREEN_LED = 35;
    /**
     * Bound to the main looper, so the reopen runs on the main thread whatever thread posted it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_GREEN_LED:
                    PhlMgr.getmPhl().openLED(3, 1);
                    break;
            }
        }
    };


    public K2EwHandler() {

    }

    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("K2"));
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent action, int count) {
        // Any LED event handled below cancels a pending reopen. Without this, START_RECORD or
        // START_AUDIO within 300 ms of END_AUDIO would have LED 3 reopened after they closed it.
        if (handler.hasMessages(OPEN_GREEN_LED) && EnumSet.of(EventWarningMgr.ActionEvent.START_RECORD,
                EventWarningMgr.ActionEvent.END_RECORD, EventWarningMgr.ActionEvent.START_AUDIO,
                EventWarningMgr.ActionEvent.END_AUDIO).contains(action)) {
            handler.removeMessages(OPEN_GREEN_LED);
        }
        switch (action) {
            case START_RECORD:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD:
                PhlMgr.getmPhl().closeLED(1);
                // After recording, LED 3 reopens at once rather than through the delayed message.
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_AUDIO:
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO:
                PhlMgr.getmPhl().closeLED(2);
                // The reopen is posted rather than done inline, so this call returns without
                // waiting the 300 ms.
                handler.sendEmptyMessageDelayed(OPEN_GREEN_LED, 300);
                break;
            default:
                break;
        }

        super.handleActionEvent(action, count);
    }
}
