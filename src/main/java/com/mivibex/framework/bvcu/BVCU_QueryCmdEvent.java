/*
 * Handles the response to each query command from the BVCU layer by switching on the command's
 * sub-method and sending the payload where it is needed. Depending on the case, a result is stored
 * through MCUApplication setters, merged into the session, passed to UserObserver or ConfObserver,
 * or posted on EventBus under a numeric code. Several failed list queries are re-sent after 3000
 * ms through a Handler. Static caches hold the PU group list, PU group details keyed by ID, UA
 * search results keyed by device ID, and a one-shot flag for rejoining a conference, and clear()
 * resets all four. Some responses lead to further queries: a PU group list issues one group-info
 * query per item, and the answers come back through the group-info case.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_PTZAttr;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_RecordStatus;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_IMMsg;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_UCFG_User_OnlineInfo;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.PUListManager;
import com.mivibex.common.SearchFileInfoManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * A new instance creates its own Gson and Handler, but the caches and the rejoin flag are static,
 * so every instance reads and writes the same state.
 */
public class BVCU_QueryCmdEvent {

    private final String TAG = getClass().getSimpleName();

    /**
     * Holds PU group details keyed by group szID, filled by PU_GROUPINFO responses. A later
     * response with the same ID replaces the earlier one, and a new group list does not empty this
     * map; only clear() does.
     */
    private final static HashMap<String, BVCU_PUCFG_GroupInfo> puGroupInfos = new HashMap<>();
    /**
     * Holds the latest PU group list. Each non-null PU_GROUPLIST response replaces its whole
     * contents.
     */
    private final static ArrayList<BVCU_PUCFG_GroupItem> puGroupList = new ArrayList<>();
    /**
     * Holds UA entries from search responses keyed by szDevID. When the same device ID appears
     * again, the newer entry replaces the older one.
     */
    private static HashMap<String, BVCU_Search_UAInfo> uaInfoMap = new HashMap<>();
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object, and the delayed retries run on that thread.
     */
    private Handler mHandler;

    /**
     * Set once returnConf has sent a return-to-conference request, and read there to stop any
     * further request. Because it is static, it stays set for every instance until clear() runs.
     */
    private static boolean alreadyReturnConf = false;

    private MCUApplication mcu;
    private Context context;
    /**
     * Used here only to turn payloads into JSON for log lines.
     */
    private Gson gson;

    /**
     * The application context is cast to MCUApplication, so this class can only be built inside
     * that application. The Handler is created here, so construct this object on a thread that has
     * a Looper.
     */
    public BVCU_QueryCmdEvent(Context context) {
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        gson = new Gson();
        mHandler = new Handler();
    }

    /**
     * Resets all shared static state at once. This empties the group caches and the UA map, and it
     * also lets returnConf send a return-to-conference request again.
     */
    public static void clear() {
        puGroupInfos.clear();
        puGroupList.clear();
        uaInfoMap.clear();
        alreadyReturnConf = false;
    }

