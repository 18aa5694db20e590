package com.mivibex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUChannelInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BVCU / SDKImpl against the native stand-in: requests go out through CoreSDK.PostMessageToNative
 * and the answers come back through CoreSDK's delivery to the registered callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)   // the SDK layer needs no app class
public class SDKImplTest {
    private SdkEvents events;

    @Before
    public void setUp() {
        events = SdkEvents.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginOpensSessionAndLogoutClosesIt() throws Exception {
        int token = BVCU.getSDK().login(SdkEvents.sessionParam("user"));
        Object[] e = events.await("OnSessionEvent");
        assertEquals(token, e[1]);
        assertEquals(1, e[2]);          // session open
        assertEquals(0, e[3]);          // result OK
        assertNotNull(e[4]);

        BVCU.getSDK().logout();
        e = events.await("OnSessionEvent");
        assertEquals(2, e[2]);          // session close
        assertEquals(0, e[3]);
    }

    @Test
    public void loginWithUnknownUserOrWrongPasswordIsRefused() throws Exception {
        BVCU.getSDK().login(SdkEvents.sessionParam(""));
        Object[] e = events.await("OnSessionEvent");
        assertEquals(1, e[2]);
        assertEquals(0xffff1000, e[3]); // user does not exist
        assertNull(e[4]);

        BVCU_SessionParam wrong = SdkEvents.sessionParam("user");
        wrong.szPassword = "wrong";
        BVCU.getSDK().login(wrong);
        e = events.await("OnSessionEvent");
        assertEquals(0xffff000e, e[3]); // not authorised
        assertNull(e[4]);
    }

    @Test
    public void deviceListQueryComesBack() throws Exception {
        events.login();
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = 1;
        cmd.iSubMethod = 16;            // PU list
        int token = BVCU.getSDK().sendCmd(cmd);

        Object[] e = events.await("OnCmdEvent");
        BVCU_Command answer = (BVCU_Command) e[2];
        assertEquals(0, e[3]);
        assertEquals(token, answer.pUserData);
        BVCU_PUChannelInfo[] list = (BVCU_PUChannelInfo[]) answer.stMsgContent.pData;
        assertEquals(1, list.length);
        assertEquals("PU_TEST01", list[0].szPUID);
        // a reply without payload ends the list
        e = events.await("OnCmdEvent");
        assertNull(((BVCU_Command) e[2]).stMsgContent.pData);
    }

    @Test
    public void imTextGoesOutAndComesBack() throws Exception {
        events.login();
        BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
        msgs.iCount = 1;
        msgs.im_Msg = new BVCU_IM_Msg[]{new BVCU_IM_Msg()};
        msgs.im_Msg[0].iType = BVCU_IM_Msg.BVCU_IM_TYPE_TEXT;
        msgs.im_Msg[0].szTextMsg = "hello";
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = 2;
        cmd.iSubMethod = 140832;        // IM message
        cmd.szTargetID = "PU_TEST01";   // to itself
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 1;
        cmd.stMsgContent.pData = msgs;
        BVCU.getSDK().sendCmd(cmd);

        Object[] e = events.await("OnCmdEvent");
        assertEquals(0, e[3]);
        BVCU_IM_Msg sent = (BVCU_IM_Msg) ((BVCU_Command) e[2]).stMsgContent.pData;
        assertEquals("hello", sent.szTextMsg);
        assertTrue(sent.iMsgID > 0);

        e = events.await("OnSessionCommand");
        BVCU_Command received = (BVCU_Command) e[2];
        assertEquals(0x00080002, received.iMethod);     // notify
        assertEquals("hello", ((BVCU_IM_Msgs) received.stMsgContent.pData).im_Msg[0].szTextMsg);
    }

    @Test
    public void dialogOpensAndCloses() throws Exception {
        events.login();
        BVCU_DialogInfo info = new BVCU_DialogInfo();
        info.stParam = new BVCU_DialogParam();
        info.stParam.iAVStreamDir = 1;
        info.stParam.iTargetCount = 1;
        info.stParam.pTarget = new BVCU_DialogTarget[]{new BVCU_DialogTarget()};
        info.stParam.pTarget[0].szID = "PU_TEST01";
        int token = BVCU.getSDK().openDialog(info);

        Object[] e = events.await("OnDialogEvent");
        assertEquals(token, e[1]);
        assertEquals(1, e[2]);                           // opened
        assertEquals(0, ((BVCU_Event_DialogCmd) e[3]).iResult);

        BVCU.getSDK().closeDialog(token);
        e = events.await("OnDialogEvent");
        assertEquals(token, e[1]);
        assertEquals(2, e[2]);                           // closed
    }
}
