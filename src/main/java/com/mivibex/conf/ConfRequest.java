/*
 * Builds conference commands for a MainService.Connection, one method per operation, and keeps no
 * state between calls. Each method makes a fresh BVCU_Command, sets its method and sub-method
 * pair, the target ID and a message content whose iDataCount matches what pData carries, then
 * passes it on. Commands for an existing conference take its ID as szTargetID, while creating and
 * listing conferences address the fixed target "CMS_". requestInviteConf is the one path that
 * opens a dialog through invite instead of sending a command. Only confCreate is static, so the
 * other methods need an instance.
 */
package com.mivibex.conf;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.service.MainService;

/**
 * Each request fills one BVCU_Command and hands it to the connection. When con is null it returns
 * -1 without sending; otherwise it returns whatever sendCmd returns. The operation is chosen by
 * iMethod and iSubMethod together: CONF_BASEINFO appears with METHOD_CONTROL in setConfBaseInfo
 * and with METHOD_QUERY in getConfBaseInfo.
 */
public class ConfRequest {
	/**
	 * A new conference has no ID yet, so the command goes to "CMS_" with the new conference's base
	 * info as its single data item; iTargetIndex is not set here, unlike in getConfList.
	 */
	public static int confCreate (MainService.Connection con, BVCU_Conf_BaseInfo pData) {
		if (con == null) {
			return -1;
		}
		BVCU_Command stCmd = new BVCU_Command();

		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE;
		stCmd.szTargetID = "CMS_";
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		// iDataCount states how many items pData carries, here the one BVCU_Conf_BaseInfo.
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		return  con.sendCmd(stCmd);
	}
	
	/**
	 * The conference ID in szTargetID identifies what to delete, so the content is empty: count 0
	 * and pData null.
	 */
	public int confDelete (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		return con.sendCmd(stCmd);
	}
	/**
	 * Start and stop, the next method, differ only in sub-method; both carry no payload and act on
	 * the conference whose ID is szTargetID.
	 */
	public int confStart (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return  con.sendCmd(stCmd);
	}
	public int confStop (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}

		BVCU_Command stCmd = new BVCU_Command();

		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容

