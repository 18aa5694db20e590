/*
 * Routes each session notification pushed in a BVCU_Command to the app's handlers, choosing the
 * case by iSubMethod. Each case casts stMsgContent.pData to the payload type for that sub-method.
 * It then passes the payload to ConfObserver, UserObserver or IMControl, updates state held on the
 * MCUApplication (session channel info, default conference list, full-call list, speak state), and
 * raises UI events through broadcasts, Handler messages and EventBus. Most cases also log what
 * they handled, using one shared Gson for JSON. Sub-methods with no case are ignored.
 */
package com.mivibex.framework.bvcu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_CmdMsgInfo;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_EVENT_TYPE;
import com.mivibex.adapter.BVCU_Event_Source;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_GPSDatas;
import com.mivibex.adapter.BVCU_PUCFG_RecordStatus;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_UAListFilter;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfTool;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import org.greenrobot.eventbus.EventBus;

public class BVCU_SessionNotifyCmd {

	/**
	 * Taken from the runtime class, so a subclass would log under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	private Context context;
	private Gson gson;
	/**
	 * The application object whose session, conference lists, activities and connection every case
	 * reads or updates.
	 */
	private MCUApplication mcu;

	public BVCU_SessionNotifyCmd(Context context) {
		this.context = context;
		// The application context must be an MCUApplication, or construction fails with a
		// ClassCastException.
		mcu = (MCUApplication) context.getApplicationContext();
		gson = new Gson();
	}

