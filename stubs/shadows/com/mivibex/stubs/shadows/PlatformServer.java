// Stand-in for the platform server (and licence server) that the native SDK talks to: a plain
// in-process server that answers what sdk/SDKImpl and bv28181/sdk/SDKImpl post, from the values
// posted, and sends the resulting events back through CoreSDK's own delivery (NativeDelivery).
// It keeps the dispatch groups (created by the app, or registered with addGroup) and their
// conferences. The licence server behind it always refuses.
package com.mivibex.stubs.shadows;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_CmdMsgInfo;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_File_TransferInfo;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_ChannelInfo;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bean.JNIMessage.Key;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.sdk.IAuth;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    // result codes of the SDK (BVCU_Result)
    static final int OK = 0;
    static final int E_FAILED = 0xffff0000;
    static final int E_NOTFOUND = 0xffff0005;
    static final int E_AUTHORIZE_FAILED = 0xffff000e;          // -65522
    static final int E_CONNECTFAILED = 0xffff0015;             // -65515
    static final int E_DISCONNECTED = 0xffff0013;
    static final int E_AAA_OBJECTNOTFOUND = 0xffff1000;        // -61440
    static final int E_ALREADYEXIST = 0xffff0019;              // -65511
    /** Licence answer: no trial quota. The licence server never grants a licence. */
    static final int AUTH_REFUSED = IAuth.AUTH_Result_No_Trial_Quota;

    static final int METHOD_QUERY = 1;
    static final int METHOD_CONTROL = 2;
    static final int METHOD_NOTIFY = 0x00080002;
    static final int SUB_PU_LIST = 16;
    static final int SUB_IM_MSG = 140832;
    // groups (conferences)
    static final int SUB_CONF_LIST = 5632;
    static final int SUB_CONF_INFO = 5633;
    static final int SUB_CONF_CREATE = 140800;
    static final int SUB_CONF_START = 140802;
    static final int SUB_CONF_STOP = 140803;
    static final int SUB_CONF_PARTICIPATOR_MODIFY = 140806;
    static final int SUB_CONF_APPLYFOR_STARTSPEAK = 140811;
    static final int SUB_CONF_APPLYFOR_ENDSPEAK = 140812;
    // participator status
    static final int P_OFFLINE = 0;
    static final int P_ONLINE = 1;
    static final int P_IN_CONF = 2;
    static final int P_SPEAKING = 3;

    /** A group: its base info and its members' user names, the creator first. */
    private static final class Group {
        BVCU_Conf_BaseInfo base;
        final List<String> members = new ArrayList<>();
        final Map<String, Integer> inConf = new HashMap<>();   // user name -> P_IN_CONF or P_SPEAKING
    }

    private static final Gson gson = new Gson();

    private static int nextToken = 1;
    private static BVCU_SessionParam session;          // logged-in BVCU session, null when logged out
    private static int sessionToken;
    private static long loginTime;
    private static final Map<Integer, BVCU_DialogInfo> dialogs = new HashMap<>();
    private static final Map<String, String> config = new HashMap<>();      // target#subMethod -> JSON
    private static final Map<String, File> storedFiles = new HashMap<>();   // remote path -> uploaded copy
    private static int authId;
    private static long msgId = 1;
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static int groupCount;

    static synchronized void reset() {
        nextToken = 1;
        session = null;
        sessionToken = 0;
        dialogs.clear();
        config.clear();
        storedFiles.clear();
        authId = 0;
        groups.clear();
        groupCount = 0;
    }

    /**
     * Registers a group that the platform already has (as one set up by its administrator): the
     * first member is its creator and administrator.
     */
    public static synchronized void addGroup(String confID, String name, String... userNames) {
        BVCU_Conf_BaseInfo base = new BVCU_Conf_BaseInfo();
        base.szID = confID;
        base.szName = name;
        base.szPassword = "";
        base.iMode = BVCU_CONF_MODE.BVCU_CONF_MODE_APPLY_AUTOAGREE | BVCU_CONF_MODE.BVCU_CONF_MODE_SPEAK_CHAIRMAN;
        Group g = new Group();
        g.base = base;
        g.members.addAll(Arrays.asList(userNames));
        groups.put(confID, g);
    }

    /** The server lives on this machine: only a local address reaches it. */
    private static boolean isLocal(String addr) {
        return "127.0.0.1".equals(addr) || "localhost".equals(addr);
    }

    private static String id(JNIMessage m) {
        return m.getStrParam(Key.JNIMESSAGE_KEY_S_ID.getName());
    }

    private static JNIMessage event(String sId) {
        JNIMessage e = new JNIMessage();
        e.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), sId);
        return e;
    }

    /** CoreSDK.PostMessageToNative */
    static synchronized int handleBvcu(JNIMessage m) {
        String sId = id(m);
        if (sId == null) {
            return E_FAILED;
        }
        switch (sId) {
            case "LOGIN":
                return login(m, (BVCU_SessionParam) m.getObj());
            case "LOGOUT":
                return logout();
            case "SENDCMD":
                return sendCmd(m, (BVCU_Command) m.getObj());
            case "INVITE":
                return openDialog(m, (BVCU_DialogInfo) m.getObj());
            case "BYE":
            case "close.pu.dialog":
                return closeDialog(m.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1));
            case "file.sync":
                return fileTransfer(m);
            default:
                // answers to the server's requests, dialog control, recording, APM, map config:
                // taken as they are
                return OK;
        }
    }

    private static int login(JNIMessage m, BVCU_SessionParam p) {
        int token = nextToken++;
        m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        int result;
        if (p == null || !isLocal(p.szServerAddr) || p.iServerPort <= 0 || p.iServerPort > 65535) {
            result = E_CONNECTFAILED;
        } else if (p.szUserName == null || p.szUserName.isEmpty()) {
            result = E_AAA_OBJECTNOTFOUND;
        } else {
            result = OK;
            session = p;
            sessionToken = token;
            loginTime = System.currentTimeMillis() / 1000;
        }
        sessionEvent(token, 1, result);
        return OK;
    }

    private static int logout() {
        if (session == null) {
            return E_DISCONNECTED;
        }
        int token = sessionToken;
        for (Group g : groups.values()) {
            g.inConf.remove(session.szUserName);
        }
        session = null;
        dialogs.clear();
        sessionEvent(token, 2, OK);
        return OK;
    }

    private static void sessionEvent(int token, int event, int result) {
        JNIMessage e = event("prot.sm.session.event");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), event);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
        if (result == OK && event == 1) {
            BVCU_SessionInfo info = new BVCU_SessionInfo();
            info.szLocalIP = "127.0.0.1";
            info.iOnlineStatus = 1;
            info.iApplierID = token;
            info.szServerID = "NRU_LOCAL";
            info.szServerName = "local";
            info.iLoginTime = loginTime;
            info.iOnlineTime = loginTime;
            e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(info));
        }
        NativeDelivery.post(e);
    }

    /** IDs under which the logged-in client is reached. */
    private static boolean isSelf(String target) {
        return session != null && target != null
                && (target.equalsIgnoreCase(session.szClientID) || target.equals(session.szUserName));
    }

    private static int sendCmd(JNIMessage m, BVCU_Command cmd) {
        int token = nextToken++;
        m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        if (session == null) {
            response(token, cmd, E_DISCONNECTED, null);
            return OK;
        }
        String key = cmd.szTargetID + "#" + cmd.iSubMethod;
        if (cmd.iMethod == METHOD_QUERY) {
            if (cmd.iSubMethod == SUB_PU_LIST) {
                // the list comes in batches; a reply without payload ends it
                response(token, cmd, OK, gson.toJson(new BVCU_PUChannelInfo[]{selfAsPU()}));
                response(token, cmd, OK, null);
            } else if (cmd.iSubMethod == SUB_CONF_LIST) {
                confList(token, cmd);
            } else if (cmd.iSubMethod == SUB_CONF_INFO) {
                Group g = groups.get(cmd.szTargetID);
                response(token, cmd, g == null ? E_NOTFOUND : OK, g == null ? null : gson.toJson(confInfo(g)));
            } else if (config.containsKey(key)) {
                response(token, cmd, OK, config.get(key));
            } else {
                response(token, cmd, E_NOTFOUND, null);
            }
        } else if (cmd.iMethod == METHOD_CONTROL && cmd.iSubMethod == SUB_IM_MSG) {
            // the server works on its own copy, as the native side does
            BVCU_IM_Msgs msgs = gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_IM_Msgs.class);
            BVCU_WallTime now = wallTime();
            for (BVCU_IM_Msg msg : msgs.im_Msg) {
                msg.iMsgID = msgId++;
                msg.stSendTime = now;
                msg.szSourceID = session.szClientID;
                msg.szTargetID = cmd.szTargetID;
            }
            response(token, cmd, OK, gson.toJson(msgs.im_Msg[0]));
            // to the logged-in client itself, or to a group it is a member of
            Group g = groups.get(cmd.szTargetID);
            if (isSelf(cmd.szTargetID) || (g != null && g.members.contains(session.szUserName))) {
                notify(cmd, gson.toJson(msgs));
            }
        } else if (cmd.iMethod == METHOD_CONTROL && isConfControl(cmd.iSubMethod)) {
            confControl(token, cmd);
        } else {
            // configuration and other controls: kept, and answered by later queries
            if (cmd.stMsgContent != null && cmd.stMsgContent.pData != null) {
                config.put(key, gson.toJson(cmd.stMsgContent.pData));
            }
            response(token, cmd, OK, null);
        }
        return OK;
    }

    private static BVCU_PUChannelInfo selfAsPU() {
        BVCU_PUChannelInfo pu = new BVCU_PUChannelInfo();
        pu.szPUID = session.szClientID;
        pu.szPUName = session.szUserName;
        pu.iOnlineStatus = 1;
        pu.iLongitude = 180000000;
        pu.iLatitude = 90000000;
        pu.pChannel = new ArrayList<>();
        if (session.stEntityInfo != null && session.stEntityInfo.pChannelList != null) {
            for (BVCU_PUCFG_ChannelInfo c : session.stEntityInfo.pChannelList) {
                BVCU_PUOneChannelInfo one = new BVCU_PUOneChannelInfo();
                one.szName = c.szName;
                one.iChannelIndex = c.iChannelIndex;
                one.iMediaDir = c.iMediaDir;
                one.iPTZIndex = c.iPTZIndex;
                pu.pChannel.add(one);
            }
        } else {
            BVCU_PUOneChannelInfo one = new BVCU_PUOneChannelInfo();
            one.szName = session.szUserName;
            one.iChannelIndex = 0;
            one.iMediaDir = 0x0f;
            one.iPTZIndex = -1;
            pu.pChannel.add(one);
        }
        pu.iChannelCount = pu.pChannel.size();
        return pu;
    }

    /** The answer carries the command's own source and target (the app reads szTargetID as the object asked). */
    private static String msgInfo(BVCU_Command cmd, int token) {
        BVCU_CmdMsgInfo info = new BVCU_CmdMsgInfo();
        info.szSourceID = cmd.szSourceID;
        info.szTargetID = cmd.szTargetID;
        info.iSourceIndex = cmd.iSourceID;
        info.iTargetIndex = cmd.iTargetIndex;
        info.iTimeOut = cmd.iTimeOut;
        info.pUserData = token;
        return gson.toJson(info);
    }

    private static void response(int token, BVCU_Command cmd, int result, String payload) {
        JNIMessage e = event("prot.sm.cmd.response");
        e.addLongParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), sessionToken);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), cmd.iMethod);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), cmd.iSubMethod);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), msgInfo(cmd, token));
        if (payload != null) {
            e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), payload);
        }
        NativeDelivery.post(e);
    }

    private static void notify(BVCU_Command cmd, String payload) {
        notify(cmd.szTargetID, cmd.iSubMethod, payload);
    }

    private static void notify(String targetID, int subMethod, String payload) {
        BVCU_CmdMsgInfo info = new BVCU_CmdMsgInfo();
        info.szSourceID = session.szClientID;
        info.szTargetID = targetID;
        JNIMessage e = event("prot.sm.cmd.notify");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), sessionToken);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), METHOD_NOTIFY);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), subMethod);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), gson.toJson(info));
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), payload);
        NativeDelivery.post(e);
    }

    // ---- groups and conferences ----

    /** iTargetIndex 1: the groups the user is a member of; 3: the others; 2 (others' rights): none. An empty list has no payload. */
    private static void confList(int token, BVCU_Command cmd) {
        List<BVCU_Conf_BaseInfo> list = new ArrayList<>();
        for (Group g : groups.values()) {
            boolean member = g.members.contains(session.szUserName);
            if ((cmd.iTargetIndex == 1 && member) || (cmd.iTargetIndex == 3 && !member)) {
                list.add(g.base);
            }
        }
        response(token, cmd, OK, list.isEmpty() ? null : gson.toJson(list));
    }

    private static BVCU_Conf_Participator_Info participator(Group g, String user) {
        boolean online = session != null && user.equals(session.szUserName);
        BVCU_Conf_Participator_Info p = new BVCU_Conf_Participator_Info();
        p.szUserName = user;
        p.szMemberName = user;
        p.szAliasName = "";
        // the terminal the member is logged in from; a member who is not logged in is named by user
        p.szID = online ? session.szClientID : "UA_" + user.toUpperCase();
        p.szAddr = "";
        p.szVideoID = "";
        p.iApplierID = online ? sessionToken : 0;
        p.iAllowedMediaDir = 12;   // audio both ways
        p.iPower = user.equals(g.members.get(0)) ? 1 : 0;   // the creator administers the group
        Integer status = g.inConf.get(user);
        p.iStatus = !online ? P_OFFLINE : status == null ? P_ONLINE : status;
        return p;
    }

    private static BVCU_Conf_Info confInfo(Group g) {
        BVCU_Conf_Info info = new BVCU_Conf_Info();
        info.baseInfo = g.base;
        info.pCreator = g.members.isEmpty() ? null : participator(g, g.members.get(0));
        info.pParticipators = new BVCU_Conf_Participator_Info[g.members.size()];
        for (int i = 0; i < info.pParticipators.length; i++) {
            info.pParticipators[i] = participator(g, g.members.get(i));
        }
        info.iParticipatorCount = info.pParticipators.length;
        return info;
    }

    private static boolean isConfControl(int subMethod) {
        return subMethod == SUB_CONF_CREATE || subMethod == SUB_CONF_START || subMethod == SUB_CONF_STOP
                || subMethod == SUB_CONF_APPLYFOR_STARTSPEAK || subMethod == SUB_CONF_APPLYFOR_ENDSPEAK;
    }

    private static void confControl(int token, BVCU_Command cmd) {
        String user = session.szUserName;
        if (cmd.iSubMethod == SUB_CONF_CREATE) {
            BVCU_Conf_BaseInfo base = gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_Conf_BaseInfo.class);
            for (Group g : groups.values()) {
                if (base.szName != null && base.szName.equals(g.base.szName)) {   // names are unique
                    response(token, cmd, E_ALREADYEXIST, null);
                    return;
                }
            }
            do {
                base.szID = String.format("CONF_%06d", ++groupCount);
            } while (groups.containsKey(base.szID));
            base.iConfStatus = 0;
            Group g = new Group();
            g.base = base;
            g.members.add(user);
            groups.put(base.szID, g);
            response(token, cmd, OK, gson.toJson(new Object[]{base, participator(g, user)}));
            return;
        }
        Group g = groups.get(cmd.szTargetID);
        if (g == null || !g.members.contains(user)) {
            response(token, cmd, E_NOTFOUND, null);
            return;
        }
        switch (cmd.iSubMethod) {
            case SUB_CONF_START:
                g.base.iConfStatus = 1;
                g.inConf.put(user, P_IN_CONF);   // the one who starts it is in it
                response(token, cmd, OK, null);
                // the members are told the conference has started, and see who is in it
                control(g.base.szID, SUB_CONF_START, gson.toJson(g.base));
                notify(g.base.szID, SUB_CONF_PARTICIPATOR_MODIFY,
                        gson.toJson(new BVCU_Conf_Participator_Info[]{participator(g, user)}));
                break;
            case SUB_CONF_STOP:
                g.base.iConfStatus = 0;
                g.inConf.clear();
                response(token, cmd, OK, null);
                notify(g.base.szID, SUB_CONF_STOP, null);
                break;
            default:
                // speaking: only one who is in the started conference
                if (g.base.iConfStatus != 1 || !g.inConf.containsKey(user)) {
                    response(token, cmd, E_FAILED, null);
                    break;
                }
                if (cmd.iSubMethod == SUB_CONF_APPLYFOR_STARTSPEAK) {
                    g.inConf.replaceAll((u, s) -> P_IN_CONF);   // one speaker at a time
                    g.inConf.put(user, P_SPEAKING);
                } else {
                    g.inConf.put(user, P_IN_CONF);
                }
                response(token, cmd, OK, null);
                notify(g.base.szID, cmd.iSubMethod, gson.toJson(participator(g, user)));
                break;
        }
    }

    /** A command from the server to the logged-in client. */
    private static void control(String sourceID, int subMethod, String payload) {
        BVCU_CmdMsgInfo info = new BVCU_CmdMsgInfo();
        int token = nextToken++;
        info.szSourceID = sourceID;
        info.szTargetID = session.szClientID;
        info.pUserData = token;
        JNIMessage e = event("prot.sm.cmd.control");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), METHOD_CONTROL);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), subMethod);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), gson.toJson(info));
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), payload);
        NativeDelivery.post(e);
    }

    private static BVCU_WallTime wallTime() {
        Calendar c = Calendar.getInstance();
        BVCU_WallTime t = new BVCU_WallTime();
        t.iYear = c.get(Calendar.YEAR);
        t.iMonth = c.get(Calendar.MONTH) + 1;
        t.iDay = c.get(Calendar.DAY_OF_MONTH);
        t.iHour = c.get(Calendar.HOUR_OF_DAY);
        t.iMinute = c.get(Calendar.MINUTE);
        t.iSecond = c.get(Calendar.SECOND);
        return t;
    }

    private static int openDialog(JNIMessage m, BVCU_DialogInfo info) {
        int token = nextToken++;
        m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        BVCU_DialogParam p = info.stParam;
        int result;
        if (session == null) {
            result = E_DISCONNECTED;
        } else if (p == null || p.pTarget == null || p.pTarget.length == 0 || !isSelf(p.pTarget[0].szID)) {
            result = E_NOTFOUND;     // the only device online here is the logged-in one
        } else {
            result = OK;
            BVCU_DialogInfo kept = gson.fromJson(gson.toJson(info), BVCU_DialogInfo.class);
            kept.iCreateTime = System.currentTimeMillis() / 1000;
            dialogs.put(token, kept);
        }
        dialogEvent(token, 1, result, p);
        return OK;
    }

    private static int closeDialog(int token) {
        BVCU_DialogInfo info = dialogs.remove(token);
        if (info == null) {
            return E_NOTFOUND;
        }
        dialogEvent(token, 2, OK, info.stParam);
        return OK;
    }

    private static void dialogEvent(int token, int event, int result, BVCU_DialogParam p) {
        BVCU_Event_DialogCmd cmd = new BVCU_Event_DialogCmd();
        cmd.iResult = result;
        cmd.pDialogParam = p;
        JNIMessage e = event("prot.sm.dialog.event");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), event);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(cmd));
        if (event == 1) {
            // opening takes the platform a round trip: no answer before the caller has kept the token
            NativeDelivery.postLater(e, 100);
        } else {
            NativeDelivery.post(e);
        }
    }

    /** CoreSDK.SendGetDialogInfo */
    static synchronized void dialogInfo(int token, int type) {
        BVCU_DialogInfo info = dialogs.get(token);
        if (info == null) {
            return;
        }
        info.iOnlineTime = System.currentTimeMillis() / 1000 - info.iCreateTime;
        JNIMessage e = event("prot.sm.get.dialog.info");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), type);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(info));
        NativeDelivery.post(e);
    }

    private static int fileTransfer(JNIMessage m) {
        if ("1".equals(m.getStrParam(Key.JNIMESSAGE_KEY_I_METHOD.getName()))) {
            return OK;   // close: transfers end on their own here
        }
        BVCU_File_TransferParam p = (BVCU_File_TransferParam) m.getObj();
        int token = nextToken++;
        m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        int result;
        long size = 0;
        try {
            if (session == null) {
                result = -1;
            } else if (p.bUpload == 1) {
                File local = new File(p.pLocalFilePathName);
                if (!local.isFile()) {
                    result = -2;
                } else {
                    File copy = File.createTempFile("platform", ".dat");
                    copy.deleteOnExit();
                    Files.copy(local.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    storedFiles.put(p.pRemoteFilePathName, copy);
                    size = copy.length();
                    result = 1;
                }
            } else {
                File stored = storedFiles.get(p.pRemoteFilePathName);
                if (stored == null) {
                    result = -2;
                } else {
                    Files.copy(stored.toPath(), new File(p.pLocalFilePathName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    size = stored.length();
                    result = 1;
                }
            }
        } catch (Exception ex) {
            result = -1;
        }
        BVCU_File_TransferInfos infos = new BVCU_File_TransferInfos();
        infos.token = token;
        infos.info = new BVCU_File_TransferInfo();
        infos.info.stParam = p;
        infos.info.iTotalBytes = (int) size;
        infos.info.iTransferBytes = (int) size;
        infos.info.iCreateTime = System.currentTimeMillis() / 1000;
        infos.event = 3;   // transfer ended
        infos.result = result;
        JNIMessage e = event("file.sync");
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(new BVCU_File_TransferInfos[]{infos}));
        NativeDelivery.postFileTransfer(e);
        return OK;
    }

    // ---- licence server: always refuses ----

    /** CoreSDK.NewAuth */
    static synchronized int auth(String requestJson) {
        authId = nextToken++;
        JNIMessage e = event("prot.sm.auth.rsp");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), AUTH_REFUSED);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(),
                "{\"iToken\":" + authId + ",\"iFrom\":1,\"iAuthAvailableKeyCount\":0}");
        NativeDelivery.post(e);
        return OK;
    }

    static synchronized int authId() {
        return authId;
    }

    /** CoreSDK.SetAuthIDAndKey: no key is accepted. */
    static int setAuthKey(int id, String key) {
        return IAuth.AUTH_Result_Key_State_Error;
    }

    /** CoreSDK.GetModuleList: nothing is licensed. */
    static String moduleList() {
        return "{}";
    }

    // ---- GB28181 platform ----

    /** bv28181/sdk/SDKImpl.PostMessageToNative */
    static synchronized int handleGb28181(JNIMessage m) {
        String sId = id(m);
        if (sId == null) {
            return E_FAILED;
        }
        switch (sId) {
            case "prot.gb28181.login": {
                int token = nextToken++;
                m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
                BVGB28181CSP_SessionParam p = (BVGB28181CSP_SessionParam) m.getObj();
                int result;
                if (p == null || p.stAddrDst == null || !isLocal(p.stAddrDst.s_ip) || p.stAddrDst.iPort == 0) {
                    result = E_CONNECTFAILED;
                } else if (p.szUserName == null || p.szUserName.isEmpty()) {
                    result = E_AAA_OBJECTNOTFOUND;
                } else {
                    // registration needs the GB28181 licence (doAuth), which is never granted
                    result = E_AUTHORIZE_FAILED;
                }
                gbSessionEvent(token, 1, result, p);
                return OK;
            }
            case "prot.gb28181.do.auth": {
                JNIMessage e = event("prot.gb28181.auth.event");
                e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), E_AUTHORIZE_FAILED);
                e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), "licence refused");
                NativeDelivery.post(e);
                return OK;
            }
            default:
                // logout, commands, answers, dialogs and configuration: there is never a
                // registration for them to go through
                return E_DISCONNECTED;
        }
    }

    private static void gbSessionEvent(int token, int event, int result, BVGB28181CSP_SessionParam p) {
        JNIMessage e = event("prot.gb28181.session.event");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), event);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
        BVGB28181CSP_SessionInfo info = new BVGB28181CSP_SessionInfo();
        info.stParam = p;
        info.iOnlineStatus = result == OK ? 1 : 0;
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(info));
        NativeDelivery.post(e);
    }
}
