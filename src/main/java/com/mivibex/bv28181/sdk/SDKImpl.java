/*
 * Connects Java code to a native GB28181 library by passing JNIMessage objects across JNI in both
 * directions. The outbound calls put a string id into a message, attach a payload, post it with
 * PostMessageToNative, and then read a token back from the same message. Inbound, the caller hands
 * each native message to handleMessage. It picks a branch by id, turns the JSON strings into typed
 * beans with Gson, and passes them to the single registered BV28181_CallBack. Initialize must run
 * before any native method here, and setCallback must be called before handleMessage will deliver
 * anything.
 */
package com.mivibex.bv28181.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.bean.JNIMessage;
import com.mivibex.bean.JNIMessage.Key;
import com.mivibex.bv28181.adapter.BVGB28181CSP_CmdMsgInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181CSP_DialogParam;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionInfo;
import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Notify;
import com.mivibex.bv28181.adapter.BVGB28181_Alarm_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Broadcast;
import com.mivibex.bv28181.adapter.BVGB28181_Catalog_Query;
import com.mivibex.bv28181.adapter.BVGB28181_Common_Base;
import com.mivibex.bv28181.adapter.BVGB28181_Config;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrackList_Query;
import com.mivibex.bv28181.adapter.BVGB28181_CruiseTrack_Query;
import com.mivibex.bv28181.adapter.BVGB28181_DeviceConfig;
import com.mivibex.bv28181.adapter.BVGB28181_DeviceInfo_Query;
import com.mivibex.bv28181.adapter.BVGB28181_DragZoom_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Event_Dialog;
import com.mivibex.bv28181.adapter.BVGB28181_FormatSDCard_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Guard_Control;
import com.mivibex.bv28181.adapter.BVGB28181_HomePosition_Control;
import com.mivibex.bv28181.adapter.BVGB28181_HomePosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_MobilePosition;
import com.mivibex.bv28181.adapter.BVGB28181_MobilePosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_MsgContent;
import com.mivibex.bv28181.adapter.BVGB28181_OSDParam_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPosition_Query;
import com.mivibex.bv28181.adapter.BVGB28181_PTZPrecise_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PTZ_Control;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_DevStatus_Req;
import com.mivibex.bv28181.adapter.BVGB28181_PUCFG_FileInfo;
import com.mivibex.bv28181.adapter.BVGB28181_Preset_Query;
import com.mivibex.bv28181.adapter.BVGB28181_RTSP_Command;
import com.mivibex.bv28181.adapter.BVGB28181_Record_Control;
import com.mivibex.bv28181.adapter.BVGB28181_ResetAlarm_Control;
import com.mivibex.bv28181.adapter.BVGB28181_SnapShot_Control;
import com.mivibex.bv28181.adapter.BVGB28181_SubMethod;
import com.mivibex.bv28181.adapter.BVGB28181_TargetTrack_Control;
import com.mivibex.bv28181.adapter.BVGB28181_TeleBoot_Control;
import com.mivibex.bv28181.adapter.BVGB28181_Upgrade_Control;
import com.mivibex.bv28181.adapter.BVGB35114CertRequest;
import com.mivibex.bv28181.adapter.BVGB35114Signature;
import com.mivibex.sdk.bean.BVCU_ApmParam;

/**
 * The only mutable state is the callback field. The outbound methods never read it, so the two
 * directions share nothing on the Java side except the message ids.
 */
class SDKImpl implements ISDK {
  /**
   * These three ids are written into JNIMESSAGE_KEY_S_ID by login, logout and sendCmd.
   * PROT_GB28181_AUTH_EVENT, on the next line, is an inbound id that handleMessage matches.
   */
  private final static String PROT_GB28181_JNIMESSAGE_METHOD_LOGIN = "prot.gb28181.login";
  private final static String PROT_GB28181_JNIMESSAGE_METHOD_LOGOUT = "prot.gb28181.logout";
  private final static String PROT_GB28181_JNIMESSAGE_METHOD_SENDCMD = "prot.gb28181.sendcmd";
  private final static String PROT_GB28181_AUTH_EVENT = "prot.gb28181.auth.event";