	/**
	 * Runs on the caller's thread. The runtime type of pData must match the sub-method, or the
	 * cast in that case throws a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public void OnSessionNotifyCmd(int sockID, BVCU_Command pCommand) {
		Log.i(TAG, "BVCU_SessionNotifyCmd iSubMethod: "
				+ pCommand.iSubMethod);

		switch (pCommand.iSubMethod) {
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS_NOTIFY: {// 录像状态通知
			// Record status is only logged; no other state changes.
			BVCU_PUCFG_RecordStatus recordStatus = (BVCU_PUCFG_RecordStatus) pCommand.stMsgContent.pData;
			Log.i(TAG, "-----[ cmd pu record status notify ]-----");
			Log.i(TAG, "----recordStatus: " + gson.toJson(recordStatus));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CHANNELINFO: { // 设备通道信息通知
			Log.i(TAG, "-----[ cmd pu channel info ]-----");
			// A null payload is logged as "null" and nothing else happens.
			if (pCommand.stMsgContent.pData != null) {
				BVCU_PUChannelInfo puChannelInfo = (BVCU_PUChannelInfo) pCommand.stMsgContent.pData;
				// 设备上线
				if (puChannelInfo.iOnlineStatus == 1) {
					// Only iOnlineStatus 1 and 0 are acted on. Any other value is still logged
					// below, but the session is not updated and nothing is broadcast.
					mcu.getSession().updatePUChannelInfo(puChannelInfo);
					BVCU_Search_UAListFilter filter = new BVCU_Search_UAListFilter();
					filter.szDevIDOrName = puChannelInfo.szPUID;
					// 查询用户信息
					IMControl.sendQueryUAList(mcu, filter, 0, 10);
					MCUBroadCast.sendDialogBroadCast("mcu_channel",
							"channel_online", context,
							puChannelInfo.szPUID);
				}
				// 设备下线
				if (puChannelInfo.iOnlineStatus == 0) {
					mcu.getSession().updatePUChannelInfo(puChannelInfo);
					// The cached UA info for the PUID is dropped so that a later lookup does not
					// return the entry from before the device went offline.
					BVCU_QueryCmdEvent.getUaInfoMap().remove(
							puChannelInfo.szPUID);
					MCUBroadCast.sendDialogBroadCast("mcu_channel",
							"channel_offline", context,
							puChannelInfo.szPUID);
				}
				Log.i(TAG, "----puChannelInfo: "
						+ gson.toJson(puChannelInfo));
			} else {
				Log.i(TAG, "----puChannelInfo: " + "null");
			}
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_SUBSCRIBE_GPS: {// 接收GPS数据通知
			BVCU_PUCFG_GPSDatas gpsDatas = (BVCU_PUCFG_GPSDatas) pCommand.stMsgContent.pData;
			// Both the container and its pGPSDatas must be non-null, or the notification is
			// dropped without logging.
			if (gpsDatas != null) {
				if (gpsDatas.pGPSDatas != null) {
					subscribeGpsNotify(gpsDatas);
				}
			}
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_NOTIFY: {// 事件通知
			// pData must be non-null here, because iEventType is read after UserObserver has
			// already been given the payload.
			BVCU_Event_Source eventSource = (BVCU_Event_Source) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					eventSource, pCommand.szSourceID);
			// Alert-in and SOS events go to the connection handler as message 3000. PU-offline and
			// user-logout events mark the source device offline using szSourceID, not the payload.
			// Other types only reach UserObserver above.
			switch (eventSource.iEventType) {
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_ALERTIN:
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_SOS: {
				BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(),
						3000,
						eventSource);
				break;
			}
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_PUOFFLINE:
			case BVCU_EVENT_TYPE.BVCU_EVENT_TYPE_USERLOGOUT: {
				// 设备下线
				mcu.getSession().updatePUOffline(pCommand.szSourceID);
				BVCU_QueryCmdEvent.getUaInfoMap().remove(pCommand.szSourceID);
				MCUBroadCast.sendDialogBroadCast("mcu_channel",
						"channel_offline", context,
						pCommand.szSourceID);
				break;
			}
			}

			Log.i(TAG, "-----[ cmd event notify ]-----");
			Log.i(TAG, "----source: " + gson.toJson(eventSource));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_IM_MSG: { // 收到IM消息
			BVCU_IM_Msgs imMsgs = (BVCU_IM_Msgs) pCommand.stMsgContent.pData;
			// IMControl processes the messages before they are logged.
			IMControl.processConfMsg(imMsgs);
			Log.i(TAG, "-----[ cmd im msg receive ]-----");
			Log.i(TAG, "----msgS: " + gson.toJson(imMsgs));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO: { // 会议基本信息通知
			BVCU_Conf_BaseInfo conf_BaseInfo = (BVCU_Conf_BaseInfo) pCommand.stMsgContent.pData;
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod,
					conf_BaseInfo);
			Log.i(TAG, "-----[ cmd conf base info notify ]-----");
			Log.i(TAG, "----baseInfo: " + gson.toJson(conf_BaseInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE: { // 创建会议通知
			BVCU_Conf_BaseInfo conf_BaseInfo = (BVCU_Conf_BaseInfo) pCommand.stMsgContent.pData;
			// A create notification needs a second content node: pNext must be non-null and carry
			// the participator info. ConfObserver receives the pair in the order [base info,
			// participator].
			BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) pCommand.stMsgContent.pNext.pData;
			Object obj[] = new Object[2];
			obj[0] = conf_BaseInfo;
			obj[1] = participatorInfo;
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod, obj);
			Log.i(TAG, "-----[ cmd conf create notify ]-----");
			Log.i(TAG, "----baseInfo: " + gson.toJson(conf_BaseInfo));
			Log.i(TAG, "----participatorInfo: "
					+ gson.toJson(participatorInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE: { // 删除会议通知
			// The order is: notify the observer, broadcast the deletion, clear stored conference
			// values, then drop the conference ID from the shared full-call collection.
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod,
					pCommand.szTargetID);
			MCUBroadCast.sendConfBroadCast("mcu_action_conf",
					"mcu_conf_del", context);
			ConfTool.ConfValueClear(context);
			if (mcu.getMcuShareDate().getFullCallList().size() != 0) {
				mcu.getMcuShareDate().getFullCallList()
						.remove(pCommand.szTargetID);
			}
			Log.i(TAG, "-----[ cmd conf delete notify ]-----");
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP: { // 停止会议通知
			// Unlike delete, stop only notifies the observer: nothing is broadcast, cleared or
			// removed.
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod,
					pCommand.szTargetID);
			Log.i(TAG, "-----[ cmd conf stop notify ]-----");
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY: // 参与人加入通知
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY: { // 添加会议参与人通知
			BVCU_Conf_Participator_Info conf_Participator_Info = (BVCU_Conf_Participator_Info) pCommand.stMsgContent.pData;
			BVCU_CmdMsgInfo msgInfo = getMsgInfoFromCommand(pCommand);
			// The layout is [conf ID, participator, command routing info, applier ID, logged-in
			// user name]. obj[4] stays null when there are no server params.
			Object obj[] = new Object[5];
			obj[0] = pCommand.szTargetID;
			obj[1] = conf_Participator_Info;
			obj[2] = msgInfo;
			obj[3] = mcu.getApplierID();
			if (mcu.getServerParam() != null) {
				obj[4] = mcu.getServerParam().szUserName;
			}
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod, obj);
			if (pCommand.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY) {
				Log.i(TAG, "-----[ cmd conf participator join notify ]-----");
			} else {
				Log.i(TAG, "-----[ cmd conf participator add notify ]-----");
				// Only an add (PARTICIPATOR_ADD) re-fetches the conf base info and conf info. A join
				// (PARTICIPATOR_JOIN) does not.
				IMControl.getConfBaseInfo(pCommand.szTargetID);
				IMControl.getConfInfo(pCommand.szTargetID);
			}
			Log.i(TAG, "----participatorInfo: "
					+ gson.toJson(conf_Participator_Info));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY: // 参与人状态更新通知
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO: {
			// The payload here is an array. Each element goes to ConfObserver on its own, and all
			// elements share the same routing info.
			BVCU_Conf_Participator_Info[] conf_Participator_Info_Arr = (BVCU_Conf_Participator_Info[]) pCommand.stMsgContent.pData;

			BVCU_CmdMsgInfo msgInfo = getMsgInfoFromCommand(pCommand);
			Log.i(TAG, "----participatorInfoArr: "
					+ gson.toJson(conf_Participator_Info_Arr));
			Log.i(TAG, "---------------------------------------------");
			// With an empty array, no per-element work is done, but event 603 is still posted
			// after the loop.
			for (int i = 0; i < conf_Participator_Info_Arr.length; i++) {
				// A new array is built for each element, so each notification carries its own
				// participator.
				Object obj[] = new Object[5];
				obj[0] = pCommand.szTargetID;
				obj[1] = conf_Participator_Info_Arr[i];
				obj[2] = msgInfo;
				obj[3] = mcu.getApplierID();
				if (mcu.getServerParam() != null) {
					obj[4] = mcu.getServerParam().szUserName;
				}
				// The chat-screen update, the status-4 event and the default-list update below run
				// only for MODIFY.
				if (pCommand.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY) {
					// The chat screen is told only when it is open and showing this same
					// conference ID.
					if (mcu.getNewMsgActivity() != null
							&& !TextUtils.isEmpty(pCommand.szTargetID)
							&& pCommand.szTargetID
									.equals(mcu.getNewMsgActivity().confID)) {
						BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_FULL_CALL_USER_MODIFY, conf_Participator_Info_Arr[i]);
					}
					// For status 4, when the participator's user name equals the logged-in user
					// name, event 607 is posted with the conf ID and the participator.
					// getServerParam() must be non-null here.
					if (conf_Participator_Info_Arr[i].iStatus == 4) {
						if (conf_Participator_Info_Arr[i].szUserName.equals(mcu
								.getServerParam().szUserName)) {
							EventBusCustom
									.post(607,
											pCommand.szTargetID,
											conf_Participator_Info_Arr[i]);
						}
					}

					Log.i(TAG, "confId="+pCommand.szTargetID+", pInfo="+gson.toJson(conf_Participator_Info_Arr[i]));
					// For the local user, bit 2 of iTag decides whether this conference belongs in
					// the default conf list. When the bit is clear, the conference is removed if
					// present. When it is set, the conference is added if absent. For example,
					// iTag 3 gives 3 & 2 = 2, so the add branch runs; iTag 1 gives 0, so the
					// remove branch runs.
					if (IMControl.isMe(conf_Participator_Info_Arr[i])) {
						if ((conf_Participator_Info_Arr[i].iTag & 2) != 2) {
							int pos = -1;
							// A linear search stops at the first entry whose szID matches. pos
							// stays -1 when none matches, and then nothing is removed or
							// refreshed.
							for (int j = 0; j < mcu.getDefaultConfList().size(); j++) {
								if (mcu.getDefaultConfList().get(j).szID.equals(pCommand.szTargetID)) {
									pos = j;
									break;
								}
							}
							if (pos != -1) {
								Log.i(TAG, "remove default conf info:" + mcu.getDefaultConfList().get(pos));
								// Removes by index, the position found above.
								mcu.getDefaultConfList().remove(pos);

								if (mcu.getDispatchGroupActivity() != null) {
									mcu.getDispatchGroupActivity().refreshConfList();
								}
							}

						} else {
							boolean bExist = false;
							// No break: any matching entry sets bExist, so a duplicate is never
							// added.
							for (int j = 0; j < mcu.getDefaultConfList().size(); j++) {
								if (mcu.getDefaultConfList().get(j).szID.equals(pCommand.szTargetID)) {
									bExist = true;
								}
							}
							if (!bExist) {
								// The base info comes from PrimaryActivity's lookup by conference
								// ID and is appended as returned.
								BVCU_Conf_BaseInfo conf_BaseInfo = PrimaryActivity.getBaseInfoForID(pCommand.szTargetID);
								Log.i(TAG, "add new default conf info:" + gson.toJson(conf_BaseInfo));
								mcu.getDefaultConfList().add(conf_BaseInfo);

								if (mcu.getDispatchGroupActivity() != null) {
									mcu.getDispatchGroupActivity().refreshConfList();
								}
							}
						}
					}
				}

				if (pCommand.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY
						&& mcu.getNewMsgActivity() != null) {
					// Debounce: any pending 2301 is dropped and a new one is posted one second
					// later. For an array of three participators, only the third reaches the
					// handler, unless another PARTICIPATOR_RETURN arrives within the second.
					mcu.getNewMsgActivity().chatMsgHandler.removeMessages(NewMessageActivity.CHAT_FULL_CALL_USER_RETURN);
					BVHandlerUtils.sendMessageDelayed(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_FULL_CALL_USER_RETURN, conf_Participator_Info_Arr[i], 1000);
				}

				// The observer is called for every element after the MODIFY and RETURN handling
				// for that element.
				ConfObserver.processConfSessionNotify(pCommand.iSubMethod,
						obj);
			}
			
			// Posted once per notification, whatever the sub-method and however many elements
			// there were.
			EventBus.getDefault().post(new EventBusMessage(603));

			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY:
		case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY:
		{
			BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) pCommand.stMsgContent.pData;
			// Here the layout is [participator, conf ID], the reverse of the order used for join
			// and add.
			Object obj[] = new Object[2];
			obj[0] = participatorInfo;
			obj[1] = pCommand.szTargetID;
			ConfObserver.processConfSessionNotify(pCommand.iSubMethod, obj);
			if (pCommand.iSubMethod == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY) {
				// The speak logic runs only for the last group conference. Other conferences get
				// just the broadcast below.
				if ((mcu.getLastGroupConfID() != null)
						&& (pCommand.szTargetID.equals(mcu.getLastGroupConfID()))) {
					// The new applier ID is stored before speakState() is read.
					ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(
							participatorInfo.iApplierID);
					// When speakState() returns false, the local side starts speaking. It sets the
					// speak flag, plays the start bell, starts recording and capture, starts the
					// delay thread, and posts 3366 with true.
					if (!ApplierIDManger.getPIDMangerInstance().speakState()) {
						BVLog.d(TAG, "申请发言成功");
						if (mcu.getNewMsgActivity() != null) {
							mcu.getNewMsgActivity().setbSpeak(true);
						} else {
							// With no chat screen open, the flag is set on the connection's
							// service instead.
							mcu.getConnection().getService().setbSpeak(true);
						}
						PlayConfBell.playBell(context, R.raw.start);
						AudioHelper.GetAudioHelper().startRecordByCounter();
						AudioHelper.GetAudioHelper().CaptureControl(true);
						ConfSpeakPost.getConfSpeakPostInstance()
								.startDelayThread();
						EventBusCustom.post(
								3366, true);
					} else {
						// 会议发言模式为0时不处理被抢发言
						BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(pCommand.szTargetID);
						// When the base info exists and the speak mode is 0, nothing is done.
						if (baseInfo != null
								&& BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode) == 0) {
						} else {
							// Otherwise, capture and recording stop and 3366 is posted with false,
							// but only when interruptDelayThread() returns true.
							if (ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread()) {
								BVLog.d(TAG, "被抢发言");
								AudioHelper.GetAudioHelper().CaptureControl(false);
								AudioHelper.GetAudioHelper().stopRecordByCounter();
								EventBusCustom.post(3366, false);
							}
						}
					}
				}
				// The broadcast carries szID when the user name is empty, and the user name
				// otherwise. szUserName must be non-null.
				if (participatorInfo.szUserName.equals("")) {
					MCUBroadCast.sendConfBroadCast("mcu_action_conf","mcu_conf_start_talk",
							context, participatorInfo.szID);
				} else {
					MCUBroadCast.sendConfBroadCast("mcu_action_conf",
							"mcu_conf_start_talk",
							context, participatorInfo.szUserName);
				}
				Log.i(TAG,
						"-----[ cmd conf participator apply start speak notify ]-----");
			} else {
				if ((mcu.getLastGroupConfID() != null)
						&& (pCommand.szTargetID.equals(mcu.getLastGroupConfID()))) {
					if (!ApplierIDManger.getPIDMangerInstance().speakState()) {
						// Only when the speaker who ends is the logged-in user does this stop
						// capture and recording, interrupt the delay thread, reset the applier ID
						// to -99 and post 3366 with false.
						if (participatorInfo.szUserName.equals(mcu.getServerParam().szUserName)) {
							BVLog.d(TAG, "发言结束");
							AudioHelper.GetAudioHelper().CaptureControl(false);
							AudioHelper.GetAudioHelper().stopRecordByCounter();
							ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
							ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(-99);
							EventBusCustom.post(
									3366,
									false);
						}
					} else {
						// When speakState() is true, only the applier ID is reset, to the same
						// -99.
						ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(-99);
					}
				}
				Log.i(TAG,
						"-----[ cmd conf participator apply end speak notify ]-----");
			}
			Log.i(TAG, "----participatorInfo: "
					+ gson.toJson(participatorInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}

		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDGROUP: {// 添加组通知
			// Add and modify pass group info, while delete passes a BVCU_UCFG_UserGroup. Each
			// group case passes null as the source ID.
			BVCU_UCFG_UserGroupInfo userGroupInfo = (BVCU_UCFG_UserGroupInfo) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					userGroupInfo, null);
			Log.i(TAG, "-----[ cmd user add group notify ]-----");
			Log.i(TAG, "----groupInfo: " + gson.toJson(userGroupInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODGROUP: {// 修改组通知
			BVCU_UCFG_UserGroupInfo userGroupInfo = (BVCU_UCFG_UserGroupInfo) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					userGroupInfo, null);
			Log.i(TAG, "-----[ cmd user modify group notify ]-----");
			Log.i(TAG, "----groupInfo: " + gson.toJson(userGroupInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELGROUP: {// 删除组通知
			BVCU_UCFG_UserGroup userGroup = (BVCU_UCFG_UserGroup) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					userGroup, null);
			Log.i(TAG, "-----[ cmd user delete group notify ]-----");
			Log.i(TAG, "----userGroup: " + gson.toJson(userGroup));
			Log.i(TAG, "---------------------------------------------");
			break;
		}
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_ADDUSER: {// 添加用户通知
			BVCU_UCFG_UserInfo userInfo = (BVCU_UCFG_UserInfo) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					userInfo, null);
			Log.i(TAG, "-----[ cmd user add user notify ]-----");
			Log.i(TAG, "----userInfo: " + gson.toJson(userInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_MODUSER: {// 修改用户通知
			BVCU_UCFG_UserInfo userInfo = (BVCU_UCFG_UserInfo) pCommand.stMsgContent.pData;
			UserObserver.processUserSessionNotify(pCommand.iSubMethod,
					userInfo, null);
			Log.i(TAG, "-----[ cmd user modify user notify ]-----");
			Log.i(TAG, "----userInfo: " + gson.toJson(userInfo));
			Log.i(TAG, "---------------------------------------------");
			break;
		}
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_DELUSER: {// 删除用户通知
			BVCU_UCFG_User user = (BVCU_UCFG_User) pCommand.stMsgContent.pData;
			// Unlike the other user cases, delete logs before it notifies UserObserver.
			Log.i(TAG, "-----[ cmd user delete user notify ]-----");
			Log.i(TAG, "----user: " + gson.toJson(user));
			Log.i(TAG, "---------------------------------------------");
			UserObserver.processUserSessionNotify(pCommand.iSubMethod, user,
					null);
			break;
		}
		// Any sub-method not listed is ignored and not logged.
		default:
			break;

		}

	}

	/**
	 * 通过EventBus转发GPS数据
	 */
	private void subscribeGpsNotify(BVCU_PUCFG_GPSDatas gpsDatas) {
		// Only pGPSDatas is forwarded, wrapped in a one-element array under event ID 1500; the
		// container object is not passed on.
		EventBusCustom.post(1500,new Object[] { gpsDatas.pGPSDatas });
	}

	/**
	 * Copies the routing fields of the command into a new message info. iSourceIndex takes
	 * command.iSourceID.
	 */
	private BVCU_CmdMsgInfo getMsgInfoFromCommand(BVCU_Command command) {
		BVCU_CmdMsgInfo cmdMsgInfo = new BVCU_CmdMsgInfo();
		cmdMsgInfo.szSourceID = command.szSourceID;
		cmdMsgInfo.szTargetID = command.szTargetID;
		cmdMsgInfo.iSourceIndex = command.iSourceID;
		cmdMsgInfo.iTargetIndex = command.iTargetIndex;
		cmdMsgInfo.iTimeOut = command.iTimeOut;
		// pUserData must be null or a Long, or this cast throws a ClassCastException.
		cmdMsgInfo.pUserData = (Long) command.pUserData;
		return cmdMsgInfo;
	}

}
