package com.mivibex.sdk;

import android.content.Context;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_Packet;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181_Event_Dialog;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.bv28181.sdk.BV28181_CallBack;
import com.mivibex.sdk.bean.BVAuth_Response;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.stubs.shadows.PlatformServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the SDK: initialises BVCU (the native stand-in starts each test afresh, as a new
 * process) and records what comes back to the registered callbacks.
 */
class SdkEvents implements BVCU_EventCallback, BVAuth_EventCallback, BV28181_CallBack {
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    static SdkEvents register(Context context) {
        PlatformServer.addUser("user", "pw", false);     // the account the tests log in with
        BVCU.getSDK().init(context);
        SdkEvents events = new SdkEvents();
        BVCU.getSDK().setEventCallback(events);
        BVCU.getAuth().setAuthEventCallback(events);
        BV28181.getSDK().setCallback(events);
        return events;
    }

    static BVCU_SessionParam sessionParam(String user) {
        BVCU_SessionParam p = new BVCU_SessionParam();
        p.szServerAddr = "127.0.0.1";
        p.iServerPort = 9701;
        p.szClientID = "PU_TEST01";
        p.szUserName = user;
        p.szPassword = "pw";
        p.iClientType = 1;
        p.iTimeOut = 30000;
        return p;
    }

    /** Waits for the next event of that name; the others are dropped. */
    Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (long left = 5000; left > 0; left = end - System.currentTimeMillis()) {
            Object[] e = events.poll(left, TimeUnit.MILLISECONDS);
            if (e != null && e[0].equals(name)) {
                return e;
            }
        }
        throw new AssertionError("no " + name + " event");
    }

    /** Logs in and waits for the session to open. */
    void login() throws InterruptedException {
        BVCU.getSDK().login(sessionParam("user"));
        Object[] e = await("OnSessionEvent");
        if ((int) e[3] != 0) {
            throw new AssertionError("login failed " + e[3]);
        }
    }

    private void add(Object... e) {
        events.add(e);
    }

    @Override
    public void OnSessionEvent(int sessionID, int result, int event, BVCU_SessionInfo sessionInfo) {
        add("OnSessionEvent", sessionID, result, event, sessionInfo);
    }

    @Override
    public void OnFileTransferInfo(BVCU_File_TransferInfos[] info) {
        add("OnFileTransferInfo", info);
    }

    @Override
    public int OnSessionCommand(int sessionID, BVCU_Command cmd) {
        add("OnSessionCommand", sessionID, cmd);
        return 0;
    }

    @Override
    public int OnCmdEvent(int sessionID, BVCU_Command cmd, int result) {
        add("OnCmdEvent", sessionID, cmd, result);
        return 0;
    }

    @Override
    public int OnPasvDialogCmd(int sessionID, int cmdType, BVCU_DialogParam param) {
        add("OnPasvDialogCmd", sessionID, cmdType, param);
        return 0;
    }

    @Override
    public void OnGetDialogInfo(int iSessionID, BVDialog_Type dlgType, BVCU_DialogInfo dialog) {
        add("OnGetDialogInfo", iSessionID, dlgType, dialog);
    }

    @Override
    public void OnDialogEvent(int dialog_id, int event, BVCU_Event_DialogCmd cmd) {
        add("OnDialogEvent", dialog_id, event, cmd);
    }

    @Override
    public void OnPasvDialogEvent(int dialog_id, int event, BVCU_Event_DialogCmd cmd) {
        add("OnPasvDialogEvent", dialog_id, event, cmd);
    }

    @Override
    public int DialogAfterRecv(int dialog_id, BVCU_Packet cmd) {
        return 0;
    }

    @Override
    public void OnNotifyMessage(JNIMessage data) {
        // as the app's BVCU callback does: GB28181 messages go to BV28181 first
        if (BV28181.getSDK().handleMessage(data)) {
            return;
        }
        add("OnNotifyMessage", data);
    }

    @Override
    public void OnElecMapConfigUpdate(String emid, String emConfig) {
    }

    @Override
    public void OnElecMapAlarm(int resourceType, String message) {
    }

    @Override
    public void OnEvent(int result_ret, BVAuth_Response response) {
        add("OnAuthEvent", result_ret, response);
    }

    @Override
    public void OnUpdateInfo(String result) {
    }

    @Override
    public void OnKeyEvent(String key) {
    }

    // GB28181
    @Override
    public void OnSessionEvent(int token, int method, int result, BVGB28181CSP_SessionInfo sessionInfo) {
        add("GB.OnSessionEvent", token, method, result);
    }

    @Override
    public int OnSessionCommand(int result, BVGB28181CSP_Command command) {
        return 0;
    }

    @Override
    public int OnCmdEvent(int token, BVGB28181CSP_Command command, int result) {
        return 0;
    }

    @Override
    public void OnResponseCmdEvent(int token, BVGB28181CSP_Command command, int result, int result2) {
    }

    @Override
    public int OnDialogCmd(int token, BVGB28181CSP_DialogParam dialogParam, BVGB28181_Event_Dialog eventDialog) {
        return 0;
    }

    @Override
    public void OnDialogEvent(int token, BVGB28181CSP_DialogParam dialogParam, BVGB28181_Event_Dialog eventDialog) {
    }

    @Override
    public void OnAuthEvent(int result, String info) {
        add("GB.OnAuthEvent", result, info);
    }
}
