/*
 * Keeps in-memory static caches of user groups, users and online users, filled by query responses
 * and by server session notifications, and answers lookups over them. processUserQueryCmd upserts
 * each query result into the matching list, while processUserSessionNotify applies add, edit,
 * delete, login and logout events; both then forward the event to the single registered
 * UserStatusChanged callback, if one is set. getUserInfoTree rebuilds a nested group and user tree
 * from the group and user lists on each call. The class also tracks per-command query progress and
 * alerting conference message IDs. It probes the HTTP user-info endpoint and downloads user icons
 * on background threads.
 */
package com.mivibex.usermanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.adapter.BVCU_EVENT_TYPE;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_UCFG_User_OnlineInfo;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.entity.HttpApiUserInfoEntity;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//用户管理-用户信息观察者
public class UserObserver {
    private static final String TAG = "UserObserver";
    // 用户状态变化回调函数
    public interface UserStatusChanged {
        /**
         * 用户查询命令响应回调
         *
         * @param session  会话句柄
         * @param result   命令响应结果
         * @param cmdCode  命令码
         * @param respInfo 返回的查询结构
         */
        void OnQueryCmdResponse(int session, int result, int cmdCode, Object respInfo);

        /**
         * 用户会话通知事件
         *
         * @param eventType 事件类型
         * @param status    事件信息
         */
        void OnSessionCmdNotify(int eventType, Object status);
    }

    // 正在报警会议结束状态
    public final static int ALERTING_STATE_END = -1;
    public static int queryOfflineMsgToken = 0;
    /**
     * Only one observer is held at a time. A null value makes both process methods update the
     * caches without notifying anyone.
     */
    private static UserStatusChanged userStatusChanged = null;
    // 用户信息列表
    private static ArrayList<BVCU_UCFG_UserGroup> userGroupList = new ArrayList<>();     // 用户组信息列表
    private static ArrayList<BVCU_UCFG_UserGroupInfo> userGroupInfoList = new ArrayList<>(); // 用户组详细信息列表
    /**
     * Entries are keyed by sId. Query upserts replace the entry in place, so list order stays the
     * order of first arrival.
     */
    private static ArrayList<BVCU_UCFG_User> userList = new ArrayList<>();             // 用户信息列表
    private static ArrayList<BVCU_UCFG_UserInfo> userInfoList = new ArrayList<>();      // 用户详细信息列表
    /**
     * Online entries are keyed by iApplierID, not by user ID, so one account logged in on several
     * devices has several entries here.
     */
    private static ArrayList<BVCU_UCFG_User_Online> userOnlineList = new ArrayList<>();// 在线用户信息列表
    private static ArrayList<BVCU_UCFG_User_OnlineInfo> userOnlineInfoList = new ArrayList<>();// 在线用户详细信息列表
    /**
     * Set only by queryUserInfo, when a probe succeeds and HttpApiManager still holds the same
     * HTTP API object it started with. Read by getUserInfo and hasDeviceManagerPermission.
     */
    private static HttpApiUserInfoEntity userInfoEntity;//http接口用户信息
    // 用户查询状态列表
    private static HashMap<String, Integer> userQueryStateHashMap = new HashMap<>();
    // 正在报警会议列表
    private static HashMap<String, Long> alertingConfList = new HashMap<String, Long>();

    /**
     * 注册用户观察者
     * @param callback 回调接口
     */
    public static void registerObserver(UserStatusChanged callback) {
        // Replaces any callback registered earlier.
        userStatusChanged = callback;
    }

    /**
     * 取消:用户观察者
     */
    public static void unregisterObserver() {
        // The caches keep being updated after this; only the forwarding to an observer stops.
        userStatusChanged = null;
    }

    /**
     * 添加子节点树
     * @param userInfoTree 用户树节点
     * @return 子树中的用户组与用户列表
     */
    private static UserInfoTree addChildTree(UserInfoTree userInfoTree) {
        // Each of the three lists stays null when nothing matches, so leaf nodes carry null rather
        // than empty lists.
        ArrayList<BVCU_UCFG_User> users = null;
        ArrayList<BVCU_UCFG_UserGroup> userGroups = null;
        ArrayList<UserInfoTree> userTrees = null;
        // 遍历组列表，添加子节点树
        synchronized (userGroupList) {
            // A group is a direct child of this node when its sParentId equals the node's parent
            // id.
            for (BVCU_UCFG_UserGroup userGroup : userGroupList) {
                if (userGroup.sParentId.equals(userInfoTree.getParentId())) {
                    // Marking the node as having children is what makes recursiveAdd descend into
                    // the child trees built below.
                    userInfoTree.setChild(true);
                    if (userGroups == null) {
                        userGroups = new ArrayList<>();
                    }
                    userGroups.add(userGroup);

                    // Each child group gets its own tree node whose parent id is the group's sId,
                    // so the next level collects that group's subgroups and users.
                    UserInfoTree pTree = new UserInfoTree();
                    pTree.setParent(true);
                    pTree.setParentId(userGroup.sId);
                    if (userTrees == null) {
                        userTrees = new ArrayList<>();
                    }
                    userTrees.add(pTree);
                }
            }
        }
        // 遍历用户列表，添加用户
        synchronized (userList) {
            for (BVCU_UCFG_User user : userList) {
                // Users attach to the node whose parent id equals their sGroupId. A user whose
                // group is absent from the list never appears in the tree.
                if (user.sGroupId.equals(userInfoTree.getParentId())) {
                    if (users == null) {
                        users = new ArrayList<>();
                    }
                    users.add(user);
                }
            }
        }
        // The node is filled in place and also returned, so recursiveAdd can use either reference.
        userInfoTree.setUsers(users);
        userInfoTree.setUserGroups(userGroups);
        userInfoTree.setChildTrees(userTrees);
        return userInfoTree;
    }

