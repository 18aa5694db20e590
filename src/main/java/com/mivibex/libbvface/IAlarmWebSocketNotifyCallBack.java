/*
 * Receives alarm WebSocket events as parsed entities or as error messages.
 */
package com.mivibex.libbvface;

import com.mivibex.libbvface.entity.WebSocketAlarmEntity;

public interface IAlarmWebSocketNotifyCallBack {
    void onMessage(WebSocketAlarmEntity entity);
    void onError(String message);
}
