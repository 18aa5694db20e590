package com.mivibex.bigwheel.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Posts messages to a handler that may not exist yet (a screen not opened): a null handler drops
 * the message.
 */
public class BVHandlerUtils {
    private static final String TAG = "BVHandlerUtils";

    public static boolean sendMessage(Handler handler, int what) {
        return sendMessage(handler, what, null);
    }

    public static boolean sendMessage(Handler handler, int what, Object obj) {
        return sendMessageDelayed(handler, what, obj, 0);
    }

    /**
     * arg1 travels in Message.arg1.
     */
    public static boolean sendMessage(Handler handler, int what, Object obj, int arg1) {
        if (handler == null) {
            Log.w(TAG, "sendMessage: handler is null, what = " + what);
            return false;
        }
        Message message = handler.obtainMessage(what, obj);
        message.arg1 = arg1;
        return handler.sendMessage(message);
    }

    public static boolean sendMessageDelayed(Handler handler, int what, Object obj, long delayMillis) {
        if (handler == null) {
            Log.w(TAG, "sendMessageDelayed: handler is null, what = " + what);
            return false;
        }
        Message message = handler.obtainMessage(what, obj);
        return handler.sendMessageDelayed(message, delayMillis);
    }
}