    /**
     * 递归添加子节点树
     * @param userInfoTree 用户树节点
     */
    private static void recursiveAdd(UserInfoTree userInfoTree) {
        // Expands the tree depth first, one recursion level per level of group nesting. Parent
        // links must form a tree; a group that is its own ancestor would keep this recursion going
        // without end.
        UserInfoTree userTree = addChildTree(userInfoTree);
        // hasChild is true only when addChildTree found at least one child group, so getChildTrees
        // is non-null inside this branch.
        if (userTree.hasChild()) {
            for (UserInfoTree pTree : userTree.getChildTrees()) {
                recursiveAdd(pTree);
            }
        }
    }

    /**
     * 获取用户树节点
     * @return 用户树节点
     */
    public static UserInfoTree getUserInfoTree() {
        // The root node is given no parent id here, so which groups and users land at the top
        // level depends on the default parent id of a new UserInfoTree.
        UserInfoTree userInfoTree = new UserInfoTree();
        recursiveAdd(userInfoTree);
        return userInfoTree;
    }

    //获取全部用户组信息
    public static ArrayList<BVCU_UCFG_UserGroup> getAllUserGroups() {
        // This and the getters below return the live static lists, not copies. Callers iterating
        // them while updates arrive should lock on the list, as the methods here do.
        return userGroupList;
    }

    //获取全部用户组详细信息
    public static ArrayList<BVCU_UCFG_UserGroupInfo> getUserGroupInfos() {
        return userGroupInfoList;
    }

    //获取所有用户信息
    public static ArrayList<BVCU_UCFG_User> getAllUsers() {
        return userList;
    }

    //获取所有用户详细信息
    public static ArrayList<BVCU_UCFG_UserInfo> getUserInfos() {
        return userInfoList;
    }

    //获取所有在线用户信息
    public static ArrayList<BVCU_UCFG_User_Online> getAllUserOnlines() {
        return userOnlineList;
    }

    //获取在线用户详细信息
    public static ArrayList<BVCU_UCFG_User_OnlineInfo> getUserOnlineInfos() {
        return userOnlineInfoList;
    }

    /**
     * Clears the six lists and the query-state map, so userQueryReady returns false until states
     * are reported again. alertingConfList and userInfoEntity are left as they are; they have
     * their own clear methods.
     */
    public static void clearAllArrayList(){
        userGroupList.clear();
        userGroupInfoList.clear();
        userList.clear();
        userInfoList.clear();
        userOnlineList.clear();
        userOnlineInfoList.clear();
        userQueryStateHashMap.clear();
    }

    //处理用户查询命令
    public static void processUserQueryCmd(int session,int result, int cmdCode, Object respInfo) {
        // Each known sub-method casts respInfo to its matching type, so a payload of the wrong
        // type throws ClassCastException. Unknown codes return early and never reach the observer.
        switch (cmdCode){
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPLIST://用户组
                userGroupUpdate((BVCU_UCFG_UserGroup) respInfo);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPINFO://用户组详细信息
                userGroupInfoUpdate((BVCU_UCFG_UserGroupInfo) respInfo);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERLIST://用户
                userUpdate((BVCU_UCFG_User) respInfo);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERINFO://用户详细信息
                userInfoUpdate((BVCU_UCFG_UserInfo) respInfo);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINE://在线用户
                userOnlineUpdate((BVCU_UCFG_User_Online) respInfo);
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINEINFO://在线用户详细信息
                userOnlineInfoUpdate((BVCU_UCFG_User_OnlineInfo) respInfo);
                break;
            default:
            	return;
        }
        // The callback runs after the cache update, so an observer reading the lists sees the new
        // entry.
        if (userStatusChanged != null) {
            userStatusChanged.OnQueryCmdResponse(session,result, cmdCode, respInfo);
        }
    }

