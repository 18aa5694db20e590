/*
 * Keeps an in-memory cache of conference base records and full conference details, and updates it
 * from three entry points: command responses, incoming session commands and session notifications.
 * Each entry point switches on method and sub-method, edits the static lists through the private
 * find, update, add and remove helpers, and then forwards the same arguments to the one registered
 * ConfStatusChanged observer. Sub-methods not listed in a switch return early, so the observer is
 * not told about them. During loading, conference-list responses fill the base lists and request
 * each conference's details. The counter and three flags set along the way decide when EventBus
 * message 605 is posted, and clearAllListsAboutConf resets them before a new load.
 */
package com.mivibex.conf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_AddResult;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.common.EventBusMessage;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfObserver {
    private static final String TAG = "ConfObserver";
    /**
     * Only zero counts as success in isSuccess and the open-dialog handler.
     */
    public static final int SuccessCode = 0;
    public static final int TimeOutCode = -65516;
    /**
     * Shared Gson instance, used here only to turn received objects into JSON for log lines.
     */
    private static Gson gson = new Gson();

    private static ArrayList<BVCU_Conf_BaseInfo> confBaseListWithinMe = new ArrayList<>(); // 用户作为会议参与者之一的会议列表
    private static ArrayList<BVCU_Conf_BaseInfo> confBaseListWithoutMe = new ArrayList<>(); //用户不作为会议参与者之一的会议列表
    /**
     * Holds the entries that conference-list responses deliver with list type 2. No getter in this
     * class returns this list, and clearAllListsAboutConf empties it.
     */
    private static ArrayList<BVCU_Conf_BaseInfo> confBaseListOther = new ArrayList<>();
    private static ArrayList<BVCU_Conf_BaseInfo> confBaseListDeleted = new ArrayList<>(); //用于存放已删除的会议
    private static ArrayList<BVCU_Conf_Info> confInfoList = new ArrayList<>(); // 会议列表

    /**
     * Counts every conference-list entry received since the last reset, whatever its list type.
     * The CONF_INFO branch compares it with the detail list size and sets it back to zero after
     * posting 605.
     */
    private static int confInfoCount = 0;
    private static boolean bIn = false; //是否有用户作为会议参与者之一的会议列表标志位
    private static boolean bOther = false;//是否有别人拥有权限的会议列表标志位
    private static boolean bManager = false; //是否有用户管理员的会议标志位

    /**
     * Callback set that receives each handled event after the cache has been updated, so listeners
     * can read the already-changed lists.
     */
    public interface ConfStatusChanged {
        void OnCmdResponse(int cmdNumber, int errorCode, int method, int subMethod, Object... obj);

        void OnSessionCmd(BVCU_Command cmdInfo, int sessionID, int method, int subMethod, Object... obj);

        void OnSessionCmdNotify(int subMethod, Object... obj);
    }

    /**
     * Holds at most one observer; registering a second one replaces the first rather than adding
     * to it.
     */
    private static ConfStatusChanged confStatusChanged = null;

    /**
     * Each getter returns the live static list, not a copy, so callers see later updates and any
     * change they make alters the cache.
     */
    public static ArrayList<BVCU_Conf_BaseInfo> getBaseInfosWithinMe() {
        return confBaseListWithinMe;
    }

    public static ArrayList<BVCU_Conf_BaseInfo> getBaseInfosWithoutMe() {
        return confBaseListWithoutMe;
    }

    public static ArrayList<BVCU_Conf_BaseInfo> getDeletedBaseList() { return confBaseListDeleted;}

    public static ArrayList<BVCU_Conf_Info> getAllConfInfos() {
        return confInfoList;
    }

    /**
     * Call before reloading the lists: besides emptying every list, it zeroes the counter and
     * flags that gate message 605, which would otherwise carry over from an earlier load.
     */
    public static void clearAllListsAboutConf() {
        confBaseListWithinMe.clear();
        confBaseListWithoutMe.clear();
        confBaseListOther.clear();
        confBaseListDeleted.clear();
        confInfoList.clear();
        confInfoCount = 0;
        bIn = false;
        bOther = false;
        bManager = false;
    }

    /**
     * Overwrites any observer already set; unregisterObserver sets it back to null, and the
     * process methods check for null before calling it.
     */
    public static void registerObserver(ConfStatusChanged observer) {
        confStatusChanged = observer;
    }

    public static void unregisterObserver() {
        confStatusChanged = null;
    }

    /**
     * Returns true only for SuccessCode (0); every other value, TimeOutCode included, gives false.
     */
    public static boolean isSuccess(int iErrCode)
    {
        boolean ret = false;
        switch (iErrCode){
            case SuccessCode:
                ret = true;
                break;
        }
        return ret;
    }
    //resposoe
    public static void processConfResponseCmd(int cmdNumber, int errorCode, int method, int subMethod, Object... obj) {
        switch (method) {
            case BVCU_Method.BVCU_METHOD_QUERY:
                switch (subMethod) {
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO: {
                        // The reply to a single base-info query is merged into the within-me list
                        // by ID, so a repeated reply replaces the earlier record instead of adding
                        // a second one.
                        BVCU_Conf_BaseInfo info = (BVCU_Conf_BaseInfo) obj[0];
                        Log.i(TAG, "BVCU_SUBMETHOD_CONF_BASEINFO query:" + gson.toJson(info));
                        baseInfoUpdateOrAdd(info, confBaseListWithinMe);
                        break;
                    }

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST:
                        // For list replies, obj[1] is the list type, obj[2] the base record (null
                        // ends the branch early) and obj[0] is compared with 100 below. Types 1, 2
                        // and 3 go to the within-me, other and without-me lists.
                        Integer listType = (Integer) obj[1];
                        if (obj[2] == null) {
                            break;
                        }
                        BVCU_Conf_BaseInfo info = (BVCU_Conf_BaseInfo) obj[2];
                        if (listType == 1) {
                            baseInfoUpdateOrAdd(info, confBaseListWithinMe);
                        } else if (listType == 2) {
                            baseInfoUpdateOrAdd(info, confBaseListOther);
                        } else if (listType == 3) {
                            baseInfoUpdateOrAdd(info, confBaseListWithoutMe);
                        }
                        // Counted for every non-null entry, including type 3, which is why the
                        // CONF_INFO check subtracts the without-me list size.
                        confInfoCount++;

                        // Asks for the full details of this conference; the reply comes back
                        // through the CONF_INFO branch below and fills confInfoList.
                        IMControl.getConfInfo(info.szID);
                        // When obj[0] is 100, the list type sets its flag, and for types 1 and 3
                        // the matching EventBus message is posted. Type 1 also starts an
                        // offline-message query and stores its token in UserObserver.
                        if ((Integer) obj[0] == 100) {
                            if (listType == 1) {
                                bIn = true;
                                UserObserver.queryOfflineMsgToken = IMControl.queryOfflineMsg();
                                EventBus.getDefault().post(new EventBusMessage(603));
                            } else if (listType == 3) {  //没有登陆用户的会议
                                bManager = true;
                                EventBus.getDefault().post(new EventBusMessage(604));
                            } else if (listType == 2) {
                                bOther = true;
                            }
                        }
                        break;
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO:
                        // Detail reply for one conference. Participators that share an ID are
                        // reduced to one before the record is stored.
                        final BVCU_Conf_Info confInfo = (BVCU_Conf_Info) obj[0];
                        Log.i(TAG, "querey BVCU_SUBMETHOD_CONF_INFO:" + gson.toJson(confInfo));
                        if (confInfo.iParticipatorCount > 1) {
                            // Working copy that the comparator removes from. The received array is
                            // only read while the pairs are checked, and is replaced only if the
                            // copy ends up shorter.
                            List list = new ArrayList(Arrays.asList(confInfo.pParticipators));
                            // The comparator is run on every pair only for its side effect on
                            // list, so the array keeps its received order. When two compared
                            // entries share an ID, the one with the larger iStatus stays; on equal
                            // status o1, the later entry, is dropped. Entries with a null szID as o1
                            // are never dropped.
                            Comparator<BVCU_Conf_Participator_Info> dedup = new Comparator<BVCU_Conf_Participator_Info>() {
                                @Override
                                public int compare(BVCU_Conf_Participator_Info o1, BVCU_Conf_Participator_Info o2) {
                                    if(o1.szID != null) {
                                        if (o1.szID.equals(o2.szID)) { // 同一ID重复出现时，只保留状态值较大的参与者
                                            if (o1.iStatus > o2.iStatus) {
                                                list.remove(o2);
                                            } else {
                                                list.remove(o1);
                                            }

                                        }
                                    }
                                    return 0;
                                }
                            };
                            // Each unordered pair is checked once, with the later index passed as
                            // o1. Example: A(status 1), B, A(status 2) at indexes 0 to 2; the pair
                            // (2,0) keeps the status-2 A and removes index 0, leaving B and A(2).
                            for (int i = 0; i < confInfo.pParticipators.length; i++) {
                                for (int j = i + 1; j < confInfo.pParticipators.length; j++) {
                                    dedup.compare(confInfo.pParticipators[j], confInfo.pParticipators[i]);
                                }
                            }
                            // The array is rebuilt from the copy only when entries were removed.
                            // iParticipatorCount then matches the array length, in the copy's
                            // order.
                            if(list.size() != confInfo.iParticipatorCount) {
                                confInfo.iParticipatorCount = list.size();
                                confInfo.pParticipators = new BVCU_Conf_Participator_Info[confInfo.iParticipatorCount];
                                for (int i = 0; i < confInfo.iParticipatorCount; i ++ ) {
                                    confInfo.pParticipators[i] = (BVCU_Conf_Participator_Info) list.get(i);
                                }
                            }
                        }
                        // Replaces any stored details with the same conference ID or appends a new
                        // entry.
                        confInfoUpdateOrAdd(confInfo);
                        // Posts 605 once the number of stored details equals the entries counted
                        // minus those in the without-me list, and all three list-type flags are
                        // set. Example: 5 counted with 2 without-me fires at 3 details. The
                        // counter then restarts from zero.
                        if (confInfoList.size() == (confInfoCount - confBaseListWithoutMe.size()) && bIn && bManager && bOther) {
                            EventBus.getDefault().post(new EventBusMessage(605));
                            confInfoCount = 0;
                        }
                        // Posted after every detail reply, whether or not 605 was sent.
                        EventBus.getDefault().post(new EventBusMessage(608));
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEL_LIST:
                        // A deleted conference is kept in its own list, and its details are
                        // fetched like those of a live one.
                        BVCU_Conf_BaseInfo deletedBaseInfo = (BVCU_Conf_BaseInfo) obj[0];
                        baseInfoUpdateOrAdd(deletedBaseInfo,confBaseListDeleted);
                        IMControl.getConfInfo(deletedBaseInfo.szID);
                        EventBus.getDefault().post(new EventBusMessage(606));
                        break;

                    default:
                        return;
                }

                break;

            case BVCU_Method.BVCU_METHOD_CONTROL:
                switch (subMethod) {
                    case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG:
                        // obj[5] carries the Context used to reach the application; without one,
                        // no dialog status or toast is shown, but the observer is still called.
                        if (obj[5] != null) {
                            subMethodOpenDialogCmd((Context) obj[5], cmdNumber, errorCode);
                        }
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_JOIN:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
                        // On success, the base record that was sent in the command (obj[1]'s
                        // payload) replaces the entry with its ID, but only if the within-me list
                        // already has one.
                        if (isSuccess(errorCode)) {
                            BVCU_Command baseInfoCmd = (BVCU_Command) obj[1];
                            baseInfoUpdate((BVCU_Conf_BaseInfo) baseInfoCmd.stMsgContent.pData, confBaseListWithinMe);
                        }
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEFAULT:
                        // Forwards only the error code, wrapped in an Object array, as EventBus
                        // message 1301.
                        EventBus.getDefault().post(new EventBusMessage(1301, new Object[]{errorCode}));
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE: {
                        // Unlike the create notification, a confirmed create goes to the within-me
                        // list, with the creator from obj[1] as its only participator.
                        BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) obj[0];
                        BVCU_Conf_Participator_Info creator = (BVCU_Conf_Participator_Info) obj[1];
                        confBaseListWithinMe.add(baseInfo);
                        BVCU_Conf_Info objItem = new BVCU_Conf_Info();
                        objItem.baseInfo = baseInfo;
                        objItem.iParticipatorCount = 1;
                        objItem.pParticipators = new BVCU_Conf_Participator_Info[1];
                        objItem.pParticipators[0] = creator;
                        confInfoUpdateOrAdd(objItem);
                        break;
                    }

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
                        // On success the ID in obj[0] is removed from both base lists and from the
                        // details; the deleted list is not touched.
                        if (isSuccess(errorCode)) {
                            String ConfID = (String) obj[0];
                            baseInfoRemove(ConfID, confBaseListWithinMe);
                            baseInfoRemove(ConfID, confBaseListWithoutMe);
                            confInfoRemove(ConfID);
                        }
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START: {
                        // Sets iConfStatus to 1 on every matching base record and on the base
                        // record inside the matching details.
                        if (!isSuccess(errorCode)) {
                            break;
                        }
                        String ConfID = (String) obj[0];
                        for (BVCU_Conf_BaseInfo baseInfo : confBaseListWithinMe) {
                            if (baseInfo.szID.equals(ConfID)) {
                                baseInfo.iConfStatus = 1;
                            }
                        }
                        for (BVCU_Conf_Info confInfo1 : confInfoList) {
                            if (confInfo1.baseInfo.szID.equals(ConfID)) {
                                confInfo1.baseInfo.iConfStatus = 1;
                            }
                        }
                        break;
                    }

                    // Besides setting iConfStatus to 0, participators with status 2 or 3 in the
                    // stopped conference go back to status 1, the same as the stop notification.
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP: {
                        if (!isSuccess(errorCode)) {
                            break;
                        }
                        String ConfID = (String) obj[0];
                        for (BVCU_Conf_BaseInfo baseInfo : confBaseListWithinMe) {
                            if (baseInfo.szID.equals(ConfID)) {
                                baseInfo.iConfStatus = 0;
                            }
                        }
                        for (BVCU_Conf_Info confInfo1 : confInfoList) {
                            if (confInfo1.baseInfo.szID.equals(ConfID)) {
                                confInfo1.baseInfo.iConfStatus = 0;
                                for (BVCU_Conf_Participator_Info participator : confInfo1.pParticipators) {
                                    if (participator.iStatus == 2 || participator.iStatus == 3) {
                                        participator.iStatus = 1;
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD: { //会议终端邀请加入会议
                        if (obj[0] == null) {
                            break;
                        }
                        // Only the first word of iResultBits is read, giving 32 flags.
                        int errorbits = ((BVCU_Conf_Participator_AddResult) obj[0]).iResultBits[0];
                        boolean[] bets = new boolean[32];
                        if (errorbits != 0) {
                            // toBinaryString drops leading zeros, so the string is padded to 32
                            // characters so that index 0 is the highest bit. Example: 5 becomes 29
                            // zeros then "101", which sets bets[29] and bets[31]. Any negative
                            // value is already 32 characters long.
                            String errorCodeString = Integer.toBinaryString(errorbits);//转化成二进制
                            if (errorCodeString.length() < 32) {
                                for (int i = errorCodeString.length(); i < 32; i++) {
                                    errorCodeString = "0" + errorCodeString;
                                }
                            }
                            try {
                                byte[] errorbyte = errorCodeString.getBytes("UTF-8");
                                for (int i = 0; i < errorbyte.length; i++) {
                                    if (errorbyte[i] == '1') {
                                        bets[i] = true;
                                    } else {
                                        bets[i] = false;
                                    }
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The observer receives this boolean array in obj[0] instead of the
                        // add-result object. When errorbits is 0 the array stays all false.
                        obj[0] = bets;
                        break;
                    }

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
                    {
                        // The removed participators come from the sent command in obj[1]: pData is
                        // a single object when iDataCount is 1 and an array when it is larger. A
                        // count of 0 changes nothing.
                        if (!isSuccess(errorCode)) {
                            break;
                        }
                        String ConfID = (String) obj[0];
                        BVCU_Command nCmdInfo = (BVCU_Command) obj[1];
                        int deleteParticipatorCount = nCmdInfo.stMsgContent.iDataCount;
                        if (deleteParticipatorCount == 1) {
                            BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) nCmdInfo.stMsgContent.pData;
                            confInfoDeleteParticipatorInfo(ConfID, participator_info);
                        } else if (deleteParticipatorCount > 1) {
                            BVCU_Conf_Participator_Info ConfParticipator[] = (BVCU_Conf_Participator_Info[]) nCmdInfo.stMsgContent.pData;
                            for (int i = 0; i < nCmdInfo.stMsgContent.iDataCount; i ++ ) {
                                confInfoDeleteParticipatorInfo(ConfID, ConfParticipator[i]);
                            }
                        }
                    }
                    break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN:
                        break;

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN: {
                        if (!isSuccess(errorCode)) {
                            break;
                        }
                        // Copies the joined conference's base record into the within-me list only
                        // if it is found in the without-me list. It is not removed from the
                        // without-me list here.
                        BVCU_Conf_BaseInfo joinedBaseInfo = baseInfoFind((String) obj[0], confBaseListWithoutMe);
                        if (joinedBaseInfo != null) {
                            baseInfoUpdateOrAdd(joinedBaseInfo, confBaseListWithinMe);
                        }
                        break;
                    }

                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT: {
                        if (!isSuccess(errorCode)) {
                            break;
                        }
                        String ConfID = (String) obj[0];
                        // obj[2] is the applier ID and obj[3] the user name; both must match for
                        // that participator to be dropped from the conference details.
                        int applier = (Integer) obj[2];
                        String userName = (String) obj[3];
                        if (baseInfoFind(ConfID, confBaseListWithinMe) != null) {
                            baseInfoRemove(ConfID, confBaseListWithinMe);
                        }
                        confInfoDeleteParticipatorInfo(ConfID, applier, userName);
                        break;
                    }

                    default:
                        return;
                }
                break;

            default:
                return;
        }

        // Reached only by handled cases; any default branch above returns before this point.
        if (confStatusChanged != null) {
            confStatusChanged.OnCmdResponse(cmdNumber, errorCode, method, subMethod, obj);
        }
    }

    //session
    public static void processConfSessionCmd(BVCU_Command cmdInfo, int sessionID, int method, int subMethod, Object... obj) {

        // Handles commands the server sends into a session. Only the control method is handled,
        // and the observer is called only for the sub-methods listed.
        switch (method) {
            case BVCU_Method.BVCU_METHOD_CONTROL: {
                switch (subMethod) {
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START_CMD: {

                        // The incoming base record replaces the stored one in the within-me list
                        // and inside the stored details, in both cases only where an entry with
                        // that ID already exists.
                        BVCU_Conf_BaseInfo objConfBaseInfo = (BVCU_Conf_BaseInfo) obj[0];
                        baseInfoUpdate(objConfBaseInfo, confBaseListWithinMe);
                        confInfoUpdateBaseInfo(objConfBaseInfo);
                        break;
                    }
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_CMD:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_CMD:
                        break;
                    // obj[0] is the conference ID and obj[1] the participator; it replaces the
                    // stored participator that matches by user name, or by ID when the name is
                    // empty.
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK_CMD: {
                        String ConfID = (String) obj[0];
                        BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                        confInfoUpdateParticipatorInfo(ConfID, participator_info);
                    }
                    break;
                    default:
                        return;
                }
                break;
            }

            default:
                return;
        }
        if (confStatusChanged != null) {
            confStatusChanged.OnSessionCmd(cmdInfo, sessionID, method, subMethod, obj);
        }
    }

    //notify
    public static void processConfSessionNotify(int subMethod, Object... obj) {
        // Handles server notifications. Each handled case updates the cache and logs through BVLog
        // before the observer is called with the same subMethod and obj.
        switch (subMethod) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO: {
                // Replaces a matching record in either base list; a conference found in neither
                // list is not added.
                BVCU_Conf_BaseInfo modifiedBaseInfo = (BVCU_Conf_BaseInfo) obj[0];
                baseInfoUpdate(modifiedBaseInfo, confBaseListWithinMe);
                baseInfoUpdate(modifiedBaseInfo, confBaseListWithoutMe);
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE: { // create
                BVCU_Conf_BaseInfo objBaseInfo = (BVCU_Conf_BaseInfo) obj[0]; // 会议基本信息,包括conf名、id、会议类型等
                BVCU_Conf_Participator_Info confCreator = (BVCU_Conf_Participator_Info) obj[1];  // 会议参与者信息，这里为创建者
                // A conference created elsewhere starts in the without-me list, with the creator
                // as its only participator in the details.
                confBaseListWithoutMe.add(objBaseInfo);
                BVCU_Conf_Info objItem = new BVCU_Conf_Info();// 会议信息(包括baseinfo和participator)，上面是baseinfo,这里是participator
                objItem.baseInfo = objBaseInfo;
                objItem.iParticipatorCount = 1;
                objItem.pParticipators = new BVCU_Conf_Participator_Info[1];
                objItem.pParticipators[0] = confCreator;
                confInfoUpdateOrAdd(objItem);
                BVLog.Info(BVLog.MessageType.STATUS, "Notify Conf Create", objBaseInfo.szName + "," + objBaseInfo.szID + "," + confCreator.szUserName  + "," + confCreator.szID);
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE: {
                String deleteConfID = (String) obj[0];
                // Removes the first matching within-me record and logs it. The two baseInfoRemove
                // calls after it then remove any remaining match from both base lists.
                synchronized (confBaseListWithinMe) {
                    for (BVCU_Conf_BaseInfo confbase : confBaseListWithinMe) {
                        if (confbase.szID.equals(deleteConfID)) {
                            confBaseListWithinMe.remove(confbase);
                            BVLog.Info(BVLog.MessageType.STATUS, "Notify Conf Delete", confbase.szName + "," + confbase.szID);
                            break;
                        }
                    }
                }
                baseInfoRemove(deleteConfID, confBaseListWithinMe);
                baseInfoRemove(deleteConfID, confBaseListWithoutMe);
                confInfoRemove(deleteConfID);
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP: {
                String stopConfID = (String) obj[0];
                for (BVCU_Conf_BaseInfo confbase : confBaseListWithinMe) {
                    if (confbase.szID.equals(stopConfID)) {
                        confbase.iConfStatus = 0;
                        BVLog.Info(BVLog.MessageType.STATUS, "Notify Conf Stop", confbase.szName + "," + confbase.szID);
                    }
                }
                // Same status reset as the stop response: the conference goes to 0 and
                // participators with status 2 or 3 go to 1.
                for (BVCU_Conf_Info confinfo : confInfoList) {
                    if (confinfo.baseInfo.szID.equals(stopConfID)) {
                        confinfo.baseInfo.iConfStatus = 0;
                        for (BVCU_Conf_Participator_Info participator : confinfo.pParticipators) { // 会议结束后，状态为2或3的参与者置为1
                            if (participator.iStatus == 2 || participator.iStatus == 3) {
                                participator.iStatus = 1;
                            }
                        }
                    }
                }
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY: {
                // Add and join notifications both append the participator to the end of the stored
                // array; only the log text differs.
                String ConfID = (String) obj[0];
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                confInfoAddParticipatorInfo(ConfID, participator_info);
                if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Join", participator_info.szUserName + "," + participator_info.szID);
                } else {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Add", participator_info.szUserName + "," + participator_info.szID);
                }
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE: {
                String ConfID = (String) obj[0];
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                confInfoDeleteParticipatorInfo(ConfID, participator_info);
                BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Remove", participator_info.szUserName + "," + participator_info.szID);
                // 被移除的是自己时，把会议从参与列表移到未参与列表
                int applier = (int) obj[3];
                String inviteeName = (String) obj[4];

                // The conference moves to the without-me list only when obj[3] matches the removed
                // participator's applier ID and obj[4] its user name, and the conference is
                // present in the within-me list.
                if(applier == participator_info.iApplierID && inviteeName.equals(participator_info.szUserName)) {
                    BVCU_Conf_BaseInfo confbaseInfo = baseInfoFind(ConfID, confBaseListWithinMe);
                    if(confbaseInfo != null) {
                        baseInfoRemove(ConfID, confBaseListWithinMe);
                        baseInfoUpdateOrAdd(confbaseInfo, confBaseListWithoutMe);
                    }
                }

                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY: {
                // Modify replaces the stored participator in place; a participator with no match
                // is not added.
                String ConfID = (String) obj[0];
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                confInfoUpdateParticipatorInfo(ConfID, participator_info);
                BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Modify", participator_info.szUserName + "," + participator_info.szID);
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO: {
                // Every one of these notifications goes through the same participator update, and
                // the branches below only choose the log text.
                String ConfID = (String) obj[0];
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                confInfoUpdateParticipatorInfo(ConfID, participator_info);
                if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Invite Speak", participator_info.szUserName + "," + participator_info.szID);
                } else if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Terminate Speak", participator_info.szUserName + "," + participator_info.szID);
                } else if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Info", participator_info.szUserName + "," + participator_info.szID);
                } else if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Leave Notify", participator_info.szUserName + "," + participator_info.szID);
                } else {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Return Notify", participator_info.szUserName + "," + participator_info.szID);
                }
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY: {
                String ConfID = (String) obj[0];
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[1];
                confInfoDeleteParticipatorInfo(ConfID, participator_info);
                BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Exit Notify", participator_info.szUserName + "," + participator_info.szID);
                break;
            }

            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY: {
                // Here the argument order is reversed: the participator is in obj[0] and the
                // conference ID in obj[1].
                BVCU_Conf_Participator_Info participator_info = (BVCU_Conf_Participator_Info) obj[0];
                confInfoUpdateParticipatorInfo((String) obj[1], participator_info);
                if (subMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY) {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator Start Speak", participator_info.szUserName + "," + participator_info.szID);
                } else {
                    BVLog.Info(BVLog.MessageType.STATUS, "Notify Participator End Speak", participator_info.szUserName + "," + participator_info.szID);
                }
                break;
            }

            default:
                return;
        }
        // Unhandled notifications return at the default case and never reach the observer.
        if (confStatusChanged != null) {
            confStatusChanged.OnSessionCmdNotify(subMethod, obj);
        }
    }

    //移到不作为会议参与方的会议列表中来
    public static boolean ConfMoveToWithOut(String szID) {
        BVCU_Conf_BaseInfo objBaseInfo = null;
        synchronized (confBaseListWithinMe) {
            objBaseInfo = baseInfoFind(szID, confBaseListWithinMe);
            if (objBaseInfo == null) {
                return false;
            }
            baseInfoRemove(szID, confBaseListWithinMe);

        }
        synchronized (confBaseListWithoutMe) {
            if (objBaseInfo != null) {
                baseInfoUpdateOrAdd(objBaseInfo, confBaseListWithoutMe);
            }
        }
        return true;
    }

    //移到作为会议参与方的会议列表中来
    public static boolean ConfMoveToWithIn(String szID) {
        BVCU_Conf_BaseInfo objBaseInfo = null;
        synchronized (confBaseListWithoutMe) {
            objBaseInfo = baseInfoFind(szID, confBaseListWithoutMe);
            if (objBaseInfo == null) {
                return false;
            }

            baseInfoRemove(szID, confBaseListWithoutMe);
        }
        synchronized (confBaseListWithinMe) {
            if (objBaseInfo != null) {
                baseInfoUpdateOrAdd(objBaseInfo, confBaseListWithinMe);
            }
        }
        return true;
    }

    //基本信息添加到基本信息列表中
    public static void baseInfoAddToWithMe(BVCU_Conf_BaseInfo baseInfo) {
        baseInfoUpdateOrAdd(baseInfo, confBaseListWithinMe);
    }

    //基本信息列表查询查找基本信息
    private static BVCU_Conf_BaseInfo baseInfoFind(String szID, ArrayList<BVCU_Conf_BaseInfo> list) {
        BVCU_Conf_BaseInfo templist = null;
        for (BVCU_Conf_BaseInfo baseInfo : list) {
            if (baseInfo.szID.equals(szID)) {
                templist = baseInfo;
                break;
            }
        }
        return templist;
    }

    //基本信息删除
    private static void baseInfoRemove(String szID, ArrayList<BVCU_Conf_BaseInfo> list) {
        synchronized (list) {
            for (BVCU_Conf_BaseInfo baseInfo : list) {
                if (baseInfo.szID.equals(szID)) {
                    list.remove(baseInfo);
                    break;
                }
            }
        }
    }

    /**
     * Replaces only an existing entry with the same ID; when no entry matches, the list is left as
     * it is.
     */
    private static void baseInfoUpdate(BVCU_Conf_BaseInfo info, ArrayList<BVCU_Conf_BaseInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).szID.equals(info.szID)) {
                list.set(i, info);
                break;
            }
        }
    }

    //基本信息添加或更新
    private static void baseInfoUpdateOrAdd(BVCU_Conf_BaseInfo baseInfo, ArrayList<BVCU_Conf_BaseInfo> list) {
        synchronized (list) {
            boolean isExisted = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).szID.equals(baseInfo.szID)) {
                    list.set(i, baseInfo);
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) list.add(baseInfo);
        }
    }

    //会议详细信息删除
    private static void confInfoRemove(String szID) {
        synchronized (confInfoList) {
            for (BVCU_Conf_Info confinfo : confInfoList) {
                if (confinfo.baseInfo.szID.equals(szID)) {
                    confInfoList.remove(confinfo);
                    break;
                }
            }
        }
    }

    //会议详细信息添加或更新
    private static void confInfoUpdateOrAdd(BVCU_Conf_Info info) {
        synchronized (confInfoList) {
            boolean isExisted = false;
            for (int i = 0; i < confInfoList.size(); i++) {
                if (info.baseInfo != null && confInfoList.get(i).baseInfo != null) {
                    if (confInfoList.get(i).baseInfo.szID.equals(info.baseInfo.szID)) {
                        confInfoList.set(i, info);
                        isExisted = true;
                        break;
                    }
                }

            }
            if (!isExisted) confInfoList.add(info);
        }
    }


    //更新BaseInfo
    private static void confInfoUpdateBaseInfo(BVCU_Conf_BaseInfo objBaseInfo) {
        for (BVCU_Conf_Info objConfInfo : confInfoList) {
            if (objConfInfo.baseInfo.szID.equals(objBaseInfo.szID)) {
                objConfInfo.baseInfo = objBaseInfo;
                break;
            }
        }
    }

    //添加单个Participator（参与者）信息
    private static void confInfoAddParticipatorInfo(String confID, BVCU_Conf_Participator_Info info) {
        for (BVCU_Conf_Info confinfo : confInfoList) {
            if (confinfo.baseInfo.szID.equals(confID)) {
                int newCount = confinfo.iParticipatorCount + 1;
                BVCU_Conf_Participator_Info[] participatorInfos = new BVCU_Conf_Participator_Info[newCount];
                System.arraycopy(confinfo.pParticipators, 0, participatorInfos, 0, confinfo.pParticipators.length);
                participatorInfos[newCount-1] = info;
                confinfo.pParticipators = participatorInfos;
                confinfo.iParticipatorCount = newCount; // 新增用户时更新参与者总数
            }
        }
    }

    //删除单个Participator（参与者）信息
    private static void confInfoDeleteParticipatorInfo(String confID, int applier, String userName) {
        for (BVCU_Conf_Info confinfo : confInfoList) {
            int length = confinfo.pParticipators.length;
            int reduceCount = -1;
            if (confinfo.baseInfo.szID.equals(confID)) {
                for (int i = 0; i < length; i++) {
                    if (confinfo.pParticipators[i].iApplierID == applier && confinfo.pParticipators[i].szUserName.equals(userName)) {
                        reduceCount = i;
                        break;
                    }
                }
                if (reduceCount >= 0) {
                    BVCU_Conf_Participator_Info[] participatorInfos = new BVCU_Conf_Participator_Info[length - 1];
                    System.arraycopy(confinfo.pParticipators, 0, participatorInfos, 0, reduceCount);
                    System.arraycopy(confinfo.pParticipators, reduceCount + 1, participatorInfos, reduceCount, length - reduceCount - 1);
                    confinfo.pParticipators = participatorInfos;
                    confinfo.iParticipatorCount = participatorInfos.length; // 删除用户时更新参与者总数
                    break;
                }
            }
        }
    }

    /**
     * Same removal as the overload above, but the participator is matched by user name, or by ID
     * when the given name is empty.
     */
    private static void confInfoDeleteParticipatorInfo(String confID, BVCU_Conf_Participator_Info info) {
        for (BVCU_Conf_Info confinfo : confInfoList) {
            int length = confinfo.pParticipators.length;
            int reduceCount = -1;
            if (confinfo.baseInfo.szID.equals(confID)) {
                for (int i = 0; i < length; i++) {
                    // The match uses the name when it is present and falls back to the ID only
                    // when the name is empty.
                    if (((!TextUtils.isEmpty(info.szUserName)) && info.szUserName.equals(confinfo.pParticipators[i].szUserName)) || ((TextUtils.isEmpty(info.szUserName)) && info.szID.equals(confinfo.pParticipators[i].szID))) {
                        reduceCount = i;
                        break;
                    }
                }
                if (reduceCount >= 0) {
                    BVCU_Conf_Participator_Info[] participatorInfos = new BVCU_Conf_Participator_Info[length - 1];
                    System.arraycopy(confinfo.pParticipators, 0, participatorInfos, 0, reduceCount);
                    System.arraycopy(confinfo.pParticipators, reduceCount + 1, participatorInfos, reduceCount, length - reduceCount - 1);
                    confinfo.pParticipators = participatorInfos;
                    confinfo.iParticipatorCount = participatorInfos.length; // 删除用户时更新参与者总数
                    break;
                }
            }
        }
    }

    //更新单个Participator（参与者）信息
    private static void confInfoUpdateParticipatorInfo(String confID, BVCU_Conf_Participator_Info info) {
        for (BVCU_Conf_Info confinfo : confInfoList) {
            if (confinfo.baseInfo.szID.equals(confID)) {
                for (int i = 0; i < confinfo.iParticipatorCount; i++) {
                    if (((!TextUtils.isEmpty(info.szUserName)) && info.szUserName.equals(confinfo.pParticipators[i].szUserName)) || ((TextUtils.isEmpty(info.szUserName)) && info.szID.equals(confinfo.pParticipators[i].szID))) {
                        String szPartiAliasName = confinfo.pParticipators[i].szAliasName;
                        confinfo.pParticipators[i] = info;
                        // An empty alias in the update keeps the previous alias. The alias is
                        // written onto the incoming object itself, since that object is what is
                        // now stored.
                        if(info.szAliasName.isEmpty()) {
                            confinfo.pParticipators[i].szAliasName = szPartiAliasName;
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the original command by number, reads its dialog payload, records whether the
     * dialog is now open and shows a toast with the result. Nothing happens if the command or its
     * payload is missing.
     */
    private static void subMethodOpenDialogCmd(Context context, int cmdNumber, int errorCode) {
        MCUApplication app = (MCUApplication) context.getApplicationContext();
        BVCU_Command cmdInfo = app.getCmdFromArray(cmdNumber);
        if (cmdInfo != null && cmdInfo.stMsgContent != null && cmdInfo.stMsgContent.pData != null) {
            BVCU_PUCFG_OpenDialog dialogInfo = (BVCU_PUCFG_OpenDialog) cmdInfo.stMsgContent.pData;
            // A dialog of type 1 gets no status change and no toast.
            switch (dialogInfo.iType) {
                case 1: {
                    return;
                }
            }
            // A stream direction of 0 is treated as closing the dialog and sets the status to
            // false on success; any other value is treated as opening it and sets it to true.
            switch (dialogInfo.iAVStreamDir) {
                case 0: {
                    if (errorCode == SuccessCode) {
                        app.getMcuShareDate().setDialogStatus(false);
                        Toast.makeText(app.getApplicationContext(), context.getString(R.string.SendCloseDialogSuccess), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(app.getApplicationContext(), context.getString(R.string.SendCloseDialogFailed), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                default: {
                    if (errorCode == SuccessCode) {
                        app.getMcuShareDate().setDialogStatus(true);
                        Toast.makeText(app.getApplicationContext(), context.getString(R.string.SendOpenDialogSuccess), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(app.getApplicationContext(), context.getString(R.string.SendOpenDialogFailed), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }

    }

}
