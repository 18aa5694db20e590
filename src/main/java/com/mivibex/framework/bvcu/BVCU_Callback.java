/*
 * Single implementation of the SDK event callback. Each callback goes to one of several handler
 * objects, all built once in the constructor from the same MainService, so any state they keep
 * lasts across calls. Session commands and command results are split by method into query, control
 * and notify handlers. Dialog info goes out on EventBus, file transfers go to the FileSync2
 * singleton, and native messages are offered to PUCore, then BV28181, then the service.
 */
package com.mivibex.framework.bvcu;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_Packet;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.common.EventBusMessage;
import com.mivibex.pu.PUCore;
import com.mivibex.sdk.BVCU_EventCallback;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.MainService;
import com.mivibex.sync.FileSync2;

import org.greenrobot.eventbus.EventBus;

public class BVCU_Callback implements BVCU_EventCallback {
    private BVCU_PasvDialogCmd mDialogCmd;
    private BVCU_SessionQueryCmd mSessionQueryCmd;
    private BVCU_SessionControlCmd mSessionControlCmd;
    private BVCU_SessionNotifyCmd mSessionNotifyCmd;
    private BVCU_QueryCmdEvent mQueryCmdEvent;
    private BVCU_ControlCmdEvent mControlCmdEvent;
    private BVCU_NotifyCmdEvent mNotifyCmdEvent;
    private BVCU_SessionEvent mSessionEvent;
    private BVCU_DialogEvent mDialogEvent;
    private BVCU_DialogAfterRecv mDialogAfterRecv;
    private BVCU_ElecMapEvent mElecMap;
    private MainService mService;

    /**
     * All handlers take the service as their context. Creating this callback creates every
     * handler, so one instance should serve the SDK for the session's lifetime.
     */
    public BVCU_Callback(MainService service) {
        this.mService = service;
        mSessionQueryCmd = new BVCU_SessionQueryCmd(service);
        mSessionControlCmd = new BVCU_SessionControlCmd(service);
        mSessionNotifyCmd = new BVCU_SessionNotifyCmd(service);
        mQueryCmdEvent = new BVCU_QueryCmdEvent(service);
        mControlCmdEvent = new BVCU_ControlCmdEvent(service);
        mNotifyCmdEvent = new BVCU_NotifyCmdEvent(service);
        mSessionEvent = new BVCU_SessionEvent(service);
        mDialogCmd = new BVCU_PasvDialogCmd(service);
        mDialogEvent = new BVCU_DialogEvent(service);
        mDialogAfterRecv = new BVCU_DialogAfterRecv(service);
        mElecMap = new BVCU_ElecMapEvent(service);
    }

    /**
     * 定义回调函数，用于监视会话状态变化信息
     */
    @Override
    public void OnSessionEvent(int event, int result, int iSessionHandle, BVCU_SessionInfo pSessionInfo) {
        mSessionEvent.OnSessionEvent(event, result, iSessionHandle, pSessionInfo);
    }

    /**
     * 定义回调函数，用于处理被连接方收到的指令
     */
    @Override
    public int OnSessionCommand(int iSessionHandle, BVCU_Command pCmd) {
        int iResult = 0;

        // The returned value goes back to the SDK. Query returns whatever its handler reports,
        // control and notify always return 0 whatever their handlers do, and an unknown method
        // returns BVCU_RESULT_E_FAILED.
        switch (pCmd.iMethod) {
            case BVCU_Method.BVCU_METHOD_QUERY:
                iResult = mSessionQueryCmd.OnSessionQueryCmd(iSessionHandle, pCmd);
                break;
            case BVCU_Method.BVCU_METHOD_CONTROL:
                mSessionControlCmd.OnSessionControlCmd(iSessionHandle, pCmd);
                iResult = 0;
                break;
            case BVCU_Method.BVCU_METHOD_NOTIFY:
                mSessionNotifyCmd.OnSessionNotifyCmd(iSessionHandle, pCmd);
                iResult = 0;
                break;
            default:
                iResult = BVCU_Result.BVCU_RESULT_E_FAILED;
                break;
        }

        return iResult;
    }

