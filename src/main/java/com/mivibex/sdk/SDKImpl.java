/*
 * Bridges an application-facing SDK to a native core through JNIMessage objects. Outbound calls
 * set a string id and parameters on a message, sometimes attach a bean, post it through CoreSDK,
 * and sometimes read a token back from the same message. Inbound traffic arrives in
 * onMessageFromNative, where the string id picks a branch. Most branches decode Gson JSON from
 * fixed slots into typed beans and pass them to whichever of three callbacks (event, auth, ONVIF)
 * is registered. The callback fields start null, and init must run first so CoreSDK has this
 * object as its message and file-transfer sink. Device details for authorisation are read from
 * Android system services just before the auth request is serialised.
 */
package com.mivibex.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mivibex.adapter.BVCU_AudioRecordParam;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.adapter.BVCU_CMSCFG_WallTime;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_CmdMsgInfo;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_AddResult;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_EncryptKey;
import com.mivibex.adapter.BVCU_Event_Action;
import com.mivibex.adapter.BVCU_Event_Action_AudioOut;
import com.mivibex.adapter.BVCU_Event_Action_ShowMsg;
import com.mivibex.adapter.BVCU_Event_DialogCmd;
import com.mivibex.adapter.BVCU_Event_LinkAction_Notify;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_JSON_CMD;
import com.mivibex.adapter.BVCU_NRUCFG_DeleteFileReq;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_AlertIn;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_AudioOut;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_Cruise;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_GPSDatas;
import com.mivibex.adapter.BVCU_PUCFG_GPSParam;
import com.mivibex.adapter.BVCU_PUCFG_GPSSpeedLimit;
import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_Language;
import com.mivibex.adapter.BVCU_PUCFG_ManualRecord;
import com.mivibex.adapter.BVCU_PUCFG_MiscHardware;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_PUCFG_PTZAttr;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_RecordStatus;
import com.mivibex.adapter.BVCU_PUCFG_SensorData;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_Snapshot;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Format;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Media;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Rule;
import com.mivibex.adapter.BVCU_PUCFG_Subscribe;
import com.mivibex.adapter.BVCU_PUCFG_Upgrade;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Packet;
import com.mivibex.adapter.BVCU_Region_Base;
import com.mivibex.adapter.BVCU_Region_Info;
import com.mivibex.adapter.BVCU_Route_Plan;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_SessionInfo;
import com.mivibex.adapter.BVCU_SessionParam;
import com.mivibex.adapter.BVCU_StorageParam;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_Kickout;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_CmpResult;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_UCFG_User_OnlineInfo;
import com.mivibex.adapter.BVPU_MPUAndroidEntity;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.adapter.ONVIF_ContinuousMove_REQ;
import com.mivibex.adapter.ONVIF_EncoderConfig;
import com.mivibex.adapter.ONVIF_PTZ_Stop_REQ;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.coresdk.Util;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.sdk.bean.BVAuth_Response;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.sdk.common.CodecUtils;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One object implements both directions: the outbound SDK and auth calls, and the native message
 * and file-transfer sink interfaces. init registers it with CoreSDK in both sink roles, so the
 * same instance sends requests and receives their replies and events.
 */
class SDKImpl implements ISDK, IAuth, JNIMessageEvent, CoreSDK.FileTransfer2CallBack {

	/**
	 * Receives session commands, command responses, session and dialog events, electronic-map
	 * updates and file-transfer progress. While it is null, the whole first dispatch block of
	 * onMessageFromNative is skipped, and transferStatus parses its payload but delivers nothing.
	 */
	private BVCU_EventCallback mEventCallback;

	
	//jni message callback ids
	private static final String  PROT_SM_CMD_CONTROL="prot.sm.cmd.control";
	/**
	 * Notify, query and control ids all end in OnSessionCommand with a rebuilt BVCU_Command. The
	 * response id ends in OnCmdEvent together with the result code, so the two callbacks split
	 * incoming requests from answers to this side's own requests.
	 */
	private static final String  PROT_SM_CMD_NOTIFY="prot.sm.cmd.notify";
	private static final String  PROT_SM_CMD_QUERY="prot.sm.cmd.query";
	private static final String  PROT_SM_CMD_RESPONSE="prot.sm.cmd.response";
	/**
	 * Carries login and logout outcomes; the method code read from the message is forwarded
	 * unchanged to OnSessionEvent, together with the token and result.
	 */
	private static final String  PROT_SM_SESSION_EVENT="prot.sm.session.event";
	private static final String  PROT_SM_DIALOG_CMD="prot.sm.dialog.cmd";
	private static final String PROT_SM_DIALOG_DATA="prot.sm.dialog.data";
	
