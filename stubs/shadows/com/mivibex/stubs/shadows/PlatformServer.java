// Stand-in for the platform server (and licence server) that the native SDK talks to: a plain
// in-process server that answers what sdk/SDKImpl and bv28181/sdk/SDKImpl post, from what it
// holds and is sent, and sends the resulting events back through CoreSDK's own delivery
// (NativeDelivery). It holds what an administrator sets up through its public calls (user
// accounts, devices with their channels, settings and recordings, dispatch groups) and what the
// app sends; the other users and devices act through its public calls, named for what they do.
// The licence server behind it always refuses.
package com.mivibex.stubs.shadows;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_CmdMsgInfo;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_AddResult;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_File_TransferInfo;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_AudioOut;
import com.mivibex.adapter.BVCU_PUCFG_ChannelInfo;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_GPSDatas;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_ManualRecord;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_PTZAttr;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Rule;
import com.mivibex.adapter.BVCU_PUCFG_Upgrade;
import com.mivibex.adapter.BVCU_PUCFG_Subscribe;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_Search_IMMsg;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.adapter.BVCU_Search_UAListFilter;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bean.JNIMessage.Key;
import com.mivibex.bv28181.adapter.BVGB28181CSP_AudioMediaDes;
import com.mivibex.bv28181.adapter.BVGB28181CSP_CmdMsgInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_FileTarget;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_VideoCodec;
import com.mivibex.bv28181.adapter.BVGB28181CSP_VideoMediaDes;
import com.mivibex.sdk.IAuth;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    // result codes of the SDK (BVCU_Result)
    static final int OK = 0;
    static final int E_FAILED = 0xffff0000;
    static final int E_NOTFOUND = 0xffff0005;
    static final int E_NOTALLOWED = 0xffff0006;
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
    static final int SUB_PU_GPSDATA = 18;
    static final int SUB_USER_GROUPLIST = 0x1000;
    static final int SUB_USER_USERLIST = 0x1002;
    static final int SUB_USER_ONLINE = 0x1004;
    static final int SUB_SEARCH_LIST = 0x1800;
    static final int SUB_CMS_HTTPAPI = 0x2103;
    static final int SUB_PU_DEVICEINFO = 65536;
    static final int SUB_PU_CHANNELINFO = 65537;
    static final int SUB_PU_PTZCONTROL = 131076;
    static final int SUB_EVENT_NOTIFY = 196609;
    static final int SUB_IM_MSG = 140832;
    static final int SUB_IM_AVCALL = 0x22621;
    // groups (conferences)
    static final int SUB_CONF_LIST = 5632;
    static final int SUB_CONF_INFO = 5633;
    static final int SUB_CONF_DELETED_LIST = 5634;
    static final int SUB_CONF_CREATE = 140800;
    static final int SUB_CONF_DELETE = 140801;
    static final int SUB_CONF_START = 140802;
    static final int SUB_CONF_STOP = 140803;
    static final int SUB_CONF_PARTICIPATOR_ADD = 140804;
    static final int SUB_CONF_PARTICIPATOR_MODIFY = 140806;
    static final int SUB_CONF_PARTICIPATOR_JOIN = 140809;
    static final int SUB_CONF_APPLYFOR_STARTSPEAK = 140811;
    static final int SUB_CONF_APPLYFOR_ENDSPEAK = 140812;
    static final int SUB_CONF_PARTICIPATOR_LEAVE = 140813;
    static final int SUB_CONF_PARTICIPATOR_RETURN = 140814;
    // upgrade of the app (the platform's command, and the query of its progress)
    static final int SUB_PU_UPGRADE = 131080;
    static final int SUB_PU_UPDATESTATUS = 22;
    // what else the platform asks of this device, and the fixes it sends while subscribed
    static final int SUB_PU_MANUALRECORD = 131078;
    static final int SUB_PU_SNAPSHOT_ONE = 131093;
    static final int SUB_PU_SUBSCRIBE = 131094;
    static final int SUB_SUBSCRIBE_GPS = 0x30002;
    // participator status
    static final int P_OFFLINE = 0;
    static final int P_ONLINE = 1;
    static final int P_IN_CONF = 2;
    static final int P_SPEAKING = 3;
    // search types (BVCU_SEARCH_TYPE)
    static final int SEARCH_FILE = 1;
    static final int SEARCH_IM_MSG = 9;
    static final int SEARCH_UALIST = 10;
    static final int FILE_TYPE_RECORD = 1;
    static final int FILE_TYPE_CAPTURE = 2;
    static final int FILE_TYPE_AUDIO = 8;
    // call codes (BVCU_AVCALL_CODE)
    static final int AVCALL_CALL = 1;
    static final int AVCALL_ANSWER = 3;
    /** Setting of the address the platform's HTTP API answers on (set in pom.xml for the tests). */
    static final String HTTP_API_SETTING = "platform.http.api.url";

    /** The kinds of device settings the platform holds, with the type the SDK decodes each as. */
    private static final Map<Integer, Class<?>> SETTINGS = new HashMap<>();

    static {
        SETTINGS.put(SUB_PU_DEVICEINFO, BVCU_PUCFG_DeviceInfo.class);
        SETTINGS.put(65539, BVCU_PUCFG_Servers.class);
        SETTINGS.put(65541, BVCU_PUCFG_Wifi.class);
        SETTINGS.put(65542, BVCU_PUCFG_RadioNetwork[].class);
        SETTINGS.put(65543, BVCU_PUCFG_PTZAttr.class);
        SETTINGS.put(65544, BVCU_PUCFG_EncoderChannel.class);
        SETTINGS.put(65545, BVCU_PUCFG_VideoIn.class);
        SETTINGS.put(65546, BVCU_PUCFG_AudioIn.class);
        SETTINGS.put(65547, BVCU_PUCFG_AudioOut.class);
        SETTINGS.put(65553, BVCU_PUCFG_Storage_Rule.class);
        SETTINGS.put(65555, BVCU_PUCFG_OnlineControl.class);
        SETTINGS.put(65557, BVCU_PUCFG_Power.class);
        SETTINGS.put(65561, BVCU_PUCFG_ImageExposure.class);
        SETTINGS.put(65564, BVCU_PUCFG_UploadConfig.class);
        SETTINGS.put(65565, BVCU_PUCFG_Config.class);
    }

    /** A user account; an online user is logged in from one terminal. */
    private static final class User {
        final String name;
        final String password;
        boolean online;
        String terminal;
        int applierID;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    /** A device (PU): its channels, position (degrees x 10^7, as GPS data), settings and recordings. */
    private static final class Device {
        final String id;
        String name;
        boolean online;
        int latitude;
        int longitude;
        final List<BVCU_PUOneChannelInfo> channels = new ArrayList<>();
        final Map<Integer, String> settings = new HashMap<>();     // sub-method -> JSON
        final List<BVCU_Search_FileInfo> recordings = new ArrayList<>();

        Device(String id) {
            this.id = id;
        }

        BVCU_PUOneChannelInfo channel(int index) {
            for (BVCU_PUOneChannelInfo c : channels) {
                if (c.iChannelIndex == index) {
                    return c;
                }
            }
            return null;
        }
    }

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
    private static final Map<Integer, BVCU_DialogParam> passiveDialogs = new HashMap<>();
    private static final Map<Integer, String> invitations = new HashMap<>();   // command token -> group
    private static final Map<String, File> storedFiles = new HashMap<>();   // remote path -> stored copy
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static int authId;
    private static long msgId = 1;
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, Group> deletedGroups = new LinkedHashMap<>();   // as they were when deleted
    private static int groupCount;
    private static final Map<String, String> gbDevices = new HashMap<>();   // GB28181 device ID -> password
    private static BVGB28181CSP_SessionParam gbSession;      // the registered GB28181 device, null when none
    private static final Map<Integer, BVGB28181CSP_DialogParam> gbStreams = new HashMap<>();   // stream requests by token

    static synchronized void reset() {
        nextToken = 1;
        session = null;
        sessionToken = 0;
        dialogs.clear();
        passiveDialogs.clear();
        requests.clear();
        answers.clear();
        gpsSubscribed = false;
        invitations.clear();
        storedFiles.clear();
        users.clear();
        devices.clear();
        authId = 0;
        groups.clear();
        deletedGroups.clear();
        groupCount = 0;
        gbDevices.clear();
        gbSession = null;
        gbStreams.clear();
        gbAnswers.clear();
        gbSent.clear();
        synchronized (gbPlayback) {
            gbPlayed.clear();
            gbPlayedAt.clear();
            gbPlaybackEnded = false;
            gbPlaybackHeldFrom = Long.MAX_VALUE;
            gbPlayback.notifyAll();
        }
    }

    // ---- what the administrator sets up ----

    /** Registers a user account; an online one is logged in from its own terminal (UA_ and its name). */
    public static synchronized void addUser(String name, String password, boolean online) {
        User u = new User(name, password);
        users.put(name, u);
        if (online) {
            logIn(u, "UA_" + name.toUpperCase());
        }
    }

    /**
     * Registers a device (PU) at a position (degrees) with two audio/video channels, the first
     * one with a PTZ.
     */
    public static synchronized void addDevice(String id, String name, boolean online, double latitude, double longitude) {
        Device d = new Device(id);
        d.name = name;
        d.online = online;
        d.latitude = (int) Math.round(latitude * 1e7);
        d.longitude = (int) Math.round(longitude * 1e7);
        for (int i = 0; i < 2; i++) {
            BVCU_PUOneChannelInfo c = new BVCU_PUOneChannelInfo();
            c.szName = name + " " + (i + 1);
            c.iChannelIndex = i;
            c.iMediaDir = 0x0f;
            c.iPTZIndex = i == 0 ? 0 : -1;
            d.channels.add(c);
        }
        devices.put(id, d);
    }

    /**
     * Registers a recording of a device's first channel: its file of that size, recorded between
     * the two times (seconds since 1970).
     */
    public static synchronized void addRecording(String deviceId, String fileName, int size, long timeBegin, long timeEnd) {
        String path = "/record/" + deviceId + "/" + fileName;
        store(path, new byte[size]);
        recorded(devices.get(deviceId), path, size, timeBegin, timeEnd);
    }

    /** Keeps a file that the platform's file transfer serves under that path. */
    private static void store(String path, byte[] bytes) {
        try {
            File f = File.createTempFile("platform", ".dat");
            f.deleteOnExit();
            Files.write(f.toPath(), bytes);
            storedFiles.put(path, f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void recorded(Device d, String path, int size, long timeBegin, long timeEnd) {
        BVCU_Search_FileInfo info = new BVCU_Search_FileInfo();
        info.iChannelIndex = 0;
        // the kind of file (BVCU_STORAGE_FILE_TYPE) by its name: photo, sound, or audio/video recording
        info.iFileType = path.endsWith(".jpg") ? FILE_TYPE_CAPTURE : path.endsWith(".aac") ? FILE_TYPE_AUDIO : FILE_TYPE_RECORD;
        info.iFileSize = size;
        info.iTimeBegin = timeBegin;
        info.iTimeEnd = timeEnd;
        info.iTimeRecord = System.currentTimeMillis() / 1000;
        info.iLatitude = d.latitude;
        info.iLongitude = d.longitude;
        info.szFilePath = path;
        info.szSourceID = d.id;
        info.szDesc1 = "";
        info.szDesc2 = "";
        d.recordings.add(info);
    }

    /** A user logs in from that terminal. */
    private static void logIn(User u, String terminal) {
        u.online = true;
        u.terminal = terminal;
        u.applierID = nextToken++;
    }

    /**
     * Registers a group that the platform already has (as one set up by its administrator): the
     * first member is its creator and administrator.
     */
    public static synchronized void addGroup(String confID, String name, String... userNames) {
        addGroupWithPassword(confID, name, "", userNames);
    }

    /** As addGroup, for a group that only lets those join who give its password. */
    public static synchronized void addGroupWithPassword(String confID, String name, String password, String... userNames) {
        BVCU_Conf_BaseInfo base = new BVCU_Conf_BaseInfo();
        base.szID = confID;
        base.szName = name;
        base.szPassword = password;
        base.iMode = BVCU_CONF_MODE.BVCU_CONF_MODE_APPLY_AUTOAGREE | BVCU_CONF_MODE.BVCU_CONF_MODE_SPEAK_CHAIRMAN;
        Group g = new Group();
        g.base = base;
        g.members.addAll(Arrays.asList(userNames));
        groups.put(confID, g);
    }

    // ---- what the other users and devices do ----

    /** A device comes online; the logged-in client is told. */
    public static synchronized void deviceComesOnline(String id) {
        Device d = devices.get(id);
        d.online = true;
        if (session != null) {
            notify(id, session.szClientID, SUB_PU_CHANNELINFO, gson.toJson(asPU(d)));
        }
    }

    /** A device goes offline; the logged-in client is told. */
    public static synchronized void deviceGoesOffline(String id) {
        Device d = devices.get(id);
        d.online = false;
        if (session != null) {
            notify(id, session.szClientID, SUB_PU_CHANNELINFO, gson.toJson(asPU(d)));
        }
    }

    /** A device raises an alarm (an event of that BVCU_EVENT_TYPE) at its position. */
    public static synchronized void deviceRaisesAlarm(String id, int eventType) {
        Device d = devices.get(id);
        if (session == null || !d.online) {
            return;
        }
        BVCU_Event_Source source = new BVCU_Event_Source();
        source.szID = id;
        source.iEventType = eventType;
        source.szDevID = id;
        source.szDevName = d.name;
        source.stTime = wallTime();
        source.iLatitude = d.latitude;
        source.iLongitude = d.longitude;
        notify(id, session.szClientID, SUB_EVENT_NOTIFY, gson.toJson(source));
    }

    /** A user sends a text to this client or to a group it is a member of; those it reaches get it. */
    public static synchronized void userSendsMessage(String name, String targetID, String text) {
        User u = users.get(name);
        BVCU_IM_Msg msg = new BVCU_IM_Msg();
        msg.iMsgID = msgId++;
        msg.iType = BVCU_IM_Msg.BVCU_IM_TYPE_TEXT;
        msg.szTextMsg = text;
        msg.stSendTime = wallTime();
        msg.szSourceID = u.terminal;
        msg.szTargetID = targetID;
        BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
        msgs.iCount = 1;
        msgs.im_Msg = new BVCU_IM_Msg[]{msg};
        Group g = groups.get(targetID);
        if (u.online && reachesClient(targetID) && (g == null || g.members.contains(name))) {
            notify(u.terminal, targetID, SUB_IM_MSG, gson.toJson(msgs));
        }
    }

    /** True when a message to that ID reaches the logged-in client: to itself or to one of its groups. */
    private static boolean reachesClient(String targetID) {
        Group g = groups.get(targetID);
        return session != null && (isSelf(targetID) || (g != null && g.members.contains(session.szUserName)));
    }

    /** A group's administrator (its creator) deletes it; a member of it logged in here is told. Others are refused. */
    public static synchronized void userDeletesGroup(String name, String confID) {
        User u = users.get(name);
        Group g = groups.get(confID);
        if (g == null || !u.online || !administers(name, g)) {
            return;
        }
        boolean told = reachesClient(confID);
        delete(g);
        if (told) {
            notify(u.terminal, confID, SUB_CONF_DELETE, null);
        }
    }

    /** The group leaves every user's lists and is kept among the deleted ones. */
    private static void delete(Group g) {
        groups.remove(g.base.szID);
        deletedGroups.put(g.base.szID, g);
    }

    /** An online user calls this client, with video or voice only. */
    public static synchronized void userCalls(String name, boolean video) {
        User u = users.get(name);
        if (session == null || !u.online) {
            return;
        }
        BVCU_IM_AVCall call = new BVCU_IM_AVCall();
        call.szUser = u.name;
        call.szName = u.name;
        call.szID = u.terminal;
        call.szCallID = "call" + nextToken;
        call.iChannelIndex = 0;
        call.iStreamDir = video ? 0x0f : 0x0c;
        call.iCode = AVCALL_CALL;
        control(u.terminal, SUB_IM_AVCALL, gson.toJson(call));
    }

    /** A group's administrator invites this client's user into the group; it is a member once the client accepts. */
    public static synchronized void conferenceInvites(String confID) {
        Group g = groups.get(confID);
        if (session == null) {
            return;
        }
        int token = control(confID, SUB_CONF_PARTICIPATOR_ADD,
                gson.toJson(new Object[]{g.base, participator(g, session.szUserName)}));
        invitations.put(token, confID);
    }

    /** The client's answer to a command of the server (cmd.response): an accepted invitation makes it a member. */
    private static int answered(JNIMessage m) {
        keepAnswer(m);
        String confID = invitations.remove(m.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1));
        Group g = confID == null ? null : groups.get(confID);
        if (g != null && session != null && m.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1) == OK
                && !g.members.contains(session.szUserName)) {
            g.members.add(session.szUserName);
        }
        return OK;
    }

    /**
     * The platform opens a dialog to a channel of this device (for a viewer): a passive
     * streaming dialog, in those BVCU_MediaDir directions. Returns the dialog's token.
     */
    public static synchronized int platformOpensDialog(int channel, int streamDir) {
        int token = nextToken++;
        BVCU_DialogTarget target = new BVCU_DialogTarget();
        target.szID = session.szClientID;
        target.iIndexMajor = channel;
        BVCU_DialogParam p = new BVCU_DialogParam();
        p.szSourceID = "NRU_LOCAL";
        p.iAVStreamDir = streamDir;
        p.iTargetCount = 1;
        p.pTarget = new BVCU_DialogTarget[]{target};
        passiveDialogs.put(token, p);
        JNIMessage e = event("prot.sm.dialog.pasv.cmd");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), 1);
        e.addLongParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), token);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(p));
        NativeDelivery.post(e);
        return token;
    }

    /** The viewer closes the dialog the platform opened to this device. */
    public static synchronized void platformClosesDialog(int token) {
        BVCU_DialogParam p = passiveDialogs.remove(token);
        if (p != null) {
            passiveDialogEvent(token, 3, OK, p);
        }
    }

    /** The device's answer to a passive dialog request (prot.sm.dialog.cmd): 0 opens it. */
    private static int passiveDialogAnswer(JNIMessage m) {
        int token = m.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
        int result = m.getIntParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
        BVCU_DialogParam p = passiveDialogs.get(token);
        if (p == null) {
            return E_NOTFOUND;
        }
        if (result != OK) {
            passiveDialogs.remove(token);
        }
        passiveDialogEvent(token, 1, result, p);
        return OK;
    }

    private static void passiveDialogEvent(int token, int event, int result, BVCU_DialogParam p) {
        NativeDelivery.post(dialogMessage("prot.sm.dialog.pasv.event", token, event, result, p));
    }

    /** A dialog's event (its method: opened, closed, ...) with its result, as the native SDK reports it under that name. */
    private static JNIMessage dialogMessage(String name, int token, int event, int result, BVCU_DialogParam p) {
        BVCU_Event_DialogCmd cmd = new BVCU_Event_DialogCmd();
        cmd.iResult = result;
        cmd.pDialogParam = p;
        JNIMessage e = event(name);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), event);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(cmd));
        return e;
    }

    /** CoreSDK.InputGPSData: the platform keeps it as this device's position. */
    static synchronized void gpsData(BVCU_PUCFG_GPSData gps) {
        Device self = session == null ? null : devices.get(session.szClientID);
        if (self != null && gps != null) {
            self.latitude = gps.iLatitude;
            self.longitude = gps.iLongitude;
        }
    }

    /** A device's position as the platform holds it: {latitude, longitude} in degrees x 10^7; null for no such device. */
    public static synchronized int[] position(String id) {
        Device d = devices.get(id);
        return d == null ? null : new int[]{d.latitude, d.longitude};
    }

    // ---- what the platform asks of this device ----

    private static final Map<Integer, Object> requests = new HashMap<>();   // token -> what was asked, until answered
    private static final Map<Integer, Answer> answers = new HashMap<>();    // token -> the device's answer
    private static boolean gpsSubscribed;

    /** The device's answer to a request of the platform (cmd.response): its result and what it sent back. */
    public static final class Answer {
        public final int result;
        public final BVCU_Command command;

        Answer(int result, BVCU_Command command) {
            this.result = result;
            this.command = command;
        }
    }

    /** The platform asks this device for a snapshot; returns the request's token (see answer). */
    public static synchronized int platformRequestsSnapshot() {
        return request(SUB_PU_SNAPSHOT_ONE, null);
    }

    /** The platform starts a recording (video and audio) on this device for that many seconds, -1 until stopped. */
    public static synchronized int platformStartsRecording(int seconds) {
        BVCU_PUCFG_ManualRecord record = new BVCU_PUCFG_ManualRecord();
        record.bStart = 1;
        record.iFileType = FILE_TYPE_RECORD | FILE_TYPE_AUDIO;
        record.iLength = seconds;
        return request(SUB_PU_MANUALRECORD, record);
    }

    /** The platform stops the recording it started on this device. */
    public static synchronized int platformStopsRecording() {
        return request(SUB_PU_MANUALRECORD, new BVCU_PUCFG_ManualRecord());
    }

    /** The platform subscribes to this device's GPS fixes (or ends the subscription); subscribed once the device accepts. */
    public static synchronized int platformSubscribesGps(boolean start) {
        BVCU_PUCFG_Subscribe subscribe = new BVCU_PUCFG_Subscribe();
        subscribe.bStart = start ? 1 : 0;
        subscribe.szType = "GPS";
        return request(SUB_PU_SUBSCRIBE, subscribe);
    }

    /** The device's answer to the platform's request of that token, null until it came. */
    public static synchronized Answer answer(int token) {
        return answers.get(token);
    }

    /** The platform's copy of a file uploaded to it under that path, or null. */
    public static synchronized File storedFile(String remotePath) {
        return storedFiles.get(remotePath);
    }

    private static int request(int subMethod, Object payload) {
        int token = control("NRU_LOCAL", subMethod, payload == null ? null : gson.toJson(payload));
        requests.put(token, payload == null ? subMethod : payload);
        return token;
    }

    /** Keeps the device's answer to a request of the platform; an accepted subscription starts or ends it. */
    private static void keepAnswer(JNIMessage m) {
        int token = m.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
        Object asked = requests.remove(token);
        if (asked == null) {
            return;
        }
        int result = m.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
        answers.put(token, new Answer(result, (BVCU_Command) m.getObj()));
        if (asked instanceof BVCU_PUCFG_Subscribe && result == OK) {
            gpsSubscribed = ((BVCU_PUCFG_Subscribe) asked).bStart == 1;
        }
    }

    /** The fixes the device reports (Utils.sendSubscribeGPS): while subscribed, its latest current one is its position. */
    private static void subscribedGps(int token, BVCU_Command cmd) {
        BVCU_PUCFG_GPSDatas fixes = gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_PUCFG_GPSDatas.class);
        if (gpsSubscribed && fixes.bMakeup == 0 && fixes.pGPSDatas != null && fixes.pGPSDatas.length > 0) {
            gpsData(fixes.pGPSDatas[fixes.pGPSDatas.length - 1]);
        }
        response(token, cmd, OK, null);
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
            case "prot.sm.dialog.cmd":
                return passiveDialogAnswer(m);
            case "cmd.response":
                return answered(m);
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
        User u = p == null || p.szUserName == null ? null : users.get(p.szUserName);
        if (p == null || !isLocal(p.szServerAddr) || p.iServerPort <= 0 || p.iServerPort > 65535) {
            result = E_CONNECTFAILED;
        } else if (u == null) {
            result = E_AAA_OBJECTNOTFOUND;
        } else if (!u.password.equals(p.szPassword)) {
            result = E_AUTHORIZE_FAILED;
        } else {
            result = OK;
            session = p;
            sessionToken = token;
            loginTime = System.currentTimeMillis() / 1000;
            logIn(u, p.szClientID);
            u.applierID = token;
            Device self = devices.get(p.szClientID);
            if (self == null) {
                self = new Device(p.szClientID);
                self.latitude = 2000000000;     // no position yet
                self.longitude = 2000000000;
                devices.put(p.szClientID, self);
            }
            self.name = p.szUserName;
            self.online = true;
            self.channels.clear();
            self.channels.addAll(sessionChannels(p));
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
        users.get(session.szUserName).online = false;
        devices.get(session.szClientID).online = false;
        session = null;
        dialogs.clear();
        passiveDialogs.clear();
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

    /** The device a command or dialog names: a registered one, this client under any of its IDs. */
    private static Device device(String id) {
        return isSelf(id) ? devices.get(session.szClientID) : id == null ? null : devices.get(id);
    }

    /** The online user logged in from that terminal, or null. */
    private static User userAt(String terminal) {
        for (User u : users.values()) {
            if (u.online && u.terminal.equalsIgnoreCase(terminal)) {
                return u;
            }
        }
        return null;
    }

    private static int sendCmd(JNIMessage m, BVCU_Command cmd) {
        int token = nextToken++;
        m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        if (session == null) {
            response(token, cmd, E_DISCONNECTED, null);
            return OK;
        }
        if (cmd.iMethod == METHOD_QUERY) {
            query(token, cmd);
        } else if (cmd.iMethod == METHOD_CONTROL && cmd.iSubMethod == SUB_IM_MSG) {
            imMessage(token, cmd);
        } else if (cmd.iMethod == METHOD_CONTROL && cmd.iSubMethod == SUB_IM_AVCALL) {
            avCall(token, cmd);
        } else if (cmd.iMethod == METHOD_CONTROL && isConfControl(cmd.iSubMethod)) {
            confControl(token, cmd);
        } else if (cmd.iMethod == METHOD_CONTROL && cmd.iSubMethod == SUB_PU_PTZCONTROL) {
            Device d = device(cmd.szTargetID);
            BVCU_PUOneChannelInfo c = d == null || !d.online ? null : d.channel(cmd.iTargetIndex);
            response(token, cmd, c == null ? E_NOTFOUND : c.iPTZIndex < 0 ? E_FAILED : OK, null);
        } else if (cmd.iMethod == METHOD_NOTIFY && cmd.iSubMethod == SUB_SUBSCRIBE_GPS) {
            subscribedGps(token, cmd);
        } else if (SETTINGS.containsKey(cmd.iSubMethod)) {
            // a device's settings: changed as the command says, answered by later queries
            Device d = device(cmd.szTargetID);
            if (d == null || cmd.stMsgContent == null || cmd.stMsgContent.pData == null) {
                response(token, cmd, d == null ? E_NOTFOUND : E_FAILED, null);
            } else {
                d.settings.put(cmd.iSubMethod, gson.toJson(cmd.stMsgContent.pData));
                response(token, cmd, OK, null);
            }
        } else {
            // other controls (for the devices, which carry them out): taken
            response(token, cmd, OK, null);
        }
        return OK;
    }

    private static void query(int token, BVCU_Command cmd) {
        switch (cmd.iSubMethod) {
            case SUB_PU_LIST: {
                // the list comes in batches; a reply without payload ends it
                List<BVCU_PUChannelInfo> list = new ArrayList<>();
                for (Device d : devices.values()) {
                    list.add(asPU(d));
                }
                response(token, cmd, OK, gson.toJson(list));
                response(token, cmd, OK, null);
                break;
            }
            case SUB_CONF_LIST:
                confList(token, cmd, groups.values());
                break;
            case SUB_CONF_DELETED_LIST:
                // asked as the groups the user is a member of (iTargetIndex 1), among the deleted ones
                confList(token, cmd, deletedGroups.values());
                break;
            case SUB_CONF_INFO: {
                // a deleted group's details are its last ones
                Group g = groups.getOrDefault(cmd.szTargetID, deletedGroups.get(cmd.szTargetID));
                response(token, cmd, g == null ? E_NOTFOUND : OK, g == null ? null : gson.toJson(confInfo(g)));
                break;
            }
            case SUB_USER_GROUPLIST: {
                // every account is in the platform's one user group
                BVCU_UCFG_UserGroup group = new BVCU_UCFG_UserGroup();
                group.sParentId = "";
                group.sId = "UG_USERS";
                group.sName = "users";
                group.sAbbreviation = "";
                response(token, cmd, OK, gson.toJson(new BVCU_UCFG_UserGroup[]{group}));
                break;
            }
            case SUB_USER_USERLIST: {
                List<BVCU_UCFG_User> list = new ArrayList<>();
                for (User u : users.values()) {
                    BVCU_UCFG_User one = new BVCU_UCFG_User();
                    one.sGroupId = "UG_USERS";
                    one.sId = u.name;
                    one.sName = u.name;
                    list.add(one);
                }
                response(token, cmd, OK, gson.toJson(list));
                break;
            }
            case SUB_USER_ONLINE: {
                List<BVCU_UCFG_User_Online> list = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.online) {
                        list.add(online(u));
                    }
                }
                response(token, cmd, OK, gson.toJson(list));
                break;
            }
            case SUB_SEARCH_LIST:
                search(token, cmd);
                break;
            case SUB_CMS_HTTPAPI: {
                String url = System.getProperty(HTTP_API_SETTING);
                if (url == null) {
                    response(token, cmd, E_NOTFOUND, null);
                    break;
                }
                BVCU_CMSCFG_HttpApi api = new BVCU_CMSCFG_HttpApi();
                api.szHttpUrl = url;
                api.szHttpsUrl = "";
                api.szToken = "T" + sessionToken;
                response(token, cmd, OK, gson.toJson(api));
                break;
            }
            case SUB_PU_GPSDATA: {
                Device d = device(cmd.szTargetID);
                BVCU_PUCFG_GPSData gps = new BVCU_PUCFG_GPSData();
                if (d != null) {
                    gps.pPUID = d.id;
                    gps.iLatitude = d.latitude;
                    gps.iLongitude = d.longitude;
                    gps.stTime = wallTime();
                }
                response(token, cmd, d == null ? E_NOTFOUND : OK, d == null ? null : gson.toJson(gps));
                break;
            }
            default: {
                Device d = device(cmd.szTargetID);
                String setting = d == null || !d.online ? null : setting(d, cmd.iSubMethod);
                response(token, cmd, setting == null ? E_NOTFOUND : OK, setting);
                break;
            }
        }
    }

    /** A device's setting of that kind as held, its plain default until a command changed it; null for no such kind. */
    private static String setting(Device d, int subMethod) {
        Class<?> type = SETTINGS.get(subMethod);
        if (type == null) {
            return null;
        }
        String held = d.settings.get(subMethod);
        if (held != null) {
            return held;
        }
        JsonElement plain = gson.toJsonTree(plain(type, 0));
        if (subMethod == SUB_PU_DEVICEINFO) {
            JsonObject info = plain.getAsJsonObject();
            info.addProperty("szID", d.id);
            info.addProperty("szName", d.name);
            info.addProperty("iLatitude", d.latitude);
            info.addProperty("iLongitude", d.longitude);
            int ptz = 0;
            for (BVCU_PUOneChannelInfo c : d.channels) {
                ptz += c.iPTZIndex >= 0 ? 1 : 0;
            }
            info.addProperty("iPTZCount", ptz);     // the channels with a PTZ
        } else if (subMethod == 65545) {
            // a device's image settings come in two time slices
            JsonArray vcc = plain.getAsJsonObject().getAsJsonArray("stVCC");
            vcc.add(vcc.get(0).deepCopy());
        } else if (subMethod == 65544) {
            // a working encoder: H.264 (CBR or VBR) at 1280x720, 25 frames a second, a key frame each 2 s
            plain.getAsJsonObject().addProperty("szName", d.name);
            JsonObject p = plain.getAsJsonObject().getAsJsonArray("pParams").get(0).getAsJsonObject()
                    .getAsJsonArray("pstParams").get(0).getAsJsonObject();
            JsonObject size = new JsonObject();
            size.addProperty("iWidth", 1280);
            size.addProperty("iHeight", 720);
            JsonArray sizes = new JsonArray();
            sizes.add(size);
            p.add("iImageSizeAll", sizes);
            p.add("iVideoCodecAll", gson.toJsonTree(new int[]{28}));
            p.add("iRateControlAll", gson.toJsonTree(new int[]{0, 1}));
            p.addProperty("bVideoEnable", 1);
            p.addProperty("bAudioEnable", 1);
            p.addProperty("iImageQuality", 3);
            p.addProperty("iFramesPerSec", 25000);
            p.addProperty("iKeyFrameInterval", 50);
        }
        return gson.toJson(plain);
    }

    /** The plain value of a setting's type: numbers 0, texts empty, each structure filled, each list of one entry. */
    private static Object plain(Class<?> type, int depth) {
        if (type == String.class) {
            return "";
        }
        if (type.isArray()) {
            Object array = Array.newInstance(type.getComponentType(), 1);
            Object one = plain(type.getComponentType(), depth + 1);
            if (one != null) {
                Array.set(array, 0, one);
            }
            return array;
        }
        if (type.isPrimitive() || depth > 6 || !type.getName().startsWith("com.mivibex.adapter.")) {
            return null;
        }
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object value = c.newInstance();
            for (Field f : type.getFields()) {
                Object v = Modifier.isStatic(f.getModifiers()) ? null : plain(f.getType(), depth + 1);
                if (v != null) {
                    f.set(value, v);
                }
            }
            return value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static BVCU_UCFG_User_Online online(User u) {
        BVCU_UCFG_User_Online o = new BVCU_UCFG_User_Online();
        o.sUserId = u.name;
        o.szAddr = "127.0.0.1";
        o.stLoginTime = wallTime();
        o.iApplierID = u.applierID;
        o.szDevID = u.terminal;
        o.iStatus = 1;
        return o;
    }

    /** The recording search (by device, time and type), the online users' search and the message search. */
    private static void search(int token, BVCU_Command cmd) {
        BVCU_Search_Request req = gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_Search_Request.class);
        BVCU_Search_Response rsp = new BVCU_Search_Response();
        rsp.stSearchInfo = new BVCU_SearchInfo();
        rsp.stSearchInfo.iType = req.stSearchInfo.iType;
        int from = Math.max(req.stSearchInfo.iPostition, 0);
        List<Object> found = new ArrayList<>();
        if (req.stSearchInfo.iType == SEARCH_FILE) {
            BVCU_Search_FileFilter f = req.stFileFilter != null ? req.stFileFilter : new BVCU_Search_FileFilter();
            String deviceId = f.szPUID != null && !f.szPUID.isEmpty() ? f.szPUID
                    : cmd.szTargetID != null && !cmd.szTargetID.startsWith("NRU_") ? cmd.szTargetID : null;
            for (Device d : devices.values()) {
                if (deviceId != null && d != device(deviceId)) {
                    continue;
                }
                for (BVCU_Search_FileInfo r : d.recordings) {
                    if ((f.iTimeBegin == 0 || r.iTimeEnd >= f.iTimeBegin) && (f.iTimeEnd == 0 || r.iTimeBegin <= f.iTimeEnd)
                            && (f.iFileType == 0 || (r.iFileType & f.iFileType) != 0)
                            && (f.szFileName == null || f.szFileName.isEmpty() || r.szFilePath.contains(f.szFileName))) {
                        found.add(r);
                    }
                }
            }
        } else if (req.stSearchInfo.iType == SEARCH_UALIST) {
            BVCU_Search_UAListFilter f = req.stUAListFilter != null ? req.stUAListFilter : new BVCU_Search_UAListFilter();
            for (User u : users.values()) {
                if (u.online && matches(u.terminal, f.szDevIDOrName) && matches(u.name, f.szUserIDOrName)) {
                    BVCU_Search_UAInfo ua = new BVCU_Search_UAInfo();
                    ua.szDevID = u.terminal;
                    ua.szUserID = u.name;
                    ua.szUserName = u.name;
                    ua.szDevName = u.terminal;
                    ua.iApplierID = u.applierID;
                    found.add(ua);
                }
            }
        } else if (req.stSearchInfo.iType != SEARCH_IM_MSG) {
            response(token, cmd, E_FAILED, null);     // searches this platform does not keep
            return;
        }
        List<Object> page = found.subList(Math.min(from, found.size()),
                Math.min(found.size(), from + Math.max(req.stSearchInfo.iCount, 0)));
        rsp.stSearchInfo.iPostition = from;
        rsp.stSearchInfo.iCount = page.size();
        rsp.stSearchInfo.iTotalCount = found.size();
        rsp.iCount = page.size();
        if (req.stSearchInfo.iType == SEARCH_FILE) {
            rsp.pFileInfo = page.toArray(new BVCU_Search_FileInfo[0]);
        } else if (req.stSearchInfo.iType == SEARCH_UALIST) {
            rsp.pUAList = page.toArray(new BVCU_Search_UAInfo[0]);
        } else {
            rsp.pIMMsgList = new BVCU_Search_IMMsg[0];     // no message waits offline here
        }
        response(token, cmd, OK, gson.toJson(rsp));
    }

    private static boolean matches(String value, String filter) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    private static void imMessage(int token, BVCU_Command cmd) {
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
        // to the logged-in client itself; a group's message goes to its other members, not back to its sender
        if (isSelf(cmd.szTargetID)) {
            notify(session.szClientID, cmd.szTargetID, SUB_IM_MSG, gson.toJson(msgs));
        }
    }

    /** A call to a user (by name): an online user answers it from its terminal. */
    private static void avCall(int token, BVCU_Command cmd) {
        BVCU_IM_AVCall call = gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_IM_AVCall.class);
        if (call.iCode != AVCALL_CALL) {
            response(token, cmd, OK, gson.toJson(call));     // ringing, answer, bye...: passed on
            return;
        }
        User u = call.szUser == null ? null : users.get(call.szUser);
        if (u == null || !u.online || isSelf(u.terminal)) {
            response(token, cmd, E_NOTFOUND, null);
            return;
        }
        call.szID = u.terminal;
        call.szName = u.name;
        call.iCode = AVCALL_ANSWER;
        response(token, cmd, OK, gson.toJson(call));
    }

    private static BVCU_PUChannelInfo asPU(Device d) {
        BVCU_PUChannelInfo pu = new BVCU_PUChannelInfo();
        pu.szPUID = d.id;
        pu.szPUName = d.name;
        pu.iOnlineStatus = d.online ? 1 : 0;
        pu.iLongitude = d.longitude;
        pu.iLatitude = d.latitude;
        pu.pChannel = new ArrayList<>(d.channels);
        pu.iChannelCount = pu.pChannel.size();
        return pu;
    }

    private static List<BVCU_PUOneChannelInfo> sessionChannels(BVCU_SessionParam p) {
        List<BVCU_PUOneChannelInfo> list = new ArrayList<>();
        if (p.stEntityInfo != null && p.stEntityInfo.pChannelList != null) {
            for (BVCU_PUCFG_ChannelInfo c : p.stEntityInfo.pChannelList) {
                BVCU_PUOneChannelInfo one = new BVCU_PUOneChannelInfo();
                one.szName = c.szName;
                one.iChannelIndex = c.iChannelIndex;
                one.iMediaDir = c.iMediaDir;
                one.iPTZIndex = c.iPTZIndex;
                list.add(one);
            }
        } else {
            BVCU_PUOneChannelInfo one = new BVCU_PUOneChannelInfo();
            one.szName = p.szUserName;
            one.iChannelIndex = 0;
            one.iMediaDir = 0x0f;
            one.iPTZIndex = -1;
            list.add(one);
        }
        return list;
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

    /** An answer to the command the app sent under that token (the token sendCmd gave back). */
    private static void response(int token, BVCU_Command cmd, int result, String payload) {
        JNIMessage e = event("prot.sm.cmd.response");
        e.addLongParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), cmd.iMethod);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), cmd.iSubMethod);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), msgInfo(cmd, token));
        if (payload != null) {
            e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), payload);
        }
        // an answer takes a round trip: none before the caller has kept the token with its command
        NativeDelivery.postLater(e, 50);
    }

    /** A notice to the logged-in client from that source about that target. */
    private static void notify(String sourceID, String targetID, int subMethod, String payload) {
        BVCU_CmdMsgInfo info = new BVCU_CmdMsgInfo();
        info.szSourceID = sourceID;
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

    /** Of those groups, iTargetIndex 1: the ones the user is a member of; 3: the others; 2 (others' rights): none. An empty list has no payload. */
    private static void confList(int token, BVCU_Command cmd, Collection<Group> from) {
        List<BVCU_Conf_BaseInfo> list = new ArrayList<>();
        for (Group g : from) {
            boolean member = g.members.contains(session.szUserName);
            if ((cmd.iTargetIndex == 1 && member) || (cmd.iTargetIndex == 3 && !member)) {
                list.add(g.base);
            }
        }
        response(token, cmd, OK, list.isEmpty() ? null : gson.toJson(list));
    }

    private static BVCU_Conf_Participator_Info participator(Group g, String user) {
        User u = users.get(user);
        boolean online = u != null && u.online;
        BVCU_Conf_Participator_Info p = new BVCU_Conf_Participator_Info();
        p.szUserName = user;
        p.szMemberName = user;
        p.szAliasName = "";
        // the terminal the member is logged in from; a member who is not logged in is named by user
        p.szID = online ? u.terminal : "UA_" + user.toUpperCase();
        p.szAddr = "";
        p.szVideoID = "";
        p.iApplierID = online ? u.applierID : 0;
        p.iAllowedMediaDir = 12;   // audio both ways
        p.iPower = administers(user, g) ? 1 : 0;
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

    /** The creator (the first member) administers the group. */
    private static boolean administers(String user, Group g) {
        return user.equals(g.members.get(0));
    }

    private static boolean isConfControl(int subMethod) {
        return subMethod == SUB_CONF_CREATE || subMethod == SUB_CONF_DELETE || subMethod == SUB_CONF_START || subMethod == SUB_CONF_STOP
                || subMethod == SUB_CONF_APPLYFOR_STARTSPEAK || subMethod == SUB_CONF_APPLYFOR_ENDSPEAK
                || subMethod == SUB_CONF_PARTICIPATOR_ADD || subMethod == SUB_CONF_PARTICIPATOR_JOIN
                || subMethod == SUB_CONF_PARTICIPATOR_LEAVE || subMethod == SUB_CONF_PARTICIPATOR_RETURN;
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
        if (g != null && cmd.iSubMethod == SUB_CONF_PARTICIPATOR_JOIN) {
            // anyone may join a group (it agrees on its own) who gives its password
            BVCU_Conf_Participator_Join join = cmd.stMsgContent == null ? null
                    : gson.fromJson(gson.toJson(cmd.stMsgContent.pData), BVCU_Conf_Participator_Join.class);
            String given = join == null || join.szPassword == null ? "" : join.szPassword;
            if (g.base.szPassword != null && !g.base.szPassword.isEmpty() && !g.base.szPassword.equals(given)) {
                response(token, cmd, E_AUTHORIZE_FAILED, null);
                return;
            }
            if (!g.members.contains(user)) {
                g.members.add(user);
            }
        }
        if (g == null || !g.members.contains(user)) {
            response(token, cmd, E_NOTFOUND, null);
            return;
        }
        switch (cmd.iSubMethod) {
            case SUB_CONF_PARTICIPATOR_ADD:
                participatorAdd(token, cmd, g);
                break;
            case SUB_CONF_DELETE:
                // only its administrator deletes a group
                if (!administers(user, g)) {
                    response(token, cmd, E_NOTALLOWED, null);
                    break;
                }
                delete(g);
                response(token, cmd, OK, null);
                break;
            case SUB_CONF_PARTICIPATOR_JOIN:
            case SUB_CONF_PARTICIPATOR_RETURN:
            case SUB_CONF_PARTICIPATOR_LEAVE:
                // a member joins (or comes back into) the group's conference while it goes on
                if (cmd.iSubMethod == SUB_CONF_PARTICIPATOR_LEAVE) {
                    g.inConf.remove(user);
                } else if (g.base.iConfStatus == 1) {
                    g.inConf.put(user, P_IN_CONF);
                } else if (cmd.iSubMethod == SUB_CONF_PARTICIPATOR_RETURN) {
                    response(token, cmd, E_FAILED, null);     // no conference going on to come back to
                    break;
                }
                response(token, cmd, OK, null);
                notify(g.base.szID, cmd.iSubMethod == SUB_CONF_PARTICIPATOR_JOIN ? SUB_CONF_PARTICIPATOR_MODIFY : cmd.iSubMethod,
                        gson.toJson(new BVCU_Conf_Participator_Info[]{participator(g, user)}));
                break;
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

    /** Adds the registered users named (by user name or terminal) to the group; each bit of the answer tells one was added. */
    private static void participatorAdd(int token, BVCU_Command cmd, Group g) {
        JsonElement data = gson.toJsonTree(cmd.stMsgContent.pData);
        BVCU_Conf_Participator_Info[] added = data.isJsonArray()
                ? gson.fromJson(data, BVCU_Conf_Participator_Info[].class)
                : new BVCU_Conf_Participator_Info[]{gson.fromJson(data, BVCU_Conf_Participator_Info.class)};
        BVCU_Conf_Participator_AddResult result = new BVCU_Conf_Participator_AddResult();
        result.iResultBits = new int[(added.length + 31) / 32];
        List<BVCU_Conf_Participator_Info> now = new ArrayList<>();
        for (int i = 0; i < added.length; i++) {
            User byTerminal = added[i].szID == null ? null : userAt(added[i].szID);
            String name = added[i].szUserName != null && users.containsKey(added[i].szUserName) ? added[i].szUserName
                    : byTerminal != null ? byTerminal.name : null;
            if (name != null && !g.members.contains(name)) {
                g.members.add(name);
                result.iResultBits[i / 32] |= 1 << (i % 32);
                now.add(participator(g, name));
            }
        }
        response(token, cmd, OK, gson.toJson(result));
        for (BVCU_Conf_Participator_Info p : now) {
            notify(g.base.szID, SUB_CONF_PARTICIPATOR_ADD, gson.toJson(new BVCU_Conf_Participator_Info[]{p}));
        }
    }

    private static void notify(String targetID, int subMethod, String payload) {
        notify(session.szClientID, targetID, subMethod, payload);
    }

    /** A command from the server to the logged-in client. */
    private static int control(String sourceID, int subMethod, String payload) {
        return command("prot.sm.cmd.control", METHOD_CONTROL, sourceID, subMethod, payload);
    }

    /** A command (control or query) from the server to the logged-in client. */
    private static int command(String sId, int method, String sourceID, int subMethod, String payload) {
        BVCU_CmdMsgInfo info = new BVCU_CmdMsgInfo();
        int token = nextToken++;
        info.szSourceID = sourceID;
        info.szTargetID = session.szClientID;
        info.pUserData = token;
        JNIMessage e = event(sId);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), method);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), subMethod);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), gson.toJson(info));
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), payload);
        NativeDelivery.post(e);
        return token;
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
        } else if (p == null || p.pTarget == null || p.pTarget.length == 0 || !reachable(p.pTarget[0])) {
            result = E_NOTFOUND;
        } else {
            result = OK;
            BVCU_DialogInfo kept = gson.fromJson(gson.toJson(info), BVCU_DialogInfo.class);
            kept.iCreateTime = System.currentTimeMillis() / 1000;
            dialogs.put(token, kept);
        }
        dialogEvent(token, 1, result, p);
        return OK;
    }

    /** A channel of an online device, this client, or the terminal of an online user (a call). */
    private static boolean reachable(BVCU_DialogTarget target) {
        Device d = device(target.szID);
        if (d == null) {
            return target.szID != null && userAt(target.szID) != null;
        }
        return d.online && (isSelf(target.szID) || d.channel(target.iIndexMajor) != null);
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
        JNIMessage e = dialogMessage("prot.sm.dialog.event", token, event, result, p);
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
                    long now = System.currentTimeMillis() / 1000;
                    recorded(devices.get(session.szClientID), p.pRemoteFilePathName, (int) size, now, now);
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
        // the transfer's own copy of the parameters; a negative session tells the transfer's end
        infos.info.stParam = gson.fromJson(gson.toJson(p), BVCU_File_TransferParam.class);
        infos.info.stParam.hSession = -token;
        infos.info.iTotalBytes = (int) size;
        infos.info.iTransferBytes = (int) size;
        infos.info.iCreateTime = System.currentTimeMillis() / 1000;
        infos.event = 3;   // transfer ended
        infos.result = result;
        JNIMessage e = event("file.sync");
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(new BVCU_File_TransferInfos[]{infos}));
        // the transfer takes a moment: its end comes after the caller has kept the token
        NativeDelivery.postFileTransfer(e, 100);
        return OK;
    }

    // ---- the platform upgrades the app ----

    /**
     * The platform pushes an upgrade package (its bytes, under that file name) to this device: it
     * keeps the file where its file transfer serves it and sends the upgrade command naming it.
     */
    public static synchronized void platformPushesUpgrade(byte[] bytes, String fileName) {
        String dir = "/upgrade";
        store(dir + "/" + fileName, bytes);
        BVCU_PUCFG_Upgrade upgrade = new BVCU_PUCFG_Upgrade();
        upgrade.bPromptly = 1;
        upgrade.szFTPID = "NRU_LOCAL";
        upgrade.szFilePath = dir;
        upgrade.szFileName = fileName;
        control("NRU_LOCAL", SUB_PU_UPGRADE, gson.toJson(upgrade));
    }

    /** The platform reads this device's upgrade progress (a query); returns its token (see answer). */
    public static synchronized int platformReadsUpgradeStatus() {
        int token = command("prot.sm.cmd.query", METHOD_QUERY, "NRU_LOCAL", SUB_PU_UPDATESTATUS, null);
        requests.put(token, SUB_PU_UPDATESTATUS);
        return token;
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

    /** Registers a GB28181 device (its ID, the user name it registers with) and its password. */
    public static synchronized void addGb28181Device(String id, String password) {
        gbDevices.put(id, password);
    }

    /**
     * The GB28181 server asks the registered device for its live video (an INVITE, the stream to
     * this machine in H.264); the device's answer opens the dialog.
     */
    public static synchronized void gb28181ServerRequestsStream() {
        gb28181ServerRequests(null);
    }

    /**
     * The GB28181 server asks the registered device to play back what it recorded between these
     * times (seconds since 1970); the device's answer opens the dialog, over which it sends the
     * recordings' frames (see gb28181Played).
     */
    public static synchronized void gb28181ServerRequestsPlayback(int beginSeconds, int endSeconds) {
        BVGB28181CSP_FileTarget target = new BVGB28181CSP_FileTarget();
        target.iStartTime = beginSeconds;
        target.iEndTime = endSeconds;
        gb28181ServerRequests(target);
    }

    /** A live stream request without a file target, else a playback of the target's times. */
    private static void gb28181ServerRequests(BVGB28181CSP_FileTarget target) {
        int token = nextToken++;
        BVGB28181CSP_DialogParam p = new BVGB28181CSP_DialogParam();
        p.iStreamType = target == null ? 0 : 1;          // live, or playback
        p.stFileTarget = target;
        p.szID = gbSession.szFrom;
        p.szRemoteIp = "127.0.0.1";
        p.iMediaDir = 1;            // video from the device
        p.stLocalVideoDes = new BVGB28181CSP_VideoMediaDes();
        p.stLocalAudioDes = new BVGB28181CSP_AudioMediaDes();
        p.stRemoteAudioDes = new BVGB28181CSP_AudioMediaDes();
        p.stRemoteVideoDes = new BVGB28181CSP_VideoMediaDes();
        BVGB28181CSP_VideoCodec h264 = new BVGB28181CSP_VideoCodec();
        h264.codec = 2;
        p.stRemoteVideoDes.stVideos = new ArrayList<>(Arrays.asList(h264));
        p.stRemoteVideoDes.iCount = 1;
        p.stRemoteVideoDes.iPort = 30000;
        gbStreams.put(token, p);
        JNIMessage e = event("prot.gb28181.dialog.cmd");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), 0);     // open
        e.addIntParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), OK);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(p));
        NativeDelivery.post(e);
    }

    private static final Object gbPlayback = new Object();     // guards the four below, apart from the server, as a held frame waits
    private static final List<Long> gbPlayed = new ArrayList<>();   // timestamps (us) of the played back video frames
    private static final List<Long> gbPlayedAt = new ArrayList<>();   // the device's clock (SystemClock.elapsedRealtime) as each came
    private static boolean gbPlaybackEnded;
    private static long gbPlaybackHeldFrom = Long.MAX_VALUE;

    /** The video frames the registered device played back (their timestamps in microseconds), oldest first. */
    public static List<Long> gb28181Played() {
        synchronized (gbPlayback) {
            return new ArrayList<>(gbPlayed);
        }
    }

    /** When each of them came, by the device's clock (ms, SystemClock.elapsedRealtime). */
    public static List<Long> gb28181PlayedAt() {
        synchronized (gbPlayback) {
            return new ArrayList<>(gbPlayedAt);
        }
    }

    /** Whether the registered device has sent its playback's end. */
    public static boolean gb28181PlaybackEnded() {
        synchronized (gbPlayback) {
            return gbPlaybackEnded;
        }
    }

    /**
     * The link takes the played back frames, but from the first at or after that time (us) on, the
     * device waits on each it sent until this is called again; Long.MAX_VALUE holds none.
     */
    public static void gb28181HoldsPlayback(long fromUs) {
        synchronized (gbPlayback) {
            gbPlaybackHeldFrom = fromUs;
            gbPlayback.notifyAll();
        }
    }

    /** bv28181/sdk/SDKImpl.inputFileVideoData: a frame of a playback (empty for its end alone). */
    static int gb28181PlaybackFrame(int size, long timestamp, boolean isEnd) {
        synchronized (gbPlayback) {
            if (size > 0) {
                gbPlayed.add(timestamp);
                gbPlayedAt.add(SystemClock.elapsedRealtime());
            }
            gbPlaybackEnded |= isEnd;
            while (timestamp >= gbPlaybackHeldFrom) {
                try {
                    gbPlayback.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();     // the playback is stopped
                    break;
                }
            }
        }
        return OK;
    }

    /** bv28181/sdk/SDKImpl.PostMessageToNative */
    static synchronized int handleGb28181(JNIMessage m) {
        String sId = id(m);
        if (sId == null) {
            return E_FAILED;
        }
        switch (sId) {
            case "prot.gb28181.login": {
                int token = nextToken++;
                m.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), OK);     // the request is sent
                BVGB28181CSP_SessionParam p = (BVGB28181CSP_SessionParam) m.getObj();
                int result;
                if (p == null || p.stAddrDst == null || !isLocal(p.stAddrDst.s_ip) || p.stAddrDst.iPort == 0) {
                    result = E_CONNECTFAILED;
                } else if (p.szUserName == null || p.szUserName.isEmpty()) {
                    result = E_AAA_OBJECTNOTFOUND;
                } else if (p.szPassword == null || !p.szPassword.equals(gbDevices.get(p.szUserName))) {
                    // an ID the administrator did not register, or a wrong password
                    result = E_AUTHORIZE_FAILED;
                } else {
                    result = OK;
                    gbSession = p;
                }
                gbSessionEvent(token, 1, result, p);
                return OK;
            }
            case "prot.gb28181.logout":
                if (gbSession == null) {
                    return E_DISCONNECTED;
                }
                gbSessionEvent(nextToken++, 2, OK, gbSession);
                gbSession = null;
                gbStreams.clear();
                return OK;
            case "prot.gb28181.dialog.cmd": {
                // the device's answer to a stream request (0 accepts): the dialog opens with the media it answered
                int token = m.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
                if (gbStreams.remove(token) == null) {
                    return E_NOTFOUND;
                }
                JNIMessage e = event("prot.gb28181.dialog.event");
                e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
                e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), 0);     // opened
                e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), m.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1));
                e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), m.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName()));
                NativeDelivery.post(e);
                return OK;
            }
            case "prot.gb28181.cmd.response":
            case "prot.gb28181.sendcmd":
                return gbKeep(sId, m);
            case "prot.gb28181.do.auth": {
                JNIMessage e = event("prot.gb28181.auth.event");
                e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), E_AUTHORIZE_FAILED);
                e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), "licence refused");
                NativeDelivery.post(e);
                return OK;
            }
            default:
                // commands, answers, dialogs and configuration: taken while a device is registered
                return gbSession == null ? E_DISCONNECTED : OK;
        }
    }

    private static final Map<Integer, BVGB28181CSP_Command> gbAnswers = new HashMap<>();   // command token -> the device's answer
    private static final List<BVGB28181CSP_Command> gbSent = new ArrayList<>();   // what the registered device sent (alarms, notices)

    /**
     * The GB28181 server sends the registered device a command, query or subscription (a
     * subscription with that expiry in seconds, 0 ends it) with that body; returns its token (see
     * gb28181Answer).
     */
    public static synchronized int gb28181ServerSends(int method, int subMethod, int expires, Object body) {
        int token = nextToken++;
        BVGB28181CSP_CmdMsgInfo info = new BVGB28181CSP_CmdMsgInfo();
        info.iMethod = method;
        info.iSubMethod = subMethod;
        info.szSourceID = gbSession.szTo;
        info.szTargetID = gbSession.szFrom;
        info.iSubscribeNum = token;
        info.iSubscribeExpires = expires;
        info.iTimeOut = 60 * 1000;
        JNIMessage e = event("prot.gb28181.cmd.message");
        e.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), OK);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), method);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), subMethod);
        e.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
        e.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), gson.toJson(body));
        e.addStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), gson.toJson(info));
        NativeDelivery.post(e);
        return token;
    }

    /** The registered device's answer to the GB28181 server's message of that token, null until it came. */
    public static synchronized BVGB28181CSP_Command gb28181Answer(int token) {
        return gbAnswers.get(token);
    }

    /** What the registered device sent the GB28181 server on its own (alarms, notices), oldest first. */
    public static synchronized List<BVGB28181CSP_Command> gb28181Sent() {
        return new ArrayList<>(gbSent);
    }

    /** Keeps the registered device's answers (by the token it carries back) and what it sends. */
    private static int gbKeep(String sId, JNIMessage m) {
        if (gbSession == null) {
            return E_DISCONNECTED;
        }
        BVGB28181CSP_Command cmd = (BVGB28181CSP_Command) m.getObj();
        if ("prot.gb28181.sendcmd".equals(sId)) {
            gbSent.add(cmd);
        } else if (cmd.pUserData instanceof Integer) {
            gbAnswers.put((Integer) cmd.pUserData, cmd);
        }
        return OK;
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
