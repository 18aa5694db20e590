/*
 * Maps uis7863_z6_Natv key broadcasts, which carry KEY_CODE and KEY_ACTION extras, onto system
 * actions by rewriting the action in place before delegating to the parent callback. The snapshot,
 * record and SOS keys fire on release. The PTT key and two light keys schedule a one-second
 * message on the main looper when pressed. If the key is still held when that message fires, the
 * handler posts a new action on the event bus; the release then decides what to do by whether the
 * message is still pending. A short tap of a light key therefore becomes a different action than a
 * hold.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.phl.bean.PhlPostParams;

import org.greenrobot.eventbus.EventBus;

public class UIS7863Z6NATVActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();

    /**
     * Message codes read by both the handler and the release logic, so they must stay distinct.
     */
    private final int PTT_START = 20;
    private final int SWITCH_RED_BLUE_LED = 21;
    private final int SWITCH_LASER_LED = 22;

    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("uis7863_z6_Natv");
    }

    @Override
    public void init(Context mcu) {
        super.init(mcu);
    }

    @Override
    public void ActionCallback(SystemAction action, Context mcu) {
        PhlPostParams params = null;
        if (null != action.param) {
            params = (PhlPostParams) action.param;
        }

        if (action.szAction.equals("sys.customized")) {
            // Missing extras read as -1, which matches no key case and no action, leaving the
            // action unchanged.
            int KEY_CODE = params.intent.getIntExtra("KEY_CODE", -1);
            int KEY_ACTION = params.intent.getIntExtra("KEY_ACTION", -1);
            Log.d(TAG, "keyCode:" + KEY_CODE + " keyAction:" + KEY_ACTION);
            switch (KEY_CODE) {
                case 134:
                    if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        action.szAction = "sys.snapshot";
                    }
                    break;
                case 135:
                    if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        action.szAction = "sys.record";
                    }
                    break;
                case 133:
                    if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        action.szAction = "sys.sos";
                    }
                    break;
                case 136:
                    if (KEY_ACTION == KeyEvent.ACTION_DOWN) {
                        // A tap under 1000 ms: the release removes the start and nothing is sent.
                        // A hold: the handler posts the start, and the release becomes a PTT end.
                        handler.sendEmptyMessageDelayed(PTT_START, 1000);
                    } else if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(PTT_START)) {
                            handler.removeMessages(PTT_START);
                        } else {
                            action.szAction = "sys.ptt.end";
                        }
                    }
                    break;
                case 132:
                    if (KEY_ACTION == KeyEvent.ACTION_DOWN) {
                        handler.sendEmptyMessageDelayed(SWITCH_RED_BLUE_LED, 1000);
                    } else if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(SWITCH_RED_BLUE_LED)) {
                            handler.removeMessages(SWITCH_RED_BLUE_LED);
                            // A short tap of this key becomes an audio-record action. A hold posts
                            // LED control with LED params (6, 4) instead, and the release after it
                            // passes the action on unchanged.
                            action.szAction = "sys.record.audio";
                        }
                    }
                    break;
                case 131:
                    if (KEY_ACTION == KeyEvent.ACTION_DOWN) {
                        handler.sendEmptyMessageDelayed(SWITCH_LASER_LED, 1000);
                    } else if (KEY_ACTION == KeyEvent.ACTION_UP) {
                        if (handler.hasMessages(SWITCH_LASER_LED)) {
                            handler.removeMessages(SWITCH_LASER_LED);
                            action.szAction = "sys.led.control";
                            // Replaces the param so the LED action carries type 1, the original
                            // intent and LED params (7, 4). A hold posts params (4, 4) instead.
                            action.param = new PhlPostParams(1, params.intent,
                                    new PhlLedParams(7, 4));
                        }
                    }
                    break;
            }
        }
        super.ActionCallback(action, mcu);
    }

    /**
     * Runs on the main looper. Each message becomes a new action posted to the event bus, with
     * param type 1 and no intent.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PTT_START:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start", new PhlPostParams(1, null, null)));
                    break;
                case SWITCH_RED_BLUE_LED:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(6, 4))));
                    break;
                case SWITCH_LASER_LED:
                    EventBus.getDefault().post(new SystemAction("sys.led.control", new PhlPostParams(1, null, new PhlLedParams(4, 4))));
                    break;
            }
        }
    };
}
