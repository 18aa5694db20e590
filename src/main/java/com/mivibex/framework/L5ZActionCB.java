/*
 * Maps key events on the L5Z model into framework actions, using press-length logic built on a
 * main-thread Handler. For several keys, ACTION_DOWN schedules a message 1000 ms ahead. A release
 * while that message is still queued counts as a short press and removes the message. If the
 * message fires first, it counts as a long press and handleMessage posts that key's action. Short
 * presses mostly rewrite the incoming action's szAction in place, and ActionCallback ends by
 * passing the action to DefaultActionCB, except when the KeyEvent is missing.
 */
package com.mivibex.framework;

import android.content.Context;
import android.content.Intent;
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

public class L5ZActionCB extends DefaultActionCB {
    private final String TAG = "L5ZActionCB";
    /**
     * Message codes; a queued message also marks its key as held under one second, so hasMessages
     * tells a short press from a long one.
     */
    private final int PTT_LONG_PRESS = 1;
    private final int MARK_LONG_PRESS = 2;
    private final int AUDIO_RECORD_LONG_PRESS = 3;
    private final int SOS_LONG_PRESS = 4;


    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("L5Z");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Bound to the main Looper, so delayed messages run there whatever thread delivered the key
     * event. Long presses of the mark, audio and SOS keys only switch an LED, posted with a type-0
     * PhlPostParams and no intent, while a long PTT press starts talking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PTT_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
                    break;
                case MARK_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(0,null, new PhlLedParams(7, 4))));
                    break;
                case AUDIO_RECORD_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(0,null, new PhlLedParams(5, 4))));
                    break;
                case SOS_LONG_PRESS:
                    EventBus.getDefault().post(new SystemAction("sys.led.control",new PhlPostParams(0,null, new PhlLedParams(6, 4))));
                    break;
            }
        }
    };

    @Override
    public void ActionCallback(SystemAction action, Context ctx) {
        PhlPostParams phlPostParams = null;
        if (action.param != null) {
            phlPostParams = (PhlPostParams) action.param;
        }
        if (action.szAction.equals("sys.customized")) {
            // The KeyEvent travels as the EXTRA_KEY_EVENT parcelable; without it the method
            // returns before the parent is called.
            KeyEvent keyEvent = phlPostParams.intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(keyEvent == null) return;

            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();

            Log.d(TAG,"keyCode:"+keyCode+" keyAction:"+keyAction);
            switch (keyCode){
                //标记
                case 131:
                    if(keyAction == KeyEvent.ACTION_DOWN){
                        handler.sendEmptyMessageDelayed(MARK_LONG_PRESS,1000);
                    }else if(keyAction == KeyEvent.ACTION_UP){
                        if(handler.hasMessages(MARK_LONG_PRESS)){
                            handler.removeMessages(MARK_LONG_PRESS);
                            action.szAction = "sys.mark.file";
                        }
                    }
                    break;
                //SOS
                case 136:
                    if(keyAction == KeyEvent.ACTION_DOWN){
                        handler.sendEmptyMessageDelayed(SOS_LONG_PRESS,1000);
                    }else if(keyAction == KeyEvent.ACTION_UP){
                        if(handler.hasMessages(SOS_LONG_PRESS)){
                            handler.removeMessages(SOS_LONG_PRESS);
                            EventBus.getDefault().post(new SystemAction("sys.sos"));
                            EventBus.getDefault().post(new SystemAction("sys.upload.video"));
                        }
                    }
                    break;
                //PTT
                case 133:
                    if(keyAction == KeyEvent.ACTION_DOWN){
                        handler.sendEmptyMessageDelayed(PTT_LONG_PRESS,1000);
                    }else if(keyAction == KeyEvent.ACTION_UP){
                        if(handler.hasMessages(PTT_LONG_PRESS)){
                            handler.removeMessages(PTT_LONG_PRESS);
                        }else {
                            action.szAction = "sys.ptt.end";
                        }
                    }
                    break;
                //视频录像
                case 135:
                    if(keyAction == KeyEvent.ACTION_DOWN && !mpu.getMpuShareDate().isRecord()){
                        action.szAction = "sys.record";
                    }
                    break;
                //录音
                case 134:
                    if(keyAction == KeyEvent.ACTION_DOWN){
                        handler.sendEmptyMessageDelayed(AUDIO_RECORD_LONG_PRESS,1000);
                    }else if(keyAction == KeyEvent.ACTION_UP){
                        if(handler.hasMessages(AUDIO_RECORD_LONG_PRESS)){
                            handler.removeMessages(AUDIO_RECORD_LONG_PRESS);
                            action.szAction = "sys.record.audio";
                        }
                    }
                    break;
                //停止录像
                case 137:
                    if(keyAction == KeyEvent.ACTION_DOWN && mpu.getMpuShareDate().isRecord()){
                        action.szAction = "sys.record";
                    }
                    break;
                //拍照
                case 132:
                    if(keyAction == KeyEvent.ACTION_DOWN){
                        action.szAction = "sys.snapshot";
                    }
                    break;
                default:
                    break;
            }
        }
        super.ActionCallback(action, ctx);
    }
}
