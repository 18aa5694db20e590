/*
 * Ranks users by where they sit in a UserInfoTree. A depth-first search, with level 1 at the root,
 * finds the node whose user list holds an id, records that node and its depth, and flags the user
 * as admin when the group id is "Admin". compareUserPermission decides by admin flag first, then
 * by depth. For different depths it searches down from the shallower user's node to the deeper
 * level for a node sharing the deeper node's parent id, which separates a direct superior from an
 * unrelated one. Both searches report a hit by throwing an Exception that the caller catches.
 * Every overload taking ids or records funnels into the String-pair overload.
 */
package com.mivibex.usermanager;

import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_User_Online;

import java.util.ArrayList;

public class UserPermission {

    /**
     * Results are from the source user's view: ABOVE or BELOW for a linked superior or
     * subordinate, EQUAL for the same level and group, the NORELEVANT forms when no such link is
     * found, and UNKNOWN when a user can't be resolved.
     */
    public static enum Permission {
        ABOVE, BELOW, EQUAL,
        NORELEVANTABOVE, NORELEVANTBELOW, NORELEVANTEQUAL,
        UNKNOWN;
    }

    /**
     * Result of one lookup: level, the matched user and the node holding it, filled by
     * recursiveFindUser. On a miss it keeps its defaults (0, null, null, false). As a non-static
     * inner class it needs a UserPermission instance.
     */
    public class UserPermissionInfo {

        public int level;
        public BVCU_UCFG_User user;
        public UserInfoTree curTree;
        public boolean isAdmin = false;
    }

    /**
     * Tree searched by every lookup; updateUserTree replaces it, and the String-pair compare
     * returns UNKNOWN while it is null.
     */
    private UserInfoTree mTree;

    /**
     * Group id compared exactly, case-sensitively, with the found user's sGroupId to set isAdmin.
     */
    private final String AdminGroupId = "Admin";

    public UserPermission(UserInfoTree userTree) {
        mTree = userTree;
    }

    public UserInfoTree getUserTree() {
        return mTree;
    }

    public void updateUserTree(UserInfoTree userTree) {
        mTree = userTree;
    }

    /**
     * Linear scan on exact sId; the first match wins on duplicate ids, and a null or empty list
     * gives null. userId must be non-null because equals is called on it.
     */
    private BVCU_UCFG_User findUser(String userId, ArrayList<BVCU_UCFG_User> users) {
        if (users == null || users.size() == 0)
            return null;

        for (BVCU_UCFG_User user : users) {
            if (userId.equals(user.sId)) {
                return user;
            }
        }

        return null;
    }

    /**
     * 递归寻找用户信息
     * @param info 用户权限信息
     * @param curTree 用户信息树
     * @param userId 用户id
     * @param level 层数
     * @throws Exception 抛出异常
     */
    private void recursiveFindUser(UserPermissionInfo info, UserInfoTree curTree,
                                   String userId, int level) throws Exception {
        //搜索当前组下用户信息， 查找正确，则填充数据，并抛出异常
        BVCU_UCFG_User user = findUser(userId, curTree.getUsers());
        // A hit fills info and throws, which unwinds every recursion level back to
        // findUserFromTree; without the throw the scan would go on.
        if (user != null) {
            info.level = level;
            info.user = user;
            info.curTree = curTree;

            throw new Exception("Find it, throw exception");
        }

        //遍历当前组的所有子用户组，并递归寻找用户
        if (curTree.hasChild() == true) {
            // Each child's users are checked at level + 1, then that child is searched
            // recursively, which checks the same users again before going deeper. Example: a user
            // in a grandchild is found at level 3. Children are scanned in list order.
            for (UserInfoTree subTree : curTree.getChildTrees()) {
                //遍历子组逻辑
                user = findUser(userId, subTree.getUsers());
                if (user != null) {
                    info.level = level + 1;
                    info.user = user;
                    info.curTree = subTree;

                    throw new Exception("Find it, throw exception");
                }

                recursiveFindUser(info, subTree, userId, level + 1);
            }
        }
    }

    /**
     * 递归寻找父用户id
     * @param sParentId 父用户id
     * @param curTree   用户信息树
     * @param curLevel  当前层数
     * @param endLevel  比较的层数
     * @throws Exception 抛出异常
     */
    private void recursiveFindParentId(String sParentId, UserInfoTree curTree,
                                       int curLevel, int endLevel) throws Exception {
        // Descends one level per call until curLevel equals endLevel, then compares that node's
        // parent id. A match throws, a mismatch returns normally, and nodes without a child list
        // end their branch.
        if (curLevel == endLevel) {
            if (curTree.getParentId().equals(sParentId)) {
                throw new Exception("Find it, throw exception");
            }
        } else {
            //判断是否包含子节点
            if (curTree.getChildTrees() == null)
                return;

            for (UserInfoTree subTree : curTree.getChildTrees()) {
                recursiveFindParentId(sParentId, subTree, curLevel + 1, endLevel);
            }
        }
    }

    /**
     * Search starts at level 1 on mTree. The catch is the found path, and admin is marked only
     * there; a miss throws nothing and returns result with user null.
     */
    private UserPermissionInfo findUserFromTree(String userId) {
        UserPermissionInfo result = new UserPermissionInfo();
        try {
            recursiveFindUser(result, mTree, userId, 1);
        } catch (Exception e) {

            if (result.user != null && result.user.sGroupId.equals(AdminGroupId)) {
                result.isAdmin = true;
            }
        }

        return result;
    }