  /**
   * These four inbound ids are matched in handleMessage, and each one maps to a different callback
   * method.
   */
  private final static String PROT_GB28181_SESSION_EVENT = "prot.gb28181.session.event";
  private final static String PROT_GB28181_CMD_MESSAGE = "prot.gb28181.cmd.message";
  private final static String PROT_GB28181_CMD_EVENT = "prot.gb28181.cmd.event";
  private final static String PROT_GB28181_RESPONSE_EVENT = "prot.gb28181.response.event";

  /**
   * PROT_GB28181_DIALOG_CMD is used both ways: handleMessage matches it on incoming messages, and
   * dialogCmdinvite sends it back to native. The ids after PROT_GB28181_DIALOG_EVENT are outbound
   * only.
   */
  private final static String PROT_GB28181_DIALOG_CMD = "prot.gb28181.dialog.cmd";
  private final static String PROT_GB28181_DIALOG_EVENT = "prot.gb28181.dialog.event";
  private final static String PROT_GB28181_OPEN_DIALOG = "prot.gb28181.open.dialog";
  private final static String PROT_GB28181_CLOSE_ALL_DIALOG = "prot.gb28181.close.all.dialog";
  private final static String PROT_GB28181_SET_CONFIG = "prot.gb28181.set.config";
  private final static String PROT_GB28181_DO_AUTH = "prot.gb28181.do.auth";

  /**
   * Stays null until setCallback is called. While it is null, handleMessage drops every message
   * and returns false.
   */
  private BV28181_CallBack callback = null;

  @Override
  public void setCallback(BV28181_CallBack callback) {
    // Replaces any earlier callback. Passing null makes handleMessage ignore every later message.
    this.callback = callback;
  }

  @Override
  public void Initialize() {
    // Both libraries must be loaded before any native method of this class runs. If they are not,
    // the JVM throws UnsatisfiedLinkError on the first native call, including calls to the static
    // input methods.
    System.loadLibrary("gb28181");
    System.loadLibrary("BV28181");
  }

  /**
   * Does nothing. The native libraries stay loaded and the callback stays registered after it
   * returns.
   */
  @Override
  public void Finish() {

  }