    /**
     * 定义回调函数，用于处理被连接方收到的对话命令
     */
    @Override
    public int OnPasvDialogCmd(int iSessionHandle, int iDialogHandle, BVCU_DialogParam pDialogParam) {
        // Passive dialog commands and passive dialog events share the one mDialogCmd instance.
        return mDialogCmd.OnDialogCmd(iSessionHandle, iDialogHandle, pDialogParam);
    }

    /**
     * 定义回调函数，用于处理被连接方收到的对话事件
     */
    @Override
    public void OnPasvDialogEvent(int iSessionHandle, int iDialogHandle, BVCU_Event_DialogCmd pDialogCmd) {
        mDialogCmd.OnDialogEvent(iSessionHandle, iDialogHandle, pDialogCmd);
    }

    /**
     * 定义回调函数，用于监视对话状态变化信息，开启对话时为DIALOG_EVENT_CREATE，关闭对话时为DIALOG_EVENT_DESTROY
     */
    @Override
    public void OnDialogEvent(int iDialogHandle, int iEvent, BVCU_Event_DialogCmd pDialogCmd) {
        mDialogEvent.OnDialogEvent(iDialogHandle, iEvent, pDialogCmd);
    }

    /**
     * 定义回调函数，用于通知对话参数
     */
    @Override
    public void OnGetDialogInfo(int iDialogHandle, BVDialog_Type iEvent, BVCU_DialogInfo pDialogInfo) {
        // Not handled here: posted as code 2101. Subscribers read the array by position: handle,
        // info, type.
        EventBus.getDefault().post(new EventBusMessage(2101, new Object[]{iDialogHandle, pDialogInfo, iEvent}));
    }

    /**
     * 定义回调函数，用于处理被连接方收到的命令返回消息
     */
    @Override
    public int OnCmdEvent(int iSessionHandle, BVCU_Command pCmd, int iStatus) {
        // Unlike OnSessionCommand, an unknown method is ignored rather than failed, and 0 is
        // always returned whatever the handlers report.
        switch (pCmd.iMethod) {
            case BVCU_Method.BVCU_METHOD_QUERY:
                mQueryCmdEvent.OnQueryCmdEvent(iSessionHandle, pCmd, iStatus);
                break;
            case BVCU_Method.BVCU_METHOD_CONTROL:
                mControlCmdEvent.OnControlCmdEvent(iSessionHandle, pCmd, iStatus);
                break;
            case BVCU_Method.BVCU_METHOD_NOTIFY:
                mNotifyCmdEvent.OnNotifyCmdEvent(iSessionHandle, pCmd, iStatus);
                break;
            default:
                break;
        }
        return 0;
    }


    /**
     * 对话收到数据包后触发
     */
    @Override
    public int DialogAfterRecv(int iDialogHandle, BVCU_Packet pPacket) {
        // The result comes straight from BVCU_DialogAfterRecv, which returns 0 for every packet
        // type.
        return mDialogAfterRecv.onDialogAfterRecv(iDialogHandle, pPacket);
    }

    @Override
    public void OnFileTransferInfo(BVCU_File_TransferInfos[] fTransferInfo) {
        // The FileSync2 instance is fetched on each call with the stored service rather than held
        // in a field.
        FileSync2.getInstance(mService).OnFileTransfer(fTransferInfo);
    }

    @Override
    public void OnElecMapAlarm(final int iAlarmType, final String msg) {
        mElecMap.OnElecMapAlarm(iAlarmType, msg);
    }

    @Override
    public void OnElecMapConfigUpdate(String regionConfig, String speedLimitConfig) {
        mElecMap.OnElecMapConfigUpdate(regionConfig, speedLimitConfig);
    }

    @Override
    public void OnNotifyMessage(JNIMessage pMsg) {
        // Handlers are tried in order and the first one that returns true consumes the message.
        // PUCore sees every message first, and only unclaimed ones reach the service. With a null
        // service they are dropped.
        if (PUCore.getSDK().handleMsg(pMsg))
            return;
        if (BV28181.getSDK().handleMessage(pMsg)) {
            return;
        }
        if (mService != null) {
            mService.onMessageFromNative(pMsg);
        }
    }
}