    /**
     * 发送查询命令响应
     *
     * @param cmdCode  命令
     * @param command  发送的命令
     * @param response 响应码
     */
    public void OnQueryCmdEvent(int cmdCode, BVCU_Command command, int response) {
        // Each case reads command.stMsgContent.pData and casts it to the type for that sub-method.
        // A case ends either at break or at an early return when a payload is missing. Sub-methods
        // with no case are ignored.
        Log.i(TAG, "OnQueryCmdEvent iSubMethod: " + command.iSubMethod);
        switch (command.iSubMethod) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_LIST: { // 获取PU列表
                // The PU list can arrive in several responses. A null array marks the end of the
                // list, while a non-null array is one batch to merge. This case does not check the
                // response code.
                BVCU_PUChannelInfo[] puChannelInfoList = (BVCU_PUChannelInfo[]) command.stMsgContent.pData;

                // At the end of the list, the device-list broadcast lets screens reload from the
                // session, which already holds every merged batch.
                if (puChannelInfoList == null) {
                    Log.i(TAG, "-----[ cmd query pu list response OK]-----");
                    Log.i(TAG, "---------------------------------------------");
                    PrimaryActivity.sendDeviceListBroadCast(context);
                } else {
                    // Each channel record is merged into the session one at a time; nothing is
                    // broadcast for these intermediate batches.
                    for(int i = 0; i < puChannelInfoList.length; i++) {
                        mcu.getSession().updatePUChannelInfo(puChannelInfoList[i]);
                    }
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERLIST: { // 获取用户列表
                // For the user, user-online and user-group lists, only response 0 is processed.
                // Any other result schedules the same query again after 3000 ms.
                if (response == 0) {
                    BVCU_UCFG_User[] cfgUserArr = (BVCU_UCFG_User[]) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query user list response ]-----");
                    Log.i(TAG, "----userArr: " + gson.toJson(cfgUserArr));
                    Log.i(TAG, "---------------------------------------------");
                    if (cfgUserArr != null) {
                        for (int i = 0; i < cfgUserArr.length; i++) {
                            int userData = (Integer) command.pUserData;
                            // Progress is 99 for every element except the last, which reports 100,
                            // so listeners can tell when the whole array has been delivered. For
                            // example, three users report 99, 99 and 100.
                            int progress = (i == (cfgUserArr.length - 1)) ? 100 : 99;
                            // The "user" key and iTargetIndex pick the state entry whose progress
                            // is updated. This happens before the element is handed to
                            // processUserQueryCmd.
                            UserObserver.updateUserStateEntities("user", command.iTargetIndex, progress, mcu);
                            // The command's target index is copied onto each element, so
                            // processUserQueryCmd can see which request the element belongs to.
                            cfgUserArr[i].iTargetIndex = command.iTargetIndex;
                            UserObserver.processUserQueryCmd(userData, response, command.iSubMethod, cfgUserArr[i]);
                        }
                    }
                } else {
                    Log.w(TAG, "cmd query user list response fail: " + response);
                    // This retry asks again with argument 1, the same as the group-list retry. The
                    // online-user retry below uses 0.
                    mHandler.postDelayed(() -> UserRequest.getUserList(mcu.getConnection(), 1), 3000);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERINFO: { // 获取用户信息
                if (response == 0) {
                    // A single info object, not an array, is passed first to UserObserver with the
                    // caller's token from pUserData and then posted on EventBus with code 703.
                    BVCU_UCFG_UserInfo cfgUserInfo = (BVCU_UCFG_UserInfo) command.stMsgContent.pData;

                    UserObserver.processUserQueryCmd((int) command.pUserData, response, command.iSubMethod, cfgUserInfo);

                    EventBus.getDefault().post(new EventBusMessage(703, new Object[]{cfgUserInfo}));

                    Log.i(TAG, "-----[ cmd query user info response ]-----");
                    Log.i(TAG, "----userInfo: " + gson.toJson(cfgUserInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query user info response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINE: { // 获取用户在线列表
                if (response == 0) {
                    BVCU_UCFG_User_Online[] userOnlineArr = (BVCU_UCFG_User_Online[]) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query user online response ]-----");
                    Log.i(TAG, "----userOnlineArr: " + gson.toJson(userOnlineArr));
                    Log.i(TAG, "---------------------------------------------");
                    if (userOnlineArr != null) {
                        for (int i = 0; i < userOnlineArr.length; i++) {
                            int userData = (Integer) command.pUserData;
                            int progress = (i == (userOnlineArr.length - 1)) ? 100 : 99;
                            UserObserver.updateUserStateEntities("user.online", command.iTargetIndex, progress, mcu);
                            userOnlineArr[i].iTargetIndex = command.iTargetIndex;
                            UserObserver.processUserQueryCmd(userData, response, command.iSubMethod, userOnlineArr[i]);
                        }
                    }
                } else {
                    Log.w(TAG, "cmd query user online response fail: " + response);
                    mHandler.postDelayed(() -> UserRequest.getOnlineUser(mcu.getConnection(), 0), 3000);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINEINFO: { // 获取用户在线信息
                if (response == 0) {
                    BVCU_UCFG_User_OnlineInfo userOnlineInfo = (BVCU_UCFG_User_OnlineInfo) command.stMsgContent.pData;
                    // Only the user ID and the device ID from stBase are posted with code 704; the
                    // whole info object goes to processUserQueryCmd.
                    EventBus.getDefault().post(new EventBusMessage(704, new Object[]{userOnlineInfo.stBase.sUserId, userOnlineInfo.stBase.szDevID}));

                    UserObserver.processUserQueryCmd((int) command.pUserData, response, command.iSubMethod, userOnlineInfo);

                    Log.i(TAG, "-----[ cmd query user online info response ]-----");
                    Log.i(TAG, "----userOnlineInfo: " + gson.toJson(userOnlineInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query user online info response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPLIST: { // 获取用户组列表
                if (response == 0) {
                    BVCU_UCFG_UserGroup[] groupArr = (BVCU_UCFG_UserGroup[]) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query user group list response ]-----");
                    Log.i(TAG, "----userGroupArr: " + gson.toJson(groupArr));
                    Log.i(TAG, "---------------------------------------------");
                    // A successful response with no groups returns from the method at once; no
                    // progress update is sent and nothing is retried.
                    if (groupArr == null) {
                        return;
                    }
                    for (int i = 0; i < groupArr.length; i++) {
                        int userData = (Integer) command.pUserData;
                        int progress = (i == (groupArr.length - 1)) ? 100 : 99;
                        UserObserver.updateUserStateEntities("user.group", command.iTargetIndex, progress, mcu);
                        groupArr[i].iTargetIndex = command.iTargetIndex;
                        UserObserver.processUserQueryCmd(userData, response, command.iSubMethod, groupArr[i]);

                    }
                } else {
                    Log.w(TAG, "cmd query user group list response fail: " + response);
                    mHandler.postDelayed(() -> UserRequest.getUserGroupList(mcu.getConnection(), 1), 3000);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPINFO: { // 获取用户组信息
                if (response == 0) {
                    BVCU_UCFG_UserGroupInfo groupInfo = (BVCU_UCFG_UserGroupInfo) command.stMsgContent.pData;

                    UserObserver.processUserQueryCmd((int) command.pUserData, response, command.iSubMethod, groupInfo);
                    EventBus.getDefault().post(new EventBusMessage(705, new Object[]{groupInfo}));

                    Log.i(TAG, "-----[ cmd query user group info response ]-----");
                    Log.i(TAG, "----groupInfo: " + gson.toJson(groupInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query user group info response fail: " + response);
                }

            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CMS_HTTPAPI: { //获取http api
                if (response == 0) {
                    // The HTTP API payload is stored even when it is null, and then user info is
                    // queried. This makes the HTTP API result the step that starts the user-info
                    // query.
                    BVCU_CMSCFG_HttpApi httpApi = (BVCU_CMSCFG_HttpApi) command.stMsgContent.pData;

                    Log.i(TAG, "-----[ cmd query server http api response ]-----");
                    Log.i(TAG, "----httpApi: " + gson.toJson(httpApi));
                    Log.i(TAG, "---------------------------------------------");

                    if (httpApi != null) {
                        String httpUrl = httpApi.szHttpUrl;
                        String httpsUrl = httpApi.szHttpsUrl;
                        // Only one trailing slash is cut, because the substring ends at the last
                        // slash. For example, "abc/" becomes "abc", and "abc//" becomes "abc/".
                        if (!TextUtils.isEmpty(httpUrl) && httpUrl.endsWith("/")) {
                            //截取除了最后一个斜杠的地址
                            httpApi.szHttpUrl = httpUrl.substring(0, httpUrl.lastIndexOf("/"));
                        }
                        if (!TextUtils.isEmpty(httpsUrl) && httpsUrl.endsWith("/")) {
                            //截取除了最后一个斜杠的地址
                            httpApi.szHttpsUrl = httpsUrl.substring(0, httpsUrl.lastIndexOf("/"));
                        }
                    }
                    // This runs outside the null check, so a null payload is still passed to
                    // setHttpApi.
                    HttpApiManager.getInstance().setHttpApi(context, httpApi);
                    // The user-info query is sent only after the HTTP API has been stored, and
                    // only on response 0.
                    UserObserver.queryUserInfo(mcu);
                } else {
                    Log.w(TAG, "cmd query server http api response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST: { // 获取群组列表
                if (response == 0) {
                    BVCU_Conf_BaseInfo[] baseInfoArr = (BVCU_Conf_BaseInfo[]) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query conf list response ]-----");
                    Log.i(TAG, "----iTargetIndex: " + command.iTargetIndex);
                    Log.i(TAG, "----baseInfoArr: " + gson.toJson(baseInfoArr));
                    Log.i(TAG, "---------------------------------------------");
                    // An empty conference list posts a code chosen by the target index: 603 for
                    // index 1 and 604 for index 3. Any other index posts nothing.
                    if (baseInfoArr == null) {
                        if (command.iTargetIndex == 1) {
                            EventBus.getDefault().post(new EventBusMessage(603));
                        } else if (command.iTargetIndex == 3) {
                            EventBus.getDefault().post(new EventBusMessage(604));
                        }
                    } else {
                        for (int i = 0; i < baseInfoArr.length; i++) {
                            int userData = (Integer) command.pUserData;
                            // Progress is 99 for each conference except the last, which gets 100.
                            // It is passed to ConfObserver as a three-element array with the
                            // progress, the target index and the base info.
                            int progress = (i == (baseInfoArr.length - 1)) ? 100 : 99;

                            // 进度、目标索引和群组基本信息一起传递
                            ConfObserver.processConfResponseCmd(userData, response, command.iMethod, command.iSubMethod, new Object[]{progress, command.iTargetIndex, baseInfoArr[i]});
                        }
                    }
                } else {
                    Log.w(TAG, "cmd query conf list response fail: " + response);
                    // The retry reuses the failed command's iTargetIndex, so the same kind of list
                    // is requested again after 3000 ms.
                    mHandler.postDelayed(() -> IMControl.getConfList(command.iTargetIndex), 3000);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO: { //获取群组信息
                // The payload is read before the result is checked, so that on failure its
                // conference ID can still be used to query again.
                BVCU_Conf_Info confInfo = (BVCU_Conf_Info) command.stMsgContent.pData;
                if (response == 0) {
                    // returnConf runs before ConfObserver receives the info. It may send a single
                    // return-to-conference request when this conference is the one the user should
                    // rejoin.
                    returnConf(confInfo);

                    ConfObserver.processConfResponseCmd((int) command.pUserData, response, command.iMethod, command.iSubMethod, confInfo);

                    Log.i(TAG, "-----[ cmd query conf info response ]-----");
                    Log.i(TAG, "----confInfo: " + gson.toJson(confInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query conf info response fail: " + response);

                    // A retry is scheduled only when the failed response still carries a
                    // conference object; without one there is no ID to ask for.
                    if (null != confInfo) {
                        Log.w(TAG, "cmd query conf info response fail research: " + confInfo.baseInfo.szName);
                        mHandler.postDelayed(() -> IMControl.getConfInfo(confInfo.baseInfo.szID), 3000);
                    }
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEFAULT: { //获取默认对讲组
                if (response == 0) {
                    // A null array returns from the method at once and leaves the default list
                    // unchanged.
                    BVCU_Conf_BaseInfo[] baseInfoArr = (BVCU_Conf_BaseInfo[]) command.stMsgContent.pData;
                    if (baseInfoArr == null) {
                        Log.i(TAG, "base info arr is null");
                        return;
                    }
                    // Entries are appended to whatever the default list already holds; this case
                    // does not clear it. When no join is pending, returnConf uses the first entry
                    // of this list.
                    for (int i = 0; i < baseInfoArr.length; i++) {
                        mcu.getDefaultConfList().add(baseInfoArr[i]);
                    }

                    // The group screen is refreshed only when it is currently registered with the
                    // application.
                    if (mcu.getDispatchGroupActivity() != null) {
                        mcu.getDispatchGroupActivity().refreshConfList();
                    }

                    Log.i(TAG, "-----[ cmd query conf default response ]-----");
                    Log.i(TAG, "----baseInfoArr: " + gson.toJson(baseInfoArr));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query conf default response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO: { //获取群组基本信息
                if (response == 0) {
                    BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) command.stMsgContent.pData;

                    ConfObserver.processConfResponseCmd((int) command.pUserData, response, command.iMethod, command.iSubMethod, baseInfo);

                    Log.i(TAG, "-----[ cmd query conf base info response ]-----");
                    Log.i(TAG, "----baseInfo: " + gson.toJson(baseInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query conf base info response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEL_LIST: { // 获取已删除的群组列表
                if (response == 0) {
                    // A null array posts code 606. Otherwise each deleted conference goes to
                    // ConfObserver on its own, wrapped in a one-element array. Unlike the
                    // conference list, no progress values are sent.
                    BVCU_Conf_BaseInfo[] baseInfoArr = (BVCU_Conf_BaseInfo[]) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query conf deleted list response ]-----");
                    Log.i(TAG, "----baseInfoArr: " + gson.toJson(baseInfoArr));
                    Log.i(TAG, "---------------------------------------------");

                    if (baseInfoArr == null) {
                        EventBus.getDefault().post(new EventBusMessage(606));
                    } else {
                        int userData = (Integer) command.pUserData;
                        for (BVCU_Conf_BaseInfo aBaseInfoArr : baseInfoArr) {
                            ConfObserver.processConfResponseCmd(userData, response, command.iMethod, command.iSubMethod, new Object[]{aBaseInfoArr});
                        }
                    }
                } else {
                    Log.w(TAG, "cmd query conf deleted list response fail: " + response);
                    mHandler.postDelayed(() -> IMControl.getConfDeletedList(), 3000);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS: { // 查询录像状态
                if (response == 0) {
                    BVCU_PUCFG_RecordStatus recordStatus = (BVCU_PUCFG_RecordStatus) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query pu record status response ]-----");
                    Log.i(TAG, "----recordStatus: " + gson.toJson(recordStatus));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query pu record status response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPLIST: { //获取pu群组列表
                if (response == 0) {
                    // A null array returns from the method and leaves the cached list as it was.
                    BVCU_PUCFG_GroupItem[] groupItemArr = (BVCU_PUCFG_GroupItem[]) command.stMsgContent.pData;

                    Log.i(TAG, "-----[ cmd query pu group list response ]-----");
                    Log.i(TAG, "----groupItemArr: " + gson.toJson(groupItemArr));
                    Log.i(TAG, "---------------------------------------------");

                    if (groupItemArr == null) {
                        return;
                    }

                    // The cached list is replaced as a whole, not merged, so it always matches the
                    // latest successful response.
                    puGroupList.clear();
                    puGroupList.addAll(Arrays.asList(groupItemArr));

                    Log.i(TAG, "puGroupList.size() = " + puGroupList.size());

                    // One group-info query is sent per item. Each answer comes back through the
                    // PU_GROUPINFO case and fills puGroupInfos, so that map may be incomplete
                    // until every answer has arrived.
                    for (int i=0; i < groupItemArr.length; i++) {
                        IMControl.getPuGroupInfo(groupItemArr[i]);
                    }

                } else {
                    Log.w(TAG, "cmd query pu group list response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPINFO: {//获取pu群组信息
                if (response == 0) {
                    // The payload's szID is used as the map key, so a group reported twice keeps
                    // only the newer details.
                    BVCU_PUCFG_GroupInfo groupInfo = (BVCU_PUCFG_GroupInfo) command.stMsgContent.pData;

                    updatePuGroupInfos(groupInfo);

                    Log.i(TAG, "-----[ cmd query pu group info response ]-----");
                    Log.i(TAG, "----groupInfo: " + gson.toJson(groupInfo));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query pu group info response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG: { //查询配置
                if (response == 0) {
                    BVCU_PUCFG_Config puConfig = (BVCU_PUCFG_Config) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query pu config response ]-----");
                    if (puConfig != null) {
                        Log.i(TAG, "----pJsonSchema: " + puConfig.pJsonSchema);
                        Log.i(TAG, "----pJsonConfig: " + puConfig.pJsonConfig);
                    }
                    Log.i(TAG, "---------------------------------------------");


                    // This is posted with the target ID even when the config payload is null. The
                    // null check above only controls logging.
                    EventBus.getDefault().post(new EventBusMessage(1604, new Object[]{command.szTargetID, puConfig}));
                } else {
                    Log.w(TAG, "cmd query pu config response fail: " + response);
                }
            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST: { //查询用户历史信息
                // The same sub-method serves several kinds of search. The token in pUserData
                // decides who gets the response: the PU list manager, the search-file manager, the
                // offline-message path, or the EventBus listeners.
                BVCU_Search_Response rsp = (BVCU_Search_Response) command.stMsgContent.pData;
                Log.i(TAG, "-----[ cmd query search list response ]-----");
                Log.i(TAG, "----rsp: " + gson.toJson(rsp));
                Log.i(TAG, "----iResult: " + response);
                Log.i(TAG, "---------------------------------------------");

                // The token is read once and used to look up both managers below, and it is
                // compared later with the offline-message token.
                int userData = (int) command.pUserData;

                PUListManager puListManager = mcu.getmCmdManager().getPUListMgr(userData);
                if (puListManager != null) {
                    // When a PU list manager owns this token, a failure is reported to it with a
                    // null payload and the method returns. In that case the search-file manager,
                    // the EventBus posts and the 899 failure message are all skipped.
                    if (response != 0) {
                        puListManager.processPUListResponse(userData, null, response);
                        return;
                    } else {
                        puListManager.processPUListResponse(userData, rsp, response);
                    }
                }

                // The search-file manager follows the same pattern and also receives the target
                // ID. On failure it returns early in the same way.
                SearchFileInfoManager searchFileInfoManager = mcu.getmCmdManager().getSearchFileInfoMgr(userData);
                if (searchFileInfoManager != null) {
                    if (response != 0) {
                        searchFileInfoManager.processPUListResponse(command.szTargetID, userData, null, response);
                        return;
                    } else {
                        searchFileInfoManager.processPUListResponse(command.szTargetID, userData, rsp, response);
                    }
                }

                // A response carries IM messages or UA entries, and IM messages are checked first.
                // A response that has both lists is handled only as messages.
                if (rsp != null) {
                    if (rsp.pIMMsgList != null) {
                        EventBus.getDefault().post(new EventBusMessage(890, new Object[]{
                                rsp,
                                (int) command.pUserData
                        }));
                        // temp collects messages until a group is ready to send. confMessage is
                        // the container built when a group is sent, and both are reset after each
                        // send.
                        ArrayList<BVCU_IM_Msg> temp = null;
                        BVCU_IM_Msgs confMessage = null;
                        for (int i = 0; i < rsp.pIMMsgList.length; i++) {
                            BVCU_Search_IMMsg imMsgs = rsp.pIMMsgList[i];
                            // userData does not change inside the loop, so if it is not the
                            // offline-message token the break runs on the first element. That
                            // means only the offline-message query goes through conference
                            // dispatch; other message searches only get the 890 post.
                            if (userData  == UserObserver.queryOfflineMsgToken) {
                                // Messages already marked as received are skipped without sending
                                // anything, and so are messages whose conference is not known
                                // locally. Messages without a conference ID are kept.
                                if (imMsgs.iHasBeenRecv == 0) {
                                    if (TextUtils.isEmpty(imMsgs.szConfID) || ConfUtils.groupExist(imMsgs.szConfID)) {
                                        if (temp == null) {
                                            temp = new ArrayList<>();
                                        }
                                        // Messages with order 0 or -1 are sent right away,
                                        // together with any messages still held in temp. Any other
                                        // order value is held until one of those arrives or the
                                        // list ends. For example, orders 1, 2, -1, 0 are sent as
                                        // one group of three and then a group of one.
                                        if (imMsgs.iCombMsgOrder == 0) {
                                            if (confMessage == null) {
                                                confMessage = new BVCU_IM_Msgs();
                                            }
                                            temp.add(imMsgs.stMsg);
                                        } else if (imMsgs.iCombMsgOrder == -1) {
                                            temp.add(imMsgs.stMsg);
                                        } else {
                                            // A message that is part of a combined group is added
                                            // to temp, and the loop moves on without sending
                                            // unless this is the last element. On the last
                                            // element, whatever has been collected is sent even
                                            // though no order 0 or -1 message has come.
                                            if (confMessage == null) {
                                                confMessage = new BVCU_IM_Msgs();
                                            }
                                            temp.add(imMsgs.stMsg);
                                            // 组合消息未到最后一条时继续收集
                                            if (i != (rsp.pIMMsgList.length - 1)) {
                                                continue;
                                            }
                                        }
                                        if (confMessage == null) {
                                            confMessage = new BVCU_IM_Msgs();
                                        }
                                        // The collected messages are copied into a new array of
                                        // exactly temp.size() entries, with iCount set to match.
                                        confMessage.im_Msg = new BVCU_IM_Msg[temp.size()];
                                        for (int j = 0; j < temp.size(); j++) {
                                            confMessage.im_Msg[j] = temp.get(j);
                                            // Every message in the group is tagged with the sender
                                            // ID of the message that triggered the send, not with
                                            // each message's own sender.
                                            confMessage.im_Msg[j].szJavaSourceName = imMsgs.szSendUserID;
                                        }
                                        confMessage.iCount = temp.size();
                                        IMControl.processConfMsg(confMessage);
                                        // Resetting both holders makes sure the next group starts
                                        // empty and cannot send messages that were already sent.
                                        temp.clear();
                                        confMessage = null;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    } else if (rsp.pUAList != null) {
                        // Each UA entry is cached by device ID before 891 is posted, so listeners
                        // that read getUaInfoMap() see this batch.
                        for (BVCU_Search_UAInfo uaInfo : rsp.pUAList) {
                            uaInfoMap.put(uaInfo.szDevID, uaInfo);
                        }
                        EventBus.getDefault().post(new EventBusMessage(891, new Object[]{
                                rsp,
                                (int) command.pUserData
                        }));
                    }
                }

                // 899 carries the token and the failing result. It is reached only when neither
                // manager owned this token, because the manager paths return early on failure.
                if (response != 0) {
                    EventBus.getDefault().post(new EventBusMessage(899, new Object[]{
                            (int) command.pUserData,
                            response
                    }));
                }

            }
            break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO:
                if (response == 0) {
                    // Any exception inside this block is logged and the case ends without the
                    // broadcast or the GPS post. For example, a null payload throws when
                    // deviceInfo.szID is read.
                    try {
                        BVCU_PUCFG_DeviceInfo deviceInfo = (BVCU_PUCFG_DeviceInfo) command.stMsgContent.pData;

                        mcu.setDeviceInfo(deviceInfo);

                        // The device info is stored before the "deviceinfo-result" broadcast is
                        // sent, so receivers can read it from the application.
                        Intent intentResult = new Intent();
                        intentResult.setAction("deviceinfo-result");
                        context.sendBroadcast(intentResult);

                        BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
                        // The position is copied from the device info into a GPS record without
                        // any change in scale, and posted with code 1500 as a one-element array.
                        gpsData.pPUID = deviceInfo.szID;
                        gpsData.iLatitude = deviceInfo.iLatitude;
                        gpsData.iLongitude = deviceInfo.iLongitude;
                        EventBusCustom.post(1500, new Object[]{new BVCU_PUCFG_GPSData[]{gpsData}});

                        Log.i(TAG, "-----[ cmd query pu device info response ]-----");
                        Log.i(TAG, "----deviceInfo: " + gson.toJson(deviceInfo));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu device info response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu device info response fail: " + response);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_Servers servers = (BVCU_PUCFG_Servers) command.stMsgContent.pData;

                        // The servers, online-control, encoder-channel, video-in and CMOS cases
                        // all store their payload through an application setter inside a try
                        // block. An exception there is logged and does not stop the method.
                        mcu.setbServers(servers);

                        Log.i(TAG, "-----[ cmd query pu servers response ]-----");
                        Log.i(TAG, "----servers: " + gson.toJson(servers));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu servers response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu servers response fail: " + response);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_OnlineControl onlineControl = (BVCU_PUCFG_OnlineControl) command.stMsgContent.pData;

                        mcu.setOnlineControl(onlineControl);

                        Log.i(TAG, "-----[ cmd query pu online control response ]-----");
                        Log.i(TAG, "----onlineControl: " + gson.toJson(onlineControl));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu online control response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu online control response fail: " + response);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_Wifi wifi = (BVCU_PUCFG_Wifi) command.stMsgContent.pData;
                        // The WiFi result is stored only on success, but the 1602 post below still
                        // runs when the query fails.
                        mcu.setWifi(wifi);

                        Log.i(TAG, "-----[ cmd query pu wifi response ]-----");
                        Log.i(TAG, "----wifi: " + gson.toJson(wifi));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu wifi response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu wifi response fail: " + response);
                }
                EventBus.getDefault().post(new EventBusMessage(1602, new Object[]{BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI, response}));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER:
                if (response == 0) {
                    // A null power payload returns from the method, so nothing is posted and no
                    // failure is logged.
                    BVCU_PUCFG_Power power = (BVCU_PUCFG_Power) command.stMsgContent.pData;
                    if (power == null) {
                        return;
                    }
                    // The original cmdCode goes with the battery value, which is divided by 1000
                    // with integer division. For example, 85999 becomes 85.
                    EventBus.getDefault().post(new EventBusMessage(2506,new Object[] {
                            cmdCode,
                            power.iBatteryPower / 1000
                    }));
                } else {
                    Log.w(TAG, "cmd query pu power response fail: " + response);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK:
                if (response == 0) {
                    BVCU_PUCFG_RadioNetwork[] radioNetworkArr = (BVCU_PUCFG_RadioNetwork[]) command.stMsgContent.pData;
                    // A null array becomes an empty list, so the application never stores null
                    // here after a successful query.
                    ArrayList<BVCU_PUCFG_RadioNetwork> listRadioNetwork = radioNetworkArr == null
                            ? new ArrayList<BVCU_PUCFG_RadioNetwork>()
                            : new ArrayList<>(Arrays.asList(radioNetworkArr));
                    mcu.setRadioNetworkList(listRadioNetwork);

                    Log.i(TAG, "-----[ cmd query pu radio network response ]-----");
                    Log.i(TAG, "----listArr: " + gson.toJson(radioNetworkArr));
                    Log.i(TAG, "---------------------------------------------");
                } else {
                    Log.w(TAG, "cmd query pu radio network response fail: " + response);
                }
                // 1602 is posted on success and on failure as {sub method, result}, so listeners
                // learn that the query finished either way. The same applies to the cases PU_WIFI,
                // PU_ENCODERCHANNEL, PU_VIDEOIN and PU_VIDEOIN_CMOS.
                EventBus.getDefault().post(new EventBusMessage(1602, new Object[]{BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK, response}));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_EncoderChannel encoderChannel = (BVCU_PUCFG_EncoderChannel) command.stMsgContent.pData;

                        mcu.setEncoderChannel(encoderChannel);

                        Log.i(TAG, "-----[ cmd query pu encoder channel response ]-----");
                        Log.i(TAG, "----encoderChannel: " + gson.toJson(encoderChannel));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu encoder channel response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu encoder channel response fail: " + response);
                }
                EventBus.getDefault().post(new EventBusMessage(1602, new Object[]{BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL, response}));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_VideoIn videoIn = (BVCU_PUCFG_VideoIn) command.stMsgContent.pData;

                        mcu.setbVideoIn(videoIn);

                        Log.i(TAG, "-----[ cmd query pu videoIn response ]-----");
                        Log.i(TAG, "----videoIn: " + gson.toJson(videoIn));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu videoIn response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu videoIn response fail: " + response);
                }
                EventBus.getDefault().post(new EventBusMessage(1602, new Object[]{BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN, response}));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS:
                if (response == 0) {
                    try {
                        BVCU_PUCFG_ImageExposure imageExposure = (BVCU_PUCFG_ImageExposure) command.stMsgContent.pData;

                        mcu.setImageExposure(imageExposure);

                        Log.i(TAG, "-----[ cmd query pu videoIn cmos response ]-----");
                        Log.i(TAG, "----videoIn cmos: " + gson.toJson(imageExposure));
                        Log.i(TAG, "---------------------------------------------");
                    } catch (Exception e) {
                        Log.w(TAG, "cmd query pu videoIn cmos response error: " + e.toString());
                    }
                } else {
                    Log.w(TAG, "cmd query pu videoIn cmos response fail: " + response);
                }
                EventBus.getDefault().post(new EventBusMessage(1602, new Object[]{BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS, response}));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD:
                if (response == 0) {
                    // The payload is cast to an upload config but not used further.
                    BVCU_PUCFG_UploadConfig uploadConfig = (BVCU_PUCFG_UploadConfig) command.stMsgContent.pData;
                } else {
                    Log.w(TAG, "cmd query pu upload response fail: " + response);
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZATTR: {
                if (response == 0) {
                    BVCU_PUCFG_PTZAttr ptzAttr = (BVCU_PUCFG_PTZAttr) command.stMsgContent.pData;
                    Log.i(TAG, "-----[ cmd query ptz attr response ]-----");
                    Log.i(TAG, "----ptz attr: " + gson.toJson(ptzAttr.stPreset));
                    Log.i(TAG, "---------------------------------------------");

                    // The target ID goes with the PTZ attributes, so listeners can match the
                    // answer to the device they asked about.
                    EventBus.getDefault().post(new EventBusMessage(1603, new Object[]{command.szTargetID, ptzAttr}));


                } else {
                    Log.w(TAG, "cmd query ptz attr response fail: " + response);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The group's szID is the key, so a repeated ID overwrites the earlier entry.
     */
    private void updatePuGroupInfos(BVCU_PUCFG_GroupInfo groupInfo) {
        puGroupInfos.put(groupInfo.szID, groupInfo);
    }

    /**
     * The live static map is returned, so callers see later updates and any change they make is
     * shared with this class.
     */
    public static HashMap<String, BVCU_PUCFG_GroupInfo> getPuGroupInfos() {
        return puGroupInfos;
    }

    /**
     * The live static list is returned; its contents are replaced by the next PU_GROUPLIST
     * response.
     */
    public static ArrayList<BVCU_PUCFG_GroupItem> getPuGroupList() {
        return puGroupList;
    }

    /**
     * The live static map is returned and keeps growing with each UA search response until
     * clear().
     */
    public static HashMap<String, BVCU_Search_UAInfo> getUaInfoMap() {
        return uaInfoMap;
    }

    /**
     * Decides whether this conference info belongs to the group the current user should rejoin. If
     * it does, and the user is a participant while the conference status is 1, a single return
     * request is sent.
     */
    private void returnConf(BVCU_Conf_Info confInfo) {
        String groupID = null;

        Log.i(TAG, "szUserName=" + mcu.getServerParam().szUserName + ", WaitJoinConfIDForUserName=" + mcu.getMcuShareDate().getWaitJoinConfIDForUserName()+",WaitForJoinConfID="+ mcu.getMcuShareDate().getWaitForJoinConfID());
        // A pending join ID is used only when it was recorded for the current server user name.
        // Otherwise the first default conference is the fallback. If neither applies, groupID
        // stays null and the method returns below.
        if (!TextUtils.isEmpty(mcu.getMcuShareDate().getWaitForJoinConfID()) && mcu.getServerParam().szUserName.equals(mcu.getMcuShareDate().getWaitJoinConfIDForUserName())) {
            groupID = mcu.getMcuShareDate().getWaitForJoinConfID();
        } else if (mcu.getDefaultConfList().size() > 0) {
            groupID = mcu.getDefaultConfList().get(0).szID;
            Log.i(TAG, "DefaultConfID="+groupID);
        }
        Log.i(TAG, "returnConf ConfID="+groupID);
        // Only the info for the chosen group goes further. An empty groupID, or info for any other
        // conference, returns without doing anything.
        if (TextUtils.isEmpty(groupID) || !confInfo.baseInfo.szID.equals(groupID)) {
            return;
        }

        // The group must also be in ConfObserver's list of conferences that include the current
        // user. If it is not there, the loop ends without a request.
        for (int j = 0; j < ConfObserver.getBaseInfosWithinMe().size(); j++) {
            if (alreadyReturnConf) {
                return;
            }
            // On the first base info with a matching ID, the method finishes within this branch;
            // any later entries in the list are not checked.
            if (ConfObserver.getBaseInfosWithinMe().get(j).szID.equals(groupID)) {
                BVCU_Conf_Participator_Info[] participatorArr = confInfo.pParticipators;

                // The participants are searched for the current server user name. Checking the
                // flag at each step stops the search at once if a request has already been sent.
                for (BVCU_Conf_Participator_Info participator : participatorArr) {
                    if (alreadyReturnConf) {
                        return;
                    }
                    // The request is sent only when the user is a participant and the conference
                    // status is 1; a participant with any other status gets nothing.
                    if (participator.szUserName.equals(mcu.getServerParam().szUserName) && confInfo.baseInfo.iConfStatus == 1) {
                        if (!alreadyReturnConf) {
                            int token = IMControl.requestReturnConf(confInfo.baseInfo.szID, participator);
                            Log.i(TAG, "return Conf token = " + token + " szName = " + confInfo.baseInfo.szName);
                            // Setting the static flag blocks any further return request from any
                            // instance until clear() runs.
                            alreadyReturnConf = true;
                        }
                        return;
                    }

                }
                // After the matching group has been checked, the method returns whether or not a
                // request was sent.
                return;
            }
        }
    }
}
