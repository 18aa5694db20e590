/*
 * Callback through which log lines with a priority are passed.
 */
package com.mivibex.pu;

public interface DebugLogCallBack {
    void Log(int priority, String msg);
}
