/*
 * Signals recording, audio and photo events to other components as implicit broadcast intents, on
 * devices matched by any of three exact model strings. It makes no Phl or LED calls itself. Each
 * handled event becomes one action string sent through the context field inherited from
 * DefaultHandler, and then every event reaches the base handler.
 */
package com.mivibex.business.tw;

import android.content.Context;
import android.content.Intent;

import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;

public class TwEwHandler extends DefaultHandler {
    /**
     * These action strings are the whole contract with receivers; each intent carries no extras,
     * so a receiver learns which event fired only from the action.
     */
    private static final String START_RECORD_ACTION = "tangwei.intent.action.leds.video.start";
    private static final String END_RECORD_ACTION = "tangwei.intent.action.leds.video.end";
    private static final String START_AUDIO_ACTION = "tangwei.intent.action.leds.voice.start";
    private static final String END_AUDIO_ACTION = "tangwei.intent.action.leds.voice.end";
    private static final String FLASH_PICTURE_ACTION = "tangwei.intent.action.leds.picture";

    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("T11") || android.os.Build.MODEL.equals("TW8H") || android.os.Build.MODEL.equals("BT280W");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent aEvent, int message) {
        switch (aEvent) {
            case START_RECORD:
                sendActionBroadcast(START_RECORD_ACTION);
                break;

            case END_RECORD:
                sendActionBroadcast(END_RECORD_ACTION);
                break;

            case START_AUDIO:
                sendActionBroadcast(START_AUDIO_ACTION);
                break;

            case END_AUDIO:
                sendActionBroadcast(END_AUDIO_ACTION);
                break;

            // Photo events are handled only by this class, using the picture action; there is no
            // matching end broadcast.
            case START_PHOTO:
                sendActionBroadcast(FLASH_PICTURE_ACTION);
                break;
        }
        super.handleActionEvent(aEvent, message);
    }

    /**
     * Relies on the inherited context field being set before any event arrives, otherwise
     * sendBroadcast throws NullPointerException. No permission or target package is given, so any
     * receiver registered for the action gets the intent.
     */
    private void sendActionBroadcast(String broadcast) {
        Intent intent = new Intent(broadcast);
        context.sendBroadcast(intent);
    }
}
