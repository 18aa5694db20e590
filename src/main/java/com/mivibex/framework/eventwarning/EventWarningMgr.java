/*
 * Holds one process-wide IHandler and forwards action, warning, status and storage-error events to
 * it. init(Context, IHandler) stores the given handler and then runs init(Context), which installs
 * a DefaultHandler when none is stored and then initializes the handler with the context. The four
 * handle methods pass their arguments straight through, so init must run first: until then
 * mHandler is null and any of them throws NullPointerException. deinit does nothing, and
 * getService always returns null.
 */
package com.mivibex.framework.eventwarning;

import android.content.Context;

import com.mivibex.framework.IManager;
import com.mivibex.framework.IService;

public class EventWarningMgr implements IManager {

    private EventWarningMgr() {
    }

    public static final EventWarningMgr getInst() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInst first touches this class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final EventWarningMgr INSTANCE = new EventWarningMgr();
    }

    IHandler mHandler;

    /**
     * Replaces any handler set earlier; passing null makes init(Context) install a DefaultHandler.
     * Always returns 0.
     */
    public int init(Context context, IHandler mIHandler) {
        mHandler = mIHandler;
        init(context);
        return 0;
    }

    @Override
    public int init(Context context) {
        if (mHandler == null) {
            mHandler = new DefaultHandler();
        }
        mHandler.init(context);
        return 0;
    }

    @Override
    public void deinit(Context context) {

    }

    public enum ActionEvent {
        POWER_ON,
        POWER_OFF,
        START_RECORD,
        END_RECORD,
        START_AUDIO,
        END_AUDIO,
        POWER_SAVING,
        START_TRANSMISSION,
        END_TRANSMISSION,
        START_TALK,
        SCAN_COMPLETED,

        START_PHOTO,
        MARK_FILE,//标记
        CANCEL_FILE,//取消标记
        MARK_RECORD,
        EMERGENCY_ALARM,//一键报警
        CANCEL_ALARM,
        NETWORK_TRANSFER,

    }

    public enum WarningEvent {
        POWER_LOW,
        VIDEO_LOSS,
    }

    public enum StatusEvent {
        POWER_ON_STATE,
        POWER_OFF_STATE,
        ON_RECORD,
        ON_AUDIO,
        RECORDING
    }

    public enum StorageExceptionEvent {
        VIDEO_STORAGE_ERROR,
        AUDIO_STORAGE_ERROR,
        PHOTO_STORAGE_ERROR,
        STORAGE_INSUFFICIENT,
        FILE_DELETE_ERROR, //删除文件时出现异常
    }

    public void handleActionEvent(ActionEvent actionEvent, int id) {
        mHandler.handleActionEvent(actionEvent, id);
    }

    public void handleWarningEvent(WarningEvent warningEvent) {
        mHandler.handleWarningEvent(warningEvent);
    }

    public void handleStatusEvent(StatusEvent statusEvent, int id) {
        mHandler.handleStatusEvent(statusEvent, id);
    }

    public void handleStorageExceptionEvent(StorageExceptionEvent storageExceptionEvent, int mediaType) {
        mHandler.handleStorageExceptionEvent(storageExceptionEvent, mediaType);
    }

    @Override
    public IService getService(String name) {
        return null;
    }
}
