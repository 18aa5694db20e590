/*
 * Drives LEDs 1, 2 and 3 through PhlMgr.getmPhl() on devices where BD311RPhl.isBD311R() holds, and
 * fires a photo flash for START_PHOTO, before passing each event to DefaultHandler. LED 3 is off
 * during recording or audio. It comes back at once after END_RECORD, and 300 ms after END_AUDIO
 * through a message posted to the main-looper handler. handleActionEvent cancels that pending
 * message before handling any of its six events, so a queued reopen does not follow a later event.
 */
package com.mivibex.business.bd311r;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.BD311RPhl;
import com.mivibex.framework.phl.PhlMgr;

public class BD311REwHandler extends DefaultHandler {
    /**
     * Message code local to this handler.
     */
    private final int OPEN_GREEN_LED = 35;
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
        return BD311RPhl.isBD311R();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        // An LED event handled below cancels a pending reopen first. Otherwise a later event, such
        // as START_RECORD within 300 ms, would be overridden by LED 3 coming back on.
        if (handler.hasMessages(OPEN_GREEN_LED) && EnumSet.of(EventWarningMgr.ActionEvent.POWER_ON,
                EventWarningMgr.ActionEvent.START_RECORD, EventWarningMgr.ActionEvent.END_RECORD,
                EventWarningMgr.ActionEvent.START_AUDIO, EventWarningMgr.ActionEvent.END_AUDIO,
                EventWarningMgr.ActionEvent.START_PHOTO).contains(actionEvent)) {
            // START_PHOTO is in the set as well, so a photo taken within 300 ms of END_AUDIO
            // cancels the reopen and leaves LED 3 off until a later event lights it.
            handler.removeMessages(OPEN_GREEN_LED);
        }


        switch (actionEvent) {
            case POWER_ON://开机

                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_RECORD://开始录像
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(1, 2);
                break;
            case END_RECORD://停止录像
                PhlMgr.getmPhl().closeLED(1);
                PhlMgr.getmPhl().openLED(3, 1);
                break;
            case START_AUDIO://开始对讲
                PhlMgr.getmPhl().closeLED(3);
                PhlMgr.getmPhl().openLED(2, 2);
                break;
            case END_AUDIO://停止对讲
                PhlMgr.getmPhl().closeLED(2);
                handler.sendEmptyMessageDelayed(OPEN_GREEN_LED, 300);
                break;
            // The cast requires PhlMgr.getChildPhl() to return a BD311RPhl here; any other type
            // throws ClassCastException.
            case START_PHOTO://拍照
                ((BD311RPhl) PhlMgr.getChildPhl()).takePhotoRedFlash();
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