	@Override
	public int login(BVCU_SessionParam stParam) {
		
		// Posts the session parameters as the attached object, with the colour format picked by
		// CodecUtils.findColorFormat in the result slot. The return is read back from the same
		// message after the post, so 0 comes back whenever the native side left the token key
		// unset.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(),JNIMessage.Method.JNIMESSAGE_METHOD_LOGIN.getName());
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), CodecUtils.findColorFormat());
		message.setObj(stParam);
		CoreSDK.PostMessageToNative(message);
		return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
	}

	@Override
	public void logout() {
		
		// Carries only the logout id, with no token, session handle or parameter object attached,
		// and nothing is read back afterwards.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), JNIMessage.Method.JNIMESSAGE_METHOD_LOGOUT.getName());
		CoreSDK.PostMessageToNative(message);
		
	}

	@Override
	public int sendCmd(BVCU_Command stCmd) {
		

		// Same post-then-read pattern as login: the command travels as the attached object, and
		// the token key is read back afterwards, defaulting to 0 when it was never written.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), JNIMessage.Method.JNIMESSAGE_METHOD_SENDCMD.getName());
		message.setObj(stCmd);
		CoreSDK.PostMessageToNative(message);
		return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
	}

	@Override
	public int openDialog(BVCU_DialogInfo stDialogInfo) {

		// Posts the dialog description under the invite method id and returns the token read back
		// from the message, 0 if none was written. The dialog-token arguments taken by
		// closeDialog, controlDialog and the record methods are named for this value.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), JNIMessage.Method.JNIMESSAGE_METHOD_INVITE.getName());
		message.setObj(stDialogInfo);
		CoreSDK.PostMessageToNative(message);
		return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
	}

	@Override
	public void closeDialog(int iDialogToken) {
		// Only the dialog token travels, under the bye method id; no parameters are attached and
		// nothing is read back.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), JNIMessage.Method.JNIMESSAGE_METHOD_BYE.getName());
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iDialogToken);
		CoreSDK.PostMessageToNative(message);
	}

	@Override
	public void closePuDialog(int iDialogToken) {
		// Differs from closeDialog only in its id, the literal close.pu.dialog instead of the bye
		// method name; the token is placed in the same key.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "close.pu.dialog");
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iDialogToken);
		CoreSDK.PostMessageToNative(message);
	}

	@Override
	public void controlDialog(int iDialogToken, BVCU_DialogControlParam stDialogCmd) {

		// The control parameters are attached as the message object next to the dialog token under
		// the internal dialog-control method id. Nothing is read back, so the caller gets no
		// status from this call.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), JNIMessage.Method.JNIMESSAGE_METHOD_INTERNAL_DIALOGCONTROL.getName());
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iDialogToken);
		message.setObj(stDialogCmd);
		CoreSDK.PostMessageToNative(message);

	}

	@Override
	public int openFileTransfer(int bUpload,String pRemoteFilePathName,String pLocalFilePathName, String szTargetID) {
		// Forwards an empty file-info JSON string. Callers without extra metadata therefore still
		// get every default set by the five-argument version.
		return openFileTransfer(bUpload, pRemoteFilePathName,pLocalFilePathName, szTargetID, "");
	}
	
	@Override
	public int openFileTransfer(int bUpload,String pRemoteFilePathName,String pLocalFilePathName, String szTargetID, String pFileInfoJson) {
		// The transfer parameters start from fixed values: no session handle (0), start offset -1,
		// a timeout of 10000, and zero user data. Only direction, paths, target and file-info JSON
		// come from the caller.
		BVCU_File_TransferParam fileTransStruct=new BVCU_File_TransferParam();
		fileTransStruct.bUpload=bUpload;
		fileTransStruct.hSession=0;
		fileTransStruct.iFileStartOffset=-1;
		fileTransStruct.pRemoteFilePathName=pRemoteFilePathName;
		fileTransStruct.pLocalFilePathName=pLocalFilePathName;
		fileTransStruct.pFileInfoJson = pFileInfoJson;
		fileTransStruct.iTimeOut=10000;
		// A null or empty target falls back to the literal NRU_, so a call with null and a call
		// with an empty string address the same target.
		fileTransStruct.szTargetID=szTargetID==null||szTargetID.equals("")?"NRU_":szTargetID;
		fileTransStruct.pUserData=0L;
		
		JNIMessage message=new JNIMessage();
		// The method number travels as a string under the shared file.sync id: "0" here and "1" in
		// closeFileTransfer. Only this value tells the native side whether a transfer is opened or
		// closed.
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), "0");
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "file.sync");		
		message.setObj(fileTransStruct);
		CoreSDK.PostMessageToNative(message);
	    // Unlike the other token-returning calls, the default here is -1, so a negative return
	    // means the native side wrote no token into the message.
	    return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
	}

	@Override
	public int closeFileTransfer(int iTransFileToken) {
		// Sends the token obtained from openFileTransfer under method "1". The return is the token
		// key read back afterwards, which is the value just written unless the native side
		// replaced it; -1 appears only if the key is gone.
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "file.sync");
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), "1");
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iTransFileToken);
		CoreSDK.PostMessageToNative(message);
		return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
	}

	@Override
	public void init(Context context) {

		// Core initialisation and registering this object as the message sink come before
		// startTrans. Messages from native code can only reach onMessageFromNative once
		// setMessageEvent has run.
		CoreSDK.InitCoreSDK(true);
		CoreSDK.setMessageEvent(this);
		CoreSDK.startTrans();
		
		// Remaining setup follows: core initialisation, the application context, and this object
		// as the file-transfer status sink that transferStatus serves.
		CoreSDK.Initialize();
		CoreSDK.setContext(context);
		CoreSDK.setFileTransfer2CallBack(this);

		// The API-level steps add up. On levels 26 to 30 only the first extra initialiser runs; on
		// 31 and above both run, in this order.
		if(Build.VERSION.SDK_INT >= 26){
			CoreSDK.InitializeSDK26();
		}
		if(Build.VERSION.SDK_INT >= 31){
			CoreSDK.InitializeSDK28();
		}
		
		
	}

	@Override
	public void deinit() {

		// Finishes the core before stopping transport. The callback fields are left untouched, so
		// a later init reuses whatever receivers were set before.
		CoreSDK.Finish();
		CoreSDK.stopTrans();
		
	}

	
	
	
	/* <<<< ---begin----- jni callback */
    //jni msg callback	    
	@Override
	public void onMessageFromNative(JNIMessage message) {
		// Single entry point for everything posted from native code. The string id selects a
		// branch; method, submethod, token and result come from fixed keys. JSON bodies sit in
		// S_RESULT and command routing data in S_FUNCTION. Three independent blocks follow, one
		// per callback, each guarded by its own null check. The first block hands every id it does
		// not recognise to OnNotifyMessage, so auth and ONVIF ids also reach that generic hook
		// whenever the event callback is registered.
		int i;
		String strId = message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
		// Both default to -1 when the key is missing, and that -1 is copied as is into the command
		// handed to the callbacks.
		int iMethod = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
		int iSubMethod = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
		Log.d("callback", "get it "+strId);
		
		if (mEventCallback != null){
			//bvcu command;
			BVCU_Command stcmd=new BVCU_Command();
			//binary payload (BVCU_SUBMETHOD_CUSTOM);
			if(iSubMethod==1) {
				
				// Submethod 1 is the custom binary case. The raw bytes are wrapped before any
				// branch runs, with iDataCount set to the byte length, or 0 when no binary data
				// came. A later branch replaces this content only when one of its own cases
				// matches. The response branch keeps an existing content object, so the bytes
				// reach the callback in all four command branches otherwise.
				byte[] pData;
				Log.d("callback", "BVCU_SUBMETHOD_CUSTOM");
				stcmd.stMsgContent=new BVCU_CmdMsgContent();
				pData = message.getBinaryData();
				stcmd.stMsgContent.pData=pData;
				if(pData!=null) {
					stcmd.stMsgContent.iDataCount=pData.length;
				}else {
					stcmd.stMsgContent.iDataCount=0;
				}
			}
			
			
			if (strId.equals(PROT_SM_CMD_CONTROL)) {
				
				// Control branch. The command header is rebuilt from the BVCU_CmdMsgInfo JSON in
				// S_FUNCTION, and the submethod switch decodes the body from S_RESULT into the
				// single bean type that submethod uses. Single objects get iDataCount 1. JSON
				// arrays become Java arrays whose length is the count, so an empty array gives a
				// zero-length array and count 0.
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				String szMsgInfo=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				Gson gson=new Gson();
				// Gson returns null for a null string, and cmdMsgInfo is dereferenced right below,
				// so every control message has to carry routing JSON in S_FUNCTION.
				BVCU_CmdMsgInfo cmdMsgInfo=gson.fromJson(szMsgInfo, BVCU_CmdMsgInfo.class);
				
				
				stcmd.iMethod=iMethod;
				stcmd.iSubMethod=iSubMethod;
				stcmd.szSourceID=cmdMsgInfo.szSourceID;
				stcmd.szTargetID=cmdMsgInfo.szTargetID;
				// The bean's iSourceIndex is stored into the command's iSourceID field, while the
				// target index keeps the same name on both sides.
				stcmd.iSourceID=cmdMsgInfo.iSourceIndex;
				stcmd.iTargetIndex=cmdMsgInfo.iTargetIndex;
				stcmd.iTimeOut=cmdMsgInfo.iTimeOut;
				stcmd.pUserData=cmdMsgInfo.pUserData;
				Log.d("callback","callback control start");
				switch (iSubMethod) {
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_MEDIA:{
					
					Log.d("callback","BVCU_SUBMETHOD_PU_STORAGE_MEDIA");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();

					JsonParser jsonParser=new JsonParser();
					// Storage media arrive as a JSON array. Each element is decoded on its own and
					// stored at the same index, so the native order is kept, and the count equals
					// the array size.
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					BVCU_PUCFG_Storage_Media[] stMedias=new BVCU_PUCFG_Storage_Media[jsonArray.size()];		
					for(i=0;i<jsonArray.size();i++){
						BVCU_PUCFG_Storage_Media storageMedia=gson.fromJson(jsonArray.get(i).getAsJsonObject(), BVCU_PUCFG_Storage_Media.class);
						stMedias[i]=storageMedia;
					}
					
					stcmd.stMsgContent.pData=stMedias;
					stcmd.stMsgContent.iDataCount=jsonArray.size();
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO:{
					
					Log.d("callback","BVCU_SUBMETHOD_PU_DEVICEINFO");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// Most settings submethods from here on follow one pattern: the whole S_RESULT
					// string is a single JSON object of the named bean, stored as pData with count
					// 1.
					BVCU_PUCFG_DeviceInfo deviceInfo=gson.fromJson(cmdStr, BVCU_PUCFG_DeviceInfo.class);
					stcmd.stMsgContent.pData=deviceInfo;
					stcmd.stMsgContent.iDataCount=1;
					
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS:{
					Log.d("callback","BVCU_SUBMETHOD_PU_SERVERS");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Servers servers=gson.fromJson(cmdStr, BVCU_PUCFG_Servers.class);
					stcmd.stMsgContent.pData=servers;
					stcmd.stMsgContent.iDataCount=1;
					
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI:{
					Log.d("callback","BVCU_SUBMETHOD_PU_WIFI");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Wifi res =gson.fromJson(cmdStr, BVCU_PUCFG_Wifi.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL:{
					Log.d("callback","BVCU_SUBMETHOD_PU_ENCODERCHANNEL");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_EncoderChannel encoderChannel=gson.fromJson(cmdStr, BVCU_PUCFG_EncoderChannel.class);
					stcmd.stMsgContent.pData=encoderChannel;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN:{
					Log.d("callback","BVCU_SUBMETHOD_PU_VIDEOIN");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_VideoIn videoIn=gson.fromJson(cmdStr, BVCU_PUCFG_VideoIn.class);
					stcmd.stMsgContent.pData=videoIn;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOIN:{
					Log.d("callback","BVCU_SUBMETHOD_PU_AUDIOIN");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_AudioIn audeoIn=gson.fromJson(cmdStr, BVCU_PUCFG_AudioIn.class);
					stcmd.stMsgContent.pData=audeoIn;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOOUT:{
					Log.d("callback","BVCU_SUBMETHOD_PU_AUDIOOUT");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_AudioOut audeoOut=gson.fromJson(cmdStr, BVCU_PUCFG_AudioOut.class);
					stcmd.stMsgContent.pData=audeoOut;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
                case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPS:{
					
					Log.d("callback","BVCU_SUBMETHOD_PU_GPS");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_GPSParam gpsParam=gson.fromJson(cmdStr, BVCU_PUCFG_GPSParam.class);
					stcmd.stMsgContent.pData=gpsParam;
					stcmd.stMsgContent.iDataCount=1;
					
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_RULE:{
					Log.d("callback","BVCU_SUBMETHOD_PU_STORAGE_RULE");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Storage_Rule storageRule=gson.fromJson(cmdStr, BVCU_PUCFG_Storage_Rule.class);
					stcmd.stMsgContent.pData=storageRule;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_FORMAT:{
					Log.d("callback","BVCU_SUBMETHOD_PU_STORAGE_FORMAT");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Storage_Format storageFormat=gson.fromJson(cmdStr, BVCU_PUCFG_Storage_Format.class);
					stcmd.stMsgContent.pData=storageFormat;
					stcmd.stMsgContent.iDataCount=1;
				   
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOTPARAM:{
					
					Log.d("callback","BVCU_SUBMETHOD_PU_SNAPSHOTPARAM");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_SnapshotParam snapshotParam=gson.fromJson(cmdStr, BVCU_PUCFG_SnapshotParam.class);
					stcmd.stMsgContent.pData=snapshotParam;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER:{
					Log.d("callback","BVCU_SUBMETHOD_PU_POWER");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Power power=gson.fromJson(cmdStr, BVCU_PUCFG_Power.class);
					stcmd.stMsgContent.pData=power;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPSSPEEDLIMIT:{
					Log.d("callback","BVCU_SUBMETHOD_PU_GPSSPEEDLIMIT");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_GPSSpeedLimit gpsSpeedLimit=gson.fromJson(cmdStr, BVCU_PUCFG_GPSSpeedLimit.class);
					stcmd.stMsgContent.pData=gpsSpeedLimit;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS:{
					Log.d("callback","BVCU_SUBMETHOD_PU_VIDEOIN_CMOS");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_ImageExposure imageExposure=gson.fromJson(cmdStr, BVCU_PUCFG_ImageExposure.class);
					stcmd.stMsgContent.pData=imageExposure;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ZFYINFO:{
					Log.d("callback","BVCU_SUBMETHOD_PU_ZFYINFO");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_ZFYInfo zfyinfo=gson.fromJson(cmdStr, BVCU_PUCFG_ZFYInfo.class);
					stcmd.stMsgContent.pData=zfyinfo;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_MISCHARDWARE:{
					Log.d("callback","BVCU_SUBMETHOD_PU_MISCHARDWARE");
					
					JsonParser jsonParser=new JsonParser();
					// Miscellaneous hardware entries come as an array and are decoded element by
					// element, like the storage media above.
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_MiscHardware[] hardWares=new BVCU_PUCFG_MiscHardware[jsonArray.size()];		
					for(i=0;i<jsonArray.size();i++){
						BVCU_PUCFG_MiscHardware hWare=gson.fromJson(jsonArray.get(i), BVCU_PUCFG_MiscHardware.class);
						hardWares[i]=hWare;
					}
					
					stcmd.stMsgContent.pData=hardWares;
					stcmd.stMsgContent.iDataCount=jsonArray.size();
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD:{
					Log.d("callback","BVCU_SUBMETHOD_PU_UPLOAD");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_UploadConfig uploadConfig=gson.fromJson(cmdStr, BVCU_PUCFG_UploadConfig.class);
					stcmd.stMsgContent.pData=uploadConfig;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG:{
					Log.d("callback","BVCU_SUBMETHOD_PU_CONFIG");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Config configInfo=gson.fromJson(cmdStr, BVCU_PUCFG_Config.class);
					stcmd.stMsgContent.pData=configInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SENSORDATA:{
					Log.d("callback","BVCU_SUBMETHOD_PU_SENSORDATA");
					
					JsonParser jsonParser=new JsonParser();
			        // Sensor readings also arrive as an array, one BVCU_PUCFG_SensorData per
			        // element, with the array length as the data count.
			        JsonArray jArray=jsonParser.parse(cmdStr).getAsJsonArray();  
					
			        stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_SensorData[] sensorDataArray=new BVCU_PUCFG_SensorData[jArray.size()];
					for(i=0;i<jArray.size();i++){
						JsonElement jsonTmp=jArray.get(i);
						BVCU_PUCFG_SensorData sensorData=gson.fromJson(jsonTmp, BVCU_PUCFG_SensorData.class);
						sensorDataArray[i]=sensorData;
					}
					
					stcmd.stMsgContent.pData=sensorDataArray;
					stcmd.stMsgContent.iDataCount=jArray.size();
				    
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_LANGUAGE:{
					Log.d("callback","BVCU_SUBMETHOD_PU_LANGUAGE");
			
					stcmd.stMsgContent=new BVCU_CmdMsgContent();	
					BVCU_PUCFG_Language language =gson.fromJson(cmdStr, BVCU_PUCFG_Language.class);
					stcmd.stMsgContent.pData=language;
					stcmd.stMsgContent.iDataCount=1;
					
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ALERTINS:{
					Log.d("callback","BVCU_SUBMETHOD_PU_ALERTINS");
					
					JsonParser jsonParser=new JsonParser();
					// Alert inputs are another array body: each element becomes one
					// BVCU_PUCFG_AlertIn at the matching index.
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_AlertIn[] alerts=new BVCU_PUCFG_AlertIn[jsonArray.size()];		
					for(i=0;i<jsonArray.size();i++){
						BVCU_PUCFG_AlertIn alert=gson.fromJson(jsonArray.get(i), BVCU_PUCFG_AlertIn.class);
						alerts[i]=alert;
					}
					
					stcmd.stMsgContent.pData=alerts;
					stcmd.stMsgContent.iDataCount=jsonArray.size();
					

				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_REBOOT:
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SHUTDOWN:
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOT_ONE:
					// Reboot, shutdown and single snapshot carry no body. stMsgContent stays null
					// for them unless the custom-binary step above set it.
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL:{
					Log.d("callback","BVCU_SUBMETHOD_PU_PTZCONTROL");
					
					// Decoded by hand rather than straight through Gson because iParam2 changes
					// type with the command. A cruise-set command carries a BVCU_PUCFG_Cruise
					// object, a preset-set command a string, and every other command an int.
					// iPTZCommand, bStop, iParam1 and iParam3 are read with get(...).getAsInt(),
					// so all four keys must be present.
					JsonParser jsonParser=new JsonParser();
			        JsonObject obj=jsonParser.parse(cmdStr).getAsJsonObject();  
			        BVCU_PUCFG_PTZControl ptzControl=new BVCU_PUCFG_PTZControl();
			        ptzControl.iPTZCommand=obj.get("iPTZCommand").getAsInt();
			        ptzControl.bStop=obj.get("bStop").getAsInt();
			        ptzControl.iParam1=obj.get("iParam1").getAsInt();
			        ptzControl.iParam3=obj.get("iParam3").getAsInt();

			        // Only iParam2 is optional; when it is absent, the PTZ bean's field keeps
			        // whatever default its constructor gave it.
			        JsonElement jTmp2=obj.get("iParam2");
				    if(jTmp2!=null){
				        if(ptzControl.iPTZCommand==BVCU_PTZ_Command.BVCU_PTZ_COMMAND_CRUISE_SET){
				        	ptzControl.iParam2=gson.fromJson(jTmp2 , BVCU_PUCFG_Cruise.class);
				    	   
				        }else if(ptzControl.iPTZCommand==BVCU_PTZ_Command.BVCU_PTZ_COMMAND_PRESET_SET) {
				    	   ptzControl.iParam2=obj.get("iParam2").getAsString();
				        }else {
				        	ptzControl.iParam2=obj.get("iParam2").getAsInt();
				        }
				        
				    }
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					stcmd.stMsgContent.pData=ptzControl;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_MANUALRECORD:{
					Log.d("callback","BVCU_SUBMETHOD_PU_MANUALRECORD");
	
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_ManualRecord manualRecord=gson.fromJson(cmdStr, BVCU_PUCFG_ManualRecord.class);
					stcmd.stMsgContent.pData=manualRecord;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOT:{
					Log.d("callback","BVCU_SUBMETHOD_PU_SNAPSHOT");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Snapshot snapshot=gson.fromJson(cmdStr, BVCU_PUCFG_Snapshot.class);
					stcmd.stMsgContent.pData=snapshot;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPGRADE:{
					Log.d("callback","BVCU_SUBMETHOD_PU_ZFYINFO");
	
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Upgrade upgrade=gson.fromJson(cmdStr, BVCU_PUCFG_Upgrade.class);
					stcmd.stMsgContent.pData=upgrade;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG:{
					Log.d("callback","BVCU_SUBMETHOD_PU_OPENDIALOG");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_OpenDialog openDialog=gson.fromJson(cmdStr, BVCU_PUCFG_OpenDialog.class);
					stcmd.stMsgContent.pData=openDialog;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SUBSCRIBE:{
					Log.d("callback","BVCU_SUBMETHOD_PU_SUBSCRIBE");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_Subscribe puCfgSubscribe=gson.fromJson(cmdStr, BVCU_PUCFG_Subscribe.class);
					stcmd.stMsgContent.pData=puCfgSubscribe;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_KICKOUT:{
					Log.d("callback","BVCU_SUBMETHOD_USER_KICKOUT");
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_UCFG_Kickout kickOut=gson.fromJson(cmdStr, BVCU_UCFG_Kickout.class);
					stcmd.stMsgContent.pData=kickOut;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START_CMD:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_START_CMD111");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_BaseInfo baseInfo =gson.fromJson(cmdStr, BVCU_Conf_BaseInfo.class);
					stcmd.stMsgContent.pData=baseInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD");	
					// Expects a two-element array: element 0 is the conference base info and
					// element 1 the participator. They are linked as pData and pNext.pData, so the
					// callback walks a two-node chain with count 1 on each node.
					JsonParser jsonParser=new JsonParser();
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					stcmd.stMsgContent.pNext=new BVCU_CmdMsgContent();

					stcmd.stMsgContent.pData=gson.fromJson(jsonArray.get(0),BVCU_Conf_BaseInfo.class);
					stcmd.stMsgContent.iDataCount=1;
					stcmd.stMsgContent.pNext.pData=gson.fromJson(jsonArray.get(1),BVCU_Conf_Participator_Info .class);
					stcmd.stMsgContent.pNext.iDataCount=1;
					
				}
				    break;
                case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK_CMD:
                case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_CMD:
                case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_CMD:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK_CMD");	
					
					// Invite-to-speak, join and apply-to-speak commands share one body: a single
					// participator info object with count 1.
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_Participator_Info res =gson.fromJson(cmdStr, BVCU_Conf_Participator_Info.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:{
					Log.d("callback","BVCU_SUBMETHOD_IM_AVCALL");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_IM_AVCall res =gson.fromJson(cmdStr, BVCU_IM_AVCall.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_RECORDFILE_DELETE:{
					Log.d("callback","BVCU_SUBMETHOD_RECORDFILE_DELETE");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// A record-file delete request is one BVCU_NRUCFG_DeleteFileReq object, stored
					// like the other single-object bodies.
					BVCU_NRUCFG_DeleteFileReq res =gson.fromJson(cmdStr, BVCU_NRUCFG_DeleteFileReq.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_REGION_ADD:{
					Log.d("callback","BVCU_SUBMETHOD_REGION_ADD");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// Region add and region set both decode the full BVCU_Region_Info. Region
					// delete below needs only the lighter BVCU_Region_Base.
					BVCU_Region_Info regionInfo=gson.fromJson(cmdStr, BVCU_Region_Info.class);
					stcmd.stMsgContent.pData=regionInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_REGION_SET:{
					Log.d("callback","BVCU_SUBMETHOD_REGION_SET");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Region_Info regionInfo=gson.fromJson(cmdStr, BVCU_Region_Info.class);
					stcmd.stMsgContent.pData=regionInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				break;
				
				case BVCU_SubMethod.BVCU_SUBMETHOD_REGION_DEL:{
					Log.d("callback","BVCU_SUBMETHOD_REGION_DEL");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Region_Base delRegionInfo=gson.fromJson(cmdStr, BVCU_Region_Base.class);
					stcmd.stMsgContent.pData=delRegionInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				break;
				default:
					Log.d("callback", "do not support this submethod : "+iSubMethod);
					break;
				}
				
				Log.d("callback","callback control end");
				// Fires for every control submethod, including unsupported ones. Those arrive with
				// the header filled in and only the content the custom-binary step may have set.
				mEventCallback.OnSessionCommand(iToken,stcmd);
				
			}else if(strId.equals(PROT_SM_CMD_NOTIFY)) {
				
				// Notify branch. It repeats the control branch's header rebuild from S_FUNCTION
				// and its one-bean-per-submethod decoding of S_RESULT, over its own set of
				// submethods.
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				String szMsgInfo=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				Gson gson=new Gson();
				BVCU_CmdMsgInfo cmdMsgInfo=gson.fromJson(szMsgInfo, BVCU_CmdMsgInfo.class);
				
				
				stcmd.iMethod=iMethod;
				stcmd.iSubMethod=iSubMethod;
				stcmd.szSourceID=cmdMsgInfo.szSourceID;
				stcmd.szTargetID=cmdMsgInfo.szTargetID;
				stcmd.iSourceID=cmdMsgInfo.iSourceIndex;
				stcmd.iTargetIndex=cmdMsgInfo.iTargetIndex;
				stcmd.iTimeOut=cmdMsgInfo.iTimeOut;
				stcmd.pUserData=cmdMsgInfo.pUserData;
				Log.d("callback","callback notify start");
				switch (iSubMethod) {
                case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS_NOTIFY:{
					Log.d("callback","BVCU_SUBMETHOD_PU_RECORDSTATUS_NOTIFY");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_RecordStatus recordInfo=gson.fromJson(cmdStr, BVCU_PUCFG_RecordStatus.class);
					stcmd.stMsgContent.pData=recordInfo;
					stcmd.stMsgContent.iDataCount=1;
				    
				}
				    break;	
                case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CHANNELINFO:{
					Log.d("callback","BVCU_SUBMETHOD_PU_CHANNELINFO");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// A channel-info notification holds one BVCU_PUChannelInfo. The response
					// branch's PU list decodes an array of the same type.
					BVCU_PUChannelInfo puChannelInfo = gson.fromJson(cmdStr, BVCU_PUChannelInfo.class);
					stcmd.stMsgContent.pData = puChannelInfo;
					stcmd.stMsgContent.iDataCount = 1;
				    
				}
				    break;	
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_BASEINFO");
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_BaseInfo baseInfo =gson.fromJson(cmdStr, BVCU_Conf_BaseInfo.class);
					stcmd.stMsgContent.pData=baseInfo;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:{
					// Conference delete carries no body here, so the callback receives the header
					// and a null stMsgContent unless binary data was attached.
					Log.d("callback","BVCU_SUBMETHOD_CONF_DELETE");	
					
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG:{
					Log.d("callback","BVCU_SUBMETHOD_IM_MSG");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// The notify form of an IM message decodes the plural BVCU_IM_Msgs container,
					// while the response branch decodes a single BVCU_IM_Msg for the same
					// submethod.
					BVCU_IM_Msgs res =gson.fromJson(cmdStr, BVCU_IM_Msgs.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDGROUP:
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODGROUP : {
					// Add and modify of a user group share the full group-info bean; delete below
					// uses the smaller BVCU_UCFG_UserGroup.
					Log.d("callback","BVCU_SUBMETHOD_USER_ADD_OR_MOD_GROUP");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
				    BVCU_UCFG_UserGroupInfo	res =gson.fromJson(cmdStr, BVCU_UCFG_UserGroupInfo.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELGROUP : {
					Log.d("callback","BVCU_SUBMETHOD_USER_DELGROUP");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_UCFG_UserGroup res =gson.fromJson(cmdStr, BVCU_UCFG_UserGroup.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDUSER:
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODUSER : {
					// Add and modify of a user share BVCU_UCFG_UserInfo, while the delete case
					// decodes only BVCU_UCFG_User.
					Log.d("callback","BVCU_SUBMETHOD_USER_ADD_OR_MOD_USER");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
				    BVCU_UCFG_UserInfo	res =gson.fromJson(cmdStr, BVCU_UCFG_UserInfo.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELUSER : {
					Log.d("callback","BVCU_SUBMETHOD_USER_DELUSER");
		
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_UCFG_User res =gson.fromJson(cmdStr, BVCU_UCFG_User.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
					break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP:{
					// Conference stop, like delete, carries only the header.
					Log.d("callback","BVCU_SUBMETHOD_CONF_STOP");	
					
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_OR_JOIN_NOTIFY");	
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// Add and join notifications arrive as an array, but only element 0 is
					// decoded, as a single participator with count 1. Any further elements are not
					// passed on.
					JsonParser jsonParser=new JsonParser();
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();

					stcmd.stMsgContent.pData=gson.fromJson(jsonArray.get(0),BVCU_Conf_Participator_Info .class);
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY");	
					// Remove and modify decode every element, giving one participator per array
					// entry and a count equal to the array size.
					JsonParser jsonParser=new JsonParser();
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_Participator_Info[] stParticipators=new BVCU_Conf_Participator_Info[jsonArray.size()];

					 for(i=0;i<jsonArray.size();i++){
						 stParticipators[i]=gson.fromJson(jsonArray.get(i),BVCU_Conf_Participator_Info .class);
					 }
					stcmd.stMsgContent.pData=stParticipators;
					stcmd.stMsgContent.iDataCount=jsonArray.size();
					
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY:
				case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO:{
					Log.d("callback","BVCU_SUBMETHOD_SOME_NOTIFY");	
					// The speak, exit, leave, return and info notifications use the same
					// array-of-participators decoding as remove and modify.
					JsonParser jsonParser=new JsonParser();
					JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
					
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_Participator_Info[] stParticipators=new BVCU_Conf_Participator_Info[jsonArray.size()];

					 for(i=0;i<jsonArray.size();i++){
						 stParticipators[i]=gson.fromJson(jsonArray.get(i),BVCU_Conf_Participator_Info .class);
					 }
					stcmd.stMsgContent.pData=stParticipators;
					stcmd.stMsgContent.iDataCount=jsonArray.size();
					
				}
				    break;
                case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY:
                case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY:{
					Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_SPEAK_NOTIFY");	
					
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Conf_Participator_Info res =gson.fromJson(cmdStr, BVCU_Conf_Participator_Info.class);
					stcmd.stMsgContent.pData=res;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_LINKACTION_NOTIFY:{
					Log.d("callback","BVCU_SUBMETHOD_LINKACTION_NOTIFY "+cmdStr);
					// A decode failure is caught and printed here. The command is still delivered
					// afterwards, carrying the content object created before the failure rather
					// than no content at all.
					try {
						stcmd.stMsgContent=new BVCU_CmdMsgContent();
						// pAction is decoded by the type given in iAction
						Gson actionGson=new GsonBuilder().registerTypeAdapter(BVCU_Event_Action.class, new JsonDeserializer<BVCU_Event_Action>() {
							@Override
							public BVCU_Event_Action deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
								BVCU_Event_Action action=new BVCU_Event_Action();
								JsonObject actionObj=json.getAsJsonObject();
								// iAction, iCount, iDelay, iInterval and pAction are read
								// unconditionally, so a missing key fails inside the deserializer
								// and ends in the catch below.
								action.iAction=actionObj.get("iAction").getAsInt();
								action.iCount=actionObj.get("iCount").getAsInt();
								action.iDelay=actionObj.get("iDelay").getAsInt();
								action.iInterval=actionObj.get("iInterval").getAsInt();
								JsonObject pActionObj=actionObj.get("pAction").getAsJsonObject();
								// Example: an action with iAction 4100 gets an AudioOut payload.
								// One with iAction 2 leaves pAction null, since only 1 and 4100
								// are mapped.
								if(action.iAction==1){
									action.pAction=context.deserialize(pActionObj, BVCU_Event_Action_ShowMsg.class);
								}else if(action.iAction==4100){
									action.pAction=context.deserialize(pActionObj, BVCU_Event_Action_AudioOut.class);
								}
								return action;
							}
						}).create();
						BVCU_Event_LinkAction_Notify linkActionNotify=actionGson.fromJson(cmdStr, BVCU_Event_LinkAction_Notify.class);
						stcmd.stMsgContent.pData=linkActionNotify;
						stcmd.stMsgContent.iDataCount=1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY:{
					Log.d("callback","BVCU_SUBMETHOD_EVENT_NOTIFY");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					// An event notification is one BVCU_Event_Source. A GPS subscription below
					// delivers the BVCU_PUCFG_GPSDatas container as a single object.
					BVCU_Event_Source eventSource=gson.fromJson(cmdStr, BVCU_Event_Source.class);
					stcmd.stMsgContent.pData=eventSource;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_SUBSCRIBE_GPS:{
					Log.d("callback","BVCU_SUBMETHOD_SUBSCRIBE_GPS");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_PUCFG_GPSDatas gpsDatas=gson.fromJson(cmdStr, BVCU_PUCFG_GPSDatas.class);
					stcmd.stMsgContent.pData=gpsDatas;
					stcmd.stMsgContent.iDataCount=1;
				}
				    break;
				default:
					Log.d("callback", "do not support");
					break;
				}

				// Delivered for every notify submethod, unsupported ones included. The end log
				// line comes after the callback here, unlike in the control branch.
				mEventCallback.OnSessionCommand(iToken,stcmd);
				Log.d("callback","callback notify end");
			}else if(strId.equals(PROT_SM_CMD_QUERY)){
				
				// Query branch. The header is rebuilt the same way, but only user permission
				// comparison and search list are decoded. The search list is read as a request
				// bean here, while the response branch reads it as BVCU_Search_Response.
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				String szMsgInfo=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				Gson gson=new Gson();
				BVCU_CmdMsgInfo cmdMsgInfo=gson.fromJson(szMsgInfo, BVCU_CmdMsgInfo.class);
				
				
				stcmd.iMethod=iMethod;
				stcmd.iSubMethod=iSubMethod;
				stcmd.szSourceID=cmdMsgInfo.szSourceID;
				stcmd.szTargetID=cmdMsgInfo.szTargetID;
				stcmd.iSourceID=cmdMsgInfo.iSourceIndex;
				stcmd.iTimeOut=cmdMsgInfo.iTimeOut;
				stcmd.pUserData=cmdMsgInfo.pUserData;
				stcmd.iTargetIndex=cmdMsgInfo.iTargetIndex;
				Log.d("callback","callback query start");
				switch (iSubMethod) {
				case BVCU_SubMethod.BVCU_SUBMETHOD_USER_CMP:
					Log.d("callback","BVCU_SUBMETHOD_USER_CMP 查询权限回复 ："+cmdStr);
					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_UCFG_User_CmpResult  userCmpResLit =gson.fromJson(cmdStr, BVCU_UCFG_User_CmpResult.class);
					stcmd.stMsgContent.pData=userCmpResLit;
					stcmd.stMsgContent.iDataCount=1;

				break;
				case BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST:
					Log.d("callback","BVCU_SUBMETHOD_SEARCH_LIST");

					stcmd.stMsgContent=new BVCU_CmdMsgContent();
					BVCU_Search_Request  searchResLit =gson.fromJson(cmdStr, BVCU_Search_Request.class);
					stcmd.stMsgContent.pData=searchResLit;
					stcmd.stMsgContent.iDataCount=1;

				break;
				default:
					break;
				}

				Log.d("callback","callback query end");
				mEventCallback.OnSessionCommand(iToken,stcmd);
				
			}else if(strId.equals(PROT_SM_CMD_RESPONSE)){
				
				Log.d("callback","goto response");
				Log.d("callback", "subMethod : " + iSubMethod);
			    	
				// Response branch. The header is rebuilt from S_FUNCTION as in the other branches,
				// and the body is decoded into the content object prepared below.
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				String szMsgInfo=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
				// The token is read as a long and narrowed to int here, while the other branches
				// read it directly as an int.
				int    iToken=(int) message.getLongParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
			
				Gson gson=new Gson();
				BVCU_CmdMsgInfo cmdMsgInfo=gson.fromJson(szMsgInfo, BVCU_CmdMsgInfo.class);
				
				
				stcmd.iMethod=iMethod;
				stcmd.iSubMethod=iSubMethod;
				stcmd.szSourceID=cmdMsgInfo.szSourceID;
				stcmd.szTargetID=cmdMsgInfo.szTargetID;
				stcmd.iSourceID=cmdMsgInfo.iSourceIndex;
				stcmd.iTargetIndex=cmdMsgInfo.iTargetIndex;
				stcmd.iTimeOut=cmdMsgInfo.iTimeOut;
				stcmd.pUserData=(int)cmdMsgInfo.pUserData;
                // stcmd is new, so its content is null unless the custom-binary step ran. The
                // empty object created here means the callback always sees a non-null
                // stMsgContent, and the cases below write into it instead of allocating their own.
                if(stcmd.stMsgContent == null) {
                	stcmd.stMsgContent = new BVCU_CmdMsgContent();
                	stcmd.stMsgContent.iDataCount = 0;
                	stcmd.stMsgContent.pData = null;
                	stcmd.stMsgContent.pNext = null;
                }
				Log.d("callback","callback response start");
				// A missing S_RESULT skips decoding, leaving the empty content with count 0. The
				// exception is submethod 1, where the switch still runs without a JSON string.
				if(cmdStr!=null || 1 == iSubMethod)
				{
					switch (iSubMethod) {
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPLIST : {
						Log.d("callback","BVCU_SUBMETHOD_USER_GROUPLIST");
	
						JsonParser jsonParser=new JsonParser();
						// User groups are returned as an array: one BVCU_UCFG_UserGroup per
						// element, with the array size as the count.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_UCFG_UserGroup[] groupList=new BVCU_UCFG_UserGroup[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_UCFG_UserGroup deviceGroupItem=gson.fromJson(jsonArray.get(i), BVCU_UCFG_UserGroup.class);
							groupList[i]=deviceGroupItem;
						}
						
						stcmd.stMsgContent.pData=groupList;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_GROUPINFO : {
						Log.d("callback","BVCU_SUBMETHOD_USER_GROUPINFO");
			
						BVCU_UCFG_UserGroupInfo groupInfo=gson.fromJson(cmdStr, BVCU_UCFG_UserGroupInfo.class);
						stcmd.stMsgContent.pData=groupInfo;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERLIST : {
						Log.d("callback","BVCU_SUBMETHOD_USER_USERLIST");
																		
						JsonParser jsonParser=new JsonParser();
						// The user list and the online-user list below decode arrays in the same
						// way, into BVCU_UCFG_User and BVCU_UCFG_User_Online respectively.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_UCFG_User[] userList=new BVCU_UCFG_User[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_UCFG_User groupItem=gson.fromJson(jsonArray.get(i), BVCU_UCFG_User.class);
							userList[i]=groupItem;
						}
						
						stcmd.stMsgContent.pData=userList;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
							
							break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_USERINFO : {
								Log.d("callback","BVCU_SUBMETHOD_USER_USERINFO");
									
								BVCU_UCFG_UserInfo  userInfo=gson.fromJson(cmdStr,BVCU_UCFG_UserInfo.class);	
								stcmd.stMsgContent.pData=userInfo;
								stcmd.stMsgContent.iDataCount=1;
					}
					break;
					
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINE : {
						Log.d("callback","BVCU_SUBMETHOD_USER_ONLINE");
										
						JsonParser jsonParser=new JsonParser();
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_UCFG_User_Online[] userList=new BVCU_UCFG_User_Online[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_UCFG_User_Online groupItem=gson.fromJson(jsonArray.get(i), BVCU_UCFG_User_Online.class);
							userList[i]=groupItem;
						}
						
						stcmd.stMsgContent.pData=userList;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
					break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_JSON_CMD:{
						Log.d("callback","response BVCU_SUBMETHOD_JSON_CMD");						
									
						// A generic JSON command response is decoded into BVCU_JSON_CMD as a
						// single object, leaving its inner content for the callback to interpret.
						BVCU_JSON_CMD  jCmd=gson.fromJson(cmdStr,BVCU_JSON_CMD.class);	
						stcmd.stMsgContent.pData=jCmd;
						stcmd.stMsgContent.iDataCount=1;
					}
							break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ONLINEINFO : {
								Log.d("callback","BVCU_SUBMETHOD_USER_ONLINEINFO");
									
								BVCU_UCFG_User_OnlineInfo  ouserInfo=gson.fromJson(cmdStr, BVCU_UCFG_User_OnlineInfo.class);	
								stcmd.stMsgContent.pData=ouserInfo;
								stcmd.stMsgContent.iDataCount=1;
					}
					break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CMS_TIME : {
						Log.d("callback","BVCU_SUBMETHOD_CMS_TIME");
			
						BVCU_CMSCFG_WallTime cmsTime=gson.fromJson(cmdStr, BVCU_CMSCFG_WallTime.class);
						stcmd.stMsgContent.pData=cmsTime;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CMS_HTTPAPI : {
						Log.d("callback","BVCU_SUBMETHOD_CMS_HTTPAPI");
			
						BVCU_CMSCFG_HttpApi key=gson.fromJson(cmdStr, BVCU_CMSCFG_HttpApi.class);
						stcmd.stMsgContent.pData=key;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;

					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPLIST : {
						Log.d("callback","BVCU_SUBMETHOD_PU_GROUPLIST");
			
						JsonParser jsonParser=new JsonParser();
						// Device groups come as an array of BVCU_PUCFG_GroupItem. A single group's
						// details come through the group-info case that follows.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_PUCFG_GroupItem[] deviceGroupItems=new BVCU_PUCFG_GroupItem[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_PUCFG_GroupItem deviceGroupItem=gson.fromJson(jsonArray.get(i), BVCU_PUCFG_GroupItem.class);
							deviceGroupItems[i]=deviceGroupItem;
						}
						
						stcmd.stMsgContent.pData=deviceGroupItems;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GROUPINFO : {
						Log.d("callback","BVCU_SUBMETHOD_PU_GROUPINFO");
			
						BVCU_PUCFG_GroupInfo groupInfo=gson.fromJson(cmdStr, BVCU_PUCFG_GroupInfo.class);
						stcmd.stMsgContent.pData=groupInfo;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_LIST : {
						Log.d("callback","BVCU_SUBMETHOD_PU_LIST");
			
						JsonParser jsonParser=new JsonParser();
						// The device list decodes one BVCU_PUChannelInfo per array element. The
						// count is the number of devices, so an empty list yields count 0 with a
						// zero-length array.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_PUChannelInfo[] pulists=new BVCU_PUChannelInfo[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_PUChannelInfo channelInfo=gson.fromJson(jsonArray.get(i), BVCU_PUChannelInfo.class);
							pulists[i]=channelInfo;
						}
						
						stcmd.stMsgContent.pData=pulists;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO :{

						Log.d("callback","BVCU_SUBMETHOD_PU_DEVICEINFO");
						BVCU_PUCFG_DeviceInfo deviceInfo=gson.fromJson(cmdStr, BVCU_PUCFG_DeviceInfo.class);
						stcmd.stMsgContent.pData=deviceInfo;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPSDATA : {
						Log.d("callback","BVCU_SUBMETHOD_PU_GPSDATA");

						BVCU_PUCFG_GPSData gpsData=gson.fromJson(cmdStr, BVCU_PUCFG_GPSData.class);
						stcmd.stMsgContent.pData=gpsData;
						stcmd.stMsgContent.iDataCount=1;
					}
					   break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS : {
						Log.d("callback","BVCU_SUBMETHOD_PU_RECORDSTATUS");

						BVCU_PUCFG_RecordStatus recordStatus=gson.fromJson(cmdStr, BVCU_PUCFG_RecordStatus.class);
						stcmd.stMsgContent.pData=recordStatus;
						stcmd.stMsgContent.iDataCount=1;
					}
					   break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST : {
						Log.d("callback","BVCU_SUBMETHOD_SEARCH_LIST");

						BVCU_Search_Response searchResponse=gson.fromJson(cmdStr, BVCU_Search_Response.class);
						stcmd.stMsgContent.pData=searchResponse;
						stcmd.stMsgContent.iDataCount=1;
					}
					   break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_ROUTEPLAN_GET : {
						JsonParser jsonParser=new JsonParser();
						// Route plans arrive as an array. Each element becomes one
						// BVCU_Route_Plan, with no log line for this case.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_Route_Plan[] routePlans=new BVCU_Route_Plan[jsonArray.size()];
						for(i=0;i<jsonArray.size();i++){
							routePlans[i]=gson.fromJson(jsonArray.get(i), BVCU_Route_Plan.class);
						}

						stcmd.stMsgContent.pData=routePlans;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
					   break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS : {
						Log.d("callback","BVCU_SUBMETHOD_PU_SERVERS");

						BVCU_PUCFG_Servers servers=gson.fromJson(cmdStr, BVCU_PUCFG_Servers.class);
						stcmd.stMsgContent.pData=servers;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI : {
						Log.d("callback","BVCU_SUBMETHOD_PU_WIFI");
			
						BVCU_PUCFG_Wifi  wifi=gson.fromJson(cmdStr, BVCU_PUCFG_Wifi.class);
						stcmd.stMsgContent.pData=wifi;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK : {
						Log.d("callback","BVCU_SUBMETHOD_PU_RADIONETWORK");
		
						JsonParser jsonParser=new JsonParser();
						// Radio networks are returned as an array, one BVCU_PUCFG_RadioNetwork per
						// element, unlike the single-object Wi-Fi case just above.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_PUCFG_RadioNetwork[] radioNetworks=new BVCU_PUCFG_RadioNetwork[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_PUCFG_RadioNetwork radioNetwork=gson.fromJson(jsonArray.get(i), BVCU_PUCFG_RadioNetwork.class);
							radioNetworks[i]=radioNetwork;
						}
						
						stcmd.stMsgContent.pData=radioNetworks;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZATTR : {
								Log.d("callback","response BVCU_SUBMETHOD_PU_PTZATTR");						
									
								BVCU_PUCFG_PTZAttr  ptz=gson.fromJson(cmdStr, BVCU_PUCFG_PTZAttr.class);	
								stcmd.stMsgContent.pData=ptz;
								stcmd.stMsgContent.iDataCount=1;
					}
							break;

					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL : {
									Log.d("callback","BVCU_SUBMETHOD_PU_ENCODERCHANNEL");
									
									BVCU_PUCFG_EncoderChannel  encodeChannel=gson.fromJson(cmdStr, BVCU_PUCFG_EncoderChannel.class);	
									stcmd.stMsgContent.pData=encodeChannel;
									stcmd.stMsgContent.iDataCount=1;
						}
							break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN : {
						Log.d("callback","BVCU_SUBMETHOD_PU_VIDEOIN");
										
						BVCU_PUCFG_VideoIn videoIn=gson.fromJson(cmdStr, BVCU_PUCFG_VideoIn.class);	
						stcmd.stMsgContent.pData=videoIn;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOIN : {
						Log.d("callback","BVCU_SUBMETHOD_PU_AUDIOIN");
										
						BVCU_PUCFG_AudioIn audioIn=gson.fromJson(cmdStr, BVCU_PUCFG_AudioIn.class);	
						stcmd.stMsgContent.pData=audioIn;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOOUT :{
						Log.d("callback","BVCU_SUBMETHOD_PU_AUDIOOUT");
										
						BVCU_PUCFG_AudioOut audioOut=gson.fromJson(cmdStr, BVCU_PUCFG_AudioOut.class);
						stcmd.stMsgContent.pData=audioOut;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_RULE : {
						Log.d("callback","BVCU_SUBMETHOD_PU_STORAGE_RULE");
			
						BVCU_PUCFG_Storage_Rule  bvcu_PUCFG_Storage_Rule=gson.fromJson(cmdStr, BVCU_PUCFG_Storage_Rule.class);
						stcmd.stMsgContent.pData=bvcu_PUCFG_Storage_Rule;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL : {
						Log.d("callback","BVCU_SUBMETHOD_PU_ONLINECONTROL");
			
						BVCU_PUCFG_OnlineControl  bvcu_PUCFG_OnlineControl=gson.fromJson(cmdStr, BVCU_PUCFG_OnlineControl.class);
						stcmd.stMsgContent.pData=bvcu_PUCFG_OnlineControl;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER : {
						Log.d("callback","BVCU_SUBMETHOD_PU_POWER");
			
						BVCU_PUCFG_Power power = gson.fromJson(cmdStr, BVCU_PUCFG_Power.class);
						stcmd.stMsgContent.pData=power;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS : {
						Log.d("callback","BVCU_SUBMETHOD_PU_VIDEOIN_CMOS");
			
						BVCU_PUCFG_ImageExposure imageExposure = gson.fromJson(cmdStr, BVCU_PUCFG_ImageExposure.class);
						stcmd.stMsgContent.pData=imageExposure;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD : {
						Log.d("callback","response BVCU_SUBMETHOD_PU_UPLOAD");

						BVCU_PUCFG_UploadConfig uploadConfig = gson.fromJson(cmdStr, BVCU_PUCFG_UploadConfig.class);
						stcmd.stMsgContent.pData=uploadConfig;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG : {
						Log.d("callback","response BVCU_SUBMETHOD_PU_CONFIG");

						BVCU_PUCFG_Config config = gson.fromJson(cmdStr, BVCU_PUCFG_Config.class);
						stcmd.stMsgContent.pData=config;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG : {
						Log.d("callback","BVCU_SUBMETHOD_PU_OPENDIALOG");

						BVCU_PUCFG_OpenDialog openDialog = gson.fromJson(cmdStr, BVCU_PUCFG_OpenDialog.class);
						stcmd.stMsgContent.pData=openDialog;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
						
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST :
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEL_LIST:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_LIST");
			
						JsonParser jsonParser=new JsonParser();
						// The conference list and the deleted-conference list share this decoding:
						// an array of BVCU_Conf_BaseInfo entries.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						BVCU_Conf_BaseInfo[] lists=new BVCU_Conf_BaseInfo[jsonArray.size()];		
						for(i=0;i<jsonArray.size();i++){
							BVCU_Conf_BaseInfo listItem=gson.fromJson(jsonArray.get(i), BVCU_Conf_BaseInfo.class);
							lists[i]=listItem;
						}
						
						stcmd.stMsgContent.pData=lists;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_INFO");
			
						BVCU_Conf_Info confInfo=gson.fromJson(cmdStr,BVCU_Conf_Info.class);
						stcmd.stMsgContent.pData=confInfo;
						stcmd.stMsgContent.iDataCount=1;
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_CREATE");			
						JsonParser jsonParser=new JsonParser();
						// Creation returns the same two-element array shape as the
						// participator-add command: base info first, then participator. Only pNext
						// is allocated here because the content object already exists.
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						stcmd.stMsgContent.pNext=new BVCU_CmdMsgContent();						
						stcmd.stMsgContent.pData=gson.fromJson(jsonArray.get(0),BVCU_Conf_BaseInfo.class);
						stcmd.stMsgContent.iDataCount=1;
						
						stcmd.stMsgContent.pNext.pData=gson.fromJson(jsonArray.get(1),BVCU_Conf_Participator_Info .class);
						stcmd.stMsgContent.pNext.iDataCount=1;
						
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD");
						// Adding a participator returns a result bean rather than participator
						// data, stored as a single object.
						BVCU_Conf_Participator_AddResult addInfo =gson.fromJson(cmdStr, BVCU_Conf_Participator_AddResult.class);	
						stcmd.stMsgContent.pData=addInfo;
						stcmd.stMsgContent.iDataCount=1;
						
					}
						break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DEFAULT:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_DEFAULT");
						JsonParser jsonParser=new JsonParser();
						JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
						// Default conferences come as an array of base-info entries, decoded one
						// per element.
						BVCU_Conf_BaseInfo[] stDefaults=new BVCU_Conf_BaseInfo[jsonArray.size()];
						
						for(i=0;i<jsonArray.size();i++){
							stDefaults[i]=gson.fromJson(jsonArray.get(i),BVCU_Conf_BaseInfo.class);
						}
						stcmd.stMsgContent.pData=stDefaults;
						stcmd.stMsgContent.iDataCount=jsonArray.size();
											
					}
						break;
					
					case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:{
						Log.d("callback","BVCU_SUBMETHOD_CONF_BASEINFO");
						
						BVCU_Conf_BaseInfo baseInfo =gson.fromJson(cmdStr, BVCU_Conf_BaseInfo.class);
						stcmd.stMsgContent.pData=baseInfo;
						stcmd.stMsgContent.iDataCount=1;
					}
					    break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG:{
						Log.d("callback","BVCU_SUBMETHOD_IM_MSG");
			
						BVCU_IM_Msg res =gson.fromJson(cmdStr, BVCU_IM_Msg.class);
						stcmd.stMsgContent.pData=res;
						stcmd.stMsgContent.iDataCount=1;
					}
					    break;
					case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:{
						Log.d("callback","response BVCU_SUBMETHOD_IM_AVCALL");
			
						// The AV call response decodes the same BVCU_IM_AVCall bean that the
						// control branch decodes for incoming calls.
						stcmd.stMsgContent.pData = gson.fromJson(cmdStr, BVCU_IM_AVCall.class);
						stcmd.stMsgContent.iDataCount=1;
						
					}
					    break;
						
						
					default:
						Log.d("callback","response default");
						break;
					}
				}
				

				
				Log.d("callback","callback response end");
				// The result code comes from I_RESULT with default -1, so a response without a
				// result key reports -1 to OnCmdEvent.
				mEventCallback.OnCmdEvent(iToken,stcmd,iResult);
			}else if(strId.equals(PROT_SM_SESSION_EVENT)){
				Log.d("callback","prot.sm.session.event");
				
				// A null payload passes a null session info to OnSessionEvent, so the callback has
				// to accept null in that argument.
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);

				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				Gson gson=new Gson();
				BVCU_SessionInfo stSessionInfo=null;
				if(cmdStr!=null){
					
					stSessionInfo=gson.fromJson(cmdStr, BVCU_SessionInfo.class);
					Log.d("callback","login or logout    have payload");
				}else
				{
					Log.d("callback","login or logout   do not have any payload");	
				}
				mEventCallback.OnSessionEvent(iToken, iMethod, iResult, stSessionInfo);
			
			}else if(strId.equals("prot.sm.dialog.gps")){
				
				//dialog gps info;
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				// This branch takes the dialog token from the I_RESULT key, not from I_TOKEN as
				// the other dialog branches do.
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				Gson gson=new Gson();
				JsonParser jsonParser=new JsonParser();
				JsonArray jsonArray=jsonParser.parse(cmdStr).getAsJsonArray();
				BVCU_Packet stPacket;
				// Needs exactly two array elements. Element 1 is decoded as the packet, and
				// element 0 as the GPS fix, which then replaces the packet's pData. Any other
				// length only logs, and DialogAfterRecv is not called.
				if(jsonArray.size()==2){
					Log.d("callback","receive gps data");
					Log.d("callback",cmdStr);
					stPacket=gson.fromJson(jsonArray.get(1), BVCU_Packet.class);
					stPacket.pData=gson.fromJson(jsonArray.get(0), BVCU_PUCFG_GPSData.class);
					mEventCallback.DialogAfterRecv(iToken, stPacket);
					
				}else{
					Log.d("callback","do not have enough payload");
				}
				
				
			}else if(strId.equals("prot.sm.dialog.pasv.cmd")){

				int iToken = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				// The requesting dialog id arrives as a long in the I_PERCENT slot, and
				// dialogCmdinvite sends it back unchanged.
				long iReqDialogId = message.getLongParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());

				Gson gson=new Gson();
				BVCU_DialogParam dialogParam = gson.fromJson(cmdStr, BVCU_DialogParam.class);

				// The callback's return value becomes the answer. The same dialogParam object is
				// serialised afterwards, so any changes the callback makes to it, stEncode
				// included, go back to native.
				int result = mEventCallback.OnPasvDialogCmd(iToken, iMethod, dialogParam);

				// A stream direction of 0 sends no reply from this branch; only the log line
				// follows.
				if(dialogParam.iAVStreamDir != 0) {
					//invite response
					dialogCmdinvite(iToken, iMethod, iReqDialogId, dialogParam.stEncode, gson.toJson(dialogParam), result);
				}
				Log.i("callback", "prot.sm.dialog.cmd res: " + result);

			}else if(strId.equals("prot.sm.dialog.pasv.event")){

				/* 被动会话事件通知 */
				int iToken = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				Gson gson=new Gson();
				// Passive and active dialog events decode the same BVCU_Event_DialogCmd bean and
				// differ only in which callback receives it.
				BVCU_Event_DialogCmd dialogCmd = gson.fromJson(cmdStr, BVCU_Event_DialogCmd.class);

				mEventCallback.OnPasvDialogEvent(iToken, iMethod, dialogCmd);
				Log.i("callback", "prot.sm.dialog.pasv.event");

			}else if(strId.equals("prot.sm.dialog.event")){

				/* 主动会话事件通知 */
				int iToken = message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				String jsonStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				Gson gson = new Gson();
				BVCU_Event_DialogCmd dialogCmd = gson.fromJson(jsonStr, BVCU_Event_DialogCmd.class);

				mEventCallback.OnDialogEvent(iToken, iMethod,dialogCmd);
				Log.i("callback", "prot.sm.dialog.event");

			}else if(strId.equals("bvcu.alg.elecmap.region")){
				// Region and speed updates share one callback, and the null argument shows which
				// configuration changed. This matches initElecMap, where region travels in
				// S_RESULT and speed in S_FUNCTION.
				String jsonString=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				mEventCallback.OnElecMapConfigUpdate(jsonString, null);
				
			}else if(strId.equals("bvcu.alg.elecmap.speed")){
				String jsonString=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				mEventCallback.OnElecMapConfigUpdate(null, jsonString);
				
			}else if(strId.equals("bvcu.alg.elecmap.alarm")){
				// The alarm type comes from I_RESULT with default -1, and its JSON detail is taken
				// from S_FUNCTION rather than S_RESULT.
				int iAlarmType=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
				String jsonString=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
				mEventCallback.OnElecMapAlarm(iAlarmType, jsonString);
				
			}else if(strId.equals("prot.sm.get.dialog.info")){

				String jsonStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				int iToken=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
				Gson gson = new Gson();
				// The submethod is read as an ordinal of BVDialog_Type, matching the ordinal
				// getDialogInfo sends, so reordering the enum constants changes the mapping. A
				// value outside the enum's range, including the -1 default, throws
				// ArrayIndexOutOfBoundsException.
				BVDialog_Type dlgType =  BVDialog_Type.values()[iSubMethod];
				BVCU_DialogInfo dlgInfo =  gson.fromJson(jsonStr, BVCU_DialogInfo.class);
				mEventCallback.OnGetDialogInfo(iToken, dlgType,dlgInfo);

			}else
			{
				//other cmd define in this json as new cmd;
				//here for extend;
				mEventCallback.OnNotifyMessage(message);
			}
			
		}
		
		// Auth messages are handled apart from the event callback, so they reach mAuthCb even if
		// setEventCallback was never called.
		if(mAuthCb!=null){
			if(strId.equals("prot.sm.auth.rsp")){				
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				// The result default here is 0, not the -1 used in the event branches.
				int iResult=message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);
				Gson gson=new Gson();				
				BVAuth_Response stAuthResponse = gson.fromJson(cmdStr, BVAuth_Response.class);
				mAuthCb.OnEvent(iResult, stAuthResponse);
			}else if(strId.equals("prot.sm.auth.update")){
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				mAuthCb.OnUpdateInfo(cmdStr);
			}else if(strId.equals("prot.sm.auth.code.key.rsp")){
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
				mAuthCb.OnKeyEvent(cmdStr);
			}
		}
		
		// ONVIF commands are parsed only when an ONVIF receiver is registered. They are turned
		// into flag-and-value calls instead of passing the request beans on.
		if(mONVIFCallback != null) {
			Gson gson=new Gson();    
			if(strId.equals("onvif.ptz.start.cmd")){
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName()); 
				Log.w("callback", "onvif.ptz.start.cmd = " + cmdStr);       
				ONVIF_ContinuousMove_REQ ptzRequest = gson.fromJson(cmdStr, ONVIF_ContinuousMove_REQ.class);

				// Builds a bit flag for OnPtzControl: 1 when no axis is flagged, 5 when pan/tilt
				// moves, with 8 OR-ed in for zoom. Both flags set gives 5|8 = 13; zoom only gives
				// 1|8 = 9, with x and y left at 0.
				int flag = 1;
				float x = 0;
				float y = 0;
				float z = 0;
				if(ptzRequest.Velocity.PanTiltFlag == 1) {
					flag = 5;
					// Velocities are rounded to two decimals: 0.456 gives Math.round(45.6) = 46,
					// then 46/100 = 0.46. The float cast applies before the division, so the
					// quotient is not truncated to an int.
					x = (float)Math.round(ptzRequest.Velocity.PanTilt.x * 100) / 100;
					y = (float)Math.round(ptzRequest.Velocity.PanTilt.y * 100) / 100;    				
				}
				if(ptzRequest.Velocity.ZoomFlag == 1) {
					flag = flag | 8;
					z = (float)Math.round(ptzRequest.Velocity.Zoom.x * 100) / 100;
				}
				mONVIFCallback.OnPtzControl(flag, x, y, z);
			}else if(strId.equals("onvif.ptz.stop.cmd")){
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName()); 
				Log.w("callback", "onvif.ptz.stop.cmd = " + cmdStr); 
				ONVIF_PTZ_Stop_REQ stopRequest = gson.fromJson(cmdStr, ONVIF_PTZ_Stop_REQ.class);

				// Stop flags use the same scheme: 2 alone, 6 for pan/tilt, with 8 added for zoom.
				// Stopping both gives 6|8 = 14; stopping zoom only gives 2|8 = 10.
				int flag = 2;//STOP
				if(stopRequest.PanTilt == 1) flag = 6;//Pan或者Tilt停止
				if(stopRequest.Zoom == 1) flag = flag | 8;//Zoom停止

				mONVIFCallback.OnPtzControl(flag, 0, 0, 0);
			}else if(strId.equals("onvif.set.video.encoder.config.cmd")){
				String cmdStr=message.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName()); 
				Log.w("callback", "onvif.ptz.stop.cmd = " + cmdStr);      
				// The encoder configuration is decoded straight into ONVIF_EncoderConfig and
				// handed on without changes.
				ONVIF_EncoderConfig config = gson.fromJson(cmdStr, ONVIF_EncoderConfig.class);

				mONVIFCallback.OnSetEncoderConfig(config);
			}
		}
	}
	
	private void dialogCmdinvite(int token, int iMethod, long iReqDialogId, BVPU_VideoControl_Encode stEncode, String json, int result)
	{
		// Answers a passive invite. The request dialog id goes back as a long in I_RESULT and the
		// callback's result in I_PERCENT, swapping the slot the inbound message used for the id.
		// The full dialog parameters travel as JSON, and the encoder settings as the attached
		// object.
		JNIMessage post_msg = new JNIMessage();
		post_msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "prot.sm.dialog.cmd");
		post_msg.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
		post_msg.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_METHOD.getName(), iMethod);
		post_msg.addLongParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), iReqDialogId);
		post_msg.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_PERCENT.getName(), result);
		post_msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), json);
		post_msg.setObj(stEncode);
		CoreSDK.PostMessageToNative(post_msg);
	}
	
	
	/* xxxx-end--- jni callback--->>>>*/

	
	
    @Override
	public void setEventCallback(BVCU_EventCallback stCallback) {
		// Replaces any earlier receiver. Passing null stops delivery of commands, responses,
		// events and transfer status.
		mEventCallback=stCallback;
	}

	@Override
	public void responseCmd(int iToken,BVCU_Command stBvcuCmd, int iResponseCode) {
		
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "cmd.response");
		// A user-data value that arrived through Gson as an untyped number is a Double. It is
		// turned back into a long before posting, so 12345.0 goes out as 12345 and any fractional
		// part is dropped.
		if(stBvcuCmd.pUserData instanceof Double){
			stBvcuCmd.pUserData=((Double) stBvcuCmd.pUserData).longValue();
		}
		// The response code and the token of the original request travel as int params, with the
		// command itself as the attached object.
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), iResponseCode);
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), iToken);
		message.setObj(stBvcuCmd);
		CoreSDK.PostMessageToNative(message);
	}

	@Override
	public int openDialogAudioRecord(int iDialogToken, BVCU_AudioRecordParam stAudioRecordParam) {

		// The record parameters are serialised to JSON rather than attached as an object. The
		// return is the token key read back, which is the dialog token just written unless native
		// replaced it.
		Gson gson=new Gson();
		String szRecordParam =gson.toJson(stAudioRecordParam, BVCU_AudioRecordParam.class);
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "prot.sm.dialog.audiorecord");
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), szRecordParam);
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),iDialogToken);
		CoreSDK.PostMessageToNative(message);
		return message.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
	}

	@Override
	public void closeDialogAudioRecord(int iDialogToken) {
		
		BVCU_AudioRecordParam stAudioRecordParam=new BVCU_AudioRecordParam();
		// Stopping reuses the open call with a default-constructed parameter bean, so native sees
		// the same id, carrying default field values.
		openDialogAudioRecord(iDialogToken, stAudioRecordParam);
		
	}

	@Override
	public void getDialogInfo(int token, BVDialog_Type dialogType) {
		// Only the enum ordinal crosses to native. The prot.sm.get.dialog.info branch turns an
		// incoming ordinal back into the enum the same way.
		CoreSDK.SendGetDialogInfo(token, dialogType.ordinal());
	}

	@Override
	public int auth(Context content, BVAuth_Request stRequest) {
		// Device details are filled in before serialisation, so the JSON passed to NewAuth
		// includes them; fields the caller already set are kept.
		udpateAndroidEntity(content, stRequest);
		String szJsonParam= new Gson().toJson(stRequest, BVAuth_Request.class);
		return CoreSDK.NewAuth(content, szJsonParam);
	}

	@Override
	public int getAuthID() {
		return CoreSDK.GetNewAuthID();
	}
	
	/**
	 * Receiver for auth responses, info updates and key events. While it is null, the auth block
	 * in onMessageFromNative ignores those ids.
	 */
	private BVAuth_EventCallback mAuthCb;
	
	@Override
	public void setAuthEventCallback(BVAuth_EventCallback stCallback) {
		mAuthCb = stCallback;
	}

	@Override
	public String GetModuleList(int iStatusBit) {
		// The status bits go through unchanged, and the module list string is returned straight
		// from the core.
		return CoreSDK.GetModuleList(iStatusBit);
	}
		
	@Override
	public int SetAuthIDAndKey(int id, String authKey) {
		return CoreSDK.SetAuthIDAndKey(id, authKey);
	}
	
	private void udpateAndroidEntity(Context content, BVAuth_Request stRequest) {
		// Creates the entity when the request has none, so callers may leave it unset and still
		// get every field filled below.
		if(stRequest.getStEntity() == null) {
			stRequest.setStEntity(new BVPU_MPUAndroidEntity());
		}
		
		BVPU_MPUAndroidEntity stEntity = stRequest.getStEntity();
		
		DisplayMetrics displayMetrics = content.getApplicationContext().getResources()
                .getDisplayMetrics();
		TelephonyManager manager = (TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE);

        WifiInfo wifi = ((WifiManager) content.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		
		// Each field is filled only when it is still zero or empty, so values supplied by the
		// caller win over what the device reports.
		if(stEntity.iAPILevel == 0) stEntity.iAPILevel = Build.VERSION.SDK_INT;
		if(stEntity.iDensityDpi == 0) stEntity.iDensityDpi = displayMetrics.densityDpi;
		if(stEntity.iHeightPixels == 0) stEntity.iHeightPixels = displayMetrics.heightPixels;
		if(stEntity.iWidthPixels == 0) stEntity.iWidthPixels = displayMetrics.widthPixels;
		if(TextUtils.isEmpty(stEntity.szAndroidID)) stEntity.szAndroidID = Settings.Secure.getString(content.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(stEntity.szBoard)) stEntity.szBoard = Build.BOARD;
		if(TextUtils.isEmpty(stEntity.szBrand)) stEntity.szBrand = Build.BRAND;
		if(TextUtils.isEmpty(stEntity.szBuildTime)) stEntity.szBuildTime = String.valueOf(Build.TIME);
		// On the two listed models, the device id comes from the gsm.serial system property, cut
		// to its first 16 characters. A 20-character serial keeps characters 0 to 15; a shorter
		// one is kept whole.
		if(Build.MODEL.equals("T6A") || Build.MODEL.equals("T8")) {
			if(TextUtils.isEmpty(stEntity.szDeviceID)) {
				String d_id = Util.getSystemPropertiesString("gsm.serial","");
				stEntity.szDeviceID = d_id.length() > 16 ? d_id.substring(0,16) : d_id;
			}
		} else {
			if(TextUtils.isEmpty(stEntity.szDeviceID)) {
				 // On other models the telephony device id is used, asking for slot 0 on API 23
				 // and above.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		             stEntity.szDeviceID =  manager.getDeviceId(0);
		         } else {
			         stEntity.szDeviceID =  manager.getDeviceId();
		         }
			}
		}
		// Whichever path ran, a device id that is still empty ends up as "00".
		if(TextUtils.isEmpty(stEntity.szDeviceID))stEntity.szDeviceID = "00";
		// A hardware serial on the request overrides the fingerprint even when one is already set.
		// The build fingerprint only fills an empty field.
		if(!TextUtils.isEmpty(stRequest.getSzHardwareSN())) stEntity.szFingerPrint = stRequest.getSzHardwareSN();
		else if(TextUtils.isEmpty(stEntity.szFingerPrint)) stEntity.szFingerPrint = Build.FINGERPRINT;
		if(TextUtils.isEmpty(stEntity.szHardware)) stEntity.szHardware = Build.HARDWARE;
		if(TextUtils.isEmpty(stEntity.szMacAddress)) stEntity.szMacAddress = wifi.getMacAddress();
		if(TextUtils.isEmpty(stEntity.szModel)) stEntity.szModel = Build.MODEL;
		if(TextUtils.isEmpty(stEntity.szRadio)) stEntity.szRadio = Build.getRadioVersion();
	}
	@Override
	public void transferStatus(JNIMessage msg) {
		// The payload is a JSON array decoded into an array of transfer infos. It is parsed even
		// when no event callback is set, and then dropped.
		String pDataStr = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
		BVCU_File_TransferInfos[] files = new Gson().fromJson(pDataStr, BVCU_File_TransferInfos[].class);
		if(mEventCallback != null) mEventCallback.OnFileTransferInfo(files);
	}
	@Override
	public int configApm(BVCU_ApmParam param) {
		// Posts the APM parameters as the attached object. The return is always 0 and carries no
		// status from native.
		JNIMessage jniMessage = new JNIMessage();
		jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "prot.sm.apm.config");
		jniMessage.setObj(param);
		CoreSDK.PostMessageToNative(jniMessage);
		return 0;
	}
	@Override
	public void initElecMap(String sRegionConfig, String sSpeedConfig) {
		// Region configuration goes in S_RESULT and speed configuration in S_FUNCTION; the update
		// callbacks come back with the same split.
		JNIMessage jniMessage = new JNIMessage();
		jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "bvcu.alg.elecmap.init");
		jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), sRegionConfig);
		jniMessage.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), sSpeedConfig);
		CoreSDK.PostMessageToNative(jniMessage);
	}
	
	
	
	@Override
	public void openDialogRecord(int token, BVCU_StorageParam param) {

		Gson gson=new Gson();
		// A null param sends a null JSON string under storage.control, which is how
		// closeDialogRecord asks to stop recording.
		String szRecordParam = null;
		if(param != null) szRecordParam =gson.toJson(param, BVCU_StorageParam.class);
		JNIMessage message=new JNIMessage();
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "storage.control");
		message.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), szRecordParam);
		message.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(),token);
		CoreSDK.PostMessageToNative(message);	
	}
	@Override
	public void closeDialogRecord(int token) {
		openDialogRecord(token, null);
	}
	
	@Override
	public int setEncrypt(BVCU_EncryptKey key) {
		return CoreSDK.SetEncrypt(key);
	}
	
	
	
	/**
	 * Receiver for ONVIF PTZ and encoder commands. While it is null, the ONVIF block in
	 * onMessageFromNative does no parsing at all.
	 */
	private BVCU_ONVIF_EventCallback mONVIFCallback;
	
	@Override
	public void setONVIFCallback(BVCU_ONVIF_EventCallback stCallback) {
		mONVIFCallback = stCallback;
	}
		
	@Override
	public void YUV420RotateInit(int m_width, int m_height) {
		// The rotate and codec methods below pass their arguments unchanged to CoreSDK. This class
		// keeps no state linking an Init call to later Rotate calls.
		CoreSDK.YUV420RotateInit(m_width, m_height);
	}
	
	@Override
	public void YUV420Rotate(byte[] input, int width, int height, byte[] output, int output_width, int output_height, int type, int format, boolean decode) {
		CoreSDK.YUV420Rotate(input, width, height, output, output_width, output_height, type, format, decode);
	}

	@Override
	public void YUV420RotateInit2(int m_width, int m_height) {
		// The second rotate pair goes to CoreSDK's separate Init2 and Rotate2 entry points, with
		// the same argument lists as the first pair.
		CoreSDK.YUV420RotateInit2(m_width, m_height);
	}

	@Override
	public void YUV420Rotate2(byte[] input, int width, int height, byte[] output, int output_width, int output_height, int type, int format, boolean decode) {
		CoreSDK.YUV420Rotate2(input, width, height, output, output_width, output_height, type, format, decode);
	}
	
	@Override
	public void SetMediaCodecParameters(int width, int height) {
		CoreSDK.SetMediaCodecParameters(width, height);
	}
	
	@Override
	public void StartVideoMediaCodec(int iChannelID, int iTransPort) {
		CoreSDK.StartVideoMediaCodec(iChannelID, iTransPort);
	}
	
	@Override
	public void StopVideoMediaCodec(int iChannelID) {
		CoreSDK.StopVideoMediaCodec(iChannelID);
	}
	
	@Override
	public void SetUploadFileSpeedLimit(int speedlimit) {
		CoreSDK.SetUploadFileSpeedLimit(speedlimit);
	}
	
	@Override
	public void SetDecodeColorFormat(int format) {
		CoreSDK.SetDecodeColorFormat(format);
	}

	@Override
	public int ResampleAudioProcess(byte[] in, int inSize, byte[] out, int inRate, int outRate, int channel) {
		// Input, sizes, rates and channel count are passed through, and the core's return value is
		// returned unchanged.
		return CoreSDK.ResampleAudioProcess(in, inSize, out, inRate, outRate, channel);
	}

	@Override
	public String getRemoteFileID(String url) {
		try {
			// Derives an id from the URL: the MD5 digest of its bytes in the platform default
			// charset, hex-encoded by Util.toHexString and prefixed with "sip". The same URL
			// therefore always maps to the same id. If MD5 is unavailable, the trace is printed
			// and an empty string returned.
			MessageDigest md = MessageDigest.getInstance("MD5");
			String md5sum = Util.toHexString(md.digest(url.getBytes()));
			return "sip"  + md5sum;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(); 
			return "";
		}
	}
}
