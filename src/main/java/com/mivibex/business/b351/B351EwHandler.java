/*
 * Drives LEDs 1, 2 and 3 through PhlMgr.getChildPhl() for the model "B351", then hands every event
 * to DefaultHandler. LED 3 goes off for recording and audio and comes back afterwards: immediately
 * after END_RECORD, but 300 ms after END_AUDIO through a message on the main-looper handler. The
 * event method and that handler share the one pending message, which handleActionEvent cancels
 * before acting on any event its switch handles.
 */
package com.mivibex.business.b351;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;

public class B351EwHandler extends DefaultHandler {

    /**
     * Message code local to this handler; its value only needs to differ from the other messages
     * sent to it.
     */
    private final int OPEN_GREEN_LED = 40;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OPEN_GREEN_LED) {
                // The delayed reopen goes through PhlMgr.getmPhl(), while the event switch uses
                // PhlMgr.getChildPhl().
                PhlMgr.getmPhl().openLED(3, 1);
            }
        }
    };

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("B351");
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        // Any LED event handled below cancels a pending reopen. Without this, START_RECORD arriving
        // within 300 ms of END_AUDIO would see LED 3 come back on during recording.
        if (handler.hasMessages(OPEN_GREEN_LED) && EnumSet.of(EventWarningMgr.ActionEvent.POWER_ON,
                EventWarningMgr.ActionEvent.START_RECORD, EventWarningMgr.ActionEvent.END_RECORD,
                EventWarningMgr.ActionEvent.START_AUDIO, EventWarningMgr.ActionEvent.END_AUDIO).contains(actionEvent))
            handler.removeMessages(OPEN_GREEN_LED);


        switch (actionEvent) {
            case POWER_ON://开机

                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_RECORD://开始录像
                PhlMgr.getChildPhl().closeLED(3);
                PhlMgr.getChildPhl().openLED(1, 2);
                break;
            case END_RECORD://停止录像
                PhlMgr.getChildPhl().closeLED(1);
                PhlMgr.getChildPhl().openLED(3, 1);
                break;
            case START_AUDIO://开始对讲
                PhlMgr.getChildPhl().closeLED(3);
                PhlMgr.getChildPhl().openLED(2, 2);
                break;
            case END_AUDIO://停止对讲
                PhlMgr.getChildPhl().closeLED(2);
                // Worked example: END_AUDIO at t=0 turns LED 2 off, and LED 3 comes on at t=300
                // ms. Because the cancel above runs first, two END_AUDIO events in a row leave
                // only one message queued.
                handler.sendEmptyMessageDelayed(OPEN_GREEN_LED, 300);
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