		return  con.sendCmd(stCmd);
	}
	/**
	 * Shares sub-method CONF_BASEINFO with getConfBaseInfo. Only iMethod CONTROL versus QUERY and
	 * the payload tell them apart.
	 */
	public int setConfBaseInfo (MainService.Connection con, String szTargetID, BVCU_Conf_BaseInfo pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return  con.sendCmd(stCmd);
	}
	/**
	 * Single-participator form, sending one BVCU_Conf_Participator_Info as one data item.
	 */
	public int confParticipatorAdd (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return  con.sendCmd(stCmd);
	}
	/**
	 * Array form, where iDataCount follows the array length.
	 */
	public int confParticipatorAdd (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info[] pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		// A null array throws NullPointerException here, after the connection check has passed; an
		// empty array is sent with count 0 and the empty array as pData.
		stCmd.stMsgContent.iDataCount = pData.length;
		// A one-element array is unwrapped so pData holds the element itself, the same shape the
		// single-item overload sends; for two or more the array goes out whole. Example: {a} gives
		// count 1 and pData a, while {a, b} gives count 2 and pData the array.
		if (pData.length == 1) {
			stCmd.stMsgContent.pData = pData[0];//内容
		} else {
			stCmd.stMsgContent.pData = pData;//内容
		}
		
		return  con.sendCmd(stCmd);
	}
	public int confParticipatorRemove (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Unlike the add overload, this passes the array through even when it holds one element, so
	 * {a} goes out as count 1 with pData an array of one, not a itself.
	 */
	public int confParticipatorRemove (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info[] pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		// A null array throws NullPointerException at length; an empty one is sent with count 0.
		stCmd.stMsgContent.iDataCount = pData.length;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	public int confParticipatorModify (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Same array handling as the remove overload, with no unwrapping of a single element.
	 */
	public int confParticipatorModify (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info[] pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = pData.length;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Uses the same sub-method CONF_PARTICIPATOR_INFO and payload shape as confParticipatorVolume.
	 * On the wire the two differ only in what pData holds.
	 */
	public int confParticipatorInfo (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容

		return con.sendCmd(stCmd);
	}
	public int confParticipatorVolume (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}

		BVCU_Command stCmd = new BVCU_Command();

		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容

		return con.sendCmd(stCmd);
	}
	/**
	 * Invite speak and terminate speak, the next method, each name the participator concerned in
	 * one Participator_Info item sent to the conference ID.
	 */
	public int confParticipatorInviteSpeak (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	public int confParticipatorTerminateSpeak (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * The only method here whose payload is a BVCU_Conf_Participator_Join rather than a
	 * Participator_Info.
	 */
	public int confParticipatorJoin (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Join pData) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Exit and the two apply-for-speak methods that follow carry no payload, so the conference ID
	 * in szTargetID is the whole request.
	 */
	public int confParticipatorExit (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	public int confParticipatorApplyForStartSpeak (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	public int confParticipatorApplyForEndSpeak (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Lists conferences from "CMS_" with iTargetIndex fixed at 1; the overload below lets the
	 * caller choose the index, and neither sends a payload.
	 */
	public int getConfList (MainService.Connection con) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST;
		stCmd.szTargetID = "CMS_";
		stCmd.iTargetIndex = 1;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	public int getConfList (MainService.Connection con, int iTargetIndex) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST;
		stCmd.szTargetID = "CMS_";
		stCmd.iTargetIndex = iTargetIndex;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Queries CONF_INFO, a different sub-method from getConfBaseInfo's CONF_BASEINFO, though both
	 * are QUERY with no payload.
	 */
	public int getConfInfo (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return con.sendCmd(stCmd);
	}
	/**
	 * Query counterpart of setConfBaseInfo, with the same sub-method, METHOD_QUERY and no data.
	 */
	public int getConfBaseInfo (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		
		BVCU_Command stCmd = new BVCU_Command();
		
		stCmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容
		
		return  con.sendCmd(stCmd);
	}
	/**
	 * Opens a dialog with a single target instead of sending a command, and returns whatever
	 * con.invite returns.
	 */
	public int requestInviteConf (MainService.Connection con, String szID) {
		if (con == null) {
			return -1;
		}
		BVCU_DialogInfo dialogInfo = new BVCU_DialogInfo (); //dialog信息
		dialogInfo.stParam = new BVCU_DialogParam (); //对话参数
		// iTargetCount must agree with the length of pTarget, here 1 and an array of one.
		dialogInfo.stParam.iTargetCount = 1; //dialog中目标个数
		dialogInfo.stParam.pTarget = new BVCU_DialogTarget[1]; //dialog中目标数组
		dialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget (); //dialog中目标
		// Both indexes are 0 for the single target, which is identified by the caller's szID.
		dialogInfo.stParam.pTarget[0].iIndexMajor = 0; //dialog中目标的主索引
		dialogInfo.stParam.pTarget[0].iIndexMinor = 0; //dialog中目标的次索引
		dialogInfo.stParam.pTarget[0].szID = szID;
		// The stream direction is a fixed value, so callers cannot choose it.
		dialogInfo.stParam.iAVStreamDir = 12;
		// With stControlParam null, no dialog control parameters go with the invite.
		dialogInfo.stControlParam = null; //对话控制参数
		return con.invite(dialogInfo);
	}
	/**
	 * Sub-method CONF_PARTICIPATOR_RETURN with one participator payload. Compare requestLeaveConf,
	 * which uses CONF_PARTICIPATOR_LEAVE and sends nothing.
	 */
	public int requestReturnConf (MainService.Connection con, String szTargetID, BVCU_Conf_Participator_Info pData) {
		if (con == null) {
			return -1;
		}
		BVCU_Command stCmd = new BVCU_Command();

		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 1;
		stCmd.stMsgContent.pData = pData;//内容

		return  con.sendCmd(stCmd);
	}

	/**
	 * Like exit, leave carries no payload and differs from exit only in sub-method.
	 */
	public int requestLeaveConf (MainService.Connection con, String szTargetID) {
		if (con == null) {
			return -1;
		}
		BVCU_Command stCmd = new BVCU_Command();

		stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE;
		stCmd.szTargetID = szTargetID;
		stCmd.stMsgContent = new BVCU_CmdMsgContent();
		stCmd.stMsgContent.iDataCount = 0;
		stCmd.stMsgContent.pData = null;//内容

		return  con.sendCmd(stCmd);
	}
}
