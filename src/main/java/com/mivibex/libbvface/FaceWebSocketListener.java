/*
 * Receives events from an OkHttp WebSocket, forwards parsed text messages to a registered
 * IWebSocketNotifyCallBack, and reconnects after failures. A failure schedules
 * FaceHttpUtils.createFaceWebSocket on a main-looper handler, with a delay that grows on each
 * failure. A successful open resets that delay and, five seconds later, notifies the callback with
 * method -1. Events that arrive before setWebSocketNotifyCallBack is called reach no callback.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivibex.libbvface.util.FaceHttpUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceWebSocketListener extends WebSocketListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Public static flag cleared before each reconnect attempt; nothing in this class sets it to
     * true.
     */
    public static boolean alreadyRegister = false;

    /**
     * Lazily created shared instance; the context from the first getInstance call is the one kept
     * for reconnects.
     */
    private static FaceWebSocketListener faceWebSocketListener;
    private IWebSocketNotifyCallBack webSocketNotifyCallBack;
    private Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Reconnect delay in seconds, raised by onFailure and reset to 0 by onOpen.
     */
    private int delayReConnectTime=0;
    private Context context;
    public FaceWebSocketListener(Context context) {
        this.context=context;
    }
    public static FaceWebSocketListener getInstance(Context context) {
        if(faceWebSocketListener==null){
            faceWebSocketListener=new FaceWebSocketListener(context);
        }
        return faceWebSocketListener;
    }
    public void setWebSocketNotifyCallBack(IWebSocketNotifyCallBack webSocketNotifyCallBack) {
        this.webSocketNotifyCallBack = webSocketNotifyCallBack;
    }

    public void initSyncData() {
        if (webSocketNotifyCallBack != null) {
            webSocketNotifyCallBack.initData();
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.w(TAG, "FaceWebSocketListener onClosed");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.w(TAG, "FaceWebSocketListener onClosing:" + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        // OkHttp passes a null response when the failure had no HTTP reply, so an empty message is
        // logged then.
        String message=response!=null?response.message():"";
        Log.e(TAG, "FaceWebSocketListener onFailure:" + message);
        // Backoff grows by 10 seconds per failure up to 60: successive failures wait 10, 20, 30,
        // 40, 50, 60, then 60 again, until onOpen resets it.
        if (delayReConnectTime < 60)
            delayReConnectTime += 10;
        Log.i(TAG, "delayReConnectTime=" + delayReConnectTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper after the delay, clearing the flag before a new socket
                // is created.
                alreadyRegister = false;
                FaceHttpUtils.createFaceWebSocket(context);
            }
        }, delayReConnectTime * 1000);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.i(TAG, "FaceWebSocketListener onMessage:" + text);
        try {
            JSONObject jsonObject = new JSONObject(text);
            // A message without an integer method field throws JSONException and is only logged.
            int method = jsonObject.getInt("method");
            // Each message gets its own thread, so callbacks for consecutive messages may run
            // concurrently and in any order; methods 20 and 21 are never forwarded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (method != 20 && method != 21) {
                        if (webSocketNotifyCallBack != null) {
                            webSocketNotifyCallBack.notify(method, text);
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            Log.e(TAG, "onMessage error:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // Resets the backoff, so the next failure waits 10 seconds again.
        delayReConnectTime = 0;
        handler.removeMessages(0);
        Log.i(TAG, "FaceWebSocketListener onOpen");
        // Notifies the callback off the main thread five seconds after the open; an interrupted
        // sleep notifies early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {

                }
                if (webSocketNotifyCallBack != null) {
                    webSocketNotifyCallBack.notify(-1, "");
                }
            }
        }).start();

    }
}
