package com.mivibex.service;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_UCFG_User_Cmp;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.ConfSpeakEntity;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.coresdk.JNIMessageEvent;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.entity.ChatParticipatorEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.mcu.AudioCallActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoCallActivity;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;
import com.mivibex.view.FloatConfSpeakView;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Service that reacts to conference, call and chat events and forwards the results to handlers,
 * EventBus, toasts and activities. Pending server commands are answered through
 * getConnection().HandleCmd with 0 to accept, or -65536 where the code turns a request down.
 */
public class MainService extends Service implements
		JNIMessageEvent, UserObserver.UserStatusChanged {
	private boolean bSpeak;
	private MCUApplication mcu;
	private ConfEventBean waitReplyCmdBean;
	private Gson gson;

	private String confStartId = "";
	private FloatConfSpeakView floatConfSpeakView;
	private final Handler handler;

	// 会议摄像头助手
	private boolean isOpenMeetingVideo = false;

	/**
	 * Delivered on the main thread, so toasts and startActivity can be called directly. Anything
	 * slow here, such as the database pass in 5632, holds up the UI. Each case reads
	 * getDataObjects() by fixed index and cast, so the sender's array layout must match each case
	 * exactly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConfEventBean bean) {
		switch (bean.getSubMethod())
		{
			case 5632: {
				int state = (Integer) bean.getDataObjects()[0];
				// 清理本地已不存在的群组会话
				if (((Integer) bean.getDataObjects()[1]).intValue() == 1 && state == 100) {
					ChatListDBTools dbTools = ChatListDBTools.getInstance();
					dbTools.openDatabase();
					ArrayList list = new ArrayList<>(dbTools.getAllChatList(mcu.getServerParam().szServerAddr,
							mcu.getServerParam().szUserName));
					if (ConfObserver.getBaseInfosWithinMe() != null && !ConfObserver.getBaseInfosWithinMe().isEmpty()) {
						for (GroupEntity groupEntity : (ArrayList<GroupEntity>) list) {
							if (PrimaryActivity.getBaseInfoForID(groupEntity.getID()) == null
									&& !PrimaryActivity.isSingleChat(groupEntity.getID())) {
								dbTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr,
										mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
							}
						}
					} else {
						for (GroupEntity groupEntity : (ArrayList<GroupEntity>) list) {
							if (!PrimaryActivity.isSingleChat(groupEntity.getID())) {
								dbTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr,
										mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
							}
						}
					}
					dbTools.closeDatabase();
					// Posted only after the database is closed, so receivers see the pruned chat
					// list.
					EventBusCustom.post(101);
				}
				break;
			}
			case 70145:
				if (bean.getType() == 0) {
					if (ConfObserver.isSuccess(bean.getResult())) {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation));
					} else {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
					}
				}
				break;
			case 131084: // BVCU_SUBMETHOD_PU_OPENDIALOG
				if (bean.getType() == 0) {
					Log.i("MainService", "BVCU_SUBMETHOD_PU_OPENDIALOG getResult = " + bean.getResult());
					if (bean.getResult() == 0) {
						BVCU_PUCFG_OpenDialog pData = (BVCU_PUCFG_OpenDialog) ((BVCU_Command) bean.getDataObjects()[1]).stMsgContent.pData;
						BVCU_PUCFG_OpenDialog dialog = new Gson()
								.fromJson((String) bean.getDataObjects()[4], BVCU_PUCFG_OpenDialog.class);
						String targetID = dialog.szID;
						Intent it;
						// The requested stream direction picks the screen: 64 opens audio, 15
						// opens video, and any other value opens no activity. The target ID comes
						// from the JSON reply at index 4, while the applier and user name come
						// from the original command at index 1.
						if (pData.iAVStreamDir == 64) {
							it = new Intent(this, AudioCallActivity.class);
						} else if (pData.iAVStreamDir == 15) {
							it = new Intent(this, VideoCallActivity.class);
						} else {
							it = null;
						}
						if (it != null) {
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("targetID", targetID);
							it.putExtra("active", true);
							it.putExtra("applierID", pData.iApplierID);
							it.putExtra("targetUserName", pData.szApplyeeUserID);
							if (dialog != null) {
								it.putExtra("callID", dialog.szCallID);
							}
							startActivity(it);
						}
					}
					// Sent for every reply of this type, failed ones included, with the result
					// code delayed 1000 ms. The AVCALL path below uses 500 ms.
					BVHandlerUtils.sendMessageDelayed(handler, 6000, bean.getResult(), 1000L);
				}
				break;
			case 140833: // BVCU_SUBMETHOD_IM_AVCALL
				Log.i("MainService", "BVCU_SUBMETHOD_IM_AVCALL getResult = " + bean.getResult());
				if (bean.getType() == 0) {
					if (bean.getResult() == 0) {
						BVCU_IM_AVCall pData = (BVCU_IM_AVCall) ((BVCU_Command) bean.getDataObjects()[1]).stMsgContent.pData;
						String callJson = (String) bean.getDataObjects()[4];
						BVCU_IM_AVCall call = gson.fromJson(callJson, BVCU_IM_AVCall.class);
						if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Answer) {
							Intent it;
							// Bit 2 is tested before bit 8, so when both are set video wins. For
							// example, iStreamDir 10 (2|8) opens VideoCallActivity. A value with
							// neither bit set opens nothing.
							if ((pData.iStreamDir & 2) == 2) {
								it = new Intent(this, VideoCallActivity.class);
							} else if ((pData.iStreamDir & 8) == 8) {
								it = new Intent(this, AudioCallActivity.class);
							} else {
								it = null;
							}
							if (it != null) {
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.putExtra("targetID", call.szID);
								it.putExtra("active", true);
								// Calls started this way carry applier ID 0, unlike the
								// open-dialog path, which passes the command's iApplierID.
								it.putExtra("applierID", 0);
								it.putExtra("targetUserName", call.szUser);
								it.putExtra("callID", call.szCallID);
								it.putExtra("channelIndex", call.iChannelIndex);
								it.putExtra("mediaDir", call.iStreamDir);
								it.putExtra("newAvCall", true);
								startActivity(it);
							}
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Unsupported) {
							ToastUtils.showToast(mcu,
									mcu.getString(R.string.OtherRefused) + "\n"
									+ mcu.getString(R.string.AudioNotSupported));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Reject) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.OtherRefused));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.HangUp));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Busy) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.BusyLine));
						} else if (call.iCode == BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_NoAnswer) {
							ToastUtils.showToast(mcu, mcu.getString(R.string.OtherNotAnswer));
						}
					}
					BVHandlerUtils.sendMessageDelayed(handler, 6000, bean.getResult(), 500L);
				}
				break;
			case 140800: // BVCU_SUBMETHOD_CONF_CREATE
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_CREATE getType:" + bean.getType());
                if (bean.getType() == 2) {
                	BVCU_Conf_BaseInfo confBaseInfo = (BVCU_Conf_BaseInfo)bean.getDataObjects()[0];
                    IMControl.getConfInfo(confBaseInfo.szID);
                }
				break;
			case 140801: {
				String deleteConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","deleteConfID:"+deleteConfID);
				BVHandlerUtils.sendMessage(handler, 2000, deleteConfID);

				// The pending-join ID and user name are reset together, and only when the deleted
				// conference is the one being waited for.
				if(deleteConfID.equals(mcu.getMcuShareDate().getWaitForJoinConfID())){
					Log.i("MainService","conf delete, WaitForJoinConfID set null");
					mcu.getMcuShareDate().setWaitForJoinConfID("");
					mcu.getMcuShareDate().setWaitJoinConfIDForUserName("");
				}


				if(!TextUtils.isEmpty(confStartId)){
					if(confStartId.equals(deleteConfID)){
						confStartId = "";
					}
				}
				BVHandlerUtils.sendMessage(handler, 704, true);
				break;
			}
			case 140802:
				if (bean.getType() == 1) {
					BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) bean.getDataObjects()[0];
					BVLog.Info(BVLog.MessageType.STATUS,"Conf Start", baseInfo.szName + "," + baseInfo.szID);
					//小组id
					String confStartConfID = baseInfo.szID;
					Log.i("MainService","confStartConfID:"+confStartConfID);

					BVCU_Command paramCmd = (BVCU_Command )bean.getCmdObjects()[0];
					int paramEvent = (Integer)bean.getCmdObjects()[1];
					Gson gson = new Gson();

					HandleCmdEntity headEntity = new HandleCmdEntity();
					headEntity.setCmd(paramCmd);
					headEntity.setEvent(paramEvent);
					headEntity.setBaseInfo(baseInfo);
					headEntity.setTitleStr(baseInfo.szName);
					headEntity.setPopupType(103);
					// A start counts as automatic when it matches the ID saved by
					// getProactiveReturnConfID, or when temporaryGroupDirectJoin accepts it. The
					// second check runs only if the first did not match. The saved ID is cleared
					// in both branches, so it applies to one start event only.
					boolean b_conf_auto_create=false;
					if(mcu.getProactiveReturnConfID()!=null&&
							!mcu.getProactiveReturnConfID().equals("")&&
							mcu.getProactiveReturnConfID().equals(confStartConfID)){
						b_conf_auto_create=true;
					}
					if(!b_conf_auto_create && PrimaryActivity.temporaryGroupDirectJoin(baseInfo, mcu)){
						b_conf_auto_create=true;
					}
					if(b_conf_auto_create){
						mcu.setProactiveReturnConfID("");
						int result =0;
						// 对请求操作进行结果回复
						mcu.getConnection().HandleCmd(paramCmd,  paramEvent, result);
						// The automatic path sends 112 to this service's handler. The
						// auto-response path further down sends it to the connection's handler
						// instead.
						BVHandlerUtils.sendMessage(handler, 112, headEntity.getBaseInfo());
					}
					else{
						mcu.setProactiveReturnConfID("");
						int result=0;

						Intent it = new Intent(this, PopupGroupActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// The prompt text depends on rank. With no low admin, or when
						// compareUserPermission(me, admin) is BELOW, the user is told they are
						// invited and setBelow(true) is set. Otherwise the user is asked whether
						// to join.
						BVCU_Conf_Participator_Info adminPInfo = PrimaryActivity.getLowAdminPinfo(baseInfo.szID);

						//提示内容
						String str = "";
						if(adminPInfo==null) {
							str = getString(R.string.Dispatch_audio_start_be_invited_to_join);
							headEntity.setBelow(true);
						}else{
							UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
							UserPermission.Permission per = userPermission.compareUserPermission(mcu.getServerParam().szUserName,
									adminPInfo.szUserName);
							if (per == UserPermission.Permission.BELOW) {
								str = getString(R.string.Dispatch_audio_start_be_invited_to_join);
								headEntity.setBelow(true);
							}
                            else{
                                str = getString(R.string.Dispatch_audio_start_whether_to_join);
                            }
						}
						headEntity.setDetailStr(str);

						str = gson.toJson(headEntity);
						// Extras are looked up by exact string, so this key must stay spelled as
						// it is.
						it.putExtra("PopupGroupAcvitity_data_key", str);
						// Without auth status the request is answered with -65536 and no popup is
						// shown.
						if(Utils.authStatus(mcu, false)){
							//是否公告会议
							if(ConfUtils.isPublicConf(PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID()))){
								//对其他Conf请求回复 <--> 已加入公告会议
								if (!confStartConfID.equals(mcu.getLastGroupConfID())) {
									// This break leaves the whole switch, so no popup and no
									// automatic reply follow for this start.
									mcu.getConnection().HandleCmd(paramCmd,  paramEvent, -65536);
									break;
								}
							}
							//是否自动回复公告会议和非组呼请求，自动加入公告会议
							if(mcu.getMcuShareDate().isAutoResponse()
									|| ConfUtils.isPublicConf(baseInfo)){
                                // 对请求操作进行结果回复
                                mcu.getConnection().HandleCmd(paramCmd,  paramEvent, result);
                                BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 112, headEntity.getBaseInfo());
							} else{
								startActivity(it);
							}
						} else{
							// 对请求操作进行结果回复
							mcu.getConnection().HandleCmd(paramCmd,  paramEvent, -65536);
						}

					}
				}
				break;
			case 140803: {
				String stopConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","confStopConfID:"+stopConfID);
				BVHandlerUtils.sendMessage(handler, 113, stopConfID);
				break;
			}
			case 140804: // BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD,"
						+ "getType:" + bean.getType());
				if (bean.getType() == 1 ) {
					waitReplyCmdBean = bean;
					BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) bean.getDataObjects()[0];
					BVCU_Command paramCmd = (BVCU_Command) bean.getCmdObjects()[0];
					// The permission query is built only for a public conference while the chat
					// screen is in full-call mode. User type 1 compares against this user's own
					// name; type 2 compares against the creator of the conference shown in the
					// chat screen. Every other case goes through addConf.
					if(ConfUtils.isPublicConf(baseInfo)
							&&mcu.getNewMsgActivity()!=null
							&&mcu.getNewMsgActivity().isFullCall()
							&&paramCmd!=null){
					    BVCU_UCFG_User_Cmp userCmp = new BVCU_UCFG_User_Cmp();
					    userCmp.iApplierIDA = paramCmd.iSourceID;
					    userCmp.iBType = 0;
                        if(mcu.getNewMsgActivity().getUserType()==1){
                            userCmp.sUserIdB = mcu.getServerParam().szUserName;
                        }
                        else if (mcu.getNewMsgActivity().getUserType()==2) {
                            BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(mcu.getNewMsgActivity().confID);
                            if (confInfo != null) {
                                userCmp.sUserIdB = confInfo.pCreator.szUserName;
                            } else {
                                int event = (Integer) bean.getCmdObjects()[1];
                                int result = -65536;
                                mcu.getConnection().HandleCmd(paramCmd, event, result);
                            }
                        }
                        userCmp.iApplierIDB = 0;
                        IMControl.queryPermissionLevel(userCmp);
                    } else {
                        addConf(bean);
                    }
				} else if (bean.getType() == 2 ) {
					//会议id
					String confID = (String) bean.getDataObjects()[0];
                    EventBus.getDefault().post(new EventBusMessage(701, new Object[]{confID}));
				} else if (bean.getType() == 0) {
					// answer[0] decides between the joined branch and the refused branch. In
					// full-call mode the alias is shown; otherwise the user name is shown.
					boolean[] answer = (boolean[])bean.getDataObjects()[0];
					String confID = (String)bean.getDataObjects()[1];

					if(ConfObserver.isSuccess(bean.getResult())){
	                    boolean isFullCall = false;
	                    if(mcu.getNewMsgActivity()!=null
	                            &&mcu.getNewMsgActivity().isFullCall()){
	                        isFullCall = true;
	                    }
						//更新界面
						String isOfflineSuccExitName = "";
						String isOfflineRejectExitName = "";
						BVCU_Conf_Participator_Info inviteePInfo = AddUserActivity.getPInfoForAddUserListToken(bean.getToken());
						if(inviteePInfo!=null){
							if(answer[0]){
								if(isFullCall){
									// When the alias or user name is null, "" + null gives the
									// text "null". The check below filters out that text as well
									// as an empty string.
									isOfflineSuccExitName += inviteePInfo.szAliasName;
								} else {
									isOfflineSuccExitName += inviteePInfo.szUserName;
								}
							} else{
								if(isFullCall){
									isOfflineRejectExitName += inviteePInfo.szAliasName;
								} else {
									isOfflineRejectExitName += inviteePInfo.szUserName;
								}
							}
						}
						if (!isOfflineSuccExitName.equals("null") && !isOfflineSuccExitName.equals("")){
							if(!isFullCall){
								String mReplyStr = isOfflineSuccExitName + getString(R.string.Dispatch_join);
								ToastUtils.showToastInCenter(this, mReplyStr);
                                if(mcu.getNewMsgActivity()!=null) {
									BVCU_Conf_BaseInfo mInfo = PrimaryActivity.getBaseInfoForID(confID);
									// 1701 is forwarded to the chat screen only while the
									// conference status is 1.
									if(mInfo.iConfStatus==1)
                                    	BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 1701,
											AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
								}
							}
							BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info)AddUserActivity.getPInfoForAddUserListToken(bean.getToken());
							PrimaryActivity.removePendingResponse(confID, pInfo);
						}
						if(!isOfflineRejectExitName.equals("")){
							if(isFullCall) {
                             	BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 2302, isOfflineRejectExitName);
							} else {
								ToastUtils.showToastInCenter(this, isOfflineRejectExitName + " " + getString(R.string.Dispatch_refused_to_join));
							}
							ArrayList<PendingResponseUserStateEntity> rejectInfo = new ArrayList<PendingResponseUserStateEntity>();
							PendingResponseUserStateEntity penEntity = new PendingResponseUserStateEntity();
							penEntity.setpInfo(AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
							penEntity.setState(2);
							rejectInfo.add(penEntity);
							PrimaryActivity.updatePendingResponseList(confID, rejectInfo);
						}
					} else if(bean.getResult() == -65516){
						//待审核
						PendingResponseUserStateEntity penEntity = new PendingResponseUserStateEntity();
						penEntity.setpInfo(AddUserActivity.getPInfoForAddUserListToken(bean.getToken()));
						BVCU_Conf_Participator_Info waitPInfo = penEntity.getpInfo();
						if(waitPInfo!=null) {
							penEntity.setState(0);
							ArrayList<PendingResponseUserStateEntity> list = new ArrayList<PendingResponseUserStateEntity>();
							list.add(penEntity);
							BVCU_Conf_Participator_Info alreadyExistInfo = ConfUtils.getParticipatorInfoForNameAndApplierID(confID, penEntity.getpInfo().szUserName, penEntity.getpInfo().iApplierID);
							if(alreadyExistInfo==null) {
								PrimaryActivity.updatePendingResponseList(confID, list);
							}
						}
					}
					// The token entry is dropped after every reply, whether it succeeded or not.
					// It has to stay after all the getPInfoForAddUserListToken(token) lookups
					// above, because moving it earlier would make those lookups return nothing.
					AddUserActivity.removeAddUserEntityForToken(bean.getToken());
				    if(mcu.getNewMsgActivity()!=null) {
                  		BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 1400, confID);
                    }
				}

				break;
			case 140805: {
				String removeConfID = (String) bean.getDataObjects()[0];
				Log.i("MainService","removeConfID:"+removeConfID);

				// When this user is the one removed, the dispatch screen and EventBus listeners
				// are told first. Message 2000 is sent for any removal, and 704 true follows only
				// for this user, after 2000.
				if (bean.getType() == 2 ) {
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					//被踢出会议
					if (IMControl.isMe(pInfo)) {
                        BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(removeConfID);
                        String tempName = confInfo.baseInfo.szName;
						ToastUtils.showToast(this, tempName + getString(R.string.Dispatch_removed_you));
						if(mcu.getDispatchActivity()!=null){
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setID(removeConfID);
							BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 702, groupEntity);
						}
                        EventBus.getDefault().post(new EventBusMessage(602));
                        EventBus.getDefault().post(new EventBusMessage(601));
                        EventBus.getDefault().post(new EventBusMessage(609, new Object[]{removeConfID}));
					}
					BVHandlerUtils.sendMessage(handler, 2000, removeConfID);

                    if (IMControl.isMe(pInfo)) {
                        Log.i("MainService", "我被移除");
                        BVHandlerUtils.sendMessage(handler, 704, true);
                    }
				} else if (bean.getType() == 0) {
                    if (ConfObserver.isSuccess(bean.getResult())) {
                        EventBus.getDefault().post(new EventBusMessage(701, new Object[]{removeConfID}));
					} else {
						ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
					}
				}
				break;
			}
			case 140806: {
                //参会者信息
                BVCU_Conf_Participator_Info modifyPInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];

                // 会议摄像头管理
                Log.i("MeetingCameraHelper", "Participator Modify:" + gson.toJson(modifyPInfo));
                // isOpenMeetingVideo tracks whether this user's own participator record carries a
                // video ID. The camera is reset only when the ID goes from set to empty, not on
                // every update without one.
                if(IMControl.isMe(modifyPInfo)){
                    if(!TextUtils.isEmpty(modifyPInfo.szVideoID)){
                        isOpenMeetingVideo = true;
                    } else {
                        if(isOpenMeetingVideo && TextUtils.isEmpty(modifyPInfo.szVideoID)){
							VideoMeetingCameraHelper.getInstance(mcu).resetCameraInfo();
                            isOpenMeetingVideo = false;
                        }
                    }
                }

                //会议id
                String confId = (String) bean.getDataObjects()[0];

				// 远端取消了当前用户的发言权限，将关闭麦克风
				if((modifyPInfo.iAllowedMediaDir&4) != 4){
					if(confId.equals(mcu.getLastGroupConfID())){
                        Log.i("MainService", "confId=" + confId);
                        //会议信息
                        BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
                        if (confInfo == null) {
                            Log.i("MainService", "confInfo is null");
                        } else {
                            BVCU_Conf_Participator_Info speakingPInfo = null;
                            BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

                            // The first participator with iStatus 3 counts as the current speaker.
                            // Message 2000 is sent only when no participator has that status.
                            for (BVCU_Conf_Participator_Info pInfo : pInfoList) {
                                if (pInfo.iStatus == 3) {
                                    speakingPInfo = pInfo;
                                    break;
                                }
                            }
                            if (speakingPInfo != null)
                                Log.i("MainService", speakingPInfo.szUserName + "在发言");
                            else {
                                Log.i("MainService", "没有任何人在发言");
                                BVHandlerUtils.sendMessage(handler, 2000, confId);
                            }
							// 我被禁言了
                            if (IMControl.isMe(modifyPInfo)) {
                                Log.i("MainService", "我被禁言，准备释放麦克风");
                                BVHandlerUtils.sendMessage(handler, 704, false);
                            }
                        }
                    }
				}
				break;
			}
			case 140807: {
				String confId = (String) bean.getDataObjects()[0];
				BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
				// Recording, capture and the bell start only when the event names this user's own
				// user name. Message 114 below is sent for every update.
				if (bean.getType() == 2 && mcu.getServerParam().szUserName.equals(pInfo.szUserName)) {
					ApplierIDManger.getPIDMangerInstance().setSpeakApplierID(pInfo.iApplierID);
					PlayConfBell.playBell(mcu, R.raw.start);
					AudioHelper.GetAudioHelper().startRecordByCounter();
					AudioHelper.GetAudioHelper().CaptureControl(true);
					BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(confId);
					// The delay thread starts when the base info is unknown, or when its speak
					// mode is not 0.
					if (baseInfo == null || BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode) != 0) {
						ConfSpeakPost.getConfSpeakPostInstance().startDelayThread();
					}
				}
				ConfSpeakEntity confSpeakEntity = new ConfSpeakEntity();
				confSpeakEntity.setConfID(confId);
				confSpeakEntity.setpInfo(pInfo);
				BVHandlerUtils.sendMessage(handler, 114, confSpeakEntity);
				break;
			}
			case 140808:
				if (bean.getType() == 2) {
					String confId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					if (confId.equals(mcu.getLastGroupConfID())) {
						PrimaryActivity.getBaseInfoForID(confId);
						BVHandlerUtils.sendMessage(handler, 2000, confId);
						if (IMControl.isMe(pInfo)) {
							BVHandlerUtils.sendMessage(handler, 704, false);
						}
					}
				}
				break;
			case 140809: // BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN
				Log.i("MainService", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN,"
						+ "bean.getType():" + bean.getType());
				if (bean.getType() == 1) {

					String joinConfId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					BVCU_Command command = (BVCU_Command) bean.getCmdObjects()[0];
					int event = (Integer) bean.getCmdObjects()[1];

					ChatParticipatorEntity joinEntity = new ChatParticipatorEntity();
					joinEntity.setConfID(joinConfId);
					joinEntity.setpInfo(pInfo);

					BVCU_Conf_Participator_Info adminPInfo = PrimaryActivity.getLowAdminPinfo(joinConfId);

					// The request is auto-accepted with 0, returning from onEvent, in this order:
					// no low admin; the admin ranks BELOW the applicant; join mode 16; applicant
					// already on the response list. Only when none of these apply is the popup
					// shown.
					if (adminPInfo == null) {//管理员不存在直接回复
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					//管理员与申请人权限比较
					UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
					UserPermission.Permission per = userPermission.compareUserPermission(adminPInfo.szUserName,
							pInfo.szUserName);
					if (per == UserPermission.Permission.BELOW) {
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					//自动加入群组
					BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(joinConfId);
					if (BVCU_CONF_MODE.getModeJoin(baseInfo.iMode) == 16) {
						// 加入会议
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					if (PrimaryActivity.isExistForResponseUserList(joinConfId, pInfo)) {
						mcu.getConnection().HandleCmd(command,  event, 0);
						return;
					}
					HandleCmdEntity headEntity = new HandleCmdEntity();
					headEntity.setCmd(command);
					headEntity.setEvent(event);
					headEntity.setpEntity(joinEntity);
					headEntity.setPopupType(102);
					headEntity.setTitleStr(pInfo.szUserName);
					BVCU_Conf_BaseInfo baseConfInfo = PrimaryActivity.getBaseInfoForID(joinConfId);
					String confName = baseConfInfo.szName;
					//提示的内容
					String promptStr = getString(R.string.Dispatch_apply_for_join) + confName;
					headEntity.setDetailStr(promptStr);
					Gson gson = new Gson();
					Intent it = new Intent(this, PopupGroupActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String str = gson.toJson(headEntity);
					it.putExtra("PopupGroupAcvitity_data_key", str);
					// The intent is built first, but an unauthorized state answers -65536 and
					// returns before the popup starts.
					if (!Utils.authStatus(mcu, false)) {
						mcu.getConnection().HandleCmd(command,  event, -65536);
						return;
					}
					startActivity(it);
				} else if (bean.getType() == 0 ) {
					if (ConfObserver.isSuccess(bean.getResult())) {

						ToastUtils.showToast(this, getString(R.string.Dispatch_join_successfully));

						EventBus.getDefault().post(new EventBusMessage(601));

						// The refresh uses DispatchActivity.joinOtherConfID, not an ID carried by
						// this event.
						IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
						IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
					} else {
						ToastUtils.showToast(this,  getString(R.string.Dispatch_join_be_rejected));
					}
				}else if (bean.getType() == 2 ) {
					String confId = (String) bean.getDataObjects()[0];
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					PrimaryActivity.removePendingResponse(confId, pInfo);
				}
				break;
			case 140810:
				if(bean.getType() == 0){
					if(ConfObserver.isSuccess(bean.getResult())){
						String exitConfID = (String) bean.getDataObjects()[0];
						Log.i("MainService","exitConfID="+exitConfID);
						if(mcu.getDispatchActivity() != null) {
							ToastUtils.showToast(this, getString(R.string.Dispatch_quit_successfully));
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setID(exitConfID);
							BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 702, groupEntity);
						}
						BVHandlerUtils.sendMessage(handler, 2000, exitConfID);
                        EventBus.getDefault().post(new EventBusMessage(602));
                        EventBus.getDefault().post(new EventBusMessage(601));

						// As with conference delete, the pending-join ID and its user name are
						// cleared together, and only when they match the conference just left.
						// confStartId is likewise reset only when it names that conference.
						if(exitConfID.equals(mcu.getMcuShareDate().getWaitForJoinConfID())){
							Log.i("MainService","exit conf, WaitForJoinConfID set null");
							mcu.getMcuShareDate().setWaitForJoinConfID("");
							mcu.getMcuShareDate().setWaitJoinConfIDForUserName("");
						}

						if(!TextUtils.isEmpty(confStartId)){
							if(confStartId.equals(exitConfID)){
								confStartId = "";
							}
						}
						Log.i("MainService","我主动退出群组");
						BVHandlerUtils.sendMessage(handler, 704, true);
					}else{
						ToastUtils.showToast(this, getString(R.string.Dispatch_failed_to_quit_group)+"["+bean.getResult()+"]");
					}
				}else if(bean.getType() == 2 ){
					String exitConfID = (String) bean.getDataObjects()[0];
					if(mcu.getNewMsgActivity() != null){
						BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, 1300, exitConfID);
					}
					EventBus.getDefault().post(new EventBusMessage(701, new Object[]{exitConfID}));
				}
				break;
			case 140811: // BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK
				Log.i("MainService","BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:"
						+ bean.getType());
				if(bean.getType() == 0){
					if(ConfObserver.isSuccess(bean.getResult())){
						// bSpeak records that this user's start-speak request succeeded. Voice
						// fragments start only when that mode is on. The toast appears only while
						// no chat screen is open.
						bSpeak = true;

						if(mcu.getMcuShareDate().isVoiceFragment()){
							AudioHelper.GetAudioHelper().voiceFragmentStart();
						}

						if(mcu.getNewMsgActivity()==null){
							ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation) );
						}
					}else{
						bSpeak = false;

						ConfStatusPromptManage.operationFailedTohesControl(this);
						String mResultStr = "";
						// -65522 gets the lack-of-authority text. Every failure shows its raw
						// result code after a colon.
						if(bean.getResult()==-65522){
							mResultStr = getString(R.string.Dispatch_lack_of_authority_to_speak)+":"+bean.getResult();
						}else {
							mResultStr = getString(R.string.Dispatch_operation_failed)+":"+bean.getResult();
						}
						ToastUtils.showToastInCenter(this, mResultStr);
					}
				}else if(bean.getType() == 2){
					//发言者信息
					BVCU_Conf_Participator_Info speakPInfo = (BVCU_Conf_Participator_Info)bean.getDataObjects()[0];
					//开始发言的会议ID
					String confId = (String)bean.getDataObjects()[1];
					Log.i("MainService", "confSpeakStartConfID:"+confId);

					ConfSpeakEntity confSpeakEntity = new ConfSpeakEntity();
					confSpeakEntity.setConfID(confId);
					confSpeakEntity.setpInfo(speakPInfo);
					BVHandlerUtils.sendMessage(handler, 114, confSpeakEntity);

					// When another user starts speaking in the current group while bSpeak is set,
					// bSpeak is recomputed from the conference list. It stays true only if this
					// user's own record still has iStatus 3. If the conference info is missing,
					// bSpeak stays false.
					if(confId.equals(mcu.getLastGroupConfID())){
						//自己正在发言
						if(bSpeak){
							//不是自己
							if(!speakPInfo.szUserName.equals(mcu.getServerParam().szUserName)){
								bSpeak = false;
								BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
								if (confInfo == null) {
									Log.i("MainService", "confInfo is null");
								} else {
									BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

									for(BVCU_Conf_Participator_Info pInfo : pInfoList){
										if(IMControl.isMe(pInfo)){
											if (pInfo.iStatus == 3) {
												bSpeak = true;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			case 140812: // BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK
				Log.i("MainService","BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:"+bean.getType());
				if(bean.getType() == 2){

					//发言者信息
					BVCU_Conf_Participator_Info speakPInfo = (BVCU_Conf_Participator_Info)bean.getDataObjects()[0];
					//结束发言的会议ID
					String confId = (String)bean.getDataObjects()[1];
					Log.i("MainService", "confSpeakEndConfID:"+confId);
					Log.i("MainService", "speakEndPInfo:"+gson.toJson(speakPInfo));
					// Message 115 is sent only when the event's conference is the current one and
					// no participator has iStatus 3.
					if(mcu.getLastGroupConfID()!=null){
						if(confId.equals(mcu.getLastGroupConfID())){
							//会议信息
							BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confId);
							if (confInfo == null) {
								Log.i("MainService", "confInfo is null");
							} else {
								BVCU_Conf_Participator_Info speakingPInfo = null;
								BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

								for(BVCU_Conf_Participator_Info pInfo : pInfoList){
									if(pInfo.iStatus == 3){
										speakingPInfo = pInfo;
										break;
									}
								}
								if(speakingPInfo != null)
									Log.i("MainService", speakingPInfo.szUserName+"在发言");
								else{
									Log.i("MainService", "没有任何人在发言");
									BVHandlerUtils.sendMessage(handler, 115, confId);
								}
							}
						}
					}
				} else if (bean.getType() == 0) {
					if (ConfObserver.isSuccess(bean.getResult())) {
						BVLog.d("MainService", "发送结束发言命令回复 <--> 成功");

						//会议信息
						BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(mcu.getLastGroupConfID());
						if (confInfo == null) {
							Log.i("MainService", "confInfo is null");
						} else {
							BVCU_Conf_Participator_Info speakingPInfo = null;
							BVCU_Conf_Participator_Info[] pInfoList = confInfo.pParticipators;

							for (BVCU_Conf_Participator_Info pInfo : pInfoList) {
								if (pInfo.iStatus == 3) {
									speakingPInfo = pInfo;
									break;
								}
							}
							if (speakingPInfo != null)
								Log.i("MainService", speakingPInfo.szUserName + "在发言");
							else {
								Log.i("MainService", "没有任何人在发言");
								BVHandlerUtils.sendMessage(handler, 115, mcu.getLastGroupConfID());
							}
						}
					} else {
						BVLog.d("MainService", "发送结束发言命令回复 <--> 失败");
					}
				}
				break;
			case 140813: {
				String leaveConfID =  (String)bean.getDataObjects()[0];
				Log.i("MainService","leaveConfID:"+leaveConfID+",bean.getType():"+bean.getType());
				if(bean.getType() == 2){
					BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
					// Message 2000 is sent only when the leaving participator's szID equals the
					// device shown in the floating speak view. Message 704 true is sent when the
					// leaver is this user.
					if(floatConfSpeakView != null && pInfo.szID.equals(floatConfSpeakView.getDeviceID())){
						BVHandlerUtils.sendMessage(handler, 2000, leaveConfID);
					}
					if(IMControl.isMe(pInfo)){
						BVHandlerUtils.sendMessage(handler, 704, true);
					}
				}
				break;
			}
			default:
				break;

		}
	}
}
