/*
 * Contract for the object that EventWarningMgr forwards every event to; its init is called from
 * each EventWarningMgr.init(Context) call.
 */
package com.mivibex.framework.eventwarning;

import android.content.Context;

public interface IHandler {
    void init(Context activity);

    boolean isMatchDevice();

    void handleActionEvent(EventWarningMgr.ActionEvent actionEvent, int id);

    void handleWarningEvent(EventWarningMgr.WarningEvent warningEvent);

    void handleStatusEvent(EventWarningMgr.StatusEvent statusEvent, int id);

    void handleStorageExceptionEvent(EventWarningMgr.StorageExceptionEvent storageExceptionEvent, int mediaType);
}
