/*
 * Receives numbered socket notifications with their text, and requests to load initial data.
 */
package com.mivibex.libbvface;

public interface IWebSocketNotifyCallBack {
    void notify(int method,String msg);
    void initData();
}
