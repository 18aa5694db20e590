/*
 * Drives key-action feedback for devices whose Build.MODEL is "P302" or "P326". Each action event
 * from EventWarningMgr may switch LEDs through PhlMgr and may speak a prompt through
 * localKeyActionTTsSpeak before it is passed on to DefaultHandler. On P302, when voice for key
 * actions is allowed, the spoken prompt ends the call early and skips the base handling; in every
 * other case control reaches super.handleActionEvent. The private handler and the event switch
 * share one pending message, so END_RECORD can cancel the delayed LED 4 close that START_RECORD
 * queued.
 */
package com.mivibex.business.P302;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.framework.eventwarning.DefaultHandler;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.mcu.R;

public class P302EwHandler extends DefaultHandler {
    private static final String TAG = "P302EwHandler";
    /**
     * Message code private to this handler; its value only needs to differ from the other messages
     * sent to it.
     */
    private static final int CLOSE_LASER_LED_DELAY = 101;//延时关闭照明LED的消息
    /**
     * Messages run on the looper of the thread that constructs this object, taken from
     * Looper.myLooper(), so that thread needs a looper for the delayed close to be delivered.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the delayed-close message does anything; any other what value is ignored.
            if(msg.what == CLOSE_LASER_LED_DELAY)PhlMgr.getmPhl().closeLED(4);
        }
    };

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("P302")||Build.MODEL.equals("P326");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id) {
        // Both settings are read once per event before the switch, even for events that use
        // neither of them.
        boolean isAllowAlarmce =
                AlarmTypeEntity.allowVocal(mcu.getMcuShareDate().getAlarmTypeEntity().iKeyAction);
        // Language code from shared preferences, "0" when unset. Codes "0", "1" and "2" speak the
        // localized resource string, and any other code speaks fixed English text.
        String language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");

        switch (actionEvent) {
            case START_RECORD:
                PhlMgr.getmPhl().openLED(4,1);
                // Worked timing: START_RECORD at t=0 turns LED 4 on and queues a close at t=5000
                // ms, and END_RECORD at t=2000 removes that message and closes the LED at once. A
                // second START_RECORD inside the 5 s adds another message without removing the
                // first, so the earlier message still fires.
                BVHandlerUtils.sendMessageDelayed(handler, CLOSE_LASER_LED_DELAY, null, 5000L);

                if(Build.MODEL.equals("P302")){
                    if (isAllowAlarmce) {
                        if (language.equals("0") || language.equals("1") || language.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.startVideoRecord));
                        } else {
                            localKeyActionTTsSpeak(context, "Start video");
                        }
                        // Returning here skips super.handleActionEvent for this event. With voice
                        // disallowed, the code falls through to break and the base handling runs.
                        return;
                    }
                }else if(Build.MODEL.equals("P326")){
                    // P326 has no spoken prompt and lights LED 1 alongside LED 4.
                    PhlMgr.getmPhl().openLED(1,1);
                }
                break;
            case END_RECORD:
                // Cancel the pending timed close first; otherwise it could fire after the next
                // START_RECORD has turned LED 4 back on.
                handler.removeMessages(CLOSE_LASER_LED_DELAY);
                PhlMgr.getmPhl().closeLED(4);
                if(Build.MODEL.equals("P302")){
                    if (isAllowAlarmce) {
                        if (language.equals("0") || language.equals("1") || language.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.stopVideoRecord));
                        } else {
                            localKeyActionTTsSpeak(context, "End video");
                        }
                        return;
                    }
                }else if(Build.MODEL.equals("P326")){
                    PhlMgr.getmPhl().closeLED(1);
                }
                break;
            case START_AUDIO:
                if(Build.MODEL.equals("P302")){
                    if (isAllowAlarmce) {
                        if (language.equals("0") || language.equals("1") || language.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.StartAudio));
                        } else {
                            localKeyActionTTsSpeak(context, "Start audio");
                        }
                        return;
                    }
                }else if(Build.MODEL.equals("P326")){
                    // On P326, audio maps to LED 2, which is opened here and closed on END_AUDIO.
                    PhlMgr.getmPhl().openLED(2,1);
                }
                break;
            case END_AUDIO:
                if(Build.MODEL.equals("P302")){
                    if (isAllowAlarmce) {
                        if (language.equals("0") || language.equals("1") || language.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.EndAudio));
                        } else {
                            localKeyActionTTsSpeak(context, "End audio");
                        }
                        return;
                    }
                }else if(Build.MODEL.equals("P326")){
                    PhlMgr.getmPhl().closeLED(2);
                }
                break;
            // A photo only speaks on P302. P326, and a P302 with voice disallowed, go straight to
            // the base handling.
            case START_PHOTO:
                if(Build.MODEL.equals("P302")){
                    if (isAllowAlarmce) {
                        if (language.equals("0") || language.equals("1") || language.equals("2")) {
                            localKeyActionTTsSpeak(context, context.getString(R.string.TakePhoto));
                        } else {
                            localKeyActionTTsSpeak(context, "Take a picture");
                        }
                        return;
                    }
                }
                break;
        }
        super.handleActionEvent(actionEvent, id);
    }
}