    //处理用户会话通知
    public static void processUserSessionNotify(int cmdCode, Object data, Object sourceId) {
        // Unlike the query path, these updates run without taking the list locks. For login and
        // logout events the payload forwarded to the observer is replaced by a built online
        // record.
        switch (cmdCode){
            case BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY:{//用户在线状态
                BVCU_UCFG_User_Online user_online;
                BVCU_Event_Source source = (BVCU_Event_Source) data;
                // Only login and logout events are handled; any other event type returns without
                // touching the lists or notifying.
                switch (source.iEventType) {
                    case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_USERLOGIN: {//上线
                        String szDevID = (String) sourceId;
                        // 添加在线用户到数组链表中
                        user_online = new BVCU_UCFG_User_Online();
                        // iStatus 1 marks the user as online. The event's iValue becomes
                        // iApplierID, the key that logout and the online lookups match on.
                        user_online.iStatus = 1;
                        user_online.iApplierID = source.iValue;
                        user_online.sUserId = source.szID;
                        user_online.szDevID = szDevID;
                        // Each login appends to both online lists, and the info entry wraps the
                        // same record object in stBase.
                        userOnlineList.add(user_online);
                        BVCU_UCFG_User_OnlineInfo user_onlineInfo = new BVCU_UCFG_User_OnlineInfo();
                        user_onlineInfo.stBase = user_online;
                        userOnlineInfoList.add(user_onlineInfo);
                        break;
                    }
                    case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_USERLOGOUT: {//下线
                        String szDevID = (String) sourceId;
                        // 删除用户在线信息
                        for (BVCU_UCFG_User_Online online : userOnlineList) {
                            // Removes only the first online entry whose applier ID equals the
                            // event's iValue. Breaking right after remove keeps the for-each loop
                            // from advancing over a list it has just changed, which would throw
                            // ConcurrentModificationException.
                            if (online.iApplierID == source.iValue) {
                                userOnlineList.remove(online);
                                break;
                            }
                        }
                        for (BVCU_UCFG_User_OnlineInfo online : userOnlineInfoList) {
                            if (online.stBase.iApplierID == source.iValue) {
                                userOnlineInfoList.remove(online);
                                break;
                            }
                        }
                        // This offline record, with iStatus 0, is built only to report to the
                        // observer; it is not stored in any list.
                        user_online = new BVCU_UCFG_User_Online();
                        user_online.iStatus = 0;
                        user_online.iApplierID = source.iValue;
                        user_online.sUserId = source.szID;
                        user_online.szDevID = szDevID;
                        break;
                    }
                    default:
                        return;
                }
                // The observer therefore receives a BVCU_UCFG_User_Online for both login and
                // logout, not the BVCU_Event_Source.
                data = user_online;
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDGROUP: {//用户组添加
                // The full group info is stored as received, and a summary group copying sId,
                // sName and sParentId is added so both lists hold the new group.
                BVCU_UCFG_UserGroupInfo groupInfo = (BVCU_UCFG_UserGroupInfo) data;
                userGroupInfoList.add(groupInfo);
                BVCU_UCFG_UserGroup group = new BVCU_UCFG_UserGroup();
                group.sId = groupInfo.sId;
                group.sName = groupInfo.sName;
                group.sParentId = groupInfo.sParentId;
                userGroupList.add(group);
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODGROUP: {//用户组信息编辑
                BVCU_UCFG_UserGroupInfo groupInfo = (BVCU_UCFG_UserGroupInfo) data;
                // Edits replace the first entry with a matching sId in each list, and the summary
                // entry is rebuilt as a fresh object. When no entry matches, nothing is added.
                for (int i = 0; i < userGroupInfoList.size(); i++) {
                    BVCU_UCFG_UserGroupInfo info = userGroupInfoList.get(i);
                    if (info.sId.equals(groupInfo.sId)) {
                        userGroupInfoList.set(i, groupInfo);
                        break;
                    }
                }
                for (int i = 0; i < userGroupList.size(); i++) {
                    BVCU_UCFG_UserGroup userGroup = userGroupList.get(i);
                    if (userGroup.sId.equals(groupInfo.sId)) {
                        BVCU_UCFG_UserGroup group = new BVCU_UCFG_UserGroup();
                        group.sId = groupInfo.sId;
                        group.sName = groupInfo.sName;
                        group.sParentId = groupInfo.sParentId;
                        userGroupList.set(i, group);
                        break;
                    }
                }
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELGROUP: {//用户组删除
                // Deletion matches by sId only and removes the first match from each list. Users
                // whose sGroupId points at the deleted group stay in userList.
                BVCU_UCFG_UserGroup group = (BVCU_UCFG_UserGroup) data;
                for (BVCU_UCFG_UserGroup userGroup : userGroupList) {
                    if (userGroup.sId.equals(group.sId)) {
                        userGroupList.remove(userGroup);
                        break;
                    }
                }
                for (BVCU_UCFG_UserGroupInfo groupInfo : userGroupInfoList) {
                    if (groupInfo.sId.equals(group.sId)) {
                        userGroupInfoList.remove(groupInfo);
                        break;
                    }
                }
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDUSER: {//用户添加
                // Same pairing as for groups: the full info is stored, and a summary user with
                // sId, sGroupId and sName is appended to userList.
                BVCU_UCFG_UserInfo user_info = (BVCU_UCFG_UserInfo) data;
                userInfoList.add(user_info);
                BVCU_UCFG_User user = new BVCU_UCFG_User();
                user.sId = user_info.sId;
                user.sGroupId = user_info.sGroupId;
                user.sName = user_info.sName;
                userList.add(user);
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODUSER: {//用户信息编辑
                // The received info object replaces the stored one at the same index. The summary
                // user is rebuilt so its name and group follow the edit.
                BVCU_UCFG_UserInfo userInfo = (BVCU_UCFG_UserInfo) data;
                for (int i = 0; i < userInfoList.size(); i++) {
                    BVCU_UCFG_UserInfo info = userInfoList.get(i);
                    if (info.sId.equals(userInfo.sId)) {
                        userInfoList.set(i, userInfo);
                        break;
                    }
                }
                for (int i = 0; i < userList.size(); i++) {
                    BVCU_UCFG_User user = userList.get(i);
                    if (user.sId.equals(userInfo.sId)) {
                        BVCU_UCFG_User newUser = new BVCU_UCFG_User();
                        newUser.sId = userInfo.sId;
                        newUser.sGroupId = userInfo.sGroupId;
                        newUser.sName = userInfo.sName;
                        userList.set(i, newUser);
                        break;
                    }
                }
                break;
            }
            case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELUSER: {//用户删除
                // Removes the first user and the first user info whose sId matches; the payload
                // only needs a valid sId.
                BVCU_UCFG_User user = (BVCU_UCFG_User) data;
                for (BVCU_UCFG_User tmpUser : userList) {
                    if (tmpUser.sId.equals(user.sId)) {
                        userList.remove(tmpUser);
                        break;
                    }
                }
                for (BVCU_UCFG_UserInfo userInfo : userInfoList) {
                    if (userInfo.sId.equals(user.sId)) {
                        userInfoList.remove(userInfo);
                        break;
                    }
                }
                break;
            }
            default:
            	return;
        }
        // Reached only for handled cases. data is the original payload, except for the login and
        // logout events, where it is the built online record.
        if (userStatusChanged != null){
            userStatusChanged.OnSessionCmdNotify(cmdCode, data);
        }
    }

    //更新用户组信息
    private static void userGroupUpdate(BVCU_UCFG_UserGroup group) {
        // Upsert by sId under the list's lock: a match is replaced at its index, and a new id is
        // appended.
        synchronized (userGroupList) {
            boolean bFind = false;
            for (int i = 0; i < userGroupList.size(); i++) {
                if (userGroupList.get(i).sId.equals(group.sId)) {
                    // When iTargetIndex is 0, the incoming group keeps the stored parent instead
                    // of its own. For example, stored sParentId "A" and incoming "B" with
                    // iTargetIndex 0 gives "A"; any other iTargetIndex gives "B".
                    if (group.iTargetIndex == 0) {
                        group.sParentId = userGroupList.get(i).sParentId;
                    }
                    userGroupList.set(i, group);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userGroupList.add(group);
            }
        }
    }

    //更新用户组详细信息
    private static void userGroupInfoUpdate(BVCU_UCFG_UserGroupInfo groupInfo) {
        // Same sId upsert as userGroupUpdate, without the parent-keeping rule.
        synchronized (userGroupInfoList) {
            boolean bFind = false;
            for (int i = 0; i < userGroupInfoList.size(); i++) {
                if (userGroupInfoList.get(i).sId.equals(groupInfo.sId)) {
                    userGroupInfoList.set(i, groupInfo);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userGroupInfoList.add(groupInfo);
            }
        }
    }

    //根据获取的指令更新用户信息列表
    private static void userUpdate(BVCU_UCFG_User user) {
        // Upsert by sId: a match is replaced at the same index, otherwise the user is appended.
        synchronized (userList) {
            boolean bFind = false;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).sId.equals(user.sId)) {
                    userList.set(i, user);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userList.add(user);
            }
        }
    }

    //根据获取的指令更新用户详细信息列表
    private static void userInfoUpdate(BVCU_UCFG_UserInfo userInfo) {
        // Upsert by sId, the same way as userUpdate.
        synchronized (userInfoList) {
            boolean bFind = false;
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userInfoList.get(i).sId.equals(userInfo.sId)) {
                    userInfoList.set(i, userInfo);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userInfoList.add(userInfo);
            }
        }
    }

    //根据获取的指令更新在线用户信息列表
    private static void userOnlineUpdate(BVCU_UCFG_User_Online onlineUser) {
        // Upsert keyed by iApplierID, so a second device of the same user adds an entry instead of
        // replacing one.
        synchronized (userOnlineList) {
            boolean bFind = false;
            for (int i = 0; i < userOnlineList.size(); i++) {
                if (userOnlineList.get(i).iApplierID == onlineUser.iApplierID) {
                    userOnlineList.set(i, onlineUser);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userOnlineList.add(onlineUser);
            }
        }
    }

    //根据获取的指令更新在线用户详细信息列表
    private static void userOnlineInfoUpdate(BVCU_UCFG_User_OnlineInfo onlineInfo) {
        // Keyed by stBase.iApplierID, so each entry and each incoming info must carry a non-null
        // stBase.
        synchronized (userOnlineInfoList) {
            boolean bFind = false;
            for (int i = 0; i < userOnlineInfoList.size(); i++) {
                if (userOnlineInfoList.get(i).stBase.iApplierID == onlineInfo.stBase.iApplierID) {
                    userOnlineInfoList.set(i, onlineInfo);
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                userOnlineInfoList.add(onlineInfo);
            }
        }
    }

    //从onlineUsers列表中查找第一个userName对应的onlineUser
    public static BVCU_UCFG_User_Online getUserOnlineForUserName(String userName) {
        // Returns the first match in list order, or null. Every stored sUserId must be non-null,
        // and a null userName simply matches nothing.
        synchronized (userOnlineList) {
            for (int i = 0; i < userOnlineList.size(); i++) {
                if (userOnlineList.get(i).sUserId.equals(userName)) {
                    return userOnlineList.get(i);
                }
            }
        }
        return null;
    }

    //优先从onlineUsers列表中查找同一账号登录的其它UA用户的onlineUser for userName
    public static BVCU_UCFG_User_Online getOtherUaUserOnlineForUserName(String userName,
                                                                        MCUApplication application) {
        // Prefers another session of the same account: sUserId equals userName, the device ID
        // contains "UA_", and the applier ID is not this application's own. For example, entries
        // (alice, UA_1, own id) and (alice, UA_2, other id) return the second.
        synchronized (userOnlineList) {
            for (int i = 0; i < userOnlineList.size(); i++) {
                if (userOnlineList.get(i).sUserId.equals(userName)
                        && userOnlineList.get(i).szDevID.contains("UA_")
                        && userOnlineList.get(i).iApplierID != application.getApplierID()) {
                    return userOnlineList.get(i);
                }
            }
        }

        // When no other session qualifies, falls back to the first entry for the name, which may
        // be this application's own session.
        return getUserOnlineForUserName(userName);
    }

    //从onlineUsers列表中查找所有的onlineUser for userName，对应用户可能在多台设备上登录
    public static ArrayList<BVCU_UCFG_User_Online> getUserOnlineListForUserName(String userName) {
        // 查找用户对应在线用户信息列表
        ArrayList<BVCU_UCFG_User_Online> onlineList = new ArrayList<>();
        // Builds a new list, which is empty when nothing matches; the elements are the shared
        // cached objects.
        synchronized (userOnlineList) {
            for (int i = 0; i < userOnlineList.size(); i++) {
                if (userOnlineList.get(i).sUserId.equals(userName)) {
                    onlineList.add(userOnlineList.get(i));
                }
            }
        }
        return onlineList;
    }

    //userName不为空时按用户名查找，否则按devID查找
    public static BVCU_UCFG_User_Online getUserOnlineForApplierID(String userName,
                                                                  String devID) {
        // A non-empty userName matches on sUserId and ignores devID, while a null or empty
        // userName matches on szDevID. For example, ("", "D1") returns the first entry whose
        // szDevID is "D1". No applier ID is compared.
        synchronized (userOnlineList) {
            for (int i = 0; i < userOnlineList.size(); i++) {
                if ((!TextUtils.isEmpty(userName) && userOnlineList.get(i).sUserId.equals(userName))
                        || TextUtils.isEmpty(userName) && userOnlineList.get(i).szDevID.equals(devID)) {
                    return userOnlineList.get(i);
                }
            }
        }
        return null;
    }

    public static BVCU_UCFG_User_Online getUserOnlineForDeviceID(String devID) {
        synchronized (userOnlineList) {
            for (int i = 0; i < userOnlineList.size(); i++) {
                // Entries with a null device ID are skipped, so a null devID never matches.
                if (userOnlineList.get(i).szDevID != null && userOnlineList.get(i).szDevID.equals(devID)) {
                    return userOnlineList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Scans the detailed online list by applier ID and returns null when none matches.
     */
    public static BVCU_UCFG_User_OnlineInfo getUserOnlineInfoForApplierID(int applierID) {
        synchronized (userOnlineInfoList) {
            for (int i = 0; i < userOnlineInfoList.size(); i++) {
                if (userOnlineInfoList.get(i).stBase.iApplierID == applierID) {
                    return userOnlineInfoList.get(i);
                }
            }
        }
        return null;
    }

    //根据userID获取applierID
    public static int getApplierIdByUserID(String userID) {
        // Returns 0 when the user is not online, so callers cannot tell a missing user from an
        // applier ID of 0.
        synchronized (userOnlineInfoList) {
            for (int i = 0; i < userOnlineInfoList.size(); i++) {
                if (userOnlineInfoList.get(i).stBase.sUserId.equals(userID)) {
                    return userOnlineInfoList.get(i).stBase.iApplierID;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the group object, not its name, matched by sId. ID must be non-null.
     */
    public static BVCU_UCFG_UserGroup getUserGroupNameForID(String ID) {
        synchronized (userGroupList) {
            for (int i = 0; i < userGroupList.size(); i++) {
                if (ID.equals(userGroupList.get(i).sId)) {
                    return userGroupList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Matches on sName and returns the first group with that name; name must be non-null.
     */
    public static BVCU_UCFG_UserGroup getUserGroupForName(String name) {
        synchronized (userGroupList) {
            for (int i = 0; i < userGroupList.size(); i++) {
                if (name.equals(userGroupList.get(i).sName)) {
                    return userGroupList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Matches on sId and returns null when the ID is absent.
     */
    public static BVCU_UCFG_UserGroupInfo getUserGroupInfoForID(String ID) {
        synchronized (userGroupInfoList) {
            for (int i = 0; i < userGroupInfoList.size(); i++) {
                if (userGroupInfoList.get(i).sId.equals(ID)) {
                    return userGroupInfoList.get(i);
                }
            }
        }
        return null;
    }

    public static String getUserNameForID(String ID) {
        // A null or empty ID and an unknown ID both yield "", never null.
        if (TextUtils.isEmpty(ID)) {
            return "";
        }
        synchronized (userList) {
            for (int i = 0; i < userList.size(); i++) {
                if (ID.equals(userList.get(i).sId)) {
                    return userList.get(i).sName;
                }
            }
        }

        return "";
    }

    public static BVCU_UCFG_User getUserForUserName(String userName) {
        synchronized (userList) {
            for (int i = 0; i < userList.size(); i++) {
                // Compares userName against sId, not sName, so callers pass the account ID here.
                // userName must be non-null.
                if (userName.equals(userList.get(i).sId)) {
                    return userList.get(i);
                }
            }
        }
        return null;
    }

    public static BVCU_UCFG_UserInfo getUserInfoForUserName(String userName) {
        synchronized (userInfoList) {
            for (int i = 0; i < userInfoList.size(); i++) {
                // Matches userName against sId, the same way as getUserForUserName.
                if (userInfoList.get(i).sId.equals(userName)) {
                    return userInfoList.get(i);
                }
            }
        }
        return null;
    }

    //更新用户查询状态
    public static void updateUserStateEntities(String cmdName, int type, int state,
                                               MCUApplication application) {
        // Type 0 records progress under a key such as "user.group-0". Type 1 with state 100
        // re-requests the group list or user list for "user.group" or "user"; other types and
        // states are ignored.
        if (type == 0) {
            userQueryStateHashMap.put(cmdName + "-" + type, state);
        } else if (type == 1) {
            if (cmdName.equals("user.group") && state == 100) {
                UserRequest.getUserGroupList(application.getConnection(), 0);
            } else if (cmdName.equals("user") && state == 100) {
                UserRequest.getUserList(application.getConnection(), 0);
            }
        }
    }

    //获取用户查询状态 true 全部查询完成
    private static boolean getUserQueryStateReady(String cmdName, int type) {
        // State 100 means complete; a key never reported counts as not ready.
        Integer state = userQueryStateHashMap.get(cmdName + "-" + type);
        if (state != null && state == 100) {
            return true;
        } else {
            return false;
        }
    }

    //判断用户信息是否查询完成
    public static boolean userQueryReady() {
        // Ready only when group, user and online-user queries have each reported state 100 with
        // type 0.
        boolean state = getUserQueryStateReady("user.group", 0)
                && getUserQueryStateReady("user", 0)
                && getUserQueryStateReady("user.online", 0);
        return state;
    }

    /**
     * 设置正在呼叫的会议状态
     *
     * @param meetingConfNum   会议号码
     * @param alertingMsgState 会议状态 -1结束,其他:报警消息ID
     */
    public static void setAlertingConfState(String meetingConfNum, long alertingMsgState) {
        // Stores or overwrites the message ID for this conference, where -1 marks the alert as
        // ended.
        alertingConfList.put(meetingConfNum, alertingMsgState);
        if (alertingConfList.size() > 0) {
            for (Map.Entry<String, Long> entry : alertingConfList.entrySet()) {
                String key = entry.getKey();
                long value = entry.getValue();
            }
        }
    }

    public static long getAlertMsgId(String confNum) {
        if (alertingConfList.size() > 0) {
            // A missing conference and an ended one both give -1. For example, after
            // setAlertingConfState("100", 7) this returns 7, and after setAlertingConfState("100",
            // -1) it returns -1.
            if (alertingConfList.get(confNum) == null || alertingConfList.get(confNum) == -1) {
                return -1;
            } else {
                return alertingConfList.get(confNum);
            }
        }
        return -1;
    }

    public static void clearAlertingList() {
        alertingConfList.clear();
    }

    /**
     * 通过http的get方式请求用户信息
     * @param application 应用程序
     */
    public static void queryUserInfo(MCUApplication application) {
        // httpType 0 probes only HTTP, 1 only HTTPS, and 2 probes both on two parallel threads.
        // Each thread GETs the user-info endpoint and parses the body as HttpApiUserInfoEntity.
        int httpType = application.getMPUApplication().getMpuShareDate().getHttpType();
        if (httpType == 0 || httpType == 2) {
            // Enabled optimistically before the probe, then overwritten with the probe's real
            // outcome.
            HttpApiManager.getInstance().setHttpEnable(true);
            new Thread(() -> {
                HttpApiManager httpApiManager = HttpApiManager.getInstance();
                Map<String, String> headers = new HashMap<>();
                BVCU_CMSCFG_HttpApi httpApi = httpApiManager.getHttpApi();
                // Without a configured HTTP API object the thread ends, and the flag set above
                // stays true.
                if (httpApi == null) {
                    return;
                }
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String url = httpApi.szHttpUrl + "/bvcsp/v1/auth/userinfo";
                Gson gson = new Gson();
                HttpApiUserInfoEntity httpApiUserInfoEntity = null;
                try {
                    httpApiUserInfoEntity = gson.fromJson(FaceHttpUtils.get(url, headers),
                            HttpApiUserInfoEntity.class);
                } catch (Exception e) {
                    Log.e(TAG, "queryUserInfo http url error: " + e.getMessage() + ", url: "
                            + url, e);
                }
                // A thrown exception or a null parse result both count as failure and disable
                // HTTP.
                boolean isHttpEnable = httpApiUserInfoEntity != null;
                httpApiManager.setHttpEnable(isHttpEnable);
                Log.d("HttpApiManager", "http enable: " + isHttpEnable);
                // If HttpApiManager switched to another API object while the request ran, only the
                // enable flag is kept; the user info and transport choice are discarded.
                if (httpApi != httpApiManager.getHttpApi()) {
                    Log.d(TAG, "queryUserInfo httpApi: " + httpApi + ", httpApiManager.httpApi: "
                            + HttpApiManager.getInstance().getHttpApi());
                } else {
                    if (!isHttpEnable) {
                        return;
                    }
                    userInfoEntity = httpApiUserInfoEntity;
                    // For type 2, HTTP is chosen only if HTTPS is not enabled at this moment. If
                    // the HTTPS thread finished first and succeeded, this branch leaves HTTPS in
                    // place.
                    if (httpType == 0) {
                        FaceHttpUtils.setUseHttps(false);
                    } else if (!httpApiManager.isHttpsEnable()) {
                        httpApiManager.setUseHttps(false);
                        FaceHttpUtils.setUseHttps(false);
                    }
                    if (userInfoEntity != null) {
                        // The network interface set-up runs only after a successful probe has
                        // stored the user info.
                        httpApiManager.initNetworkInterface(application);
                    }
                    // The event is posted only after a successful probe against an unchanged API
                    // object.
                    EventBus.getDefault().post(new EventBusMessage(3320));
                }
            }).start();
        }
        if (httpType == 1 || httpType == 2) {
            // Same probe as above against szHttpsUrl, with its own enable flag.
            HttpApiManager.getInstance().setHttpsEnable(true);
            new Thread(() -> {
                HttpApiManager httpApiManager = HttpApiManager.getInstance();
                Map<String, String> headers = new HashMap<>();
                BVCU_CMSCFG_HttpApi httpApi = httpApiManager.getHttpApi();
                if (httpApi == null) {
                    return;
                }
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String url = httpApi.szHttpsUrl + "/bvcsp/v1/auth/userinfo";
                Gson gson = new Gson();
                HttpApiUserInfoEntity httpApiUserInfoEntity = null;
                try {
                    httpApiUserInfoEntity = gson.fromJson(FaceHttpUtils.get(url, headers),
                            HttpApiUserInfoEntity.class);
                } catch (Exception e) {
                    Log.e(TAG, "queryUserInfo https url error: " + e.getMessage() + ", url: "
                            + url, e);
                }
                boolean isHttpsEnable = httpApiUserInfoEntity != null;
                httpApiManager.setHttpsEnable(isHttpsEnable);
                Log.d(TAG, "https enable: " + isHttpsEnable);
                if (httpApi != httpApiManager.getHttpApi()) {
                    Log.d(TAG, "queryUserInfo httpApi: " + httpApi + ", httpApiManager.httpApi: "
                            + HttpApiManager.getInstance().getHttpApi());
                } else {
                    if (!isHttpsEnable) {
                        return;
                    }
                    // In type 2 both threads write userInfoEntity, so the one that finishes last
                    // leaves its result.
                    userInfoEntity = httpApiUserInfoEntity;
                    // A successful HTTPS probe always switches to HTTPS. In type 2 this overrides
                    // an HTTP choice made earlier by the other thread.
                    if (httpType == 1) {
                        FaceHttpUtils.setUseHttps(true);
                    } else {
                        httpApiManager.setUseHttps(true);
                        FaceHttpUtils.setUseHttps(true);
                    }
                    if (userInfoEntity != null) {
                        httpApiManager.initNetworkInterface(application);
                    }
                    EventBus.getDefault().post(new EventBusMessage(3320));
                }
            }).start();
        }
    }

    /**
     * 下载用户头像
     * @param context 安卓上下文
     * @param id 用户id
     * @param callback 下载回调函数
     */
    public static void downloadUserIcon(Context context, String id,
                                        WorkOrderManager.Callback callback) {
        // The work runs on a new thread, so the callback is invoked off the calling thread.
        new Thread(() -> {
            String rootUrl = HttpApiManager.getInstance().getRootUrl();
            if (TextUtils.isEmpty(rootUrl)) {
                Log.e(TAG, "downloadUserIcon failed. root url is null");
                return;
            }
            String fileId = "";
            // Looks up the user's profile by id. A usable reply has code 0 and a string
            // data.fileid.
            String url = rootUrl + "/bvnru/v1/search/profile/" + id;
            try {
                String result = FaceHttpUtils.get(url, null);
                Log.d(TAG, "get user icon result: " + result);
                JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
                // A malformed body, a non-zero code or a missing field leaves fileId empty;
                // exceptions are only logged.
                if (jsonObject.get("code").getAsInt() == 0) {
                    JsonObject dataObject = jsonObject.getAsJsonObject("data");
                    fileId = dataObject.get("fileid").getAsString();
                }
            } catch (Exception e) {
                Log.e(TAG, "request user icon failed. " + e.getMessage());
            }
            // When no file ID is found, the callback is never invoked.
            if (TextUtils.isEmpty(fileId)) {
                Log.e(TAG, "can't find user icon.");
                return;
            }
            // Icons are cached under their file ID. An existing file reports result 0 at once,
            // without downloading.
            File file = getUserIconFile(context, fileId);
            if (file.exists()) {
                callback.onResult(0, new Object[]{fileId});
            } else {
                String localPath = file.getAbsolutePath();
                // Effectively final copy so the lambda below can capture the file ID.
                String iconFileId = fileId;
                // The callback receives the download's result code together with the file ID.
                WorkOrderManager.getInstance(context).downloadFile(fileId, localPath,
                        (result, data) -> callback.onResult(result, new Object[]{iconFileId}));
            }
        }).start();
    }

    /**
     * 获取头像文件
     * @param context 安卓上下文
     * @param fileName 文件名称
     * @return 文件对象
     */
    public static File getUserIconFile(Context context, String fileName) {
        // Icons live in the app's external "Icons" directory, named by file ID.
        return new File(context.getExternalFilesDir("Icons"), fileName);
    }

    /**
     * 获取用户信息
     * @return 用户信息
     */
    public static HttpApiUserInfoEntity getUserInfo() {
        // Null until a probe succeeds, and again after clearUserInfo.
        return userInfoEntity;
    }

    /**
     * 获取"deviceManager"权限
     *
     * @return 是否有"deviceManager"权限
     */
    public static boolean hasDeviceManagerPermission() {
        try {
            // A missing entity or a non-zero code means no permission. A null data or permissions
            // list throws, and the catch below turns that into false.
            if (userInfoEntity == null || userInfoEntity.code != 0) {
                return false;
            }
            for (HttpApiUserInfoEntity.Data.Permission permission :
                    userInfoEntity.data.permissions) {
                // Requires the "deviceManager" permission at exactly level 1; any other level is
                // refused.
                if (permission.id.equals("deviceManager") && permission.level == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        // Afterwards getUserInfo returns null and hasDeviceManagerPermission returns false until
        // the next successful probe.
        userInfoEntity = null;
    }
}
