/*
 * Builds BVCU_Command objects for user and user-group management and sends each through the given
 * MainService.Connection. Each method returns sendCmd's int, or -1 without sending when the
 * connection is null. The static query methods put either a list index into iTargetIndex or a
 * single record into the payload. The add, modify, delete, password and kickout requests use
 * BVCU_METHOD_CONTROL and are instance methods, so they need a UserRequest object. Every command
 * that carries a payload sets iDataCount to 1 and stores the caller's object in pData.
 */
package com.mivibex.usermanager;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_Kickout;
import com.mivibex.adapter.BVCU_UCFG_ModPasswd;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.service.MainService;

/**
 * 用户管理命令请求, iMethod 1 为查询, 2 为修改
 */
public class UserRequest {

	/**
	 * iUserGroupIndex goes unchanged into iTargetIndex; no payload is attached, so stMsgContent
	 * keeps whatever BVCU_Command sets by default.
	 */
	public static int getUserGroupList(MainService.Connection connection, int iUserGroupIndex) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPLIST;
		stCmd.iTargetIndex = iUserGroupIndex;
	
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * The group record is stored by reference as the only payload item; only sendCmd's int comes
	 * back from this call.
	 */
	public static int getUserGroupInfo(MainService.Connection connection, BVCU_UCFG_UserGroup pInGroups) {
		if (connection == null) { return -1; }
	
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPINFO;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInGroups;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Same shape as getUserGroupList, with the user-list sub-method and iUserIndex as the target
	 * index.
	 */
	public static int getUserList(MainService.Connection connection, int iUserIndex) {
		if (connection == null) { return -1; }
		
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERLIST;
		stCmd.iTargetIndex = iUserIndex;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * A single user record is the payload; the caller's object is handed over as is, not copied.
	 */
	public static int getUserInfo(MainService.Connection connection, BVCU_UCFG_User pInUsers) {
		if (connection == null) { return -1; }
		
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERINFO;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInUsers;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Index-based query like the list requests; iTargetIndex is passed through unchecked, negative
	 * values included.
	 */
	public static int getOnlineUser(MainService.Connection connection, int iTargetIndex) {
		if (connection == null) { return -1; }
		
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINE;
		stCmd.iTargetIndex = iTargetIndex;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * The payload is an online-user record, the same type the online overloads of UserPermission
	 * read sUserId from.
	 */
	public static int getOnlineUserInfo(MainService.Connection connection, BVCU_UCFG_User_Online pInUserOnlineID) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINEINFO;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInUserOnlineID;

		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Add and modify take the fuller BVCU_UCFG_UserGroupInfo, while delete takes only a
	 * BVCU_UCFG_UserGroup.
	 */
	public int addUserGroup(MainService.Connection connection, BVCU_UCFG_UserGroupInfo pInGroups) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDGROUP;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInGroups;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Identical to addUserGroup except for the MODGROUP sub-method.
	 */
	public int modifyUserGroup(MainService.Connection connection, BVCU_UCFG_UserGroupInfo pInGroups) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODGROUP;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInGroups;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Deletion sends the lighter group record used by getUserGroupInfo, not the info record used
	 * for add and modify.
	 */
	public int deleteUserGroup(MainService.Connection connection, BVCU_UCFG_UserGroup pInGroups) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELGROUP;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInGroups;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Add and modify send BVCU_UCFG_UserInfo, while deleteUser and getUserInfo send
	 * BVCU_UCFG_User.
	 */
	public int addUser(MainService.Connection connection, BVCU_UCFG_UserInfo pInUsers) {
		if (connection == null) { return -1; }
	
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDUSER;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInUsers;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Identical to addUser except for the MODUSER sub-method.
	 */
	public int modifyUser(MainService.Connection connection, BVCU_UCFG_UserInfo pInUsers) {
		if (connection == null) { return -1; }
	
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODUSER;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInUsers;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Deletion sends the same record type used by getUserInfo.
	 */
	public int deleteUser(MainService.Connection connection, BVCU_UCFG_User pInUsers) {
		if (connection == null) { return -1; }
				
		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELUSER;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInUsers;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * The password change travels as its own BVCU_UCFG_ModPasswd payload rather than inside a user
	 * record.
	 */
	public int modifyUserPassword(MainService.Connection connection, BVCU_UCFG_ModPasswd pInModPasswd) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODPASSWD;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pInModPasswd;
		
		return connection.sendCmd(stCmd);
	}
	
	/**
	 * Kickout sends a BVCU_UCFG_Kickout record; as with every method here, a null payload is not
	 * checked and is sent as is.
	 */
	public int kickoutUser(MainService.Connection connection, BVCU_UCFG_Kickout pBkickoutData) {
		if (connection == null) { return -1; }

		BVCU_Command stCmd = new BVCU_Command();
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_USER_KICKOUT;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pBkickoutData;
		
		return connection.sendCmd(stCmd);
	}
}