    /**
     * 获取用户权限等级
     *
     * @param userId 用户id
     * @return return user permission level
     */
    public int getUserPermissionLevel(String userId) {
        // -1 for a null or absent id; otherwise the depth, which is 1 for users listed directly on
        // mTree.
        if (userId == null)
            return -1;

        UserPermissionInfo info = findUserFromTree(userId);
        if (info.user == null)
            return -1;

        return info.level;
    }

    /**
     * Returns null rather than an empty info, and compareUserPermission maps a null info to
     * UNKNOWN.
     */
    public UserPermissionInfo getUserPermissionInfo(String userId) {
        if (userId == null)
            return null;

        UserPermissionInfo info = findUserFromTree(userId);
        if (info.user == null)
            return null;

        return info;
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param srcInfo  源用户，此函数中，权限较高或者权限居中
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(UserPermissionInfo srcInfo, UserPermissionInfo destInfo) {
        if (srcInfo == null || destInfo == null)
            return Permission.UNKNOWN;

        if (srcInfo.user == null)
            return Permission.UNKNOWN;

        if (destInfo.user == null)
            return Permission.UNKNOWN;

        //首先判断是否是管理员
        if (srcInfo.isAdmin && !destInfo.isAdmin) {
            // Admin status outranks depth: an admin against a non-admin is decided here at any
            // levels, while two admins or two non-admins fall through to the depth comparison.
            return Permission.ABOVE;
        }
        if (destInfo.isAdmin && !srcInfo.isAdmin) {
            return Permission.BELOW;
        }

        //其次比较找到的用户的层数，层数小（级别高）为直接上级，层数等于则可能存在同级，大于则低
        if (srcInfo.level == destInfo.level) {
            // Same depth: matching group ids give EQUAL and anything else gives NORELEVANTEQUAL,
            // with no tree search.
            if (srcInfo.user.sGroupId.equals(destInfo.user.sGroupId)) {
                return Permission.EQUAL;
            } else {
                return Permission.NORELEVANTEQUAL;
            }
        } else if (srcInfo.level < destInfo.level) {
            UserInfoTree tree = srcInfo.curTree;
            try {
                // With src at level 2 and dest at level 4, src's grandchildren are checked for
                // dest node's parent id. A match throws, giving ABOVE; a normal return gives
                // NORELEVANTABOVE.
                recursiveFindParentId(destInfo.curTree.getParentId(), tree, srcInfo.level, destInfo.level);

                return Permission.NORELEVANTABOVE;
            } catch (Exception e) {
                return Permission.ABOVE;
            }
        } else if (srcInfo.level > destInfo.level) {
            UserInfoTree tree = destInfo.curTree;
            try {
                // Mirror case with the roles swapped: a match under dest's node gives BELOW, and
                // no match gives NORELEVANTBELOW.
                recursiveFindParentId(srcInfo.curTree.getParentId(), tree, destInfo.level, srcInfo.level);

                return Permission.NORELEVANTBELOW;
            } catch (Exception e) {
                return Permission.BELOW;
            }
        }

        return Permission.UNKNOWN;
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param sUser    源用户id
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(String sUser, String destInfo) {
        //手工判空
        if (mTree == null)
            return Permission.UNKNOWN;

        if (sUser == null || destInfo == null)
            return Permission.UNKNOWN;

        // Each id costs a full tree walk; if either user is missing the result is UNKNOWN before
        // any comparison.
        UserPermissionInfo srcInfo = findUserFromTree(sUser);
        if (srcInfo.user == null)
            return Permission.UNKNOWN;
        UserPermissionInfo destUserInfo = findUserFromTree(destInfo);
        if (destUserInfo.user == null)
            return Permission.UNKNOWN;

        return compareUserPermission(srcInfo, destUserInfo);
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param sUser    源用户id
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(String sUser, BVCU_UCFG_User destInfo) {
        if (destInfo == null)
            return Permission.UNKNOWN;

        // A null sUser is left to the String-pair overload, which returns UNKNOWN.
        return compareUserPermission(sUser, destInfo.sId);
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param sUser    源用户
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(BVCU_UCFG_User sUser, BVCU_UCFG_User destInfo) {
        if (sUser == null || destInfo == null)
            return Permission.UNKNOWN;

        // Only the sId values are used, so users are looked up again in the current tree rather
        // than compared as the passed records.
        return compareUserPermission(sUser.sId, destInfo);
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param sUser    源在线用户
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(BVCU_UCFG_User_Online sUser, String destInfo) {
        if (sUser == null)
            return Permission.UNKNOWN;

        // Uses the online record's sUserId; a null destInfo becomes UNKNOWN in the String-pair
        // overload.
        return compareUserPermission(sUser.sUserId, destInfo);
    }

    /**
     * 比较两个用户的权限高低，并返回相关权限结果.
     *
     * @param sUser    源在线用户
     * @param destInfo 目的用户，此函数中，权限较低或者权限居中
     * @return 权限比较结果
     */
    public Permission compareUserPermission(BVCU_UCFG_User_Online sUser, BVCU_UCFG_User destInfo) {
        if (sUser == null || destInfo == null)
            return Permission.UNKNOWN;

        // Same as above, but the destination is resolved through its record's sId via the
        // String-and-user overload.
        return compareUserPermission(sUser.sUserId, destInfo);
    }
}
