/*
 * Abstract OkHttp WebSocket listener that tracks whether the socket is open and reschedules a
 * reconnect after each unplanned failure. onOpen and onClosed reset the retry count and delay to
 * their starting values. onFailure doubles the delay up to a cap, then hands a RECONNECT message
 * to a main-looper Handler, which calls the subclass's reconnected(). clear() marks the next
 * failure as deliberate and drops pending reconnect messages, so that failure is swallowed instead
 * of retried.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivibex.bigwheel.util.BVHandlerUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 对WebSocket相关回调的封装类
 */
public abstract class BaseWebSocketListener extends WebSocketListener {
    protected final String TAG;
    protected final Context context;

    public BaseWebSocketListener(String tag, Context context) {
        this.TAG = tag;
        // Keeps the application context rather than the one passed in, so a long-lived listener
        // does not hold on to the caller's Activity or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * 重新连接socket
     */
    public abstract void reconnected();

    protected static final int RECONNECT = 1;
    protected boolean connected = false; // 判断是否连接成功

    /**
     * 当前重连的延迟,默认3秒
     */
    protected long reconnectedDelay = 3000;

    /**
     * 当前重连的次数
     */
    protected long reconnectedNum = 0;

    /**
     * 最大重连次数,默认一直重连
     */
    protected long maxReconnectNum = -1;

    /**
     * 最大重连间隔,默认3分钟
     */
    protected long maxReconnectInterval = 3 * 60 * 1000;

    /**
     * Set by clear() and consumed by the next onFailure; onOpen and onClosed reset it.
     */
    private boolean activelyClosed = false; // 是否主动关闭
    // Handler 处理，便于在Main线程中处理

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so reconnected() runs on the main thread
            // rather than on the OkHttp callback thread; other message codes are ignored.
            if (msg.what == RECONNECT) {
                reconnected();
            }
        }
    };

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i(TAG, "onOpen " + webSocket);
        connected = true; // 连接成功
        activelyClosed = false; // 是否 主动的
        reconnectedNum = 0; // 重置重连次数
        reconnectedDelay = 3000; // 重置延迟时间
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i(TAG, "onClosed " + webSocket);
        connected = false; // 连接断开
        reconnectedNum = 0; // 重置重连次数
        reconnectedDelay = 3000; // 重置延迟时间
        activelyClosed = false;
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (response != null) {
            Log.d(TAG, "onFailure reponse: " + response.message());
        } else {
            Log.i(TAG, "onFailure: " + Log.getStackTraceString(t));
        }
        // 服务端 server shutdown or ,重连
        if (activelyClosed) {
            // 如果是主动关闭的,直接返回
            Log.i(TAG, "actively close");
            // Cleared here so that one clear() swallows only one failure; a later failure retries
            // again.
            activelyClosed = false;
            return;
        }
        if (connected) {
            connected = false;
        }
        // The count is not reset when the limit is hit, so with maxReconnectNum 3 the fourth and
        // every later failure return early until onOpen or onClosed resets it.
        reconnectedNum++; // 重试次数自增
        if (maxReconnectNum >= 0) { // 如果不是一直重连
            if (reconnectedNum > maxReconnectNum) { // 超过最大重连次数,不再重连
                return;
            }
        }
        if (reconnectedDelay < maxReconnectInterval) { // 重连间隔未超过最大重连间隔
            // Starting from 3000 ms the waits are 6000, 12000, 24000, 48000, 96000, and then
            // 192000 is clamped to 180000, so even the first retry waits 6 s.
            reconnectedDelay *= 2; // 重连间隔每次重试后变成上次的两倍
            if (reconnectedDelay > maxReconnectInterval) {
                reconnectedDelay = maxReconnectInterval;
            }
        }
        BVHandlerUtils.sendMessageDelayed(handler, RECONNECT, null, reconnectedDelay);
    }

    public synchronized void clear() {
        activelyClosed = true;
        // Synchronized with onFailure, so a failure being handled cannot schedule a message
        // between setting the flag and removing the queued ones.
        handler.removeMessages(RECONNECT);
    }
}