  /**
   * Returns true only when the id matched a branch and a callback method was called. It returns
   * false when no callback is set, when the id is unknown, or when a command branch gets a
   * sub-method it has no case for.
   */
  @Override
  public boolean handleMessage(JNIMessage message) {
    if (callback == null) {
      return false;
    }
    // Each branch reads only the keys it needs. -1 is passed as the fallback for every integer
    // key, so a missing token, method or result reaches the callback as -1.
    int token;
    String id = message.getStrParam(Key.JNIMESSAGE_KEY_S_ID.getName());
    Log.d("BV28181 callback", "ID : " + id);
    if (id.equals(PROT_GB28181_SESSION_EVENT)) {
      token = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int result = message.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
      String info_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      BVGB28181CSP_SessionInfo session_info = null;
      // TextUtils.isEmpty is true for both null and an empty string. In either case session_info
      // stays null and OnSessionEvent receives null rather than an empty bean.
      if (!TextUtils.isEmpty(info_json)) {
        session_info = (new Gson()).fromJson(info_json, BVGB28181CSP_SessionInfo.class);
      }
      callback.OnSessionEvent(token, method, result, session_info);
      return true;
    }
    // Handles a command arriving from the peer. The header fields (session, IDs, subscription,
    // timeout) come from the JSON under JNIMESSAGE_KEY_S_FUNCTION, and the body comes from the
    // JSON under JNIMESSAGE_KEY_S_RESULT.
    if (id.equals(PROT_GB28181_CMD_MESSAGE)) {
      int cmd_result = message.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int sub_method = message.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
      // The token is not passed to OnSessionCommand as its own argument. It is carried inside the
      // command as pUserData, so the callback must keep it in order to answer through responseCmd.
      int user_data = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      String cmd_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      String cmdmsg_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
      BVGB28181CSP_Command cmd = null;
      Log.d("BV28181 callback", "cmd payloadStr: " + cmd_json);
      cmd = new BVGB28181CSP_Command();
      Gson gson = new Gson();
      // One Gson instance serves both the header here and the body parse in the switch below.
      BVGB28181CSP_CmdMsgInfo cmdmsg = gson.fromJson(cmdmsg_json, BVGB28181CSP_CmdMsgInfo.class);
      cmd.hSession = cmdmsg.hSession;
      cmd.iMethod = method;
      cmd.iSubMethod = sub_method;
      cmd.iSubscribeNum = cmdmsg.iSubscribeNum;
      cmd.iSubscribeExpires = cmdmsg.iSubscribeExpires;
      cmd.szSourceID = cmdmsg.szSourceID;
      cmd.szTargetID = cmdmsg.szTargetID;
      cmd.iTimeOut = cmdmsg.iTimeOut;
      // This is the only command branch that sets pUserData. The CMD_EVENT and RESPONSE_EVENT
      // branches pass the token as a separate callback argument instead.
      cmd.pUserData = user_data;

      // The sub-method alone chooses the bean class for the body, and every case sets iDataCount
      // to 1. For example, a sub_method equal to BVGB28181_SUBMETHOD_PTZCmd parses cmd_json into
      // BVGB28181_PTZ_Control before OnSessionCommand is called.
      switch (sub_method) {
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CUSTOM: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_CUSTOM");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          // CUSTOM is the only case that skips Gson. The raw JSON string itself becomes pData, so
          // the callback must parse it.
          cmd.stMsgContent.pData = cmd_json;
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Catalog: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Catalog");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Catalog_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DeviceInfo: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_DeviceInfo");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_DeviceInfo_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DeviceStatus: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_DeviceStatus");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_PUCFG_DevStatus_Req.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_RecordInfo: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_RecordInfo");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_PUCFG_FileInfo.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Alarm: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Alarm");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Alarm_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        // BasicParamQuery, VideoParamOptQuery, SDCardStatus and OSDParamQuery are parsed only into
        // BVGB28181_Common_Base, so the callback sees just the base fields for these queries.
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_BasicParamQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_BasicParamQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Common_Base.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_VideoParamOptQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_VideoParamOptQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Common_Base.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_SDCardStatus: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_SDCardStatus");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Common_Base.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PresetQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_PresetQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Preset_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CruiseTrackListQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_CruiseTrackListQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_CruiseTrackList_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_CruiseTrackQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_CruiseTrackQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_CruiseTrack_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_MobilePosition");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_MobilePosition_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZPosition: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_PTZPosition");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_PTZPosition_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_HomePositionQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_HomePositionQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_HomePosition_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        // BasicParam is a settings command, not a query, so its body is parsed into
        // BVGB28181_DeviceConfig and not into the base bean used by BasicParamQuery.
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_BasicParam: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_BasicParam");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_DeviceConfig.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Broadcast: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Broadcast");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Broadcast.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        // The playback-control body is parsed as BVGB28181_RTSP_Command.
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Palyback_Control: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Palyback_Control");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_RTSP_Command.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZCmd: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_PTZCmd");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_PTZ_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_TeleBoot: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_TeleBoot");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_TeleBoot_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_OSDParamQuery: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_OSDParamQuery");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Common_Base.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        // DragZoomIn and DragZoomOut share the BVGB28181_DragZoom_Control bean. The zoom direction
        // survives only in cmd.iSubMethod.
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DragZoomIn: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_DragZoomIn");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_DragZoom_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_DragZoomOut: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_DragZoomOut");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_DragZoom_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_PTZPreciseCtrl: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_PTZPreciseCtrl");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_PTZPrecise_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_FormatSDCard: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_FormatSDCard");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_FormatSDCard_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_TargetTrack: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_TargetTrack");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_TargetTrack_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_RecordCmd: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_RecordCmd");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Record_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_GuardCmd: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_GuardCmd");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Guard_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        // AlarmCmd is parsed as a reset request, BVGB28181_ResetAlarm_Control, which is distinct
        // from the Alarm query case above.
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_AlarmCmd: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_AlarmCmd");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_ResetAlarm_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_HomePositionCtrl: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_HomePositionCtrl");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_HomePosition_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Upgrade: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Upgrade");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Upgrade_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_OSDParam: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_OSDParam");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_OSDParam_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_SnapShotConfig: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_SnapShotConfig");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_SnapShot_Control.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;

        // Any sub-method without a case returns false before the callback runs, so the peer's
        // command gets no OnSessionCommand call.
        default: {
          Log.w("BV28181 callback", "do not support");
          return false;
        }
      }
      // The result code comes first here, whereas OnCmdEvent and OnResponseCmdEvent take the token
      // first.
      callback.OnSessionCommand(cmd_result, cmd);
      return true;
    }
    // Uses the same header handling as the command branch, but accepts only four sub-methods, and
    // two of them parse into different beans. Alarm becomes BVGB28181_Alarm_Notify and
    // MobilePosition becomes BVGB28181_MobilePosition, instead of the query beans.
    if (id.equals(PROT_GB28181_CMD_EVENT)) {
      token = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int sub_method = message.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
      int cmd_result = message.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
      String cmd_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      String cmdmsg_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
      BVGB28181CSP_Command cmd = new BVGB28181CSP_Command();
      Gson gson = new Gson();
      BVGB28181CSP_CmdMsgInfo cmdmsg = gson.fromJson(cmdmsg_json, BVGB28181CSP_CmdMsgInfo.class);
      cmd.hSession = cmdmsg.hSession;
      cmd.iMethod = method;
      cmd.iSubMethod = sub_method;
      cmd.iSubscribeNum = cmdmsg.iSubscribeNum;
      cmd.iSubscribeExpires = cmdmsg.iSubscribeExpires;
      cmd.szSourceID = cmdmsg.szSourceID;
      cmd.szTargetID = cmdmsg.szTargetID;
      cmd.iTimeOut = cmdmsg.iTimeOut;

      // A command sub-method that this switch does not list, such as PTZCmd, falls to the default
      // and returns false.
      switch (sub_method) {
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Catalog: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Catalog");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Catalog_Query.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Alarm: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Alarm");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Alarm_Notify.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_MobilePosition");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_MobilePosition.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Broadcast: {
          Log.d("BV28181 callback", "BVGB28181_SUBMETHOD_Broadcast");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          cmd.stMsgContent.pData = gson.fromJson(cmd_json, BVGB28181_Broadcast.class);
          cmd.stMsgContent.iDataCount = 1;
        }
        break;

        default: {
          Log.w("BV28181 callback", "do not support");
          return false;
        }
      }
      callback.OnCmdEvent(token, cmd, cmd_result);
      return true;
    }
    // Delivers a reply to a request this side sent. Only MobilePosition and Catalog bodies are
    // decoded, both into their query beans; any other sub-method returns false.
    if (id.equals(PROT_GB28181_RESPONSE_EVENT)) {
      token = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int sub_method = message.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
      int cmd_result = message.getIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), -1);
      // This second result is read from the percent key, and it is -1 when the native side did not
      // set it.
      int cmd_result2 = message.getIntParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
      String cmd_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      String cmdmsg_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName());
      BVGB28181CSP_Command cmd = new BVGB28181CSP_Command();
      Gson gson = new Gson();
      BVGB28181CSP_CmdMsgInfo cmdmsg = gson.fromJson(cmdmsg_json, BVGB28181CSP_CmdMsgInfo.class);
      cmd.hSession = cmdmsg.hSession;
      cmd.iMethod = method;
      cmd.iSubMethod = sub_method;
      cmd.iSubscribeNum = cmdmsg.iSubscribeNum;
      cmd.iSubscribeExpires = cmdmsg.iSubscribeExpires;
      cmd.szSourceID = cmdmsg.szSourceID;
      cmd.szTargetID = cmdmsg.szTargetID;
      cmd.iTimeOut = cmdmsg.iTimeOut;

      switch (sub_method) {
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_MobilePosition: {
          Log.d("BV28181 callback", "responseCmd  BVGB28181_SUBMETHOD_MobilePosition");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          BVGB28181_MobilePosition_Query object = gson.fromJson(cmd_json, BVGB28181_MobilePosition_Query.class);
          cmd.stMsgContent.pData = object;
          cmd.stMsgContent.iDataCount = 1;

        }
        break;
        case BVGB28181_SubMethod.BVGB28181_SUBMETHOD_Catalog: {
          Log.d("BV28181 callback", "responseCmd BVGB28181_SUBMETHOD_Catalog");
          cmd.stMsgContent = new BVGB28181_MsgContent();
          BVGB28181_Catalog_Query object = gson.fromJson(cmd_json, BVGB28181_Catalog_Query.class);
          cmd.stMsgContent.pData = object;
          cmd.stMsgContent.iDataCount = 1;
        }
        break;
        default: {
          Log.w("BV28181 callback", "do not support");
          return false;
        }
      }
      callback.OnResponseCmdEvent(token, cmd, cmd_result, cmd_result2);
      return true;
    }
    // In the dialog event object, the method value becomes iEventCode and the sub-method becomes
    // iResult.
    if (id.equals(PROT_GB28181_DIALOG_CMD)) {
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int sub_method = message.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
      token = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      // The percent value is never shown to OnDialogCmd. It is only passed on as the result field
      // of the reply built by dialogCmdinvite.
      int result2 = message.getIntParam(Key.JNIMESSAGE_KEY_I_PERCENT.getName(), -1);
      String dialogParamJson = null;
      dialogParamJson = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      Gson gson = new Gson();
      BVGB28181_Event_Dialog dialog = new BVGB28181_Event_Dialog();
      dialog.iEventCode = method;
      dialog.iResult = sub_method;
      BVGB28181CSP_DialogParam dialog_param = gson.fromJson(dialogParamJson, BVGB28181CSP_DialogParam.class);
      // Any encode settings present in the JSON are replaced by a fresh BVPU_VideoControl_Encode.
      // The callback works on that same object, and it becomes the message object of the reply.
      dialog_param.stEncode = new BVPU_VideoControl_Encode();
      // The callback's int return value goes back to native as the reply's sub-method.
      int dialog_result = callback.OnDialogCmd(token, dialog_param, dialog);
      // This reads the first entry of stLocalVideoDes.stVideos when that list holds a video, and
      // logs "none" otherwise.
      Log.i("DEBUG", "OnDialogCmd" + " codec=" + ((dialog_param.stLocalVideoDes != null && dialog_param.stLocalVideoDes.stVideos != null && !dialog_param.stLocalVideoDes.stVideos.isEmpty()) ? dialog_param.stLocalVideoDes.stVideos.get(0).codec : "none") + "  " + "firstDataType=" + dialog_param.firstDataType);
      // A reply is sent only when iMediaDir is non-zero. When it is 0, nothing goes back to
      // native, but the branch still returns true.
      if(dialog_param.iMediaDir != 0){
        // dialog_param is serialised again after the callback, so changes the callback made to it
        // reach native. For example, if the method is M, the percent is P and the callback returns
        // R, the reply carries METHOD=M, RESULT=P and SUBMETHOD=R.
        dialogCmdinvite(token, method, result2, dialog_param.stEncode, gson.toJson(dialog_param), dialog_result, dialog_param.firstDataType);
      }
      return true;
    }
    // Handled the same way as the dialog command, including the fresh encode object, but nothing
    // is sent back to native afterwards.
    if (id.equals(PROT_GB28181_DIALOG_EVENT)) {
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), -1);
      int sub_method = message.getIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), -1);
      token = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      String dialogParamJson = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      Gson gson = new Gson();
      BVGB28181_Event_Dialog dialog = new BVGB28181_Event_Dialog();
      dialog.iEventCode = method;
      dialog.iResult = sub_method;
      BVGB28181CSP_DialogParam dialog_param = gson.fromJson(dialogParamJson, BVGB28181CSP_DialogParam.class);
      dialog_param.stEncode = new BVPU_VideoControl_Encode();
      callback.OnDialogEvent(token, dialog_param, dialog);
      return true;
    }
    if (id.equals(PROT_GB28181_AUTH_EVENT)) {
      // The value read from the token key is passed as OnAuthEvent's first argument. The result
      // string is handed over unparsed and can be null or empty.
      int method = message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
      String info_json = null;
      info_json = message.getStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName());
      callback.OnAuthEvent(method, info_json);
      return true;
    }
    // An id that matches no branch is left for the caller to handle.
    return false;
  }

  /**
   * Every outbound method goes through this call. Its int return is never used; callers read
   * JNIMESSAGE_KEY_I_TOKEN from the posted message afterwards.
   */
  private native static int PostMessageToNative(JNIMessage message);

  @Override
  public int login(BVGB28181CSP_SessionParam session_param) {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_JNIMESSAGE_METHOD_LOGIN);
    message.setObj(session_param);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public void logout() {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_JNIMESSAGE_METHOD_LOGOUT);
    PostMessageToNative(message);
  }

  @Override
  public int sendCmd(BVGB28181CSP_Command cmd) {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_JNIMESSAGE_METHOD_SENDCMD);
    message.setObj(cmd);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public int responseCmd(int token, BVGB28181CSP_Command cmd, int res_code) {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), "prot.gb28181.cmd.response");
    // Gson decodes numbers in untyped fields as Double. If pUserData holds a Double, it is changed
    // in place on the caller's command object to an int before posting.
    if (cmd.pUserData instanceof Double) {
      cmd.pUserData = ((Double) cmd.pUserData).intValue();
    }
    message.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), res_code);
    message.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
    message.setObj(cmd);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public int openDialog(BVGB28181CSP_DialogParam dialogParam) {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_OPEN_DIALOG);
    message.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), new Gson().toJson(dialogParam));
    message.setObj(dialogParam.stEncode);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public int closeAllDialog() {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_CLOSE_ALL_DIALOG);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public int setConfig(BVGB28181_Config config) {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_SET_CONFIG);
    message.setObj(config);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  @Override
  public int doAuth() {
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_DO_AUTH);
    PostMessageToNative(message);
    return message.getIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), -1);
  }

  /**
   * Builds the reply to a dialog command that handleMessage received. The reply reuses the
   * PROT_GB28181_DIALOG_CMD id, and the encode object is attached as the message object.
   */
  private void dialogCmdinvite(int token ,int method ,int result ,BVPU_VideoControl_Encode encode, String dialog_param_string, int subMethod, int codec){
    JNIMessage message = new JNIMessage();
    message.addStrParam(Key.JNIMESSAGE_KEY_S_ID.getName(), PROT_GB28181_DIALOG_CMD);
    message.addIntParam(Key.JNIMESSAGE_KEY_I_TOKEN.getName(), token);
    message.addIntParam(Key.JNIMESSAGE_KEY_I_METHOD.getName(), method);
    message.addIntParam(Key.JNIMESSAGE_KEY_I_SUBMETHOD.getName(), subMethod);
    message.addIntParam(Key.JNIMESSAGE_KEY_I_RESULT.getName(), result);
    message.addStrParam(Key.JNIMESSAGE_KEY_S_RESULT.getName(), dialog_param_string);
    // The codec value, which the caller fills from firstDataType, is added as an int under the key
    // named by JNIMESSAGE_KEY_S_FUNCTION.
    message.addIntParam(Key.JNIMESSAGE_KEY_S_FUNCTION.getName(),codec);
    message.setObj(encode);
    // The native return value is discarded, and the caller gets nothing back.
    PostMessageToNative(message);
  }

  /**
   * Implemented in the libraries that Initialize loads, so Initialize must run before this call.
   */
  @Override
  public native int genCert(byte data1[], byte data2[], BVGB35114Signature signature, byte data3[]);

  @Override
  public native int genCertRequest(byte data1[], byte data2[], BVGB35114CertRequest msg);

  /**
   * Native as well. It takes the APM settings bean directly instead of going through a JNIMessage.
   */
  @Override
  public native void setApmConfig(BVCU_ApmParam config);

  /**
   * Being static, it can be called without an SDKImpl instance, but the native libraries must
   * already be loaded.
   */
  public native static int inputAudioData(byte data[], int size, long timestamp);

  /**
   * Unlike inputAudioData, this variant takes a handler as its first argument.
   */
  public native static int inputFileAudioData(int handler, byte data[], int size, long timestamp);

  public native static int inputVideoData(byte data[], int size, long timestamp, int width,
                                          int height);

  /**
   * Besides the handler, the frame data and its size, this variant passes key-frame and
   * end-of-data flags.
   */
  public native static int inputFileVideoData(int handler, byte data[], int size, long timestamp,
                                              int width, int height, boolean isKeyFrame, boolean isEnd);

  /**
   * Takes the same arguments as inputVideoData plus an extra type value.
   */
  public native static int inputVideoEncodeData(byte data[], int size, long timestamp, int width,
                                                int height, int type);

  /**
   * Passes two boolean flags to native and returns native's int result.
   */
  public native static int setPttState(boolean pttState, boolean valid);
}
