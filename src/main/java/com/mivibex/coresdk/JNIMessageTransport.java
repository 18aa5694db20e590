/*
 * Runs a dedicated looper thread that CoreSDK uses to deliver native messages off the main thread;
 * CreateTransport must run before getHandler returns a handler.
 */
package com.mivibex.coresdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class JNIMessageTransport extends HandlerThread
{
    private static final String TAG = "JNIMessageTransport";
    private Handler transportHandler = null;
    private static volatile boolean bInitialize = false;

    public JNIMessageTransport()
    {
        super(TAG, Process.THREAD_PRIORITY_DEFAULT);
        if (bInitialize) {
            throw new IllegalStateException("JNI message transport has initialized.");
        }
    }

    public void CreateTransport(Handler.Callback transactCallback) {
        // getLooper blocks until the started thread has prepared its Looper, so the handler exists
        // only once the thread can process messages.
        start();

        transportHandler = new Handler(getLooper(), transactCallback);
    }

    public void EndTransport() {
        // quit discards messages still in the queue, so pending native messages are lost; clearing
        // the handler makes CoreSDK drop any later ones.
        quit();

        transportHandler = null;
    }

    public Handler getHandler() {
        return transportHandler;
    }
}
