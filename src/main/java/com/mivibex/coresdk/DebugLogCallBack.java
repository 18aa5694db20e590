/*
 * Receives debug text and a line number from CoreSDK.debugLog.
 */
package com.mivibex.coresdk;

public interface DebugLogCallBack {
    void Log(int lineNumber, String log);
}
