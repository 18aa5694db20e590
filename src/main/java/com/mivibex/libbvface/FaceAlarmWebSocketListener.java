/*
 * Singleton alarm listener that reads each text frame as a WebSocketAlarmEntity, accepts it only
 * if its annotations say "json" with a non-empty body, and decodes that body into
 * WebSocketAlarmJson. An accepted pair is stored as the latest alarm, passed to FaceManager and to
 * the optional callback. For face alarms with alarm display enabled, it then starts the configured
 * Activity. The static alreadyRegister flag is cleared on reconnect and on clear(), so
 * registration is redone for each new socket.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmJson;
import com.mivibex.libbvface.util.FaceHttpUtils;

import java.util.Objects;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * 告警webSocket监听
 */

public class FaceAlarmWebSocketListener extends BaseWebSocketListener {

    private final Gson gson = new Gson();
    private static FaceAlarmWebSocketListener instance; // 实例
    private static final String TAG = "FaceAlarmListener";
    private WebSocketAlarmEntity alarmEntity;
    private WebSocketAlarmJson alarmJson;
    private Class<?> activityClass;

    /**
     * 是否已经注册成功
     */
    public static boolean alreadyRegister = false;

    /**
     * 获取实例
     */
    public static synchronized FaceAlarmWebSocketListener getInstance(Context context) {
        // Created once; the context of the first call is the one kept, and later callers' contexts
        // are ignored.
        if (instance == null) {
            instance = new FaceAlarmWebSocketListener(context);
        }
        return instance;
    }

    /**
     * 外界不允许直接创建本类实例
     */
    private FaceAlarmWebSocketListener(Context context) {
        super(TAG, context);
    }

    /**
     * 设置告警 弹出Activity.
     *
     * @param activityClass 传入弹出的Activity
     */
    public void setAlarmActivity(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    private IAlarmWebSocketNotifyCallBack mAlarmWebSocketNotifyCallBack;

    /**
     * 设置告警对象回调处理.CallBack(注意.这是持续回调)
     */
    public void setAlarmWebSocketNotifyCallBack(IAlarmWebSocketNotifyCallBack alarmWebSocketNotifyCallBack) {
        mAlarmWebSocketNotifyCallBack = alarmWebSocketNotifyCallBack;
    }

    @Override
    public void reconnected() {
        // Runs from the base class's main-thread handler after a failure, and opens a fresh socket
        // through FaceHttpUtils.
        alreadyRegister = false; // 重连后，注册状态改为false
        FaceHttpUtils.createFaceAlarmWebSocket(context);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) { // 接收服务器端消息
        Log.d(TAG, "onMessage: " + text);
        try {
            // alarmEntity and alarmJson are overwritten together on each accepted message, so the
            // getters return the latest one.
            WebSocketAlarmEntity entity = gson.fromJson(text, WebSocketAlarmEntity.class);
            WebSocketAlarmJson json;
            // A message missing annotations, with another content type or with an empty body is
            // reported through onError, and the previously stored alarm is kept.
            if (entity != null && entity.annotations != null && "json".equals(entity.annotations.contentType) && !TextUtils.isEmpty(entity.annotations.body)) {
                Log.d(TAG, "body: " + entity.annotations.body);
                // The decoded body can still be null, which is why alarmJson is checked again
                // before the Activity is launched.
                json = gson.fromJson(entity.annotations.body, WebSocketAlarmJson.class);
            } else {
                Log.w(TAG, "格式错误");
                if (mAlarmWebSocketNotifyCallBack != null) {
                    mAlarmWebSocketNotifyCallBack.onError("格式错误!");
                }
                return;
            }
            // Both fields are assigned only after both parses succeed, so a JsonParseException
            // from either parse leaves the previous alarm in place.
            alarmEntity = entity;
            alarmJson = json;

            // FaceManager and the callback are both told before the type check, so non-face alarms
            // still reach them.
            FaceManager.getInstance(context).onAlarmMessage(alarmEntity);

            // 触发通知
            if (mAlarmWebSocketNotifyCallBack != null) {
                mAlarmWebSocketNotifyCallBack.onMessage(alarmEntity);
            }

            // 判断是否为人脸告警
            if (alarmEntity.labels != null && !Objects.equals(alarmEntity.labels.type, "FaceWarn")) {
                // A message with no labels at all is treated as a face alarm; only a present type
                // other than FaceWarn stops here.
                Log.w(TAG, "非人脸告警: " + alarmEntity.labels.type);
                return;
            }

            // The Activity opens only when the body decoded, the local bFaceShowAlarm setting is
            // on, and setAlarmActivity was called.
            if ((alarmJson == null) || !FaceHelper.getLocalFaceParam().bFaceShowAlarm || (activityClass == null)) {
                return;
            }

            Intent intent = new Intent(context, activityClass);
            // The stored context is the application context, which is not an Activity, so Android
            // requires FLAG_ACTIVITY_NEW_TASK to start an Activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JsonParseException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            if (mAlarmWebSocketNotifyCallBack != null) {
                mAlarmWebSocketNotifyCallBack.onError("格式错误!");
            }
        } catch (Exception e) {
            // Other failures, such as from FaceManager or startActivity, are only logged and do
            // not reach onError.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are logged but never parsed or stored.
        super.onMessage(webSocket, bytes);
        Log.d(TAG, "onMessage: " + bytes);
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing the flag here means the next socket must register again after a deliberate
        // close.
        alreadyRegister = false;
    }

    /**
     * 告警信息实体.
     *
     * @return 告警信息
     */
    public WebSocketAlarmEntity getAlarmEntity() {
        return alarmEntity;
    }

    /**
     * 告警信息.
     *
     * @return 告警信息detail
     */
    public WebSocketAlarmJson getAlarmJson() {
        return alarmJson;
    }
}
