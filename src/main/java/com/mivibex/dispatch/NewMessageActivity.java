/*
 * Runs a single chat or one group conference, picked from the intent's confID, and keeps its chat
 * rows, member lists and push-to-talk state in step with the server. Conference and chat events
 * arrive through EventBus (EventBusMessage codes and ConfEventBean sub-methods) and a
 * BroadcastReceiver. Many of them are posted to chatMsgHandler, and the views change on the main
 * thread. Outgoing text, photo, audio, location and file messages become rows in mDataArrays
 * tagged with the token IMControl returns. Later upload, send and download results find their row
 * again by that token and update it and the ChatListDBTools database. Speaking state is shared
 * between bSpeak, ConfSpeakPost and the connection service. finish(), not onDestroy, releases the
 * microphone, listeners, receiver and pending handler messages, and saves the chat list row.
 */
package com.mivibex.dispatch;

import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_IMMsgFilter;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.CmdManager;
import com.mivibex.dispatch.adapter.GroupInfoUserRecyclerAdapter;
import com.mivibex.dispatch.dragpointview.view.DragPointView;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.HorizontalRollTextView;
import com.mivibex.view.popupWindow.CommonPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.baidu.location.BDLocation;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_Participator_Invite;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_Search_IMMsg;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.common.GlideCacheUtil;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.common.NotifyUtil;
import com.mivibex.dispatch.entity.ChatDownloadMsgProgressEntity;
import com.mivibex.dispatch.entity.ChatMsgsEditEntity;
import com.mivibex.dispatch.entity.ChatUploadFileEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.PendingResponseUserEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.framework.bvcu.BVCU_SessionEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.storage.AudioPlayerUtils;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.FloatConfSpeakView;
import com.mivibex.view.ShowMapPopupWindow;
import com.mivibex.view.ShowPTZPopupWindow;
import com.mivibex.view.SpaceItemDecoration;
import com.zhihu.matisse.Matisse;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//chat msg activity
/**
 * Clicks on views registered with this listener and finished recordings from RecordButton both
 * arrive in this activity.
 *
 * Chat screen for a conference or a single chat. Server events arrive as numbered messages on
 * chatMsgHandler and update the message list, the user list and the speaking state.
 *
 * Conference screen for one group conference or single chat, chosen by confID from the intent. It
 * shows either the live video view or a member grid, and has bottom entries for chat, members and
 * more.
 *
 * Conference dispatch screen driven by conference events. Most changes are not drawn here but
 * forwarded to chatMsgHandler as message codes (112 to 115, 1300, 2000), so those codes must stay
 * matched with that handler.
 *
 * 聊天消息界面
 *
 * 新聊天页面
 */
public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

    // 对讲描述
    public TextView talkDescribeText;
    /**
     * Root layout of the screen; initData posts the single-chat dialog through it so the dialog
     * opens only after the view is attached.
     */
    private View rootView;
    /**
     * Cached base info for this conference. refreshUserList, initConfState, updateConfInfoState,
     * changeGroupInfo and isConfStart re-read it from PrimaryActivity, so it can be replaced or
     * become null on any of those calls.
     */
    public BVCU_Conf_BaseInfo confBaseInfo;
    /**
     * Bottom sheet that hosts the chat window's view; showChatDialog creates it on first use and
     * reuses it afterwards.
     */
    public BottomSheetDialog newMessageChatDialog;

	/**
	 * 聊天窗口
	 */
	public NewMessageChatWindow newMessageChatWindow;

    //是否是独立的对讲模式
    boolean standalonePOC;
    /**
     * Member panel; refreshUserList and changeSpeakerInfo push the current userList into it.
     */
    public NewMessageMemberWindow newMessageMemberWindow;
    /**
     * Popup wrapping the member panel, built on the first tap of the member entry and reused
     * later; showPTZ dismisses it before opening the PTZ panel.
     */
    protected CommonPopupWindow newMessageMemberPopupWindow;
    /**
     * Popup wrapping the "more" panel, built lazily in onClick the same way as the member popup.
     */
    protected CommonPopupWindow newMessageMorePopupWindow;
    /**
     * "More" panel whose buttons (mic, camera, call, leave, admin, settings) are relabelled by the
     * conference and speech handlers.
     */
    private NewMessageMoreWindow newMessageMoreWindow;
    /**
     * User name of the current speaker, or empty when nobody is recorded; the LEAVE handler
     * compares it with the leaving user, and TERMINATE_SPEAK responses act only when it is
     * non-empty.
     */
    public String speakname = "";

    /**
     * Bound to the main looper, so messages posted from background callbacks are handled on the UI
     * thread; finish() removes every pending message and callback on it.
     */
    public Handler chatMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BVCU_Conf_Participator_Info myPInfo;
            boolean speakOk = false;
            switch (msg.what) {
                // Both codes carry a conference ID in obj, and a null ID is taken to mean this
                // conference. Single chats have no member list, so these updates are ignored
                // there.
                case CHAT_MSG_USER_LIST_UPDATE:
                case CHAT_MSG_PENDING_RESPONSE_UPDATE:
                    if (!bSingleChat) {
                        String updatedConfID = (String) msg.obj;
                        if (updatedConfID == null || NewMessageActivity.this.confID.equals(updatedConfID)) {
                            Log.i(TAG, "CHAT_MSG_PENDING_RESPONSE_UPDATE or CHAT_MSG_USER_LIST_UPDATE");
                            refreshUserList();
                            updateConfInfoState();
                        }
                    }
                    break;
                case CHAT_MSG_HEADSET_COUNT_CHANGE:
                    String id = (String) msg.obj;
                    if (id.equals(confID)) {
                        // A total headset count of zero or less asks the user to press PTT to
                        // speak; any positive count reports that everyone is speaking. The same
                        // text goes to a toast and to the talk label.
                        if (mcu.getMcuShareDate().getiTotalHeadsetCount() <= 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.pressPTTSpeak), Toast.LENGTH_LONG).show();
                            talkDescribeText.setText(getString(R.string.pressPTTSpeak));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.EveryoneIsSpeaking), Toast.LENGTH_LONG).show();
                            talkDescribeText.setText(getString(R.string.EveryoneIsSpeaking));
                        }
                    }
                    break;
                case CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS:
                    initConfState();        // 来电时初始化当前会议状态
                    break;
                // Retry loop for when my own participant record is not yet known: it reposts
                // itself every 300 ms until ConfUtils returns one, then runs the setup that
                // initData could not finish.
                case CHAT_MSG_MY_PINFO_IS_NULL_FOR_DISCONNECTION_DELAY:
                    BVCU_Conf_Participator_Info meParticipatorInfo = ConfUtils.getMeParticipatorInfo(confID);
                    if (meParticipatorInfo == null) {
                        // 自己的成员信息还未获取到，稍后重试
                        chatMsgHandler.sendEmptyMessageDelayed(CHAT_MSG_MY_PINFO_IS_NULL_FOR_DISCONNECTION_DELAY, 300);
                    } else {
                        initMoreState();
                        // Only a participant whose low-order iPower has bit 0 set keeps the invite
                        // entry, the same bit getUserListData uses to sort dispatchers; for
                        // example a value of 2 has bit 0 clear and hides it.
                        if ((Utils.lowOrder(meParticipatorInfo.iPower) & 1) != 1) {
                            newMessageMoreWindow.inviteNewUser.setVisibility(View.GONE);
                        }
                        // Only a started conference (iConfStatus 1) asks to return and replays the
                        // known speaker through CHANGE_CONF_SPEAK_START, so the talk label and mic
                        // button catch up.
                        if (PrimaryActivity.getBaseInfoForID(confID).iConfStatus == 1) {
                            Log.i(TAG, "returnToken:" + IMControl.requestReturnConf(confID, meParticipatorInfo));
                            BVCU_Conf_Participator_Info confSpeakPInfo = PrimaryActivity.getConfSpeakPinfoForConfID(confID);
                            if (confSpeakPInfo != null) {
                                BVHandlerUtils.sendMessage(chatMsgHandler, PrimaryActivity.CHANGE_CONF_SPEAK_START, confSpeakPInfo);
                            }
                        }
                    }
                    break;
                case CHAT_MSG_PHOTO_UPLOAD_PROGRESS:
                    // arg1 holds the upload token; only the matching row is redrawn instead of the
                    // whole list.
                    ChatMsgEntity toSendMsg = getChatMsgForToken(msg.arg1);
                    if (toSendMsg != null) {
                        newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(toSendMsg));
                    }
                    break;
                // Full-call bookkeeping. As creator (fullCallUser 1) it posts a chat line when a
                // member's status moves to or away from 2. As receiver (fullCallUser 2) it leaves
                // and closes once the creator's status is neither 2 nor 3.
                case CHAT_FULL_CALL_USER_MODIFY:
                    if (isFullCall) {
                        BVCU_Conf_Participator_Info participatorInfo;
                        String msgContent;
                        if (fullCallUser == 1) {
                            participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;

                            // Display name falls back from alias to member name to bracketed user
                            // name, ending with the bracketed ID. For example, empty alias and
                            // member name with user "u1" give "[u1] ".
                            msgContent = "[" + participatorInfo.szID + "] ";
                            if (!TextUtils.isEmpty(participatorInfo.szAliasName)) {
                                msgContent = participatorInfo.szAliasName;
                            } else if (!TextUtils.isEmpty(participatorInfo.szMemberName)) {
                                msgContent = participatorInfo.szMemberName;
                            } else if (!TextUtils.isEmpty(participatorInfo.szUserName)) {
                                msgContent = "[" + participatorInfo.szUserName + "] ";
                            }

                            // userStateList holds the last status seen per user name. The first
                            // sighting announces only a join (status 2); later sightings announce
                            // a join on 2, and a leave on 0 or 1, only when the status changed.
                            if (userStateList.get(participatorInfo.szUserName) == null) {
                                userStateList.put(participatorInfo.szUserName, participatorInfo.iStatus);
                                if (participatorInfo.iStatus == 2) {
                                    send(msgContent + getString(R.string.JoinAllCall));
                                }
                            } else if (userStateList.get(participatorInfo.szUserName) != participatorInfo.iStatus) {
                                if (participatorInfo.iStatus == 2) {
                                    userStateList.put(participatorInfo.szUserName, 2);
                                    send(msgContent + getString(R.string.JoinAllCall));
                                } else if (participatorInfo.iStatus == 0 || participatorInfo.iStatus == 1) {
                                    userStateList.put(participatorInfo.szUserName, participatorInfo.iStatus);
                                    send(msgContent + getString(R.string.LeftAllCall));
                                }
                            }
                        } else if (fullCallUser == 2) {
                            // Receiver side: the creator's record is looked up in the full
                            // conference info, so a missing info or creator leaves the screen
                            // open.
                            participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                            BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confID);
                            if (confInfo != null && confInfo.pCreator != null && confInfo.pCreator.szUserName.equals(participatorInfo.szUserName)) {
                                // While the creator is at status 2 or 3 the receiver stays; any
                                // other status makes this client leave the conference and close.
                                if ((participatorInfo.iStatus != 2) && (participatorInfo.iStatus != 3)) {
                                    IMControl.requestLeaveConf(confID);
                                    finish();
                                }
                            }
                        }
                    }
                    break;
                case CHAT_FULL_CALL_USER_RETURN:
                    // A full-call creator pulls a member back when that member returns with status
                    // 1, using the same invite as the member panel.
                    if (isFullCall && fullCallUser == 1) {
                        BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                        if (participatorInfo.iStatus == 1) {
                            inviteJoin(participatorInfo);
                        }
                    }
                    break;
                // obj is the invited user's name, posted as a chat line only on the creator side.
                case CHAT_FULL_CALL_USER_INVITE_RESPONSE:
                    if (isFullCall && fullCallUser == 1) {
                        String userName = (String) msg.obj;
                        send(userName + getString(R.string.CalledByAdmin));
                    }
                    break;
                // isCurrentSingleChat is true for any group chat, and in a single chat only when
                // confID equals sourceUserName, so locations meant for another chat are not shown.
                case CHAT_MSG_REC_LOCATION:
                    if (isCurrentSingleChat()) {
                        //单人聊天
                        ChatMsgsEditEntity gpsMsgEditEntity = (ChatMsgsEditEntity) msg.obj;
                        BVCU_IM_Msg gpsMsg = gpsMsgEditEntity.getMsg();
                        String gpsStr = gpsMsgEditEntity.getData();
                        showLocation(gpsStr, gpsMsg);
                    }
                    break;
                case CHAT_MSG_REC:
                    // 单人聊天时把收到的消息加入聊天列表
                    if (isCurrentSingleChat()) {
                        // obj is a ChatMsgsEditEntity whose text has already been prepared; this
                        // branch only builds the row.
                        ChatMsgsEditEntity editEntity = (ChatMsgsEditEntity) msg.obj;
                        BVCU_IM_Msg imMsg = editEntity.getMsg();
                        // Builds the incoming row from the server message, dating it with the
                        // server's send time so sorting places it correctly.
                        ChatMsgEntity received = new ChatMsgEntity();
                        received.setDate(ChatHandler.getMsgDataFromServer(imMsg.stSendTime));
                        received.setMsgID(imMsg.iMsgID);
                        received.setSzTargetID(imMsg.szTargetID);
                        received.setSzSourceID(imMsg.szSourceID);
                        // getChatType 1 names the sender with getNamePU and 0 with getNameCU; any
                        // other value leaves the name unset.
                        if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 1) {
                            received.setName(mcu.getChatHandler().getNamePU(confID, imMsg.szSourceID, received));
                        } else if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 0) {
                            received.setName(mcu.getChatHandler().getNameCU(imMsg.szSourceID, confID, imMsg, received));
                        }
                        received.setMsgType(true);
                        received.setText(editEntity.getText());
                        received.setFilePath("");
                        received.setState(0);
                        // Keeps the in-memory list short: once it holds more than ten rows, the
                        // oldest is dropped before adding, so these paths keep it at eleven at
                        // most.
                        if (mDataArrays.size() > 10) {
                            mDataArrays.remove(0);
                        }
                        // Message types 9 and 10 become file types 5 and 6 with the call's
                        // duration, answer state and call ID. Type 11 becomes 7, type 12 becomes 8
                        // with its control operation, and anything else is plain text (0).
                        if (imMsg.iType == 9) {
                            received.setFileType(5);
                            received.setFileTime(imMsg.stCall.iDuration);
                            received.setAnswer(imMsg.stCall.iState);
                            received.setFilePath(imMsg.stCall.szCallID);
                            // 自己发起的呼叫显示为自己发出的消息
                            if (!TextUtils.isEmpty(imMsg.stCall.szApplyerUserID)
                                    && imMsg.stCall.szApplyerUserID.equals(mcu.getServerParam().szUserName)) {
                                received.setName(mcu.getChatHandler().getNameCU(imMsg.szTargetID, confID, imMsg, received));
                                received.setMsgType(false);
                                received.setUserName(imMsg.stCall.szApplyerUserID);
                            }
                        } else if (imMsg.iType == 10) {
                            received.setFileType(6);
                            received.setFileTime(imMsg.stCall.iDuration);
                            received.setAnswer(imMsg.stCall.iState);
                            received.setFilePath(imMsg.stCall.szCallID);
                            if (!TextUtils.isEmpty(imMsg.stCall.szApplyerUserID)
                                    && imMsg.stCall.szApplyerUserID.equals(mcu.getServerParam().szUserName)) {
                                received.setName(mcu.getChatHandler().getNameCU(imMsg.szTargetID, confID, imMsg, received));
                                received.setMsgType(false);
                                received.setUserName(imMsg.stCall.szApplyerUserID);
                            }
                        } else if (imMsg.iType == 11) {
                            received.setFileType(7);
                        } else if (imMsg.iType == 12) {
                            received.setFileType(8);
                            received.setiOperate(imMsg.stCtrl.iOperate);
                        } else {
                            received.setFileType(0);
                        }
                        // Sorting by date after adding, because arrival order need not match send
                        // time.
                        mDataArrays.add(received);
                        sortDataArrays();
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                        // Scrolls to the newest row; getCount includes any header rows the list
                        // view has.
                        newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
                        // Counts one more unread message, or clears the badge when the chat dialog
                        // is open.
                        updateNotReadView();
                    }
                    break;
                // Conference started: ask to join, record this as the last group conference, apply
                // discussion-mode PTT, and for a full-call creator start polling until my status
                // reaches 2. Single chats ignore the event.
                case PrimaryActivity.CHANGE_CONF_START:
                    if (bSingleChat) {
                        break;
                    }
                    IMControl.requestInviteConf(confID);
                    mcu.setLastGroupConfID(confID);
                    initDiscussMode(confBaseInfo);
                    if (isFullCall && fullCallUser == 1) {
                        chatMsgHandler.sendEmptyMessage(CHECK_SPEAK_STATE);
                    }
                    Log.i(TAG, "CHANGE_CONF_START");
                    refreshUserList();
                    break;
                // Conference stopped: the list is refreshed and all local speaker state is
                // cleared, including bSpeak, so the next start begins idle.
                case PrimaryActivity.CHANGE_CONF_STOP:
                    Log.i(TAG, "CHANGE_CONF_STOP");
                    refreshUserList();
                    speakingPInfo = null;
                    talkDescribeText.setText("");
                    speakname = "";
                    bSpeak = false;
                    break;
                // obj is the participant who started speaking; the member list is refreshed first
                // so status 3 shows in the grid.
                case PrimaryActivity.CHANGE_CONF_SPEAK_START:
                    Log.i(TAG, "CHANGE_CONF_SPEAK_START");
                    BVCU_Conf_Participator_Info speakStartpInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    speakname = speakStartpInfo.szUserName;
                    /**刷新发言人**/
                    refreshUserList();
                    boolean alreadySpeak = false;
                    // Without base info the mode check is skipped and the named-speaker text below
                    // is used.
                    if (confBaseInfo == null) {
                    } else {
                        // In speak mode 0, which updateConfInfoState labels as discussion, the
                        // label is the generic "speaking" text, and bSpeak is set only when the
                        // speaker is me.
                        if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            if (speakStartpInfo.szUserName != null) {
                                //判断是否是自己的信息
                                if (speakStartpInfo.szUserName.equals(mcu.getServerParam().szUserName)) {
                                    bSpeak = true;
                                }
                            }
                            talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                            alreadySpeak = true;
                        }
                    }
                    // In other modes, a start naming me while bSpeak is false returns early,
                    // leaving the label, speakingPInfo and the mic button unchanged. Otherwise the
                    // speaker's display name is shown.
                    if (!alreadySpeak) {
                        //根据当前模式去判断是否是本人发言
                        if (speakStartpInfo.szUserName != null) {
                            if (speakStartpInfo.szUserName.equals(mcu.getServerParam().szUserName)) {//是本人发言
                                if (!bSpeak) {//不是本人点话筒进行的发言
                                    return;
                                }
                            }
                        }
                        String speakDescription = "[" + speakStartpInfo.szID + "] ";
                        if (!TextUtils.isEmpty(speakStartpInfo.szAliasName)) {
                            speakDescription = speakStartpInfo.szAliasName;
                        } else if (!TextUtils.isEmpty(speakStartpInfo.szMemberName)) {
                            speakDescription = speakStartpInfo.szMemberName;
                        } else if (!TextUtils.isEmpty(speakStartpInfo.szUserName)) {
                            speakDescription = "[" + speakStartpInfo.szUserName + "] ";
                        }
                        Log.i(TAG, "发言人：" + speakDescription);
                        talkDescribeText.setText(speakDescription + getString(R.string.Dispatch_speaking));
                    }
                    // Remembered for the other handlers; set even in mode 0.
                    speakingPInfo = speakStartpInfo;
                    Log.i(TAG, "speakStartpInfo：" + gson.toJson(speakStartpInfo));

                    //更改麦克风状态
                    if (meEntity != null && meEntity.getpInfo().iStatus == 3) {
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.video_preview_audio));
                        newMessageMoreWindow.micText.setText(R.string.CloseMic);
                    } else {
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                        newMessageMoreWindow.micText.setText(R.string.OpenMic);
                    }
                    break;
                case PrimaryActivity.CHANGE_CONF_SPEAK_STOP:
                    Log.i(TAG, "CHANGE_CONF_SPEAK_STOP");
                    speakname = "";
                    speakingPInfo = null;
                    endTalk();
                    // confBaseInfo is dereferenced here without a null check, so this code expects
                    // base info to be loaded before a speech stop arrives.
                    if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                        bSpeak = false;
                    }
                    // Asks the connection's handler, with code 2000 and this conference ID, to
                    // fetch conference data again.
                    BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 2000, confID);
                    refreshUserList();
                    //更改麦克风状态
                    if (meEntity != null && meEntity.getpInfo().iStatus == 3) {
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.video_preview_audio));
                        newMessageMoreWindow.micText.setText(R.string.CloseMic);
                    } else {
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                        newMessageMoreWindow.micText.setText(R.string.OpenMic);
                    }
                    // 是否还有其他人正在发言
                    UserEntity tmpUser = null;
                    // Another participant still at status 3 keeps the generic "speaking" label;
                    // otherwise the label is cleared.
                    for (UserEntity userEntity : onLineUserInMeetingList) {
                        if (userEntity.getpInfo().iStatus == 3) {
                            tmpUser = userEntity;
                            break;
                        }
                    }
                    if (tmpUser != null) {
                        talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                    } else {
                        talkDescribeText.setText("");
                    }
                    break;
                // Asks the server to let this participant speak; the reply arrives as an
                // INVITE_SPEAK event.
                case CHAT_MSG_USER_LIST_APPOINT_SPEAK:
                    BVCU_Conf_Participator_Info bvcu = (BVCU_Conf_Participator_Info) msg.obj;
                    IMControl.confParticipatorInviteSpeak(confID, bvcu);
                    break;
                /*停止某个与会用户发言*/
                case CHAT_MSG_USER_LIST_APPOINT_SPEAK_END:
                    // Ends the given participant's speech on the server; the result comes back as
                    // a TERMINATE_SPEAK event.
                    BVCU_Conf_Participator_Info stoppInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    IMControl.confParticipatorTerminateSpeak(confID, stoppInfo);
                    break;
                /*禁言*/
                case CHAT_MSG_USER_LIST_BAN_SPEAK:
                    // Banning first ends an active speech (status 3), then sets the allowed media
                    // direction to 8.
                    BVCU_Conf_Participator_Info pInfoForStopSpeker = (BVCU_Conf_Participator_Info) msg.obj;
                    if (pInfoForStopSpeker.iStatus == 3) {//停止发言
                        IMControl.confParticipatorTerminateSpeak(confID, pInfoForStopSpeker);//先让停止发言
                    }
                    // The MODIFY handler treats bit 4 of iAllowedMediaDir as permission to speak:
                    // 8 & 4 is 0, so banned, while 12 & 4 is 4, so allowed.
                    pInfoForStopSpeker.iAllowedMediaDir = 8;//禁言
                    Log.i(TAG, "禁言：" + gson.toJson(pInfoForStopSpeker));
                    IMControl.confParticipatorModify(confID, pInfoForStopSpeker);
                    break;
                case CHAT_MSG_USER_LIST_NOT_BAN_SPEAK:
                    BVCU_Conf_Participator_Info pInfoForRecoverSpeker = (BVCU_Conf_Participator_Info) msg.obj;
                    // Restoring speech sets the direction to 12, which keeps bit 4 set.
                    pInfoForRecoverSpeker.iAllowedMediaDir = 12;//恢复发言
                    IMControl.confParticipatorModify(confID, pInfoForRecoverSpeker);
                    break;
                // The kicked participant is kept in kickParticipatorInfo.
                case CHAT_MSG_USER_LIST_KICK:
                    kickParticipatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    int removeResult = IMControl.confParticipatorRemove(confID, kickParticipatorInfo);
                    // Only a negative return is shown, as "error" plus the code; success is
                    // reported through the REMOVE event.
                    if (removeResult < 0) {
                        ToastUtils.showToast(NewMessageActivity.this, "error" + removeResult);
                    }
                    break;
                // Polls every 200 ms until my status is 2, then sets canSpeak and drops any queued
                // repeat.
                case CHECK_SPEAK_STATE:
                    myPInfo = ConfUtils.getMeParticipatorInfo(confID);
                    if (myPInfo == null) {
                        Log.d(TAG, "myPInfo is null!");
                    } else if (myPInfo.iStatus != 2) {
                        Log.d(TAG, "speak not ok!");
                    } else {
                        speakOk = true;
                    }
                    if (!speakOk) {
                        // No retry limit; the poll runs until my status reaches 2 or finish()
                        // clears the queue.
                        chatMsgHandler.sendEmptyMessageDelayed(CHECK_SPEAK_STATE, 200);
                    } else {
                        canSpeak = true;
                        chatMsgHandler.removeMessages(CHECK_SPEAK_STATE);
                    }
                    break;
                case OPEN_ME_DIALOG:
                    openMeVideo();
                    break;
                case CHAT_MSG_TEXT_COPY:
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    //获取剪贴板管理服务
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("copy", entity.getText()));
                    break;
                // obj of any other type is ignored, so nothing is deleted by mistake.
                case CHAT_MSG_TEXT_DELETE:
                    if (msg.obj instanceof ChatMsgEntity) {
                        ChatMsgEntity entity1 = (ChatMsgEntity) msg.obj;
                        ChatListDBTools helper = ChatListDBTools.getInstance();
                        helper.openDatabase();
                        // Deletes by the local database ID, so a row never stored locally (ID
                        // unset) removes nothing from the database but still leaves the list.
                        helper.deleteMsgByID(entity1.getId());
                        helper.closeDatabase();
                        mDataArrays.remove(entity1);
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Upload finished. On success the message pointing at the uploaded server file is
                // sent, and its send token replaces the upload token so the later send result
                // (EventBus 201) finds the row. On failure the row is marked failed and stored for
                // resending.
                case CHAT_MSG_SEND_RESPONSE_UPLOAD:
                    ChatUploadFileEntity uploadFile = (ChatUploadFileEntity) msg.obj;
                    ChatMsgEntity chatMsgSendingEntity = getChatMsgForToken(uploadFile.getToken());
                    if (chatMsgSendingEntity != null) {
                        // State 0 means the upload succeeded; any other value takes the failure
                        // branch.
                        boolean pass = uploadFile.getState() == 0;
                        Log.i(TAG, "CHAT_MSG_SEND_RESPONSE_UPLOAD - success: " + pass);
                        if (pass) {
                            // Stays -1 when the row's file type is none of 1, 2, 4 or 9.
                            int token = -1;
                            BVCU_IM_File fileInfo = new BVCU_IM_File();
                            fileInfo.szID = uploadFile.getID();
                            fileInfo.szFilePath = uploadFile.getPath();
                            chatMsgSendingEntity.setNruPath(uploadFile.getPath());
                            chatMsgSendingEntity.setNruID(uploadFile.getID());

                            // The size stays 0 when the local file is gone; sendFile refuses files
                            // too large for this int.
                            String localPath = uploadFile.getLocalPath();
                            File tempFile = new File(localPath);
                            if (tempFile.exists())
                                fileInfo.iFileSize = (int) tempFile.length();
                            if (chatMsgSendingEntity.getFileType() == 1) {
                                token = IMControl.sendPicMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 2) {
                                // Rows keep audio length in seconds while the message carries
                                // milliseconds, for example 5 becomes 5000.
                                fileInfo.iDuration = chatMsgSendingEntity.getFileTime() * 1000;
                                token = IMControl.sendAudioMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 4) {
                                fileInfo.iDuration = chatMsgSendingEntity.getFileTime() * 1000;
                                token = IMControl.sendConfAudioMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 9) {
                                token = IMControl.sendFileMsg(confID, 4, fileInfo, getSourceApplierID());
                            }
                            // Matched by identity, so exactly the same object is updated in the
                            // visible list and in the app-wide sending list.
                            for (ChatMsgEntity msgEntity : mDataArrays) {
                                if (msgEntity == chatMsgSendingEntity) {
                                    msgEntity.setToken(token);
                                    break;
                                }
                            }
                            // The sending list keeps the row past this screen, so it must hold the
                            // new token as well.
                            for (ChatMsgEntity chatMsgEntity : mcu.getChatMsgSendingList()) {
                                if (chatMsgEntity == chatMsgSendingEntity) {
                                    chatMsgEntity.setToken(token);
                                    break;
                                }
                            }
                        } else {
                            // The failed row gets state 1 and a conf ID before it is written,
                            // because the database lookups below key on that conf ID.
                            ChatListDBTools dbHelper = ChatListDBTools.getInstance();
                            dbHelper.openDatabase();
                            chatMsgSendingEntity.setState(1);
                            //写入数据库中更新
                            if (chatMsgSendingEntity.getConfID() == null)
                                chatMsgSendingEntity.setConfID(confID);

                            if (dbHelper.fileUploadFailMsgExist(chatMsgSendingEntity.getConfID(), chatMsgSendingEntity)) {

                                //update failure msg state
                                dbHelper.updateFileUploadFailMsg(chatMsgSendingEntity.getConfID(), chatMsgSendingEntity);
                            } else {
                                //针对当前聊天对象在数据库中插入新的纪录
                                if (!dbHelper.isExistMsg(chatMsgSendingEntity.getId())) {
                                    dbHelper.insertMsg(chatMsgSendingEntity, confID);
                                }
                            }
                            // getChatMsgListForToken marks every row with this token as failed and
                            // returns the same list object, so the assignment does not replace the
                            // list.
                            mDataArrays = getChatMsgListForToken(uploadFile.getToken());
                            sortDataArrays();

                            newMessageChatWindow.mAdapter.notifyDataSetChanged();

                            dbHelper.closeDatabase();
                            // Once stored as failed, the row leaves the app-wide sending list.
                            PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), uploadFile.getToken());
                        }
                    }

                    break;
                // obj is the message ID as a Long, posted by reloadPhoto.
                case CHAT_MSG_RELOAD_PHOTO_PROGRESS:
                    long msgTime = (Long) msg.obj;
                    // If the row is gone, indexOf gives -1 and that index is passed to the adapter
                    // as is.
                    int index = mDataArrays.indexOf(getChatMsgForMsgID(msgTime));
                    newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, index);

                    newMessageChatWindow.scheduleUpdateScrollToBottomButtonVisibility();
                    break;
                // Fires endSpeakDelay ms after endTalk, unless startTalk removed it first. It
                // plays the end tone, and clears bSpeak only if the end-of-speech post succeeds.
                case CHAT_MSG_SPEAK_END_DELAY:
                    if (!bSingleChat) {
                        BVLog.d(TAG, "CHAT_MSG_SPEAK_END_DELAY bSpeak : " + bSpeak);
                        if (bSpeak) {
                            //播放结束发言声音
                            PlayConfBell.playBell(NewMessageActivity.this, R.raw.end);
                            // If the post fails, bSpeak stays true, so a later endTalk schedules
                            // this end again.
                            if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
                                bSpeak = false;
                            }
                            // In voice-fragment mode, collecting and sending the recorded fragment
                            // follows 150 ms later.
                            if (mcu.getMcuShareDate().isVoiceFragment()) {
                                chatMsgHandler.sendEmptyMessageDelayed(CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY, 150);
                                Log.d(TAG, "结束发言");
                            }
                        }
                    }
                    break;
                // Stops fragment recording and sends the file as a conference audio message (file
                // type 4). The recording must exist, be non-empty, and have a length of at least
                // 2; a length of 1 gives a too-short toast.
                case CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY:
                    if (mcu.getMcuShareDate().isVoiceFragment()) {
                        AudioHelper.GetAudioHelper().voiceFragmentEnd();//停止语音流的录制
                    }
                    Log.d(TAG, "文件路径 ： " + mcu.getConfAudioFileEntity().getFilePath());
                    Log.d(TAG, "文件时间 ： " + mcu.getConfAudioFileEntity().getFileLength());
                    BVLog.d(TAG, "语音片段路径 = " + mcu.getConfAudioFileEntity().getFilePath());
                    // The shared recording entity is reset only when a path was set, so a stale
                    // path cannot be sent twice.
                    if (mcu.getConfAudioFileEntity().getFilePath() != null) {
                        String filePath = mcu.getConfAudioFileEntity().getFilePath();
                        File audioFile = new File(filePath);
                        if (audioFile.exists() && audioFile.length() > 0 && mcu.getConfAudioFileEntity().getFileLength() > 0) {

                            if (mcu.getConfAudioFileEntity().getFileLength() >= 2) {
                                BVLog.d(TAG, "语音片段大小 = " + audioFile.length());
                                sendAudio(mcu.getConfAudioFileEntity().getFilePath(),
                                        mcu.getConfAudioFileEntity().getFileLength(), 4, false);
                            } else {
                                ToastUtils.showToastInCenter(NewMessageActivity.this, getString(R.string.Dispatch_recording_time_is_too_short));
                                BVLog.d(TAG, "语音片段过短!");
                            }
                        } else {
                            BVLog.d(TAG, "语音片段不存在!");
                        }
                        BVLog.d(TAG, "-------------------------------");
                        // Reset on every branch, including too-short and missing files.
                        mcu.getConfAudioFileEntity().setFileLength(0);
                        mcu.getConfAudioFileEntity().setFilePath(null);
                    }
                    break;
                case CHAT_MSG_USER_LIST_INVITE_JOIN:
                    BVCU_Conf_Participator_Info pinfo = (BVCU_Conf_Participator_Info) msg.obj;
                    //invite join conf
                    inviteJoin(pinfo);
                    break;
                // Needs a started conference; isConfStart shows its own toast when it is not. The
                // target must be at status 2 or 3.
                case CHAT_MSG_USER_LIST_SET_SPEAKER:
                    if (!isConfStart()) return;
                    BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    // The speaker key is the user name, or the ID when the name is empty, the same
                    // key the video map and queryUserInfo use.
                    if (pInfo != null && (pInfo.iStatus == 2 || pInfo.iStatus == 3)) {
                        String speakName = "";
                        if (!TextUtils.isEmpty(pInfo.szUserName)) {
                            speakName = pInfo.szUserName;
                        } else {
                            speakName = pInfo.szID;
                        }
                        Log.i(TAG, "SET_SPEAKER:" + speakName);
                        confStartView.settingSpeaker(speakName);
                    } else {
                        Toast.makeText(mcu, R.string.NotJoinedMeeting, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHAT_MSG_USER_LIST_CANCEL_SPEAKER:
                    Log.i(TAG, "CANCEL_SPEAKER");
                    confStartView.exitSpeakerMode();
                    break;
                // Opening video needs a started conference and enough memory; a false result from
                // isMemorySufficient shows a performance toast instead.
                case CHAT_MSG_USER_LIST_OPEN_VIDEO:
                    //打开视频预览
                    if (!isConfStart()) return;
                    // The value is a "memory is sufficient" flag despite the variable's name: true
                    // lets the video open.
                    boolean isLow = Utils.isMemorySufficient(mcu);
                    Log.i(TAG, "isLow=" + isLow);
                    if (!isLow) {
                        Toast.makeText(mcu, R.string.InsufficientDevicePerformanceNotOpen, Toast.LENGTH_SHORT).show();
                    } else {
                        BVCU_Conf_Participator_Info openVideoPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                        String openVideoName = "";
                        if (!TextUtils.isEmpty(openVideoPInfo.szUserName)) {
                            openVideoName = openVideoPInfo.szUserName;
                        } else {
                            openVideoName = openVideoPInfo.szID;
                        }
                        Log.i(TAG, "OPEN_VIDEO:" + openVideoName);
                        confStartView.controlDeviceVideo(openVideoName, true);
                    }
                    break;
                case CHAT_MSG_USER_LIST_CLOSE_VIDEO:
                    //关闭视频预览
                    BVCU_Conf_Participator_Info closeVideoPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    String closeVideoName = "";
                    if (!TextUtils.isEmpty(closeVideoPInfo.szUserName)) {
                        closeVideoName = closeVideoPInfo.szUserName;
                    } else {
                        closeVideoName = closeVideoPInfo.szID;
                    }
                    Log.i(TAG, "CLOSE_VIDEO:" + closeVideoName);
                    confStartView.controlDeviceVideo(closeVideoName, false);
                    break;
                // Opens the user info screen, but not in a full call.
                case CHAT_MSG_USER_LIST_SEND_MESSAGE:
                    //查看用户信息
                    if (isFullCall()) {
                        return;
                    }

                    // getUserType returns fullCallUser, so a full-call creator is also turned away
                    // here.
                    if (getUserType() == 1) {
                        return;
                    }
                    BVCU_Conf_Participator_Info termPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    Intent intent = new Intent(NewMessageActivity.this, UserInfoActivity.class);
                    String showInfoName = termPInfo.szUserName;
                    // For IDs starting with PU_, the ID is passed instead of the user name, and
                    // the member name is added as pu_name.
                    if (termPInfo.szID.startsWith("PU_")) {
                        showInfoName = termPInfo.szID;
                        intent.putExtra("pu_name", termPInfo.szMemberName);
                    }
                    intent.putExtra("userName", showInfoName);
                    startActivity(intent);
                    break;
                // Rotation applies only to a video already shown under the user name, or the ID
                // when the name is empty.
                case CHAT_MSG_USER_LIST_SCREEN_ROTATION:
                    BVCU_Conf_Participator_Info screenRotationPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    if (screenRotationPInfo == null) {
                        Log.i(TAG, "screenRotationPInfo is null");
                        return;
                    }
                    String rotationName = "";
                    if (!TextUtils.isEmpty(screenRotationPInfo.szUserName)) {
                        rotationName = screenRotationPInfo.szUserName;
                    } else {
                        rotationName = screenRotationPInfo.szID;
                    }
                    VideoPreviewEntity videoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(rotationName);
                    if (videoPreviewEntity != null) {
                        int videoAngle = videoPreviewEntity.getVideoAngle();
                        // Adds 90 degrees modulo 360, for example 270 becomes 0, then reopens the
                        // video so the new angle is applied.
                        int newRotation = (videoAngle + 90) % 360;
                        Log.i(TAG, "newRotation=" + newRotation);
                        videoPreviewEntity.setVideoAngle(newRotation);
                        confStartView.controlDeviceVideo(rotationName, true);
                    } else {
                        Log.i(TAG, "`screen rotation`videoPreviewEntity is null");
                        Toast.makeText(mcu, R.string.pleaseOpenVideo, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // PTZ control is keyed the same way as rotation, then handed to showPTZ, which
                // checks that video is open and PTZ is supported.
                case CHAT_MSG_USER_LIST_PTZ_CONTROL:
                    BVCU_Conf_Participator_Info ptzControlPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    if (ptzControlPInfo == null) {
                        Log.i(TAG, "ptzControlPInfo is null");
                        return;
                    }
                    String ptzName = "";
                    if (!TextUtils.isEmpty(ptzControlPInfo.szUserName)) {
                        ptzName = ptzControlPInfo.szUserName;
                    } else {
                        ptzName = ptzControlPInfo.szID;
                    }
                    showPTZ(ptzName);
                    break;
                // Location is refused for members not at status 2 or 3, while a map is already
                // showing, for IDs containing CU_, and for my own applier ID.
                case CHAT_MSG_USER_LIST_OPEN_LOCATION:
                    BVCU_Conf_Participator_Info locatePInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    if (locatePInfo.iStatus != 2 && locatePInfo.iStatus != 3) {
                        Toast.makeText(NewMessageActivity.this, getString(R.string.device_offline), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only one map popup at a time; a second request while it shows is dropped.
                    if (mapPopupWindow != null && mapPopupWindow.isShowing()) {
                        return;
                    }
                    if (locatePInfo.szID.contains("CU_")) {
                        Toast.makeText(mcu, mcu.getString(R.string.NotViewCuUser), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (locatePInfo.iApplierID == mcu.getApplierID()) {
                        Toast.makeText(mcu, mcu.getString(R.string.NotViewYourself), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String puID = locatePInfo.szID;
                    String puName = locatePInfo.szUserName;
                    // A member name, when set, replaces the user name as the map title.
                    if (!TextUtils.isEmpty(locatePInfo.szMemberName)) {
                        puName = locatePInfo.szMemberName;
                    }

                    // The last argument 2 is passed through to ShowMapPopupWindow unchanged.
                    mapPopupWindow = new ShowMapPopupWindow(NewMessageActivity.this, puID, puName, 2);
                    mapPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };
    //屏幕顶部标题
    public HorizontalRollTextView titleTextView;
	/**
	 * 组名称
	 */
	public String titleName;
    /**
     * My own user record, read once in onCreate; updateChatMsgName uses its display name.
     */
    protected BVCU_UCFG_User myUser;

    // 日志名称
    protected final String TAG = "NewMessageActivityTAG";

    public String confID = "";                                      // 会议ID、临时会议ID
    /**
     * Full conference info as it was when initData ran; initMoreState takes the participant count
     * from it.
     */
    protected BVCU_Conf_Info conf;
    /**
     * Full wake lock taken when a video opens; held until releaseWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Message ID of the alert this client sent; a stored ID switches the alert button to its
     * cancel state.
     */
    private long alertingNotifyMsgID;

    /**
     * Conference password copied from base info into both password fields of the more panel.
     */
    protected String password;
    /**
     * Day string that queryFromServer extends with 000000 as the start of the search range, so
     * despite its name it is the earliest day searched.
     */
    protected String endTime;
    /**
     * Day string that queryFromServer extends with 235959 as the end of the search range.
     */
    protected String currentShowTime;
    private ConfStartView confStartView;
    // 最近一次的临时会议ID
    private String tempLastConfID = "";
    /**
     * Application object holding shared connection, server parameters and chat state; set first in
     * onCreate.
     */
    private MCUApplication mcu;
    /**
     * True when any participant of the cached conference is me.
     */
    private boolean inGroup;
    /**
     * Result of ConfUtils.canManagerConf for this conference.
     */
    private boolean canManagerGroup;

    /**
     * Screen size in pixels from onCreate; used for grid item sizes, popup heights and the chat
     * dialog margin.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Bottom bar with the chat, member and more entries; hidden in single chats.
     */
    private LinearLayout bottomLayout;
    private LinearLayout moreLayout;
    private LinearLayout memberLayout;
    //view
    private RelativeLayout chatLayout;
    //切换摄像头图标
    private ImageView switchMeCamera;
    /**
     * Open location popup, or null; used to block a second map.
     */
    private PopupWindow mapPopupWindow;
    /**
     * Open PTZ popup; showPTZ replaces it when another user is picked.
     */
    private PopupWindow ptzPopupWindow;
    /**
     * Grid adapter over userList, created on the first grid refresh and notified afterwards.
     */
    private GroupInfoUserRecyclerAdapter userAdapter;
    private RecyclerView userListRecyclerView;
    /**
     * All members for the panels: me first, then online dispatchers, users and devices, then
     * offline ones, then pending responders.
     */
    private ArrayList<UserEntity> userList;
    /**
     * Members at status 2 or 3 only. It feeds the video view and the speaker searches, and is
     * replaced under the activity's monitor.
     */
    private ArrayList<UserEntity> onLineUserInMeetingList;
    /**
     * Last status seen per user name during a full call; finish() clears it and sets it to null.
     */
    private HashMap<String, Integer> userStateList = new HashMap<String, Integer>();
    /**
     * Set once a full-call creator's own status reaches 2.
     */
    protected boolean canSpeak = false;

    private Toolbar msgToolbar;
    /**
     * Receiver registered in onCreate and unregistered in finish().
     */
    private Receiver mReceiver;
    /**
     * Read by finish(): for a full-call creator it ends speech, stops capture and the recording
     * counter, and plays the end tone.
     */
    protected boolean FCspeak = false;
    //是否在发言
    private boolean bSpeak = false;
    /**
     * Guards the unread-count query in initChatState.
     */
    private boolean alreadyRead = false;
    /**
     * Token of the outstanding history search; responses (890) and failures (899) with any other
     * token are ignored.
     */
    protected int queryHistoryMsgToken = -1;
    /**
     * Rows shown in the chat window, kept in date order by sortDataArrays. finish() clears it and
     * sets it to null, which is why several helpers check for null.
     */
    public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

    private UserEntity meEntity = null;
    /**
     * Intent "state" extra read by initChatState.
     */
    private String state;

    // 全呼状态
    protected boolean isFullCall = false;
    // 全呼状态 谁被全呼
    protected int fullCallUser = 0;

    // 掉线状态
    private RelativeLayout disconnectedLayout;
    /**
     * Text on the disconnected overlay: plain disconnection or logged in elsewhere.
     */
    private TextView disConnectText;
    /**
     * User whose PTZ popup is open; a repeat request for the same user is ignored.
     */
    private String currentPtzUserName = "";

	/**
	 * 通知未读item
	 */
	private DragPointView notReadView;

	/**
	 * 通知未读数
	 */
	private int notReadCount = 0;

    /**
     * Values of fullCallUser: 1 starts the full call, 2 receives it; other values mean no
     * full-call role.
     */
    public static final int FULL_CALL_CREATER = 1;
    public static final int FULL_CALL_RECEIVER = 2;
    /**
     * Handler codes. Every case label in chatMsgHandler's switch must differ, PrimaryActivity's
     * CHANGE_CONF_* included, or the switch does not compile.
     */
    public final static int CHAT_MSG_MY_PINFO_IS_NULL_FOR_DISCONNECTION_DELAY = 1101;
    public static final int CHAT_MSG_TEXT_COPY = 1991;
    public static final int CHAT_MSG_TEXT_DELETE = 1992;
    public static final int CHAT_FULL_CALL_USER_MODIFY = 2300;
    public static final int CHAT_FULL_CALL_USER_RETURN = 2301;
    public static final int CHAT_FULL_CALL_USER_INVITE_RESPONSE = 2302;

    /**
     * Shared transfer engine from FileSync2.getInstance; this screen listens under key 102.
     */
    private FileSync2 fileSync2;

    /**
     * Download progress for transfers registered under key 102; uploads are ignored. State 1 is in
     * progress, 0 is done and -1 is failed. Progress is tracked in the chat handler's
     * downloadingMsgList, and rows with the same token get download state 2, 0 or 1 with the local
     * path.
     */
    FileSync2.OnFileTransferListener onFileTransferListener = new FileSync2.OnFileTransferListener() {
        @Override
        public void onFileTransfer(int state, int progress, String description, BVCU_File_TransferInfos infos) {
            // The transfer token is how rows, downloadingMsgList and historyDownloadFile refer to
            // one download.
            int token = infos.token;
            // 只处理下载
            if (mDataArrays != null && infos.info.stParam.bUpload != 1) {
                Map<Integer, ChatDownloadMsgProgressEntity> downloadingMsgList = mcu.getChatHandler().downloadingMsgList;
                // Only state 1 writes progress, creating the entry on first sight; states 0 and -1
                // remove it. Other states leave it alone.
                if (state != 0 && state != -1) {
                    if (state == 1) {
                        ChatDownloadMsgProgressEntity progressEntity = downloadingMsgList.get(token);
                        if (progressEntity != null) {
                            progressEntity.setProgress(progress);
                        } else {
                            downloadingMsgList.put(token, new ChatDownloadMsgProgressEntity(token, progress,
                                    infos.info.stParam.pLocalFilePathName, infos.info.stParam.pRemoteFilePathName, null));
                        }
                    }
                } else {
                    // A finished or failed download drops its progress entry.
                    downloadingMsgList.remove(token);
                }
                // The row mapping is 0 to downloaded (0), 1 to downloading (2) and -1 to failed
                // (1), the same values showFile and UnpackMsg use.
                if (state == 0) {
                    updateChatMsgFileState(token, 0, infos.info.stParam.pLocalFilePathName);
                } else if (state == 1) {
                    updateChatMsgFileState(token, 2, infos.info.stParam.pLocalFilePathName);
                } else if (state == -1) {
                    updateChatMsgFileState(token, 1, infos.info.stParam.pLocalFilePathName);
                }
            }
        }
    };
    /**
     * speakingPInfo is the participant currently shown as speaker; kickParticipatorInfo is the
     * last one asked to be removed.
     */
    private BVCU_Conf_Participator_Info speakingPInfo, kickParticipatorInfo;
    /**
     * Starts as the intent's eventSourceDeviceID; getUserListData overwrites it with the last
     * participant ID containing PU_.
     */
    private String eventSourceDeviceID;
	/** 是否单聊 */
	protected boolean bSingleChat = false;
    /**
     * Page size of each history search.
     */
    private int onePageCount = 10;
    /**
     * History rows collected for one search response, then prepended to mDataArrays.
     */
    private ArrayList<ChatMsgEntity> refreshMsgList = new ArrayList<ChatMsgEntity>();
    /**
     * Queue of IM items sent together by send().
     */
    private ArrayList<BVCU_IM_Msg> msgsEditList = new ArrayList<BVCU_IM_Msg>();
    private GridLayoutManager gridLayoutManager;

    /**
     * Codes for chatMsgHandler; posted by this class and by the panels that hold it.
     */
    public static final int CHAT_MSG_REC_LOCATION = 1900;
    public static final int CHAT_MSG_REC = 1901;
    public static final int CHAT_MSG_PHOTO_UPLOAD_PROGRESS = 1999;//发送图片应答
    public static final int CHAT_MSG_RELOAD_PHOTO_PROGRESS = 2100;//发送重新发送图片
    public static final int CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY = 2000;
    public static final int CHAT_MSG_SPEAK_END_DELAY = 1100;//结束发言的延时
    public static final int CHAT_MSG_PENDING_RESPONSE_UPDATE = 1400;//待定通知答复
    public static final int CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS = 1200;
    public static final int CHAT_MSG_HEADSET_COUNT_CHANGE = 1500;
    public static final int CHECK_SPEAK_STATE = 2200;//检测自已是否是发言者
    public static final int CHAT_MSG_USER_LIST_UPDATE = 1300;
    public static final int CHAT_MSG_USER_LIST_APPOINT_SPEAK = 1601;//指定发言
    public static final int CHAT_MSG_USER_LIST_APPOINT_SPEAK_END = 1602;//指定发言结束
    public static final int CHAT_MSG_USER_LIST_BAN_SPEAK = 1603;//禁止发言请求
    public static final int CHAT_MSG_USER_LIST_NOT_BAN_SPEAK = 1604;//不禁止发言请求
    public static final int CHAT_MSG_USER_LIST_KICK = 1605;//踢出会议
    public static final int CHAT_MSG_USER_LIST_INVITE_JOIN = 1701;//邀请单独入会
    public static final int CHAT_MSG_USER_LIST_SET_SPEAKER = 1702;//设为发言人
    public static final int CHAT_MSG_USER_LIST_CANCEL_SPEAKER = 1703;//取消发言人
    public static final int CHAT_MSG_USER_LIST_OPEN_VIDEO = 1704;//请求视频
    public static final int CHAT_MSG_USER_LIST_CLOSE_VIDEO = 1705;//关闭视频
    public static final int CHAT_MSG_USER_LIST_SEND_MESSAGE = 1706;//发送消息
    public static final int CHAT_MSG_USER_LIST_PTZ_CONTROL = 1707;//透传PTZ控制
    public static final int CHAT_MSG_USER_LIST_SCREEN_ROTATION = 1708;//透传屏幕旋转控制
    public static final int CHAT_MSG_USER_LIST_OPEN_LOCATION = 1709;
    public static final int CHAT_MSG_SEND_RESPONSE_UPLOAD = 1905;

    /**
     * Handler code that toggles my own video through openMeVideo.
     */
    public static final int OPEN_ME_DIALOG = 2502;

    /**
     * True until the first 892 event. An empty first history page then posts 892, so
     * resend-waiting rows still load.
     */
    private boolean isFirstCombineMsg = true;

	/**
	 * 源用户名
	 */
	public String sourceUserName;

    /**
     * Applier ID sent with every outgoing message; starts at -1.
     */
    private int sourceApplierID = -1;
    /**
     * Milliseconds between releasing the talk key and the end-of-speech post; startTalk within
     * this window cancels the pending end.
     */
    private int endSpeakDelay = 100;
    /**
     * Offset of the next history page; each response advances it by the returned count.
     */
    private int currentIndex = 0;
    /**
     * From the eventSource intent extra.
     */
    private boolean isEventSource = false;
    /**
     * Receives reverse-geocoding results and writes the address into the matching location rows.
     */
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
        @Override
        public void onAddress(BVAddressHelper.AddressInfo info) {
            try {
                String address = info.address;
                double longitude = info.longitude;
                // The point comes back in WGS84, while rows hold GCJ02 text, so it is converted
                // first.
                double[] gcj02 = GlobalTool.WGS84_to_GCJ02(info.latitude, longitude);
                // 保留六位小数
                String latitudeText = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02[0]);
                String longitudeText = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02[1]);
                double gcjLatitude = Double.parseDouble(latitudeText);
                double gcjLongitude = Double.parseDouble(longitudeText);
                // An empty address still updates the rows, with a failure text, so they stop
                // waiting.
                if (!TextUtils.isEmpty(address)) {
                    updateLocationAddr(gcjLatitude, gcjLongitude, address);
                    Log.d(TAG, "MsgActivity 逆地理编码回调 获取到位置：" + address);
                } else {
                    updateLocationAddr(gcjLatitude, gcjLongitude, getString(R.string.Dispatch_failed_to_obtain_address));
                    ToastUtils.showToast(NewMessageActivity.this, getString(R.string.Dispatch_failed_to_obtain_address));
                    Log.d(TAG, "MsgActivity 逆地理编码回调 未获取到位置");
                }
            } catch (Exception e) {
                Log.e(TAG, "MsgActivity 逆地理编码回调失败", e);
            }
        }
    };
    /**
     * Used for logging participant records and for building JSON commands in openMeVideo.
     */
    protected Gson gson;

    /**
     * From the callReturn extra; when false, initData does not ask a member at status 1 to return
     * to the conference.
     */
    private boolean bCallReturn = true;
    /**
     * Dialog token ended with bye in finish() when set.
     */
    private int videoToken = -1;

    /**
     * Search request and filter of the last history query, rebuilt by queryFromServer.
     */
    private BVCU_SearchInfo searchInfo;
    private BVCU_Search_IMMsgFilter imMsgFilter;
    /**
     * Created on the first successful video open and reused for device info queries.
     */
    private CmdManager cmdManager = null;


    /**
     * The handler consults this to refuse user info during a full call.
     */
    public boolean isFullCall() {
        return isFullCall;
    }

    /**
     * Lets the panels set the speaking flag directly.
     */
    public void setbSpeak(boolean bSpeak) {
        this.bSpeak = bSpeak;
    }

    /**
     * Returns fullCallUser: 1 for the creator, 2 for the receiver, 0 when the extra was absent.
     */
    public int getUserType() {
        return fullCallUser;
    }
    /**
     * Reads the intent extras, registers the receiver, the download listener and EventBus, then
     * builds views before data, because initData and refreshUserList use the panels created in
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen with the application; finish() and onDestroy clear it again.
        mcu = (MCUApplication) getApplicationContext();
        mcu.setNewMsgActivity(this);
        gson = new Gson();
        registerReceiver();
        // Everything else is keyed on this ID; initData finishes a group screen whose base info
        // cannot be found.
        confID = getIntent().getStringExtra("confID");

        Log.i("NewMessageActivityTAG", "confID:" + confID);

        titleName = getIntent().getStringExtra("titleName");

        // Full-call role and flags; the defaults give an ordinary chat.
        isFullCall = getIntent().getBooleanExtra("isFullCall", false);

        fullCallUser = getIntent().getIntExtra("fullCallUser", 0);
        // Whether a member who is away should be asked to return on opening.
        bCallReturn = getIntent().getBooleanExtra("callReturn", true);

        isEventSource = getIntent().getBooleanExtra("eventSource", false);
        eventSourceDeviceID = getIntent().getStringExtra("eventSourceDeviceID");

        // A single chat is recognised from the conf ID alone, and only then is sourceUserName
        // read.
        if (PrimaryActivity.isSingleChat(confID)) {
            bSingleChat = true;
            sourceUserName = getIntent().getStringExtra("sourceUserName");
        }

        // Screen size is needed by refreshUserList and showChatDialog, both of which run after
        // this.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Log.i("NewMessageActivityTAG", "screenHeight=" + screenHeight + ", screenWidth=" + screenWidth);

        fileSync2 = FileSync2.getInstance(this);
        // Key 102 must match addToken in historyDownloadFile and removeFileTransferListener in
        // finish().
        fileSync2.addFileTransferListener(102, onFileTransferListener);

        // Subscribes both onEvent methods; finish() and onDestroy unregister.
        EventBus.getDefault().register(this);

        // Looked up once by login name; a null result makes updateChatMsgName use the bare login
        // name.
        myUser = UserObserver.getUserForUserName(mcu.getServerParam().szUserName);

        // initView must come first: initData writes into the panels and views it creates.
        initView();

        initData();

    }


    /**
     * Finds the views, wires the three bottom entries and the camera switch to onClick, and
     * creates the chat, member and more panels. The panels get the application context plus this
     * activity.
     */
    private void initView() {

        // Sets the layout; every findViewById below depends on it.
        setContentView(R.layout.activity_new_message);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        rootView = findViewById(R.id.message_activity_root_layout);
        msgToolbar = (Toolbar) findViewById(R.id.message_activity_toolbar);
        titleTextView = (HorizontalRollTextView) findViewById(R.id.message_activity_title);
        switchMeCamera = (ImageView) findViewById(R.id.message_activity_switch_me_camera);
        switchMeCamera.setOnClickListener(this);

        disconnectedLayout = (RelativeLayout) findViewById(R.id.message_activity_disConnected_layout_id);
        disConnectText = (TextView) findViewById(R.id.message_activity_msg_disconnect_text);
        talkDescribeText = (TextView) findViewById(R.id.dispatch_talk_detail_describe_text);


        userListRecyclerView = (RecyclerView) findViewById(R.id.message_activity_user_recycle_view);
        // Each grid item gets a 10 px spacing decoration.
        userListRecyclerView.setHasFixedSize(true);
        userListRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));


        confStartView = (ConfStartView) findViewById(R.id.message_activity_conf_start_view);
        // The video view calls back into this activity.
        confStartView.setMessageActivity(this);

        bottomLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_layout);
        notReadView = (DragPointView) findViewById(R.id.message_activity_bottom_chat_unread_view);

        chatLayout = (RelativeLayout) findViewById(R.id.message_activity_bottom_chat_layout);
        memberLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_meeting_member_layout);
        moreLayout = (LinearLayout) findViewById(R.id.message_activity_bottom_more_layout);


        chatLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);


        // Panels are created before any refresh, because the handlers write into their buttons
        // without null checks.
        newMessageChatWindow = new NewMessageChatWindow(getApplicationContext(), this);
        newMessageMemberWindow = new NewMessageMemberWindow(getApplicationContext(), this);
        newMessageMoreWindow = new NewMessageMoreWindow(getApplicationContext(), this);
    }
    private void initData() {
        // Whether a separate PTT button drives speech; it decides which start and stop sources are
        // ignored and how PTT direction changes.
        standalonePOC = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_STANDALONE_POC_PTT_BUTTON, false);
        // The toolbar serves as action bar, so the home arrow goes to onOptionsItemSelected.
        setSupportActionBar(msgToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//隐藏标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回箭头

        titleTextView.setText(titleName);

        //如果打开的不是单聊
        if (!bSingleChat) {
            //如果有上个点击的会议，并且不是当前会议
            if (mcu.getLastGroupConfID() != null && !mcu.getLastGroupConfID().equals(confID)) {
                // Only one group conference is kept open: the previous one is left if it has
                // started.
                BVCU_Conf_BaseInfo lastBaseInfo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
                if (lastBaseInfo != null && lastBaseInfo.iConfStatus == 1) {
                    //退出之前点击的会议
                    IMControl.requestLeaveConf(mcu.getLastGroupConfID());
                }
            }

            // This conference becomes the last one, the one a later screen would leave or a full
            // call would return to.
            mcu.setLastGroupConfID(confID);


            // Lets the video preview manager check its state against the conference now shown.
            mcu.getConnection().getVideoPreviewManager().checkVideoConfId(confID);

            //设置屏幕尺寸
            confStartView.setScreenSize(screenWidth, screenHeight);

            //接受会议信息
            conf = PrimaryActivity.getConfInfoForID(confID);

            // Base info is required; without it the screen cannot pick a mode and closes.
            confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);

            //如果这个会议不存在，则关闭
            if (confBaseInfo == null) {
                Log.i("NewMessageActivityTAG", "无法获取会议信息");
                // finish() still runs its cleanup, so the listeners registered in onCreate are
                // removed.
                finish();
                return;
            }

            // The server name replaces the title passed in the intent.
            titleName = confBaseInfo.szName;

            password = confBaseInfo.szPassword;

            //如果当前会议存在
            if (conf != null) {
                // inGroup becomes true as soon as any participant is me.
                BVCU_Conf_Participator_Info[] participators = conf.pParticipators;
                for (BVCU_Conf_Participator_Info e : participators) {
                    //如果当前用户属于会议成员之中
                    if (IMControl.isMe(e)) {
                        //将属于该群聊
                        inGroup = true;
                        break;
                    }
                }
            }


            // Whether this user may manage the conference.
            canManagerGroup = ConfUtils.canManagerConf(confID);//是否可以操作群


            if (inGroup && canManagerGroup) {

            }


            // The order matters: refreshUserList sets meEntity and the lists that initConfState,
            // initMoreState and updateConfInfoState read.
            refreshUserList();
            initConfState();
            initMoreState();
            updateConfInfoState();


            //全呼延时时间变长
            if (isFullCall) {
                // Full calls stretch the speak delay to 9999; finish() resets it with -1.
                ConfSpeakPost.setDelayTime(9999);
            }

            // My own record; null means the server has not listed me yet.
            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(confID);

            //如果接收不到我的状态信息
            if (pInfo == null) {
                //交给chatMsgHandler再进行处理
                chatMsgHandler.sendEmptyMessageAtTime(CHAT_MSG_MY_PINFO_IS_NULL_FOR_DISCONNECTION_DELAY, 300);
            } else {
                // Base info is re-read because refreshUserList may have replaced it.
                confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
                if (confBaseInfo != null && confBaseInfo.iConfStatus == 1) {
                    initDiscussMode(confBaseInfo);

                    int returnToken;
                    // Only a member at status 1 asks to return, and only when callReturn was not
                    // false.
                    if (bCallReturn && pInfo.iStatus == 1) {
                        //请求返回会议
                        returnToken = IMControl.requestReturnConf(confID, pInfo);
                        Log.i("NewMessageActivityTAG", "returnToken:" + returnToken);
                    }



                    // The application keeps this base info as the current conference.
                    mcu.setBVCU_Conf_BaseInfo(confBaseInfo);

                    // Replays a speaker who started before this screen opened.
                    BVCU_Conf_Participator_Info pinfo = PrimaryActivity.getConfSpeakPinfoForConfID(confID);
                    if (pinfo != null) {
                        BVHandlerUtils.sendMessage(chatMsgHandler, PrimaryActivity.CHANGE_CONF_SPEAK_START, pinfo);
                    }

                }

            }

        }

        // Runs for both chat kinds, after group setup.
        initChatState();
        //如果是单聊，则不显示底部布局，直接打开聊天
        if (bSingleChat) {
            // Posted so the dialog opens after the root view is laid out; the bottom bar is
            // hidden, since a single chat has no member or more entries.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setVisibility(View.GONE);
                    showChatDialog(true);
                }
            });
        }
    }

    public void refreshUserList() {
        if (bSingleChat) {
            Log.i("NewMessageActivityTAG", "bSingleChat=" + bSingleChat);
            return;
        }
        // Base info is re-read so status changes are seen; without it nothing changes.
        confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
        if (confBaseInfo == null) {
            Log.e("NewMessageActivityTAG", "refreshUserList --> confBaseInfo == null !!");
            return;
        }

        // Default column count for the grid.
        int spanCount = 2;
        //会议是否已开始
        boolean isStartConf = true;
        //本人是否在已开始的会议中
        boolean isInStartConf;
        if (confBaseInfo.iConfStatus == 1) {
            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(confID);
            Log.i("NewMessageActivityTAG", "pInfo=" + gson.toJson(pInfo) + ", confBaseInfo.iConfStatus="
                    + confBaseInfo.iConfStatus);
            isInStartConf = pInfo != null && (pInfo.iStatus == 2 || pInfo.iStatus == 3);
            if (pInfo != null) {
                //根据本人是否有视频更新摄像头按钮
                if (!TextUtils.isEmpty(pInfo.szVideoID)) {
                    // A non-empty video ID means my camera is on, so the button offers to close
                    // it.
                    newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_video));
                    newMessageMoreWindow.videoText.setText(R.string.CloseCamera);
                } else {
                    newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
                    newMessageMoreWindow.videoText.setText(R.string.OpenCamera);
                }
            }
        } else {
            // A conference that has not started never shows the video view.
            isStartConf = false;
            isInStartConf = false;
        }
        Log.i("NewMessageActivityTAG", "isStartConf=" + isStartConf + ", isInStartConf=" + isInStartConf);

        // getUserListData also sets meEntity and onLineUserInMeetingList, which the checks below
        // read.
        getUserListData();
        // Relabels the call, leave and admin buttons from fresh base info.
        initConfState();

        // Created once with 3 columns; the span count is adjusted below each time.
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(this, 3);
        }

        //本人在会议中并有视频时才显示切换摄像头图标
        if (isStartConf && isInStartConf && mcu.getMcuShareDate().isLogin() && meEntity != null
                && !TextUtils.isEmpty(meEntity.getpInfo().szVideoID)
                && VideoMeetingCameraHelper.getInstance(mcu).isEnableSwitchCamera()) {
            // The camera switch needs the video view, my own video ID and a switchable camera.
            switchMeCamera.setVisibility(View.VISIBLE);
        } else {
            switchMeCamera.setVisibility(View.GONE);
        }

        // Shows the live video view with the members at status 2 or 3.
        if (isStartConf && isInStartConf && mcu.getMcuShareDate().isLogin()) {
            //显示会议视频界面
            confStartView.setVisibility(View.VISIBLE);
            userListRecyclerView.setVisibility(View.GONE);
            // Hands over the list object itself, which getUserListData refills in place.
            confStartView.updateListData(onLineUserInMeetingList);
        } else {
            // Outside the video view my camera and mic buttons go back to their off state.
            newMessageMoreWindow.videoImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
            newMessageMoreWindow.videoText.setText(R.string.OpenCamera);
            newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
            newMessageMoreWindow.micText.setText(R.string.OpenMic);
            if (isStartConf) {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.hang_up));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.EndConference));
            } else {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // Video is closed only when leaving the video view, not on every grid refresh.
            if (confStartView.getVisibility() == View.VISIBLE) {
                confStartView.closeAllVideo();
            }
            //显示成员列表
            confStartView.setVisibility(View.GONE);
            userListRecyclerView.setVisibility(View.VISIBLE);
            // Three columns beyond two members, two otherwise.
            if (userList.size() > 2) {
                spanCount = 3;
            }
            // Item side is the screen width divided by the columns minus 20 px, for example 1080
            // with 3 columns gives 340.
            int itemSize = screenWidth / spanCount - 20;
            gridLayoutManager.setSpanCount(spanCount);
            // The adapter holds userList itself, so a notify is enough once it exists.
            if (userAdapter != null) {
                Log.i("NewMessageActivityTAG", "notify");
                userAdapter.updateViewSize(itemSize, itemSize);
                userAdapter.notifyDataSetChanged();
            } else {
                Log.i("NewMessageActivityTAG", "new adapter");
                // The adapter is built over userList, which getUserListData clears and refills in
                // place.
                userAdapter = new GroupInfoUserRecyclerAdapter(this, userList, false, itemSize, itemSize);
                userListRecyclerView.setLayoutManager(gridLayoutManager);
                userListRecyclerView.setAdapter(userAdapter);
            }
        }
        // The member panel is updated on every path, video or grid.
        newMessageMemberWindow.updateList(userList);
    }

    /**
     * Pushes the current member list to the member panel without rebuilding it.
     */
    public void changeSpeakerInfo() {
        //更新RecyclerView数据
        newMessageMemberWindow.updateList(userList);
    }

    /**
     * In a started conference, the entity is marked as speaker when its user name, or its ID if
     * the name is empty, equals confStartView.speakerUserName. It is marked as showing video when
     * that key is in the shown-video map. The video flag is only ever set to true here.
     */
    public void queryUserInfo(UserEntity entity) {
        if (confBaseInfo.iConfStatus == 1) {
            //用户名为空时用ID与喊话人比较
            if (!TextUtils.isEmpty(confStartView.speakerUserName)
                    && (!TextUtils.isEmpty(entity.getpInfo().szUserName)
                    && entity.getpInfo().szUserName.equals(confStartView.speakerUserName)
                    || TextUtils.isEmpty(entity.getpInfo().szUserName)
                    && entity.getpInfo().szID.equals(confStartView.speakerUserName))) {
                entity.setSpeaker(true);
            } else {
                entity.setSpeaker(false);
            }
            //如果该用户的视频已经在显示
            for (String key : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
                // The first matching key sets the flag and ends the method.
                if (!TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szUserName.equals(key)
                        || TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szID.equals(key)) {
                    entity.setShowVideo(true);
                    return;
                }
            }
        }
    }
	
	/**
	 * The floating speak view is hidden while this screen is visible; finish() shows it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("NewMessageActivityTAG", "··· onStart");
		// Hidden before the refresh below.
		FloatConfSpeakView.getInstance(NewMessageActivity.this).setVisibility(View.GONE);
		refreshUserList();
	}

	/**
	 * Leaving the foreground closes all video in the conference view.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("NewMessageActivityTAG", "··· onStop");
		// onStart does not reopen these; the list refresh only updates data.
		confStartView.closeAllVideo();
	}

	/**
	 * Shows or hides the disconnected overlay by login state, on the screen and in the chat window
	 * of a single chat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When logged in, the overlays are hidden in both places.
		if (mcu.getMcuShareDate().isLogin()) {
			disconnectedLayout.setVisibility(View.GONE);
			if (bSingleChat) {
				newMessageChatWindow.disconnectedLayout.setVisibility(View.GONE);
			}
		} else {
			// A -61440 offline result shows the "logged in elsewhere" text instead of plain
			// disconnection.
			disconnectedLayout.setVisibility(View.VISIBLE);
			// -61440 表示被重复登录挤下线
			if (BVCU_SessionEvent.iOfflineResult == -61440) {
				disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
			} else {
				disConnectText.setText(getString(R.string.Disconnection));
			}
			if (bSingleChat) {
				newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
				if (BVCU_SessionEvent.iOfflineResult == -61440) {
					newMessageChatWindow.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
				} else {
					newMessageChatWindow.disConnectText.setText(getString(R.string.Disconnection));
				}
			}
		}
		// The speak flag is cleared only when the release post reports success. Full-call mode is
		// skipped because finish() tears it down separately, and a single chat has no conference
		// base info.
		if (mcu.getConnection() != null && mcu.getConnection().getService().getbSpeak() && !isFullCall
				&& confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) != 0
				&& ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
			mcu.getConnection().getService().setbSpeak(false);
		}
	}

	/**
	 * Dismisses the chat dialog and stops speech recognition in the chat adapter. It unregisters
	 * from EventBus only if finish() has not already done so, clearing the app's reference at the
	 * same time.
	 */
	@Override
	protected void onDestroy() {
		// Dismissing the dialog runs its dismiss listener, which in a single chat calls
		// exitThisActivity again.
		if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
			newMessageChatDialog.dismiss();
		}
		if(newMessageChatWindow!=null){
			if (newMessageChatWindow.mAdapter != null) {
				// Stops any recognition still running for a voice message.
				newMessageChatWindow.mAdapter.cancelCurrentAsr();
			}
		}
		// finish() usually unregistered already; this covers destruction without finish.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
			mcu.setNewMsgActivity(null);
		}
		super.onDestroy();
	}
	/**
	 * 判断已显示的视频中是否有自己的视频
	 *
	 * @return 有自己的视频返回true, 没有返回false
	 */
	public boolean isMeInVideoMeeting() {
		// Checks the shown-video map's keys, which may be user names or device IDs.
		for (String deviceID : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
			if (IMControl.isMe(deviceID)) {
				Log.i("NewMessageActivityTAG", "我在视频通话中");
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取会议参与者列表
	 */
	private void getUserListData() {
		// Rebuilds userList and onLineUserInMeetingList from the cached conference info. Missing
		// conference info leaves userList empty and the other lists untouched.
		if (userList == null) {
			userList = new ArrayList<>();
		}
		// Cleared in place, because the grid adapter and member panel hold this same list.
		userList.clear();
		ArrayList<UserEntity> list = new ArrayList<>();
		// Read fresh here; the conf field set in initData is not updated.
		BVCU_Conf_Info conf = PrimaryActivity.getConfInfoForID(confID);
		if (conf == null) {
			Log.e("NewMessageActivityTAG", "getUserListData conf == null");
			return;
		}
		// Buckets that set the final order: dispatchers, users and devices, each split into online
		// and offline.
		ArrayList<UserEntity> adminOnlineList = new ArrayList<>();
		ArrayList<UserEntity> adminOfflineList = new ArrayList<>();
		ArrayList<UserEntity> userOnlineList = new ArrayList<>();
		ArrayList<UserEntity> userOfflineList = new ArrayList<>();
		ArrayList<UserEntity> puOnlineList = new ArrayList<>();
		ArrayList<UserEntity> puOfflineList = new ArrayList<>();
		ArrayList<UserEntity> pendingResponseUserList = new ArrayList<>();
		/* 按角色和在线状态分类会议成员 */
		for (int i = 0; i < conf.pParticipators.length; i++) {
			Log.i("NewMessageActivityTAG", "Participator info:" + gson.toJson(conf.pParticipators[i]));
			UserEntity itemEntity = new UserEntity();
			itemEntity.setID(conf.pParticipators[i].szID);
			// The last participant ID containing PU_ becomes the event source device.
			if (conf.pParticipators[i].szID.contains("PU_")){
				eventSourceDeviceID = conf.pParticipators[i].szID;
			}

			// The shown name is the user name found for the alias, else the member name, followed
			// by the user name or the ID in brackets. For example member name "Desk" with user
			// "d1" gives "Desk [d1]".
			String userName = UserObserver.getUserNameForID(conf.pParticipators[i].szAliasName);
			if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(conf.pParticipators[i].szMemberName)) {
				userName = conf.pParticipators[i].szMemberName;
			}
			// The bracketed part falls back to the ID when the user name is empty.
			userName = TextUtils.isEmpty(conf.pParticipators[i].szUserName)
					? userName + " [" + conf.pParticipators[i].szID + "]"
					: userName + " [" + conf.pParticipators[i].szUserName + "]";
			itemEntity.setName(userName);
			itemEntity.setLevel(1);
			itemEntity.setpInfo(conf.pParticipators[i]);

			/* 会议成员必须登录才是在线 */
			if (conf.pParticipators[i].iStatus != 0) {
				// Any nonzero status counts as online and gets an online record; status 0 stays
				// offline.
				BVCU_UCFG_User_Online uo = new BVCU_UCFG_User_Online();
				uo.sUserId = conf.pParticipators[i].szUserName;
				uo.szDevID = conf.pParticipators[i].szID;

				itemEntity.setUserOnline(uo);
			}
			// Talk state 1 is set for every entity built here.
			itemEntity.setTalkState(1);

			// My own entry is kept apart so it always leads the list.
			if (IMControl.isMe(conf.pParticipators[i])) {
				meEntity = itemEntity;
			} else if ((Utils.lowOrder(conf.pParticipators[i].iPower) & 1) == 1) {
				// 调度员权限最低位为1
				if(conf.pParticipators[i].iStatus == 0){
					adminOfflineList.add(itemEntity);
				}else{
					adminOnlineList.add(itemEntity);
				}

			} else {
				// PU_ entries go by status directly, other users by the online record set above;
				// both come from the same status test.
				if(itemEntity.getID().contains("PU_")){
					if(conf.pParticipators[i].iStatus==0){
						puOfflineList.add(itemEntity);
					}else{
						puOnlineList.add(itemEntity);
					}
				}else{
					// A null online record means status 0.
					if(itemEntity.getUserOnline()!=null){
						userOnlineList.add(itemEntity);
					}else{
						userOfflineList.add(itemEntity);
					}
				}

			}
		} // For end

		/* 在线角色排序 管理员->普通成员 */
		if (meEntity != null) { // 我的对象排第一
			// Me first, then online entries, then offline ones.
			userList.add(meEntity);
		}

		userList.addAll(adminOnlineList);
		userList.addAll(userOnlineList);
		// When isSpecialGroupItemVisible is true, PU_ devices are left out of both the online and
		// offline parts.
		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			userList.addAll(puOnlineList);
		}

		// Offline entries follow the online ones in the same role order.
		userList.addAll(adminOfflineList);
		userList.addAll(userOfflineList);
		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			userList.addAll(puOfflineList);
		}

		// The in-meeting list keeps only status 2 or 3, in the same role order.
		if(meEntity != null && (meEntity.getpInfo().iStatus == 2 || meEntity.getpInfo().iStatus == 3)){
			Log.i("NewMessageActivityTAG","add meEntity:"+meEntity.getpInfo().szUserName);
			list.add(meEntity);
		}

		// Only online dispatchers can be at 2 or 3, since offline ones have status 0.
		for(UserEntity e : adminOnlineList){
			if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
				Log.i("NewMessageActivityTAG","add admin && inseat or speaking Entity:"+e.getpInfo().szUserName);
				list.add(e);
			}

		}

		for(UserEntity e :userOnlineList){
			if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
				Log.i("NewMessageActivityTAG","add not admin && inseat or speaking Entity:"+e.getpInfo().szUserName);
				list.add(e);
			}
		}

		if (!mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
			for(UserEntity e : puOnlineList){
				if(e.getpInfo().iStatus == 2 || e.getpInfo().iStatus == 3){
					Log.i("NewMessageActivityTAG","add pu && inseat or speaking Entity:" + e.getpInfo().szUserName);
					list.add(e);
				}
			}
		}

		// The replacement happens under the activity's monitor. Entries present before keep their
		// show-video flag, matched by user name, or by ID when the name is empty.
		synchronized (NewMessageActivity.this) {

			if (onLineUserInMeetingList == null) {
				onLineUserInMeetingList = new ArrayList<>();
			}
			// On the first build there is nothing to carry over.
			if (onLineUserInMeetingList.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					UserEntity e = list.get(i);
					for (int j = 0; j < onLineUserInMeetingList.size(); j++) {
						UserEntity o = onLineUserInMeetingList.get(j);
						if (!TextUtils.isEmpty(e.getpInfo().szUserName) && e.getpInfo().szUserName.equals(o.getpInfo().szUserName)||
								TextUtils.isEmpty(e.getpInfo().szUserName) && e.getpInfo().szID.equals(o.getpInfo().szID)) {
							e.setShowVideo(o.isShowVideo());
						}
					}
				}
			}
			/* 替换onLineUserInMeetingList */
			onLineUserInMeetingList.clear();
			// The list object stays the same; confStartView was given this object in
			// refreshUserList.
			onLineUserInMeetingList.addAll(list);
		}



		// For this conference, each pending user still found online is appended with a prefix by
		// state: 0 waiting, 1 not responding, 2 refused. Only the first matching entry in
		// responseUserList is used.
		if (PrimaryActivity.responseUserList != null && PrimaryActivity.responseUserList.size() > 0) {//有未响应用户
			for (PendingResponseUserEntity pendingResponseUserEntity : PrimaryActivity.responseUserList) {
				/* 筛选出未响应用户 */
				if (pendingResponseUserEntity.getConfID().equals(confID)) {
					BVCU_UCFG_User_Online uo;
					for (PendingResponseUserStateEntity item : pendingResponseUserEntity.getrList()) {
						UserEntity itemEntity = new UserEntity();

						// Pending users not found online are skipped.
						uo = UserObserver.getUserOnlineForApplierID(item.getpInfo().szUserName, item.getpInfo().szID);
						if (uo != null) {
							itemEntity.setID(item.getpInfo().szID);
							String prefix = "";
							// Any other state leaves the prefix empty.
							if (item.getState() == 0) {
								prefix = getString(R.string.Dispatch_waiting_for_response);
							} else if (item.getState() == 1) {
								prefix = getString(R.string.Dispatch_not_responding);
							} else if (item.getState() == 2) {
								prefix = getString(R.string.Dispatch_refused_to_join);
							}
							// Name falls back from alias to member name to bracketed user name,
							// after the prefix.
							String userName = !TextUtils.isEmpty(item.getpInfo().szAliasName) ? prefix + item.getpInfo().szAliasName
									: (!TextUtils.isEmpty(item.getpInfo().szMemberName) ? prefix + item.getpInfo().szMemberName
									: prefix +  "[" + item.getpInfo().szUserName + "]");
							itemEntity.setName(userName);
							itemEntity.setLevel(1);
							itemEntity.setpInfo(item.getpInfo());
							itemEntity.setUserOnline(uo);
							itemEntity.setPendingResponse(true);

							pendingResponseUserList.add(itemEntity);
						}
					}
					// Only one entry per conference is read.
					break;
				}
			}

			// Pending responders go last and are not part of the in-meeting list.
			userList.addAll( pendingResponseUserList);


		}//end of  if (PrimaryActivity.responseUserList != null && PrimaryActivity.responseUserList.size() > 0) {//有未响应用户

	}


	/**
	 * The home arrow leaves through exitThisActivity, which handles full calls and the return to
	 * DispatchActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				exitThisActivity();
				break;
		}
		// Always returns false, even after handling home.
		return false;
	}
	/**
	 * A full call goes through finishFullCall and its checks. Otherwise DispatchActivity is
	 * reopened when it is gone, then the screen finishes.
	 */
	protected void exitThisActivity() {
		if (isFullCall) {
			finishFullCall();
		} else {
			// A null dispatch activity means no dispatch screen exists to return to.
			if(mcu.getDispatchActivity()==null){
				Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
				startActivity(intent);
			}
			Log.i("NewMessageActivityTAG", "exitThisActivity");
			finish();
		}
	}

	/**
	 * Teardown happens here rather than in onDestroy. It releases speech, unregisters listeners
	 * and the receiver, stops playback, saves the chat list row and drops pending handler work. A
	 * full call is ended, then the previous group conference is rejoined.
	 */
	@Override
	public void finish() {
		Log.i("NewMessageActivityTAG", "finish");
		// 将麦克风资源关闭
		if (confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) != 0) {
			if (bSpeak) {
				if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
					bSpeak = false;
				}
			}
			// The service's speak flag is cleared regardless of the post.
			if (mcu.getConnection() != null) {
				mcu.getConnection().getService().setbSpeak(false);
			}
		}
		// The application drops its reference so no more events are routed here.
		mcu.setNewMsgActivity(null);
		speakingPInfo = null;
		// The floating speak view comes back once this screen closes.
		FloatConfSpeakView.getInstance(NewMessageActivity.this).setVisibility(View.VISIBLE);
		EventBus.getDefault().unregister(this);
		// Same key 102 as onCreate and historyDownloadFile.
		fileSync2.removeFileTransferListener(102);
		// Stops download callbacks to the chat adapter.
		FileDownloadUtil.getInstance(NewMessageActivity.this).removeFileDownloadListener(newMessageChatWindow.mAdapter);

		// An open video dialog is ended through the connection.
		if (videoToken != -1) {
			mcu.getConnection().bye(videoToken);
		}
		// unregisterReceiver throws when the receiver is not registered; the exception is
		// swallowed so a second finish() still completes.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		// Stops any voice message still playing.
		if (AudioPlayerUtils.getInstance().isPlaying()) {
			AudioPlayerUtils.getInstance().stop();
		}
		try {
			Log.i("NewMessageActivityTAG", "mDataArrays.size=" + mDataArrays.size() + ", groupExist=" + groupExist());

			// The chat list row is saved only when rows were loaded and the conference still lists
			// me; single chats always count as existing.
			if (!mDataArrays.isEmpty() && groupExist()) {
				ChatListDBTools db = ChatListDBTools.getInstance();
				db.openDatabase();
				GroupEntity entity = new GroupEntity();
				entity.setID(confID);
				entity.setName(titleName);
				entity.setTargetUserName(mcu.getServerParam().szUserName);
				entity.setSourceUserName(sourceUserName);
				if (bSingleChat) {// 单人聊天在消息列表显示人数为2
					entity.setCount(2);
				} else {
					// Group rows store the participant count; getConfInfoForID must return info
					// here, or the outer catch absorbs the failure.
					entity.setCount(PrimaryActivity.getConfInfoForID(confID).iParticipatorCount);
				}
				// Full calls never get a chat list row.
				if (!isFullCall) {
					if (db.getChatForID(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName)) {
						db.update(entity, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName);
					} else {
						// New rows start with message sound off, as in initMoreState.
						entity.setUseMessageSound(0);
						db.insert(entity, mcu.getServerParam().szServerAddr);
					}
				}
				db.closeDatabase();
				// Posts event 101 once a chat list row was saved.
				EventBus.getDefault().post(new EventBusMessage(101));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing and nulling the list makes any later callback return early; the helpers check
		// for null.
		if (mDataArrays != null) {
			mDataArrays.clear();
		}
		mDataArrays = null;
		// Drops pending retries, polls and delayed speech ends so none of them run after finish.
		chatMsgHandler.removeCallbacksAndMessages(null);

		if (isFullCall) {
			// A full-call creator who spoke ends the speech, stops capture and the recording
			// counter, stops the delay thread and plays the end tone.
			if (FCspeak && fullCallUser == 1) {
				ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak();
				AudioHelper.GetAudioHelper().CaptureControl(false);
				AudioHelper.GetAudioHelper().stopRecordByCounter();
				ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
				PlayConfBell.playBell(NewMessageActivity.this, R.raw.end);
			}

			// The full-call status map is dropped with the call.
			userStateList.clear();
			userStateList = null;
			// -1 resets the delay that initData raised to 9999.
			ConfSpeakPost.setDelayTime(-1);
			/* 恢复进入前的会议ID */
			mcu.setLastGroupConfID(tempLastConfID);
			// Only the creator deletes the conference and records which group to rejoin and for
			// which user.
			if (fullCallUser == 1) {
				mcu.getMcuShareDate().setWaitForJoinConfID(mcu.getLastGroupConfID());
				mcu.getMcuShareDate().setWaitJoinConfIDForUserName(mcu.getServerParam().szUserName);
				IMControl.confDelete(confID);
			}
			// Also stops a CHECK_SPEAK_STATE poll; the queue was already emptied above.
			chatMsgHandler.removeMessages(CHECK_SPEAK_STATE);
			// Returns me to the conference restored above when my record there is known.
			if (!TextUtils.isEmpty(mcu.getLastGroupConfID())) {
				BVCU_Conf_Participator_Info mp = ConfUtils.getMeParticipatorInfo(mcu.getLastGroupConfID());
				if (mp != null) {
					int returnToken = IMControl.requestReturnConf(mcu.getLastGroupConfID(), mp);
					Log.i("NewMessageActivityTAG", "returnToken:" + returnToken);
				}
			}
		}
		// The base finish runs last, after all cleanup.
		super.finish();
	}

    /**
     * Shows the chat view in a full-screen bottom sheet. With show true (single chat) it starts at
     * the top. With false it leaves a gap of 20 % of the screen height minus the status bar, for
     * example 2000 px and an 80 px bar give 320 px. The dialog is built once; later calls only
     * adjust the margin.
     */
    public void showChatDialog(final boolean show) {
        if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
            return;
        }
        // The same chat view is reused for every showing.
        View view = newMessageChatWindow.getRootView();
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // The gap never goes below 0, even if the status bar is taller than 20 % of the screen.
        int topMargin = show ? 0 : Math.max(0, (int) (screenHeight * 0.2f) - statusBarHeight);
        if (newMessageChatDialog == null) {
            // Subclass so the window flags and full-screen size are set as soon as the dialog is
            // created.
            newMessageChatDialog = new BottomSheetDialog(this) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().setGravity(Gravity.BOTTOM);
                        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            };
            // A view can have only one parent, so the chat view is detached before being added to
            // the frame.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Transparent frame filling the sheet; the gap above the chat view shows what lies
            // behind.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(0x00000000);
            // Taps on the transparent frame outside the chat view cancel the dialog.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
                        newMessageChatDialog.cancel();
                    }
                }
            });
            // Clickable, so taps inside the chat view are not passed on to the frame and close it.
            view.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // The gap is a top margin on the chat view within the frame.
            params.topMargin = topMargin;
            frameLayout.addView(view, params);
            // Set through the delegate so the frame fills the dialog.
            newMessageChatDialog.getDelegate().setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Back and outside touches cancel the sheet.
            newMessageChatDialog.setCancelable(true);
            newMessageChatDialog.setCanceledOnTouchOutside(true);
            // Removes the keyboard listener added on show; a single chat has nothing behind the
            // dialog, so dismissing it leaves the screen.
            newMessageChatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    newMessageChatWindow.removeKeyboardListener();
                    if (bSingleChat) {
                        exitThisActivity();
                    }
                }
            });
        } else {
            // Later calls change only the margin, and only when it differs.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (params.topMargin != topMargin) {
                    params.topMargin = topMargin;
                    view.setLayoutParams(params);
                }
            }
        }
        // Window flags and size are set again on every show.
        if (newMessageChatDialog.getWindow() != null) {
            newMessageChatDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The keyboard starts hidden and the window resizes for it.
            newMessageChatDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            newMessageChatDialog.getWindow().setGravity(Gravity.BOTTOM);
            newMessageChatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        newMessageChatDialog.show();
        // Paired with removeKeyboardListener in the dismiss listener.
        newMessageChatWindow.addKeyboardListener();
        // Opening the chat in a group clears the unread badge and marks messages read.
        if (!bSingleChat) {
            updateNotReadView();
        }
    }

    /**
     * Dismisses the sheet when showing; in a single chat that also leaves the screen.
     */
    public void dismissChatDialog() {
        if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
            newMessageChatDialog.dismiss();
        }
    }

    /**
     * True while the chat sheet is on screen; updateNotReadView and the history handlers use it.
     */
    public boolean isShowChatPopupWindow() {
        return newMessageChatDialog != null && newMessageChatDialog.isShowing();
    }

    /**
     * Passed with every outgoing IM message.
     */
    public int getSourceApplierID() {
        return sourceApplierID;
    }

    /**
     * Compares by view ID, so each bottom entry and the camera switch needs a distinct ID.
     */
    @Override
    public void onClick(View v) {
        // Switches between the device cameras for my own video.
        if (v.getId() == switchMeCamera.getId()) {
            VideoMeetingCameraHelper.getInstance(mcu).changeCamera(this);
        } else if (v.getId() == chatLayout.getId()) {
            showChatDialog(false);
        } else if (v.getId() == memberLayout.getId()) {
            if (newMessageMemberPopupWindow != null && newMessageMemberPopupWindow.isShowing()) {
                return;
            }
            // The member popup is built once, 80 % of the screen tall, with the member panel's
            // view kept attached.
            if (newMessageMemberPopupWindow == null) {
                newMessageMemberPopupWindow = new CommonPopupWindow.Builder(this)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                        .setAnimationStyle(R.style.BwAnimUp)//设置动画
                        .setOutsideTouchable(false)
                        .setShowTitleLayout(false)
                        .setNoScrollLayout(true)
                        .setRemoveRootView(false)
                        .setCustomView(newMessageMemberWindow.getRootView(), (int) (screenHeight * 0.8f))
                        .setNegativeListener(new CommonPopupWindow.OnClickListener() {
                            @Override
                            public boolean onClick(PopupWindow window, int itemId) {
                                return false;
                            }
                        })
                        .create();
            }
            // Focusable so the popup takes touch and back.
            newMessageMemberPopupWindow.setFocusable(true);
            newMessageMemberPopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == moreLayout.getId()) {
            // A tap while the popup shows does nothing.
            if (newMessageMorePopupWindow != null && newMessageMorePopupWindow.isShowing()) {
                return;
            }
            // The more popup is built the same way as the member popup.
            if (newMessageMorePopupWindow == null) {
                newMessageMorePopupWindow = new CommonPopupWindow.Builder(this)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                        .setAnimationStyle(R.style.BwAnimUp)//设置动画
                        .setOutsideTouchable(false)
                        .setShowTitleLayout(false)
                        .setNoScrollLayout(true)
                        .setRemoveRootView(false)
                        .setCustomView(newMessageMoreWindow.getRootView(), (int) (screenHeight * 0.8f))
                        .setNegativeListener(new CommonPopupWindow.OnClickListener() {
                            @Override
                            public boolean onClick(PopupWindow window, int itemId) {
                                return false;
                            }
                        })
                        .create();
            }
            newMessageMorePopupWindow.setFocusable(true);
            newMessageMorePopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * EventBus 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        // Dispatches on the message type; each case reads its payload from getObjectArray by
        // position, so poster and reader must agree on order and types.
        switch (msg.getMessageType()) {
            // Base info changed: refresh the name and stored row, button labels and settings.
            case 608: // EVENTBUS_DISPATCH_CONF_INFO_UPDATE
                Log.i("NewMessageActivityTAG", "EVENTBUS_DISPATCH_CONF_INFO_UPDATE");
                // 改变组名与组描述
                changeGroupInfo();
                initConfState();
                updateConfInfoState();
                break;

            // Send result: [0] return code, [1] token, [2] the server's message or null. On
            // success the row gets the server's time and ID, voice files are renamed after that
            // time, and the database row is written. On failure the row is marked failed. Either
            // way the token leaves the app-wide sending list.
            case 201: // 消息发送结果
                int retcode2 = (Integer) msg.getObjectArray()[0];
                int token2 = (Integer) msg.getObjectArray()[1];

                ChatMsgEntity chatMsgEntity = getChatMsgForToken(token2);
                // Rows not in this screen's list, or already dropped, are skipped.
                if (chatMsgEntity == null) {
                    break;
                }
                BVCU_IM_Msg bvcu_im_msg = (BVCU_IM_Msg) msg.getObjectArray()[2];
                // Without the server message the row keeps its local time and ID.
                if (null != bvcu_im_msg) {
                    try {
                        chatMsgEntity.setDate(ChatHandler.getMsgDataFromServer(bvcu_im_msg.stSendTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    chatMsgEntity.setMsgID(bvcu_im_msg.iMsgID);
                }

                ChatListDBTools dbInstance = ChatListDBTools.getInstance();
                String tempFileName = null;
                dbInstance.openDatabase();

                Log.i("NewMessageActivityTAG", "CHAT_MSG_SEND_RESPONSE - success: " + (retcode2 == 0 ? true : false));
                // success
                if (retcode2 == 0) {
                    // Stamps ownership fields used by the database queries.
                    chatMsgEntity.setServerIp(mcu.getServerParam().szServerAddr);
                    chatMsgEntity.setUserName(mcu.getServerParam().szUserName);
                    chatMsgEntity.setBelongUser(mcu.getServerParam().szUserName);
                    chatMsgEntity.setSourceUserName(sourceUserName);

                    // Type 7 is the alert message; sending it switches the alert button to cancel
                    // and records the message ID.
                    if (chatMsgEntity.getFileType() == 7) {
                        alertingNotifyMsgID = chatMsgEntity.getMsgID();
                        newMessageChatWindow.alertingImage.setImageDrawable(getResources().getDrawable(R.drawable.image_im_alerting_cancel));
                        newMessageChatWindow.alertingTitleTextView.setText(getString(R.string.BwCancel));
                        newMessageChatWindow.alertingTitleTextView.setTextColor(getResources().getColor(R.color.bw_DeviceShow));
                        UserObserver.setAlertingConfState(confID, alertingNotifyMsgID);
                    }
                    // Only voice rows (types 2 and 4) get renamed after the server time.
                    if (bvcu_im_msg != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                        // The server time in yyyy-MM-dd HH:mm:ss form becomes yyyyMMdd_HHmmss for
                        // the file name.
                        String imDate = ChatHandler.getMsgDataFromServer(bvcu_im_msg.stSendTime).replace("-", "").replace(" ", "_").replace(":", "");
                        try {
                            // The last eight characters of the old path are kept as the suffix.
                            String typeName = chatMsgEntity.getFilePath().substring(chatMsgEntity.getFilePath().length() - 8);
                            // 使用服务器发送消息的时间作为文件名
                            File oldFile = new File(chatMsgEntity.getFilePath());
                            // tempFileName is set only when the old file exists; the rename result
                            // is not checked.
                            if (oldFile.exists()) {
                                oldFile.renameTo(new File(oldFile.getParent() + "/" + imDate + typeName));
                                tempFileName = oldFile.getParent() + "/" + imDate + typeName;
                            }
                        } catch (Exception e2) {
                            Log.d("NewMessageActivityTAG", "语音文件更名失败 " + e2.getMessage());
                        }
                    }

                    // File-like rows (1, 2, 4, 9, 10) may already be stored as failed uploads and
                    // are updated in place when they are.
                    if (chatMsgEntity.getFileType() == 1 || chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4 || chatMsgEntity.getFileType() == 10 || chatMsgEntity.getFileType() == 9) {
                        // 重新发送发送失败的消息时，首先判断本地库中是否存在旧数据，若存在，更新旧数据。否则插入新数据
                        if (dbInstance.fileUploadFailMsgExist(confID, chatMsgEntity)) {
                            // The renamed path replaces the old one in the stored row.
                            if (tempFileName != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                                // 更新消息前，把重命名后的文件路径替换原来的文件路径
                                String oldFile = chatMsgEntity.getFilePath();
                                chatMsgEntity.setFilePath(tempFileName);
                                dbInstance.updateUploadFilePath(confID, chatMsgEntity, oldFile);
                            } else {
                                // Other file rows only change their failure state.
                                dbInstance.updateFileUploadFailMsg(confID, chatMsgEntity);
                            }
                        } else {
                            // 文件类型消息，把重命名后的文件路径替换原来的文件路径
                            if (tempFileName != null && (chatMsgEntity.getFileType() == 2 || chatMsgEntity.getFileType() == 4)) {
                                chatMsgEntity.setFilePath(tempFileName);
                            }
                            // A row already stored is marked successful; otherwise it is inserted.
                            if (dbInstance.isExistMsg(chatMsgEntity.getId())) {
                                dbInstance.updateMsgToSuccess(chatMsgEntity.getId());
                            } else {
                                dbInstance.insertMsg(chatMsgEntity, confID);
                            }
                        }
                    } else {
                        if (dbInstance.isExistMsg(chatMsgEntity.getId())) {
                            dbInstance.updateMsgToSuccess(chatMsgEntity.getId());
                        } else {
                            dbInstance.insertMsg(chatMsgEntity, confID);
                        }
                    }

                    // Redraws only when the server message changed the row's time or ID.
                    if (bvcu_im_msg != null) {
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Failure marks every row with this token as failed.
                    chatMsgEntity.setState(1);
                    mDataArrays = getChatMsgListForToken(token2);
                    newMessageChatWindow.mAdapter.notifyDataSetChanged();
                }

                dbInstance.closeDatabase();

                // Runs for both outcomes.
                PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), token2);
                break;
            // Redraws the chat and the members.
            case 202:
                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                refreshUserList();
                break;
            // Download result: [0] token, [1] code. A nonzero code marks the row failed (1), zero
            // marks it done (0). An unknown token just redraws everything.
            case 203:
                int dtoken = (int) msg.getObjectArray()[0];
                int code = (int) msg.getObjectArray()[1];

                ChatMsgEntity downLoadChatEntity = getChatMsgForToken(dtoken);

                // Found rows get a toast and a single-row redraw.
                if (downLoadChatEntity != null) {
                    if (code != 0) {
                        ToastUtils.showToast(this, getString(R.string.download_file_error));
                        downLoadChatEntity.setDownloadState(1);
                    } else {
                        downLoadChatEntity.setDownloadState(0);
                        ToastUtils.showToast(this, getString(R.string.DownloadSuccessfully));
                    }
                } else {
                    // Returns without the row redraw below.
                    newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    return;
                }
                // Redraws only the row that finished.
                newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(downLoadChatEntity));
                break;
            // Marks the row downloading (2) for the given token.
            case 204:
                int f_dtoken = (int) msg.getObjectArray()[0];
                ChatMsgEntity f_downLoadChatEntity = getChatMsgForToken(f_dtoken);
                if (f_downLoadChatEntity != null) {
                    f_downLoadChatEntity.setDownloadState(2);
                    newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(f_downLoadChatEntity));
                }
                break;
            // Payload [0] main type, [1] sub type, [2] state, [3] conf ID. The main type goes into
            // addNotifyOrCtrlMsgEntity's token parameter, the sub type becomes the file type and
            // the state the operation.
            case 206:
                int mainType = (int) msg.getObjectArray()[0];
                int subType = (int) msg.getObjectArray()[1];
                int confState = (int) msg.getObjectArray()[2];
                String confNotifyId = (String) msg.getObjectArray()[3];
                // Only notices for this conference are shown.
                if (confNotifyId.equals(confID)) {
                    addNotifyOrCtrlMsgEntity(mainType, subType, confState);
                }
                break;
            // Converts the given GCJ02 pair to WGS84 and asks for the address, longitude first,
            // the order updateGpsMsgLocation also uses.
            case 208:
                double[] wgs84 = GlobalTool.GCJ02_to_WGS84(((Double) msg.getObjectArray()[0]), ((Double) msg.getObjectArray()[1]));
                // The result comes back through onBVAddressCallback.
                BVAddressHelper.getInstance().getAddress(wgs84[1], wgs84[0], onBVAddressCallback);
                break;
            // Member refresh for this conference only.
            case 701:
                String confId = (String) msg.getObjectArray()[0];
                if (confId.equals(confID)) {
                    refreshUserList();
                }
                break;
            case 501:
                BVCU_UCFG_User_Online user_online = (BVCU_UCFG_User_Online) msg.getObjectArray()[0];
                Log.i("NewMessageActivityTAG", "下线了：" + user_online.sUserId);
                if (bSingleChat) {
                    user_online.sUserId.equals(sourceUserName);
                }
                break;
            // History page. Only the response to queryHistoryMsgToken is used; the others belong
            // to other searches.
            case 890: // EVENTBUS_RECEIVE_HISTORY_MSG_RESPONSE
                Log.i("NewMessageActivityTAG", "EVENTBUS_RECEIVE_HISTORY_MSG_RESPONSE");
                BVCU_Search_Response searchResponse = (BVCU_Search_Response) msg.getObjectArray()[0];
                int token = (int) msg.getObjectArray()[1];
                // Responses for any other token are ignored.
                if (token == queryHistoryMsgToken) {
                    Log.i("NewMessageActivityTAG", "query history message response --- token ：" + token);

                    // Stops the pull-to-refresh spinner and progress dialog only while the chat
                    // sheet shows.
                    if (isShowChatPopupWindow()) {
                        newMessageChatWindow.reSetProgressDialog();
                        newMessageChatWindow.msgSwipeRefreshLayout.setRefreshing(false);
                    }
                    // An empty page shows no-more-data and stops here.
                    if (searchResponse.pIMMsgList != null && searchResponse.pIMMsgList.length == 0) {
                        ToastUtils.showToast(this, getString(R.string.BwNoMoreData));
                        // 主动触发一下滚动事件，刷新底部按钮显示
                        if (isFirstCombineMsg) {
                            // On the first history load, event 892 is still posted so
                            // resend-waiting rows load.
                            EventBus.getDefault().post(new EventBusMessage(892));
                        }
                        return;
                    }
                    // Starts a fresh collection for this page.
                    refreshMsgList.clear();
                    // The old offset tells a first page (0) from later ones; the offset then moves
                    // by the count returned.
                    int tempCurrentIndex = currentIndex;
                    currentIndex += searchResponse.iCount;
                    // 先把消息存入队列，独立消息或合并消息的最后一条到达时再一并处理
                    ArrayList<BVCU_IM_Msg> msgQueue = new ArrayList<BVCU_IM_Msg>();
                    BVCU_IM_Msgs historyMsgs = null;
                    // Order 0 stands alone and -1 ends a combined group; any other order is part
                    // of one. The queue is turned into one row at a 0, a -1 or the array's end.
                    // For example orders 1, 2, -1, 0 give one row from three messages, then one
                    // more.
                    for (int index = 0; index < searchResponse.pIMMsgList.length; index++) {
                        BVCU_Search_IMMsg tempSearchIM = searchResponse.pIMMsgList[index];

                        // 独立消息，处理并加入消息列表
                        if (tempSearchIM.iCombMsgOrder == 0) {
                            // A holder is made for each flushed queue.
                            if (historyMsgs == null) {
                                historyMsgs = new BVCU_IM_Msgs();
                            }
                            msgQueue.add(tempSearchIM.stMsg);
                        } else if (tempSearchIM.iCombMsgOrder == -1) {
                            // 合并消息的最后一条，加入队列后一并处理
                            msgQueue.add(tempSearchIM.stMsg);
                        } else {
                            // 合并消息的其他部分，仅加入队列，是最后一个元素时才处理
                            if (historyMsgs == null) {
                                historyMsgs = new BVCU_IM_Msgs();
                            }
                            msgQueue.add(tempSearchIM.stMsg);
                            // Combined parts wait for more, unless this is the last record of the
                            // page.
                            if (index != searchResponse.pIMMsgList.length - 1) {
                                continue;
                            }
                        }

                        // Needed for a group that ends with -1.
                        if (historyMsgs == null) {
                            historyMsgs = new BVCU_IM_Msgs();
                        }
                        // Every queued message takes sender and receiver from the record that
                        // flushed the queue.
                        historyMsgs.im_Msg = new BVCU_IM_Msg[msgQueue.size()];
                        for (int queueIndex = 0; queueIndex < msgQueue.size(); queueIndex++) {
                            historyMsgs.im_Msg[queueIndex] = msgQueue.get(queueIndex);
                            // The sender's user ID is kept as szJavaSourceName, which UnpackMsg
                            // uses to tell my messages from others'.
                            historyMsgs.im_Msg[queueIndex].szJavaSourceName = tempSearchIM.szSendUserID;
                            // A sending device ID containing PU_ becomes the source instead of the
                            // user ID.
                            if (tempSearchIM.szSendDevID.contains("PU_")) {
                                historyMsgs.im_Msg[queueIndex].szSourceID = tempSearchIM.szSendDevID;
                            } else {
                                historyMsgs.im_Msg[queueIndex].szSourceID = tempSearchIM.szSendUserID;
                            }
                            historyMsgs.im_Msg[queueIndex].szTargetID = tempSearchIM.szRecvUserID;
                        }
                        // iCount must equal the array length, because historyProcessConfMsg loops
                        // to iCount.
                        historyMsgs.iCount = msgQueue.size();

                        // 消息加到列表中
                        historyProcessConfMsg(historyMsgs);

                        // 清空队列
                        msgQueue.clear();
                        // Reset so the next group gets a new holder.
                        historyMsgs = null;
                    }

                    // Nothing is changed when every message replaced a row already shown.
                    if (refreshMsgList.size() > 0) {
                        // Prepended, because history is older than what is shown, then sorted by
                        // date.
                        mDataArrays.addAll(0, refreshMsgList);
                        sortDataArrays();
                        // The first page scrolls to the newest history row once the list has been
                        // laid out, then posts 892 for the resend-waiting rows.
                        if (tempCurrentIndex == 0) {
                            // Posted to the list view so the selection applies after the adapter
                            // change is laid out.
                            newMessageChatWindow.mListView.post(() -> {
                                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                                if (refreshMsgList.size() > 0) {
                                    newMessageChatWindow.mListView.setSelection(refreshMsgList.size() - 1);
                                } else {
                                    newMessageChatWindow.mListView.setSelection(0);
                                }
                                // 主动刷新界面
                                EventBus.getDefault().post(new EventBusMessage(892));
                            });
                        } else {
                            // Later pages keep the view at the top where the new rows went.
                            newMessageChatWindow.mAdapter.notifyDataSetChanged();
                            newMessageChatWindow.mListView.setSelection(0);
                            // Set again after layout, because the first setSelection may be undone
                            // by the adapter change.
                            newMessageChatWindow.mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    newMessageChatWindow.mListView.setSelection(0);
                                }
                            });
                        }
                    }
                    // Asks for addresses of every location row now in the list.
                    updateGpsMsgLocation();
                }
                break;
            // Direct address update: [0] latitude, [1] longitude, [2] address.
            case 893:
                updateLocationAddr((Double) msg.getObjectArray()[0], (Double) msg.getObjectArray()[1],
                        (String) msg.getObjectArray()[2]);
                break;
            // A failure for the current history search stops the spinner and shows a toast.
            case 899: // EVENTBUS_SEARCH_LIST_RESPONSE_FAIL
                int failToken = (int) msg.getObjectArray()[0];
                int errCode = (int) msg.getObjectArray()[1];
                // Failures of other searches are ignored.
                if (failToken == queryHistoryMsgToken) {
                    newMessageChatWindow.msgSwipeRefreshLayout.setRefreshing(false);
                    newMessageChatWindow.reSetProgressDialog();
                    Log.w("NewMessageActivityTAG", "EVENTBUS_SEARCH_LIST_RESPONSE_FAIL : " + errCode);
                    ToastUtils.showToast(this, getString(R.string.obtainFail));
                }
                break;
            // Starts a call by clicking the chat window's call button.
            case 303:
                newMessageChatWindow.callImage.performClick();
                break;
            // Adds rows from the database waiting to be resent, skipping IDs already shown. When
            // the list is not empty, rows dated before the oldest shown row are skipped too.
            case 892:
                // 获取数据库中等待重发的消息列表
                isFirstCombineMsg = false;
                ChatListDBTools resendDbInstance = ChatListDBTools.getInstance();
                resendDbInstance.openDatabase();
                List<ChatMsgEntity> list = new ArrayList<>();
                // The result replaces the empty list made on the line before.
                list = resendDbInstance.getChatMsgByWaitResend(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
                // A nested search checks each database row against the shown IDs, so duplicates
                // are not added.
                for (ChatMsgEntity msgTemp : list) {
                    //排除已在列表中的消息
                    boolean isAdd = false;
                    for (ChatMsgEntity newTemp : mDataArrays) {
                        if (newTemp.getId() == msgTemp.getId()) {
                            isAdd = true;
                            break;
                        }
                    }
                    // Dates are compared as yyyy-MM-dd HH:mm:ss strings, which sort in time order.
                    if (mDataArrays.size() > 0) {
                        if (msgTemp.getDate().compareTo(mDataArrays.get(0).getDate()) >= 0) {
                            if (!isAdd) {
                                mDataArrays.add(msgTemp);
                            }
                        }
                    } else {
                        if (!isAdd) {
                            mDataArrays.add(msgTemp);
                        }
                    }
                }
                // Sorted so the added rows land by date.
                sortDataArrays();
                newMessageChatWindow.mAdapter.notifyDataSetChanged();
                // Scrolls to the newest row.
                if (mDataArrays.size() > 0) {
                    newMessageChatWindow.mListView.setSelection(mDataArrays.size() - 1);
                }
                //刷新滚动到底部按钮的显示状态
                newMessageChatWindow.scheduleUpdateScrollToBottomButtonVisibility();
                // Closed after the list work is done.
                resendDbInstance.closeDatabase();
                break;
            // Login state: 0 offline, 1 online, 2 logged in elsewhere.
            case 901: // 登录状态
                int state = (int) msg.getObjectArray()[0];
                // Going offline shows the overlay, clears the speaker state and refreshes the
                // members.
                if (state == 0) {
                    this.disconnectedLayout.setVisibility(View.VISIBLE);
                    this.disConnectText.setText(getString(R.string.Disconnection));
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
                        newMessageChatWindow.disConnectText.setText(getString(R.string.Disconnection));
                    }
                    Log.d("NewMessageActivityTAG", "下线");
                    speakingPInfo = null;
                    talkDescribeText.setText("");
                    speakname = "";
                    if (bSpeak) {
                        bSpeak = false;
                        if (mcu.getMcuShareDate().isVoiceFragment()) {
                            chatMsgHandler.sendEmptyMessage(CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY);
                        }
                    }
                    refreshUserList();
                } else if (state == 1) {
                    this.disconnectedLayout.setVisibility(View.GONE);
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.GONE);
                    }
                    Log.d("NewMessageActivityTAG", "上线");
                } else if (state == 2) {
                    // Logged in elsewhere shows the matching overlay text.
                    this.disconnectedLayout.setVisibility(View.VISIBLE);
                    this.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
                    if (bSingleChat) {
                        newMessageChatWindow.disconnectedLayout.setVisibility(View.VISIBLE);
                        newMessageChatWindow.disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
                    }
                    Log.d("NewMessageActivityTAG", "重登录");
                }

                // A full-call creator who goes offline or is logged in elsewhere stores the conf
                // ID in the full-call list and closes.
                if ((state == 0 || state == 2) && isFullCall && fullCallUser == 1) {
                    if (!mcu.getMcuShareDate().getFullCallList().contains(confID)) {
                        mcu.getMcuShareDate().getFullCallList().add(confID);
                    }
                    // finish() ends the full call and restores the previous conference.
                    finish();
                }
                break;

            // Start talk; source 1 is ignored when the standalone PTT button feature is on.
            case 2501:
                int startSource = (int) msg.getObjectArray()[0];
                // That source is left to the separate PTT handling.
                if (standalonePOC && startSource == 1) {
                    return;
                }
                startTalk();
                break;

            // Stop talk, filtered the same way as start.
            case 2502:
                int endSource = (int) msg.getObjectArray()[0];
                if (standalonePOC && endSource == 1) {
                    return;
                }
                endTalk();
                break;
            // Video download token for a server path: [0] token, [1] path.
            case 1701:
                int currentToken = (int) msg.getObjectArray()[0];
                String videoPath = (String) msg.getObjectArray()[1];
                // An empty path is ignored.
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                // Only the first row whose server path matches is updated.
                for (int index = 0; index < mDataArrays.size(); index++) {
                    if (videoPath.equals(mDataArrays.get(index).getNruPath())) {
                        mDataArrays.get(index).setToken(currentToken);
                        // A token of 0 or less marks the row failed (1), a positive one
                        // downloading (2).
                        if (currentToken <= 0) {
                            mDataArrays.get(index).setDownloadState(1);
                        } else {
                            mDataArrays.get(index).setDownloadState(2);
                        }
                        // The image cache is cleared so the row's preview reloads.
                        GlideCacheUtil.getInstance().clearImageAllCache(this);
                        newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, index);
                        break;
                    }
                }
                break;
            case 3364: // 切换摄像头按钮的显示
                // confBaseInfo is dereferenced here without a null check, so this event needs base
                // info loaded.
                if (confBaseInfo.iConfStatus != 1 || meEntity == null || TextUtils.isEmpty(meEntity.getpInfo().szVideoID) ||
                        (meEntity.getpInfo().iStatus != 2 && meEntity.getpInfo().iStatus != 3) ||
                        !VideoMeetingCameraHelper.getInstance(mcu).isEnableSwitchCamera()) {
                    switchMeCamera.setVisibility(View.GONE);
                } else {
                    switchMeCamera.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles conference sub-methods. CmdResponse carries a result code checked with
     * ConfObserver.isSuccess; SessionNotify and SessionCmd carry server data. Data objects differ
     * by sub-method, and most paths end by posting CHAT_MSG_USER_LIST_UPDATE with the conf ID so
     * the handler filters by conference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean confEventBean){
        // List and info events are frequent, so they are not logged.
        if(confEventBean.getSubMethod() != BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST && confEventBean.getSubMethod() != BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO) {
            Log.i("NewMessageActivityTAG","bean.getSubMethod():" + confEventBean.getSubMethod());
        }
        switch (confEventBean.getSubMethod()){
            // Full info for this conference refreshes the member list.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO:
                // 会议信息
                BVCU_Conf_Info confInfo = (BVCU_Conf_Info) confEventBean.getDataObjects()[0];
                // Info for other conferences is ignored.
                if(confInfo.baseInfo.szID.equals(confID)){
                    BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,confID);
                }
                break;
            // New base info triggers a request for the full conference info.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
                // BVCU_SUBMETHOD_CONF_BASEINFO
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_BASEINFO:");
                // The reply arrives later as CONF_INFO.
                IMControl.getConfInfo(confID);
                break;
            // Start: a successful reply starts audio capture, marks the conference started in
            // ConfSpeakPost, posts an immediate end of speech, broadcasts the start and runs
            // CHANGE_CONF_START. Notifications for this conference run CHANGE_CONF_START;
            // SessionCmd does so only for a full-call creator.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START:
                // BVCU_SUBMETHOD_CONF_START
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_START,bean.getType():" + confEventBean.getType());
                // Stored before the type check, even when base info is null.
                mcu.setBVCU_Conf_BaseInfo(confBaseInfo);
                // Any reply shows a success or failure toast.
                if(confEventBean.getType() == ConfManager.CmdResponse){
                    //配置
                    commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                    if(ConfObserver.isSuccess(confEventBean.getResult())) {
                        //成功
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                        // Ends any speech right away, so the conference starts with nobody
                        // speaking.
                        ConfSpeakPost.getConfSpeakPostInstance().postEndSpeakDirect();
                        MCUBroadCast.sendConfBroadCast("mcu_action_conf", "mcu_conf_start", this);
                        initDiscussMode(confBaseInfo);
                        chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_START);
                    }
                } else if(confEventBean.getType() == ConfManager.SessionCmd){
                    //被通告
                    BVCU_Conf_BaseInfo bvcu_conf_baseInfo = (BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0];
                    // Only a full-call creator reacts to this type.
                    if(bvcu_conf_baseInfo.szID.equals(confID) && isFullCall && fullCallUser == 1){
                        chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_START);
                    }
                }else if(confEventBean.getType() == ConfManager.SessionNotify){
                    // [0] is the started conference's base info.
                    String confStartConfID = ((BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0]).szID;
                    Log.i("NewMessageActivityTAG", "confStartConfID:" + confStartConfID);
                    if(confStartConfID.equals(confID)){
                        Log.i("NewMessageActivityTAG", "sendEmptyMessage,CHANGE_CONF_START");
                        chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_START);
                    }
                }
                break;
            // Stop: [0] is the conference ID; other conferences are ignored.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP:
                // BVCU_SUBMETHOD_CONF_STOP
                Log.i("NewMessageActivityTAG", "NewMessageActivity BVCU_SUBMETHOD_CONF_STOP");
                String confStopConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "confStopConfID:" + confStopConfID);
                if(!confStopConfID.equals(confID)){
                    return;
                }
                // Speech ends locally at once; the handler then clears the rest.
                bSpeak = false;
                // No conference is left marked as returned to.
                mcu.setProactiveReturnConfID("");
                // Runs before the member refresh queued next, in handler order.
                chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_STOP);
                BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,confStopConfID);
                break;
            // Deleted: a notice for this conference refetches data, shows a toast and closes.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
                // 会议被删除
                String delConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "delConfID:" + delConfID);
                if(delConfID.equals(confID)){
                    // Only notices close the screen; a reply to this client's own delete does not.
                    if(confEventBean.getType() == ConfManager.SessionNotify){
                        // Code 2000 asks the connection's handler to fetch conference data again.
                        BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(),2000,confID);//重新获取会议列表
                        if(isFullCall) {
                            ToastUtils.showToast(NewMessageActivity.this, getString(R.string.FullCalling) + getString(R.string.Close));
                        } else {
                            ToastUtils.showToast(NewMessageActivity.this, titleName + getString(R.string.Dispatch_deleted));
                        }
                        NewMessageActivity.this.finish();
                    }
                }
                break;
            // Add: a successful reply refreshes the members of the conference in [0].
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD:
                // BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD,bean.getType():" + confEventBean.getType());
                // Notices are not handled here.
                if(confEventBean.getType() == ConfManager.CmdResponse){//配置
                    if(ConfObserver.isSuccess(confEventBean.getResult())) {//成功
                        String addConfID = (String) confEventBean.getDataObjects()[0];
                        BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,addConfID);
                    }
                }
                break;
            // Remove: [0] conference ID, and for notices [1] the removed participant. Removing me
            // closes the screen; otherwise the speaker label is worked out again from the
            // refreshed list.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
                // 参会人被移除
                String removeConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "removeConfID:" + removeConfID);
                if(!removeConfID.equals(confID)){
                    return;
                }
                // Refreshed first, so the status 3 search below sees current data.
                refreshUserList();
                UserEntity speakUser = null;
                // Only notices carry the removed participant.
                if(confEventBean.getType() == ConfManager.SessionNotify){//被通告
                    BVCU_Conf_Participator_Info removeP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG", "remove Participator:" + gson.toJson(removeP));
                    // Closes when the removed participant is me.
                    if (IMControl.isMe(removeP)) {
                        //自己被移除
                        NewMessageActivity.this.finish();
                    } else {
                        // 查找正在发言的人
                        for (UserEntity user : onLineUserInMeetingList) {
                            // The first member at status 3 counts as speaker.
                            if (user.getpInfo().iStatus == 3) {
                                speakUser = user;
                                break;
                            }
                        }
                        if (speakUser != null) {
                            // 如果有列表有人，即更新
                            if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                                talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                            } else if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 1){
                                // In mode 1 the speaker's display name is shown, with the usual
                                // fallback from alias to member name to bracketed user name or ID.
                                speakingPInfo = speakUser.getpInfo();
                                String speakName = "[" + speakingPInfo.szID + "] ";
                                if (!TextUtils.isEmpty(speakingPInfo.szAliasName)) {
                                    speakName = speakingPInfo.szAliasName;
                                } else if (!TextUtils.isEmpty(speakingPInfo.szMemberName)) {
                                    speakName = speakingPInfo.szMemberName;
                                } else if (!TextUtils.isEmpty(speakingPInfo.szUserName)) {
                                    speakName = "[" + speakingPInfo.szUserName + "] ";
                                }
                                Log.i("NewMessageActivityTAG", "更新发言人：" + speakName);
                                talkDescribeText.setText(speakName + getString(R.string.Dispatch_speaking));

                            }
                        } else {
                            // 如果无列表无人，隐藏发言人，并重新获取会议列表
                            talkDescribeText.setText("");
                            // With no speaker left, conference data is fetched again through code
                            // 2000.
                            BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(),2000,confID);//重新获取会议列表
                            speakingPInfo = null;
                            speakname = "";
                        }
                        // Toast name falls back the same way, without the trailing space.
                        String removeName = "[" + removeP.szID + "]";
                        if (!TextUtils.isEmpty(removeP.szAliasName)) {
                            removeName = removeP.szAliasName;
                        } else if (!TextUtils.isEmpty(removeP.szMemberName)) {
                            removeName = removeP.szMemberName;
                        } else if (!TextUtils.isEmpty(removeP.szUserName)) {
                            removeName = "[" + removeP.szUserName + "]";
                        }
                        // Tells the user who was removed.
                        ToastUtils.showToast(NewMessageActivity.this, removeName + getString(R.string.Dispatch_removed));

                    }
                }
                break;
            // Modify: [0] conference ID, [1] the changed participant.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY:
                // 参会人媒体权限变化（禁言）
                String audioForbiddenConfID = (String) confEventBean.getDataObjects()[0];
                // Only this conference is handled.
                if(confID.equals(audioForbiddenConfID)) {
                    // Queued before the immediate refresh below, so the list is refreshed twice.
                    BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,audioForbiddenConfID);
                    BVCU_Conf_Participator_Info bvcu_conf_p_i = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    if((bvcu_conf_p_i.iAllowedMediaDir & 4) != 4
                            && IMControl.isMe(bvcu_conf_p_i)){
                        Log.i("NewMessageActivityTAG", "我被禁言，更新UI");
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                        newMessageMoreWindow.micText.setText(R.string.OpenMic);
                        endTalk();
                        Toast.makeText(mcu,R.string.Dispatch_you_have_been_banned, Toast.LENGTH_SHORT).show();
                    }
                    // Refreshed before the speaker search.
                    refreshUserList();
                    UserEntity Speakerhe = null;//此人有权利发言，派遣模式下
                    for (UserEntity user:onLineUserInMeetingList) {
                        // A speaker must be at status 3 and still hold bit 4.
                        if (user.getpInfo().iStatus == 3 && (user.getpInfo().iAllowedMediaDir & 4) == 4){
                            Speakerhe = user;break;
                        }
                    }
                    // Mode 0 shows the generic label, mode 1 the speaker's name.
                    if (Speakerhe != null){//如果有列表有人，即更新
                        if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                        } else if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 1){
                            speakingPInfo = Speakerhe.getpInfo();
                            String szUserNameTemp = "[" + speakingPInfo.szID + "] ";
                            if (!TextUtils.isEmpty(speakingPInfo.szAliasName)) {
                                szUserNameTemp = speakingPInfo.szAliasName;
                            } else if (!TextUtils.isEmpty(speakingPInfo.szMemberName)) {
                                szUserNameTemp = speakingPInfo.szMemberName;
                            } else if (!TextUtils.isEmpty(speakingPInfo.szUserName)) {
                                szUserNameTemp = "[" + speakingPInfo.szUserName + "] ";
                            }
                            Log.i("NewMessageActivityTAG", "更新发言人：" + szUserNameTemp);
                            talkDescribeText.setText(szUserNameTemp + getString(R.string.Dispatch_speaking));
                        }
                    } else {//如果无列表无人，即隐藏发言人
                        talkDescribeText.setText("");
                        speakingPInfo = null;
                        speakname = "";
                    }
                }
                break;
            // Invite to speak: a reply shows a toast. A notice for this conference, carrying the
            // participant in [1], replays speak start.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
                String publicConfID = (String) confEventBean.getDataObjects()[0];
                // [0] is read as the conference ID for both types.
                if(confEventBean.getType() == ConfManager.CmdResponse){
                    commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                } else if(confEventBean.getType() == ConfManager.SessionNotify){
                    // A notice without a participant only refreshes the members.
                    BVCU_Conf_Participator_Info selfP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    if(publicConfID.equals(confID) && selfP != null) {
                        BVHandlerUtils.sendMessage(chatMsgHandler,PrimaryActivity.CHANGE_CONF_SPEAK_START, selfP);
                    }
                }
                Log.i("NewMessageActivityTAG", "publicConfID:" + publicConfID);
                // Always followed by a member refresh for the given conference.
                BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,publicConfID);
                break;
            // Terminate speech: a successful reply stops speech only when a speaker is recorded; a
            // notice for this conference always does.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
                if(confEventBean.getType() == ConfManager.CmdResponse) {//配置
                    // An empty speakname means nothing to stop.
                    if (ConfObserver.isSuccess(confEventBean.getResult()) && !speakname.equals("")) {
                        chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                    }
                } else if(confEventBean.getType() == ConfManager.SessionNotify){
                    // [0] is the conference ID.
                    String speakSuccessConfID = (String) confEventBean.getDataObjects()[0];
                    if (speakSuccessConfID.equals(confID)) {
                        chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                    }
                }
                break;
            // Join: refreshes the members of the conference in [0]; the handler filters by ID.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN:
                String cancelConfID = (String) confEventBean.getDataObjects()[0];
                BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,cancelConfID);
                break;
            // Exit: only notices for this conference refresh the members.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY:
                String otherExitConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "otherExitConfID:" + otherExitConfID + ",confID:" + confID);
                // Replies to this client's own exit are ignored.
                if(confEventBean.getType() == ConfManager.SessionNotify && otherExitConfID.equals(confID)) {
                    BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,otherExitConfID);
                }
                break;
            // Apply to speak. A reply either confirms my speech or shows why it failed. A notice
            // for this conference updates the speaker and, when someone else takes the floor, cuts
            // off my speech.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:
                // BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK，type：" + confEventBean.getType() + ", result=" + confEventBean.getResult());
                // A reply to this client's own request.
                if(confEventBean.getType() == ConfManager.CmdResponse) {//配置
                    if(!ConfObserver.isSuccess(confEventBean.getResult())){//返回码错误
                        // Failure clears bSpeak and reports it, with its own text for a missing
                        // right to speak.
                        bSpeak = false;
                        // Sends the failure prompt to the external controller.
                        ConfStatusPromptManage.operationFailedTohesControl(this);
                        if (confEventBean.getResult() == BVCU_Result.BVCU_RESULT_E_AUTHORIZE_FAILED) {
                            ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_lack_of_authority_to_speak) + ":" + confEventBean.getResult());
                        } else {
                            ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_operation_failed) + ":" + confEventBean.getResult());
                        }
                        return;
                    }
                    // Success sets bSpeak and, in voice-fragment mode, starts recording a
                    // fragment.
                    bSpeak = true;
                    // The fragment is collected by CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY later.
                    if(mcu.getMcuShareDate().isVoiceFragment()) {
                        AudioHelper.GetAudioHelper().voiceFragmentStart();
                    }
                    ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_successful_operation));
                    // Mode 0 shows the close-mic state at once.
                    if(confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                        //如果是按钮模式马上生效
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.video_preview_audio));
                        newMessageMoreWindow.micText.setText(R.string.CloseMic);
                    }
                    // Applies discussion-mode PTT and the label.
                    initDiscussMode(confBaseInfo);
                } else if(confEventBean.getType() == ConfManager.SessionNotify){
                    // For notices [0] is the speaker and [1] the conference ID, the reverse of
                    // most sub-methods.
                    String confSpeakStartConfID = (String) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG", "confSpeakStartConfID:" + confSpeakStartConfID + ",bean.getType():" + confEventBean.getType());
                    if(confSpeakStartConfID.equals(confID)) {
                        // Mode 0 just shows the new speaker.
                        if (confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            initDiscussMode(confBaseInfo);
                            BVCU_Conf_Participator_Info speakP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                            BVHandlerUtils.sendMessage(chatMsgHandler,PrimaryActivity.CHANGE_CONF_SPEAK_START, speakP);
                        } else {
                            BVCU_Conf_Participator_Info selfP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                            if(bSpeak && !selfP.szUserName.equals(mcu.getServerParam().szUserName)) {
                                BVLog.d("NewMessageActivityTAG","被抢断发言 bSpeak = false");
                                bSpeak = false;
                                // The delay keeps the tone from overlapping the speech change.
                                chatMsgHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("NewMessageActivityTAG", "被抢断发言提示音");
                                        PlayConfBell.playBell(NewMessageActivity.this, R.raw.speak_failed);
                                    }
                                },300);
                                // Sent with no delay so the fragment ends where the speech was
                                // cut.
                                if(mcu.getMcuShareDate().isVoiceFragment()) {
                                    //即刻发送语音片段
                                    chatMsgHandler.sendEmptyMessageDelayed(CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY,0);
                                    Log.i("NewMessageActivityTAG", "被抢断发言,即刻发送语音片段");
                                }
                            }
                            // Replays the speak start for the new speaker in every case.
                            BVHandlerUtils.sendMessage(chatMsgHandler,PrimaryActivity.CHANGE_CONF_SPEAK_START, selfP);
                        }
                        // Then refreshes the members of this conference.
                        BVHandlerUtils.sendMessage(chatMsgHandler,CHAT_MSG_USER_LIST_UPDATE,confSpeakStartConfID);
                    }
                }
                break;
            // End speech. A successful reply resets the mic in mode 0 and works out the speaker
            // again. For notices [0] is the participant and [1] the conference ID.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:
                // 结束发言
                if(confEventBean.getType() == ConfManager.CmdResponse){//配置
                    if(ConfObserver.isSuccess(confEventBean.getResult())){//成功
                        BVLog.d("NewMessageActivityTAG", "发送结束发言命令回复 <--> 成功");
                        // Mode 0 shows the open-mic state at once.
                        if(confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            //如果是按钮模式马上生效
                            newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                            newMessageMoreWindow.micText.setText(R.string.OpenMic);
                        }
                        UserEntity SpeakerhE = null;
                        // Refreshed before the status 3 search below.
                        refreshUserList();
                        for (UserEntity user:onLineUserInMeetingList) {
                            if (user.getpInfo().iStatus == 3){
                                SpeakerhE = user;
                                break;
                            }
                        }
                        if (SpeakerhE != null){//如果有列表有人，即更新
                            if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                                talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                            } else if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 1){
                                speakingPInfo = SpeakerhE.getpInfo();
                                String szUserNameTemp = "[" + speakingPInfo.szID + "] ";
                                if (!TextUtils.isEmpty(speakingPInfo.szAliasName)) {
                                    szUserNameTemp = speakingPInfo.szAliasName;
                                } else if (!TextUtils.isEmpty(speakingPInfo.szMemberName)) {
                                    szUserNameTemp = speakingPInfo.szMemberName;
                                } else if (!TextUtils.isEmpty(speakingPInfo.szUserName)) {
                                    szUserNameTemp = "[" + speakingPInfo.szUserName + "] ";
                                }
                                Log.i("NewMessageActivityTAG", "更新发言人：" + szUserNameTemp);
                                talkDescribeText.setText(szUserNameTemp + getString(R.string.Dispatch_speaking));
                            }
                        } else {//如果无列表无人，即隐藏发言人
                            talkDescribeText.setText("");
                            speakingPInfo = null;
                            speakname = "";
                        }
                    } else {//失败
                        BVLog.d("NewMessageActivityTAG", "发送结束发言命令回复 <--> 失败");
                    }
                } else if(confEventBean.getType() == ConfManager.SessionNotify) {
                    // [0] participant, [1] conference ID, as in the start notice.
                    BVCU_Conf_Participator_Info confSpeakEndParticipator = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                    String confSpeakEndConfID = (String) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG","confSpeakEndConfID:" + confSpeakEndConfID);
                    if(confSpeakEndConfID.equals(confID)) {
                        // In mode 0, my own end stops speech; another member's end only updates
                        // the label.
                        if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0){
                            // Stops speech through the handler so its state clearing runs.
                            if (confSpeakEndParticipator.szUserName.equals(mcu.getServerParam().szUserName)) {
                                chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                            } else {
                                refreshUserList();
                                UserEntity SpeakerhE = null;
                                for (UserEntity user:onLineUserInMeetingList) {
                                    if (user.getpInfo().iStatus == 3){
                                        SpeakerhE = user;
                                        break;
                                    }
                                }
                                if (SpeakerhE != null){
                                    talkDescribeText.setText(getString(R.string.Dispatch_speaking));
                                } else {
                                    talkDescribeText.setText("");
                                }
                            }
                        }else {
                            // In other modes: when ApplierIDManger reports nobody speaking, only
                            // my own end stops speech; otherwise any end does.
                            if(!ApplierIDManger.getPIDMangerInstance().speakState()) {
                                //没有人发言
                                if (confSpeakEndParticipator.szUserName.equals(mcu.getServerParam().szUserName)) {
                                    chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                                }
                            } else {
                                chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                            }
                        }
                    }
                }
                break;
            // Leave: [0] conference ID, and for notices [1] the leaving participant.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE:
                // 参会人离开
                String leaveConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG","leaveConfID:" + leaveConfID + ",bean.getType():" + confEventBean.getType());
                // Notices may end speech and, in a full call, remove the member.
                if(confEventBean.getType() == ConfManager.SessionNotify) {
                    BVCU_Conf_Participator_Info leave = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG","confID=" + confID + ", speakname=" + speakname + ", szUserName=" + leave.szUserName);
                    // The recorded speaker leaving ends speech.
                    if (leaveConfID.equals(confID) && speakname.equals(leave.szUserName)) {
                        BVHandlerUtils.sendMessage(chatMsgHandler, PrimaryActivity.CHANGE_CONF_SPEAK_STOP);
                    }
                    // Only this conference is affected.
                    if (leaveConfID.equals(confID)) {
                        if(isFullCall && fullCallUser == 1) {
                            // A full-call creator removes members who leave with status 1.
                            if (leave.iStatus == 1) {
                                // 被全呼的用户离开以后移除
                                IMControl.confParticipatorRemove(confID, leave);
                            }
                        }
                    }
                } else if(confEventBean.getType() == ConfManager.CmdResponse) {
                    // A reply for this conference shows a toast.
                    if (leaveConfID.equals(confID)) {
                        commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                    }
                }
                // Every leave event refreshes the given conference's members.
                BVHandlerUtils.sendMessage(chatMsgHandler, CHAT_MSG_USER_LIST_UPDATE, leaveConfID);
                break;
            // Return: a successful reply for this conference records it as returned to.
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN:
                // 参会人返回会议
                String returnConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG","returnConfID:" + returnConfID + ",bean.getType():" + confEventBean.getType());
                // Only replies for this conference are recorded.
                if(confEventBean.getType() == ConfManager.CmdResponse && returnConfID.equals(confID)) {
                    if(ConfObserver.isSuccess(confEventBean.getResult())){
                        //成功，主动返回
                        mcu.setProactiveReturnConfID(returnConfID);
                    }
                } else if(confEventBean.getType() == ConfManager.SessionNotify) {
                    BVCU_Conf_Participator_Info returnParticipator = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                }
                // Every return event refreshes the given conference's members.
                BVHandlerUtils.sendMessage(chatMsgHandler, CHAT_MSG_USER_LIST_UPDATE, returnConfID);
                break;
            default:break;
        }
    }

    /**
     * Opens a media dialog to one target channel and stores the returned token in the entity. The
     * call ID is "callId" plus the device ID plus the current milliseconds. Without remote talk
     * the token is also the voice token; with it, the token and direction are registered as the
     * app's talk session.
     */
    public void openInvite(String szID, int iIndexMajor,
                           int iAVStreamDir, boolean bIsTalkRemote,
                           VideoPreviewEntity entity, SurfaceHolder holder) {
        Log.i("NewMessageActivityTAG", "openInvite szID = " + szID
                + ", iIndexMajor = " + iIndexMajor + ", iAVStreamDir = "
                + iAVStreamDir);
        // A null entity opens nothing.
        if (entity == null)
            return;
        // One target, rendered to the given surface.
        BVCU_DialogInfo stDialogInfo = new BVCU_DialogInfo();

        /** 5.1 设置基本参数 **/
        stDialogInfo.stParam = new BVCU_DialogParam();

        // Exactly one target is sent.
        stDialogInfo.stParam.iTargetCount = 1;

        stDialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        stDialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();

        // Major index picks the target channel.
        stDialogInfo.stParam.pTarget[0].iIndexMajor = iIndexMajor;

        stDialogInfo.stParam.pTarget[0].iIndexMinor = -1;

        stDialogInfo.stParam.pTarget[0].szID = szID;

        stDialogInfo.stParam.iAVStreamDir = iAVStreamDir;
        // The millisecond time makes repeated calls from one device distinct.
        stDialogInfo.stParam.szCallID = "callId"
                + mcu.getMcuShareDate().getDeviceID()
                + System.currentTimeMillis();

        /** 5.2 设置本地渲染窗口 **/
        stDialogInfo.stControlParam = new BVCU_DialogControlParam();

        stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        // The holder must be non-null; its surface is the render target.
        stDialogInfo.stControlParam.stRender.hWnd = holder.getSurface();

        // 展示参数
        BVCU_Display_Param stDisplayParam = new BVCU_Display_Param();
        // No zoom or rotation at open; rotation is applied later through the entity's angle.
        stDisplayParam.fMulZoom = 1;
        stDisplayParam.iAngle = 0;
        stDialogInfo.stControlParam.stRender.stDisplayParam = stDisplayParam;

        // The entity records which device and channel it shows.
        entity.setDeviceID(szID);

        entity.setDeviceChannel(iIndexMajor);

        // The invite returns the token that later broadcasts refer to.
        entity.setTokenVideo(mcu.getConnection().invite(stDialogInfo));


        // Without remote talk the voice uses the same token.
        if (!bIsTalkRemote) {
            entity.setTokenVoice(entity.getTokenVideo());
        } else
            // 如果是对讲注册
        {
            // Remote talk is tracked app-wide by token and direction.
            mcu.setTalkToken(entity.getTokenVideo());
            mcu.setTalkDir(iAVStreamDir);
        }

        // Marked as inviting until a broadcast reports the result.
        entity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
        Log.d("NewMessageActivityTAG", "vtoken----->" + entity.getTokenVideo());
    }

    /**
     * Updates every row with this token, not just the first, and redraws each through the chat
     * window.
     */
    private void updateChatMsgFileState(int token, int state, String path) {
        for (int i = 0; i < mDataArrays.size(); i++) {
            if (mDataArrays.get(i).getToken() == token) {
                mDataArrays.get(i).setDownloadState(state);
                mDataArrays.get(i).setFilePath(path);
                // Each row is redrawn on its own.
                newMessageChatWindow.notifyChatListView(i);
            }
        }
    }


    /**
     * My display name with the login name in brackets, or the bare login name when there is no
     * display name or user record.
     */
    private void updateChatMsgName(ChatMsgEntity chatMsgEntity) {
        if (myUser != null) {
            if (TextUtils.isEmpty(myUser.sName)) {
                chatMsgEntity
                        .setName(mcu.getServerParam().szUserName);
            } else {
                chatMsgEntity
                        .setName(myUser.sName
                                + " ["
                                + mcu.getServerParam().szUserName
                                + "]");
            }
        } else {
            chatMsgEntity
                    .setName(mcu.getServerParam().szUserName);
        }

    }


    private void initChatState() {
        // The intent state: ConfStart replays CHANGE_CONF_START, conversation clears notification
        // 110 when it is for this conference, AutoStart starts the conference.
        state = getIntent().getStringExtra("state");
        // A null or empty state does nothing here.
        if (state != null && !state.equals("")) {
            if (state.equals("ConfStart")) {
                // Posted, so it runs after initData returns.
                chatMsgHandler.sendEmptyMessage(PrimaryActivity.CHANGE_CONF_START);
            } else if (state.equals("conversation")) {
                // Only the notification of the current group is cleared.
                String id = mcu.getChatHandler()
                        .getGroupIDofCurrentNotification();
                if (confID.equals(id)) {
                    // Notification ID 110 is the one cleared for conversations.
                    NotifyUtil notifyUtil = new NotifyUtil(this, 110);
                    notifyUtil.clear();
                }
            } else if (state.equals("AutoStart")) {
                Log.i("NewMessageActivityTAG", "AutoStart");
                // Starts the conference and logs the result.
                Log.i("NewMessageActivityTAG", "IMControl.confStart:" + IMControl.confStart(confID) + ",confID:"
                        + confID);
            }
        }

        {
            // 计算未读消息数，如果大于0显示到聊天窗口
            if (!alreadyRead) {
                ChatListDBTools chatListDBTools = ChatListDBTools
                        .getInstance();
                chatListDBTools.openDatabase();
                // Unread count for this chat under ChatListDBTools.getDate(), the server and my
                // user.
                int unRead = chatListDBTools.getUnreadCountByID(
                        confID, ChatListDBTools.getDate(),
                        mcu.getServerParam().szServerAddr,
                        mcu.getServerParam().szUserName,
                        sourceUserName);
                Log.i("NewMessageActivityTAG", "unRead msg count:" + unRead);
                // Zero unread leaves the badge alone.
                if (unRead > 0) {
                    notReadCount = unRead;
                    notReadView.setVisibility(View.VISIBLE);
                    // Badge text and width: over 99 shows "99+" at 70 dp, 10 to 99 at 60 dp, 1 to
                    // 9 at 50 dp.
                    if (notReadCount > 99) {
                        notReadView.setText("99+");
                        Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(
                                getApplicationContext(), 70));
                    } else if (notReadCount <= 99 && notReadCount > 9) {
                        notReadView.setText(notReadCount + "");
                        Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(
                                getApplicationContext(), 60));
                    } else if (notReadCount >= 1) {
                        notReadView.setText(notReadCount + "");
                        Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(
                                getApplicationContext(), 50));
                    }
                }
                chatListDBTools.closeDatabase();
            }
        }

        // A stored alert message ID switches the alert button to cancel; -1 means none.
        long id = UserObserver.getAlertMsgId(confID);
        if (id != -1) {
            alertingNotifyMsgID = id;
            // The cancel state uses a different icon, text and color.
            newMessageChatWindow.alertingImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.image_im_alerting_cancel));
            newMessageChatWindow.alertingTitleTextView.setText(getString(R.string.BwCancel));
            newMessageChatWindow.alertingTitleTextView.setTextColor(getResources().getColor(R.color.bw_DeviceShow));
        } else {
            newMessageChatWindow.alertingImage.setImageDrawable(getResources()
                    .getDrawable(R.drawable.image_im_alerting));
            newMessageChatWindow.alertingTitleTextView.setText(getString(R.string.Remind));
            newMessageChatWindow.alertingTitleTextView.setTextColor(getResources().getColor(R.color.bw_black));
        }
    }

    /**
     * 初始化绑定conf的状态
     */
    private void initConfState() {
        {

            // 根据id获取会议的基本信息设置窗口状态
            confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
            // Without base info nothing changes.
            if (confBaseInfo == null) {
                Log.e("NewMessageActivityTAG", "initConfState --> confBaseInfo == null !!");
                return;
            }
            // Mode values used for the button labels.
            int modeSpeak = BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode);
            int modeStart = BVCU_CONF_MODE.getModeStart(confBaseInfo.iMode);
            // 更改音视频图标状态
            if (confBaseInfo.iConfStatus == 1) {
                // A started conference offers to end it; otherwise to start it.
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.hang_up));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.EndConference));
            } else {

                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // 依据会议模式判断按钮状态
            if (modeSpeak == 1 && modeStart == 256) {
                // Speak mode 1 with start mode 256 always offers Start, even once started.
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // 根据自己的参会者状态设置窗口状态
            BVCU_Conf_Participator_Info me = ConfUtils.getMeParticipatorInfo(confID);
            // My record decides the leave or join button and the admin entry.
            Log.i("NewMessageActivityTAG", "me info:" + gson.toJson(me));
            if (me != null) {

                // Status 2 or 3 offers leaving; 1 or 4 offers joining; any other status leaves the
                // button unchanged.
                if (me.iStatus == 2
                        || me.iStatus == 3) {
                    newMessageMoreWindow.leaveImage.setImageDrawable(getDrawable(R.drawable.meeting_leave));
                    newMessageMoreWindow.leaveText.setText(getString(R.string.Dispatch_leave_call));
                } else if (me.iStatus == 1
                        || me.iStatus == 4) {
                    newMessageMoreWindow.leaveImage.setImageDrawable(getDrawable(R.drawable.meeting_join));
                    newMessageMoreWindow.leaveText.setText(getString(R.string.Dispatch_join_call));
                }
                // 判断是否显示管理按钮
                int ipower = Utils.lowOrder(me.iPower);
                // The admin entry needs bit 0 of the low-order iPower, as in the retry loop.
                if ((ipower & 1) != 1) {
                    newMessageMoreWindow.adminLayout.setVisibility(View.GONE);
                } else {
                    newMessageMoreWindow.adminLayout.setVisibility(View.VISIBLE);
                }
            }


        }
    }

    /**
     * 初始化more窗口状态
     */
    private void initMoreState() {
        {

            // Makes sure a chat list row exists for this conference, inserting it with message
            // sound off. Then it loads the sound switch and fills the title and password fields.
            // confBaseInfo must be non-null here.
            ChatListDBTools listDBTools = ChatListDBTools.getInstance();
            listDBTools.openDatabase();
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setID(confBaseInfo.szID);
            groupEntity.setServerIp(mcu.getServerParam().szServerAddr);
            groupEntity
                    .setTargetUserName(mcu.getServerParam().szUserName);
            // The count is set only when full conference info was found in initData.
            if (conf != null) {
                groupEntity.setCount(conf.iParticipatorCount);
            }
            groupEntity.setName(titleName);
            // The row is matched by ID, server, user and source name; the source name is not set
            // on this entity.
            if (!listDBTools.getChatForID(groupEntity.getID(),
                    groupEntity.getServerIp(), groupEntity.getTargetUserName(),
                    groupEntity.getSourceUserName())) {
                // A new row starts with message sound off.
                groupEntity.setUseMessageSound(0);
                listDBTools.insert(
                        groupEntity,
                        mcu.getServerParam().szServerAddr);
            }
            // Read after the insert, so a new row reports off.
            boolean isUseMessageSound = listDBTools
                    .isUseMessageSound(confBaseInfo.szID, mcu.getServerParam().szServerAddr,
                            mcu.getServerParam().szUserName);
            listDBTools.closeDatabase();
            // The switch mirrors the stored choice.
            newMessageMoreWindow.messageSoundItem.setChecked(isUseMessageSound);


            // Settings fields start from base info and the stored password.
            newMessageMoreWindow.titleEditText.setText(confBaseInfo.szName);
            newMessageMoreWindow.passwordEdit.setText(password);
            newMessageMoreWindow.againPasswordEdit.setText(password);
        }

    }

    /**
     * 更新会议设置状态
     */
    private void updateConfInfoState() {
        // Fills the settings from the mode fields. Speak mode 0 shows discussion, 1 host; start
        // mode 256 checks auto-start, apply mode 128 auto-agree. Join mode 0 checks invite only,
        // 32 no password, 16 password, and only 16 enables the password fields.
        Log.i("NewMessageActivityTAG", "updateConfInfoState before, confBaseInfo=" + gson.toJson(confBaseInfo));
        // Base info is re-read; without it nothing changes.
        confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
        if (confBaseInfo == null) {
            Log.e("NewMessageActivityTAG", "updateConfInfoState --> confBaseInfo == null !!");
            return;
        }
        Log.i("NewMessageActivityTAG", "updateConfInfoState after, confBaseInfo=" + gson.toJson(confBaseInfo));

        // Each mode is taken from iMode by its own BVCU_CONF_MODE getter.
        int modeSpeak = BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode);
        int modeJoin = BVCU_CONF_MODE.getModeJoin(confBaseInfo.iMode);
        int modeApply = BVCU_CONF_MODE.getModeApply(confBaseInfo.iMode);
        int modeStart = BVCU_CONF_MODE.getModeStart(confBaseInfo.iMode);
        // 主持和讨论一定要显示

        if (modeSpeak == 0) {
            // Any speak mode other than 0 or 1 leaves the type display unchanged.
            newMessageMoreWindow.meetingTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.meeting_discuss));
            newMessageMoreWindow.meetingTypeText.setText(getString(R.string.Dispatch_discussion_group_mode));
        } else if (modeSpeak == 1) {
            newMessageMoreWindow.meetingTypeImage.setImageDrawable(getDrawable(R.drawable.meeting_host));
            newMessageMoreWindow.meetingTypeText.setText(getString(R.string.Dispatch_host_mode));
        }
        // The checkboxes are only ever checked here, never cleared.
        if (modeStart == 256) {
            newMessageMoreWindow.autoStart.setChecked(true);
        }
        if (modeApply == 128) {
            newMessageMoreWindow.autoAgree.setChecked(true);
        }

        // Any other join mode leaves the radio buttons and password fields unchanged.
        if (modeJoin == 0) {
            newMessageMoreWindow.joinInviteRadioBtn.setChecked(true);
            newMessageMoreWindow.setPasswordEditEnable(false);
        } else if (modeJoin == 32) {
            newMessageMoreWindow.joinNoPasswordRadioBtn.setChecked(true);
            newMessageMoreWindow.setPasswordEditEnable(false);
        } else if (modeJoin == 16) {
            newMessageMoreWindow.joinPasswordRadioBtn.setChecked(true);
            newMessageMoreWindow.setPasswordEditEnable(true);
        }
    }

    /**
     * Null base info does nothing.
     */
    private void initDiscussMode(BVCU_Conf_BaseInfo conf) {
        if (conf == null) {
            return;
        }

        // Only discussion mode (speak mode 0) is set up here.
        int modeSpeak = BVCU_CONF_MODE
                .getModeSpeak(conf.iMode);

        if (modeSpeak == 0) {
            // PTT direction 12 is set for discussion mode; changeGroupInfo sets the same value.
            Utils.setPttDir(12);
            // ApplierIDManger returns -99 when it has no speaker, so any other value shows the
            // speaking label.
            int applierID = ApplierIDManger.getPIDMangerInstance().getSpeakApplierID();
            if (applierID != -99) {
                talkDescribeText.setText(getString(R.string.Dispatch_speaking));
            }
        }
    }




    /**
     * Recording from RecordButton. An empty path or a missing or empty file gives an error toast.
     * Otherwise the file is sent as a voice message (file type 2) with the send tone.
     */
    @Override
    public void onFinishedRecord(String audioPath, int length) {

        // The File is built before the empty-path check; new File("") does not throw.
        File audioFile = new File(audioPath);
        if (TextUtils.isEmpty(audioPath) || !audioFile.exists()
                || audioFile.length() == 0) {
            // display a toast message here
            ToastUtils.showToast(this, getString(R.string.ErrorFile));

        } else {
            // File type 2 with a tone; fragments sent from the handler use 4 with no tone.
            sendAudio(audioPath, length, 2, true);
            // Resets the shared recording entity after sending.
            mcu.getConfAudioFileEntity().setFileLength(0);
            mcu.getConfAudioFileEntity().setFilePath(null);
        }
    }

    /**
     * Released only when held; the field is nulled so the next video open can take a new lock.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            Log.i("NewMessageActivityTAG", "releaseWakeLock");
            // Releases the lock taken in the receiver on a successful video open.
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Registers the receiver for video status and device info; finish() unregisters it.
     */
    private void registerReceiver()
    {
        mReceiver = new Receiver();
        IntentFilter mFilter = new IntentFilter();
        // Video status broadcasts.
        mFilter.addAction("com.mivibex.Screen");
        mFilter.addAction("deviceinfo-result");

        // Registered with the activity, so it must be unregistered before the activity goes away.
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * True for single chats, or when ConfObserver lists this conference among those that include
     * me.
     */
    private boolean groupExist() {

        boolean isExist = false;
        if (bSingleChat) {
            isExist = true;
            return isExist;
        }

        // Only conferences that include me are searched.
        List<BVCU_Conf_BaseInfo> confMes = ConfObserver.getBaseInfosWithinMe();
        for (BVCU_Conf_BaseInfo conf : confMes) {
            if (conf.szID.equals(confID)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Sends one text message. Non-empty text is queued as type 1 and sent with anything already in
     * msgsEditList. A token of 0 or less marks the row failed and saves it at once so it can be
     * resent; otherwise the row waits for the send result (EventBus 201). Empty text sends
     * nothing.
     */
    public void send(String msg) {

        // Only non-empty text is queued.
        if (!msg.equals("")) {
            BVCU_IM_Msg smsg = new BVCU_IM_Msg();
            smsg.iType = 1;
            smsg.szTextMsg = msg;
            msgsEditList.add(smsg);
        }
        String content = msg;
        // An empty message returns here without touching the queue.
        if (content.length() > 0) {
            // 发送所有文本
            BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
            // Every queued item goes in one send.
            msgs.iCount = msgsEditList.size();
            msgs.im_Msg = msgsEditList
                    .toArray(new BVCU_IM_Msg[msgsEditList.size()]);
            // The token links this row to the send result event.
            int msgToken = IMControl.sendMsgs(confID,
                    msgs, getSourceApplierID());

            // An outgoing row dated with local time until the server's time arrives.
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            updateChatMsgName(entity);
            entity.setMsgType(false);
            entity.setText(content);
            entity.setFilePath("");
            entity.setFileType(0);
            entity.setToken(msgToken);
            entity.setServerIp(mcu.getServerParam().szServerAddr);
            entity.setUserName(mcu.getServerParam().szUserName);
            entity.setBelongUser(mcu.getServerParam().szUserName);
            entity.setSourceUserName(sourceUserName);
            // A token of 0 or less means the send never started, so the row is stored as failed
            // right away.
            if (msgToken <= 0) {
                entity.setState(1);
                ChatListDBTools chatListDBTools = ChatListDBTools
                        .getInstance();
                chatListDBTools.openDatabase();
                // The database ID lets the delete and resend paths find the row.
                entity.setId(chatListDBTools.insertMsg(entity, confID));
                chatListDBTools.closeDatabase();
            } else {
                entity.setState(0);
            }
            // Same cap as elsewhere: the list holds at most eleven rows after adding.
            if (mDataArrays.size() > 10) {
                mDataArrays.remove(0);
            }
            mDataArrays.add(entity);

            newMessageChatWindow.mAdapter.notifyDataSetChanged();

            // Clears the input field once the row is added.
            newMessageChatWindow.mEditTextContent.setText("");

            newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
            // The queue empties after each send.
            msgsEditList.clear();
        }

    }

	/**
	 * 发送图片
	 *
	 * @param photoPath
	 *            图片路径
	 */
	public int sendPhoto(String photoPath) {
		Log.d("NewMessageActivityTAG", "Photopath :" + photoPath);
		// Upload first; the returned token keys putUploadingMsg and the sending list, so
		// CHAT_MSG_SEND_RESPONSE_UPLOAD can send the message after the upload.
		int token = IMControl.uploadFile(photoPath);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
		entity.setFilePath(photoPath);
		entity.setFileType(1);
		// State 0 means sending; a failed upload turns it into 1.
		entity.setState(0);
		entity.setDownloadState(0);
		// Holds the upload token until the send swaps it for the send token.
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);
		// Registers the upload with the chat handler, keyed by token.
		mcu.getChatHandler().putUploadingMsg(token, photoPath, entity);
		// Kept app-wide so the result can be matched even if the list trims this row.
		mcu.getChatMsgSendingList().add(entity);
		// Trims the list before adding, as send() does.
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
		return token;
	}

	/**
	 * 发送语音消息
	 *
	 * @param audioTime
	 *            时长
	 * @param playSound
	 *            是否发送提示音
	 */
	private void sendAudio(String path, int audioTime, int fileType, boolean playSound) {
		// Same upload-then-send flow as sendPhoto; fileType 2 is a voice message and 4 a
		// conference voice fragment.
		int token = IMControl.uploadFile(path);
		Log.i("NewMessageActivityTAG", "sendAudio,path: " + path + ",   audioTime" + audioTime + ",  token" + token + ",  fileType = " + fileType);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
		// Length in the recorder's units; the upload response multiplies it by 1000.
		entity.setFileTime(audioTime);
		entity.setFilePath(path);
		// fileType decides which IMControl send method runs after the upload.
		entity.setFileType(fileType);
		// 设置发送状态
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);

		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);

		// Registered so the upload result finds this row.
		mcu.getChatHandler().putUploadingMsg(token, path, entity);
		mcu.getChatMsgSendingList().add(entity);
		// The list may be null after finish(); the sending list still gets the row.
		if (mDataArrays != null) {
			if (mDataArrays.size() > 10) {
				mDataArrays.remove(0);
			}
			mDataArrays.add(entity);
		}

		// The adapter is checked for null before redrawing.
		if (newMessageChatWindow.mAdapter != null) {
			newMessageChatWindow.mAdapter.notifyDataSetChanged();
		}
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);

		// 提示音
		if (playSound)
			PlayConfBell.playBell(this, R.raw.audio_record_send);
	}

	/**
	 * 发送定位消息
	 *
	 * @param aMapLatitude
	 * @param aMapLongitude
	 * @param latLongString
	 */
	private void sendLocation(double aMapLatitude, double aMapLongitude, String latLongString) {
		// 转换为WGS84坐标后发送
		BDLocation loc = new BDLocation();
		// Input is GCJ02, the map's coordinates; the sent point is converted to WGS84.
		loc.setLatitude(aMapLatitude);
		loc.setLongitude(aMapLongitude);
		// Conversion done with a BDLocation object.
		BDLocation wgsLoc = GlobalTool.GCJ02_to_WGS84(loc);
		double latitude = wgsLoc.getLatitude();
		double longitude = wgsLoc.getLongitude();
		BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
		// Scaled by 10^7 and truncated to int, for example 30.12345678 becomes 301234567.
		gpsData.iLatitude = (int) (latitude * 10000000);
		gpsData.iLongitude = (int) (longitude * 10000000);
		// Sent at once; location needs no upload.
		int token = IMControl.sendLocationMsg(confID, gpsData, getSourceApplierID());

		// 界面显示
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText(latLongString);
		// The row's path keeps the GCJ02 input as text, while its latitude and longitude hold the
		// sent WGS84 values.
		entity.setFilePath(aMapLatitude + "," + aMapLongitude);
		entity.setFileType(3);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		// Stored exactly as sent, after truncation.
		entity.setLatitude(gpsData.iLatitude / 10000000.0);
		entity.setLongitude(gpsData.iLongitude / 10000000.0);

		// A token of 0 or less stores the row as failed at once, as in send().
		if (token <= 0)
		{
			entity.setState(1);
			ChatListDBTools db = ChatListDBTools.getInstance();
			db.openDatabase();
			// The database ID lets the row be resent later.
			entity.setId(db.insertMsg(entity, confID));
			db.closeDatabase();
		}
		else
			entity.setState(0);

		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/**
	 * 发送文件
	 *
	 * @param filePath
	 *            文件路径
	 */
	public void sendFile(String filePath) {
		Log.d("NewMessageActivityTAG", "Filepath :" + filePath);
		// Refuses a missing file and anything of Integer.MAX_VALUE bytes or more, because the
		// upload response stores the size in an int.
		File f = new File(filePath);
		// A missing file shows a toast and sends nothing.
		if (!f.exists()) {
			ToastUtils.showToast(this, getString(R.string.File_does_not_exist));
			return;
		}
		// 2147483647 bytes or more is refused.
		if (f.length() >= Integer.MAX_VALUE) {
			ToastUtils.showToast(this, getString(R.string.File_size_cannot_over_2GB));
			return;
		}

		// Same upload-then-send flow as sendPhoto.
		int token = IMControl.uploadFile(filePath);

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("[" + getString(R.string.ChatMsgFile) + "]");
		entity.setFilePath(filePath);
		// Files that FileUtils classes as images are sent as photos (1); all others as files (9).
		if (FileUtils.getFileType(filePath) == 1) {
			entity.setFileType(1);
		}
		else {
			entity.setFileType(9);
		}
		entity.setState(0);
		entity.setDownloadState(0);
		entity.setToken(token);
		entity.setServerIp(mcu.getServerParam().szServerAddr); // 设置服务器地址
		entity.setUserName(mcu.getServerParam().szUserName); // 设置启动应用的登录用户名
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);
		entity.setConfID(confID);
		mcu.getChatHandler().putUploadingMsg(token, filePath, entity);
		mcu.getChatMsgSendingList().add(entity);
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/**
	 * 显示接收到的定位信息
	 * @param date
	 * @param stMsg
	 */
	public void showLocation(String date, BVCU_IM_Msg stMsg) {

		// Shows a received location. The WGS84 point is divided by 10^7, converted to GCJ02 and
		// rounded to six decimals for the file path, so updateLocationAddr can later match it.
		BDLocation loc = new BDLocation();
		// Integers scaled by 10^7, for example 301234567 becomes 30.1234567.
		loc.setLatitude(stMsg.stGPSData.iLatitude / 10000000.0);
		loc.setLongitude(stMsg.stGPSData.iLongitude / 10000000.0);
		// Converted for display, like the reverse-geocoding callback.
		BDLocation gcjLoc = GlobalTool.WGS84_to_GCJ02(loc);

		// Locale.US keeps a dot separator so parseDouble succeeds.
		String latitude  = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcjLoc.getLatitude());
		String longitude  = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcjLoc.getLongitude());
		double latitude1 = Double.parseDouble(latitude);
		double longitude1 = Double.parseDouble(longitude);
		ChatMsgEntity entity = new ChatMsgEntity();

		entity.setDate(date);
		entity.setMsgID(stMsg.iMsgID);
		entity.setSzTargetID(stMsg.szTargetID);
		entity.setSzSourceID(stMsg.szSourceID);
		if (mcu.getChatHandler().getChatType(stMsg.szSourceID) == 1) {
			entity.setName(mcu.getChatHandler().getNamePU(confID, stMsg.szSourceID, entity));
		}
		else if (mcu.getChatHandler().getChatType(stMsg.szSourceID) == 0) {
			entity.setName(mcu.getChatHandler().getNameCU(stMsg.szSourceID, confID, stMsg, entity));
		}
		entity.setMsgType(true);
		entity.setText(getString(R.string.ObtainLocationInfo));
		entity.setLatitude(stMsg.stGPSData.iLatitude / 10000000.0);
		entity.setLongitude(stMsg.stGPSData.iLongitude / 10000000.0);
		entity.setFileType(3);
		// Built from parsed doubles, so the text matches what updateLocationAddr compares against.
		entity.setFilePath(latitude1 + "," + longitude1);
		entity.setState(0);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		// Same cap as elsewhere before adding.
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		// 排序
		sortDataArrays();
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);

		updateNotReadView();
	}

	/**
	 * 显示接收到的多媒体信息
	 *
	 * @param token
	 * @param filePath
	 *            本地文件路径，为空表示本地没有文件
	 * @param strSendAccount
	 * @param date
	 * @param stMsg
	 */
	public void showFile(int token, String filePath, String strSendAccount, String date, BVCU_IM_Msg stMsg) {
		// Shows a received media or file message, reusing a row with the same message ID if there
		// is one. The redraw runs on the UI thread.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setToken(token);
		entity.setDate(date);
		entity.setMsgID(stMsg.iMsgID);
		entity.setSzTargetID(stMsg.szTargetID);
		entity.setSzSourceID(stMsg.szSourceID);
		// The name comes from strSendAccount, not from the message's source ID.
		if (mcu.getChatHandler().getChatType(strSendAccount) == 1) {
			entity.setName(mcu.getChatHandler().getNamePU(confID, strSendAccount, entity));
		}
		else if (mcu.getChatHandler().getChatType(strSendAccount) == 0) {
			entity.setName(mcu.getChatHandler().getNameCU(strSendAccount, confID, stMsg, entity));
		}
		entity.setMsgType(true);
		// Message types map to file types: 5 to 1 (photo), 6 to 2 (voice), 7 to 10 (video), 8 to 4
		// (conference voice), 4 to 9 (file); anything else becomes unsupported (0).
		if (stMsg.iType == 5) {
			entity.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
			entity.setFileType(1);
		}
		else if (stMsg.iType == 6) {
			entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
			entity.setFileType(2);
			// Milliseconds to whole seconds by integer division, for example 3500 becomes 3.
			entity.setFileTime(stMsg.stFile.iDuration / 1000);
		}
		else if (stMsg.iType == 7) {
			entity.setText("[" + getString(R.string.BwVideo) + "]");
			entity.setFileType(10);
		}
		else if (stMsg.iType == 8) {
			entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
			entity.setFileType(4);
			entity.setFileTime(stMsg.stFile.iDuration / 1000);
		}
		else if (stMsg.iType == 4) {
			entity.setText("[" + getString(R.string.ChatMsgFile) + "]");
			entity.setFileType(9);
		}
		else {
			entity.setText("[" + getString(R.string.NotSupportedType) + "]");
			entity.setFileType(0);
		}
		entity.setFilePath(filePath);
		// Server path and ID, used later to download or match the file.
		entity.setNruPath(stMsg.stFile.szFilePath);
		entity.setNruID(stMsg.stFile.szID);
		// With no local file, files of 512000 bytes or less are marked for download (2), larger
		// ones wait for a manual download (1).
		if (TextUtils.isEmpty(filePath)) {//判断该文件没有接收，那么就判断是否需要自动下载
			// 512000 bytes is the size limit for downloading on its own.
			if (stMsg.stFile.iFileSize <= 512000) {
				entity.setDownloadState(2);
			}
			else {
				entity.setDownloadState(1);
			}
			entity.setFileName(Utils.getFileName(stMsg.stFile.szFilePath));
		}
		else {
			entity.setDownloadState(0);
			entity.setFileName(Utils.getFileName(entity.getFilePath()));
		}
		entity.setState(0);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		boolean isExist = false;
		// If a row with this message ID exists, it is marked downloaded with the local path and no
		// new row is added.
		for (int i = 0; i < mDataArrays.size(); i++) {
			if (entity.getMsgID() == mDataArrays.get(i).getMsgID()) {
				isExist = true;
				mDataArrays.get(i).setDownloadState(0);
				mDataArrays.get(i).setFilePath(IMControl.getLocalPath(stMsg.stFile.szFilePath));
				break;
			}
		}
		// Only new rows are added, trimmed and sorted.
		if (!isExist) {
			if (mDataArrays.size() > 10) {
				mDataArrays.remove(0);
			}
			mDataArrays.add(entity);
			//排序
			sortDataArrays();
		}

		// The redraw is posted to the UI thread; the list changes above happen on the calling
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*repaint chatlv */
				if(mDataArrays != null) {
					// Looked up again by message ID, since sorting may have moved the row.
					int position = mDataArrays.indexOf(getChatMsgForMsgID(entity.getMsgID()));
					// If the row is last, everything is redrawn and scrolled to it; otherwise the
					// scroll position is kept and only that row is redrawn.
					if (position == mDataArrays.size() - 1) {
						newMessageChatWindow.mAdapter.notifyDataSetChanged();
						newMessageChatWindow.mListView.setSelection(position);
					}
					else {
						// 保持当前可见位置
						newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getFirstVisiblePosition());

						// Redraws the single row after keeping the first visible position.
						newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(getChatMsgForMsgID(entity.getMsgID())));
					}
				} else {
					newMessageChatWindow.mAdapter.notifyDataSetChanged();
				}
				updateNotReadView();
			}
		});
	}

	/**
	 * 数组按时间排序
	 */
	private void sortDataArrays() {
		// Does nothing after finish() has nulled the list.
		if(mDataArrays == null) {
			return;
		}
		// Collections.sort is stable, so rows with the same time keep their order.
		Collections.sort(mDataArrays, new Comparator<ChatMsgEntity>(){
			@Override
			public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
				// yyyy-MM-dd HH:mm:ss strings compare in time order; rows whose date is null would
				// throw here.
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
	}

	/**
	 * First row with the message ID, or null.
	 */
	private ChatMsgEntity getChatMsgForMsgID(long msgID) {
		if(mDataArrays == null) {
			return null;
		}
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getMsgID() == msgID) {
				return chatMsgEntity;
			}
		}
		return null;
	}

	/**
	 * First row with the token, or null; tokens change from upload to send token during a send.
	 */
	public ChatMsgEntity getChatMsgForToken(int token) {
		if(mDataArrays == null) {
			return null;
		}
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getToken() == token) {
				return chatMsgEntity;
			}
		}
		return null;
	}

	/**
	 * 将该token对应消息的状态置为1，并返回消息列表
	 *
	 * @param token
	 * @return 消息列表
	 */
	private List<ChatMsgEntity> getChatMsgListForToken(int token) {
		// Marks every row with this token as failed (1) and returns the same list object, not a
		// copy.
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getToken() == token)
				chatMsgEntity.setState(1);
		}
		return mDataArrays;
	}

	// 更新没读信息数目Item位置信息
	private void updateNotReadView() {
		// 是否处于消息列表界面
		if (isShowChatPopupWindow()) {
			// With the chat dialog shown, the badge hides and, if there were unread messages, they
			// are marked read in the database.
			notReadView.setVisibility(View.GONE); // 隐藏 消息未读item
			Log.i("NewMessageActivityTAG", "isShow, notReadCount=" + notReadCount);
			// No database write when nothing was unread.
			if (notReadCount > 0) {
				ChatListDBTools chatListDB = ChatListDBTools.getInstance();
				chatListDB.openDatabase();
				// Marks read under ChatListDBTools.getDate(), the same key used when counting
				// unread messages.
				chatListDB.updateChatMsgRead(confID, ChatListDBTools.getDate(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName); // 更新未读信息
				chatListDB.closeDatabase();
			}
			notReadCount = 0;
		}
		else
		{
			// Otherwise each call counts one more unread and updates the badge.
			Log.i("NewMessageActivityTAG", "not Show, notReadCount=" + notReadCount);

			notReadView.setVisibility(View.VISIBLE); // 显示 消息未读item
			// One call counts one message.
			notReadCount++;
			// Badge text and width as in initChatState: over 99 shows "99+" at 70 dp, 10 to 99 at
			// 60 dp, 1 to 9 at 50 dp. For example the tenth message shows 10 at 60 dp.
			if (notReadCount > 99) {
				notReadView.setText("99+");
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 70.0F));
			}
			else if (notReadCount > 9) {
				notReadView.setText("" + notReadCount);
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 60.0F));
			}
			else if (notReadCount >= 1) {
				notReadView.setText("" + notReadCount);
				Utils.changeViewSize(notReadView, -1, BVCommonUtils.dip2px(getApplicationContext(), 50.0F));
			}
		}

	}

	protected void inviteJoin(BVCU_Conf_Participator_Info participatorInfo) {
		// Only ID, PID and user name are copied into the invite.
		BVCU_Conf_Participator_Invite invite = new BVCU_Conf_Participator_Invite();
		invite.szID = participatorInfo.szID;
		invite.iPID = participatorInfo.iPID;
		invite.szUserName = participatorInfo.szUserName;

		// Invites into this conference.
		IMControl.confParticipatorInvite(confID, invite);
	}

	/**
	 * 重新加载图片
	 *
	 * @param entity
	 * @param path
	 */
	public void reloadPhoto(ChatMsgEntity entity, String path) {
		// Updates the first row with the entity's message ID and queues a redraw of it.
		for (ChatMsgEntity chatMsgEntity : mDataArrays) {
			if (chatMsgEntity.getMsgID() == entity.getMsgID()) {
				chatMsgEntity.setFilePath(path);
				chatMsgEntity.setDownloadState(entity.getDownloadState());
				if (newMessageChatWindow.mAdapter != null && newMessageChatWindow.mListView != null) {
					// Redrawn through the handler with the message ID as a Long.
					BVHandlerUtils.sendMessage(chatMsgHandler, CHAT_MSG_RELOAD_PHOTO_PROGRESS, Long.valueOf(chatMsgEntity.getMsgID()));
				}
				break;
			}
		}
	}


	/** start: 处理消息相关 **/

	/**
	 * 处理群聊消息
	 * 
	 * @param pIMMsgs
	 */
	private void historyProcessConfMsg(BVCU_IM_Msgs pIMMsgs) {
		// For file-like types (4 to 8) from others, files of 512000 bytes or less that are missing
		// or shorter locally are downloaded. Type 31 is skipped. UnpackMsg runs once, right after
		// the first non-null message is checked, with the token known at that point.
		int i, token = -1;
		ChatListDBTools tools;

		// Makes sure one group becomes only one row.
		boolean bUnpacked = false;

		// An empty or null group does nothing and opens no database.
		if (pIMMsgs != null && pIMMsgs.iCount > 0) {
			tools = ChatListDBTools.getInstance();
			tools.openDatabase();

			for (i = 0; i < pIMMsgs.iCount; i++) {
				BVCU_IM_Msg msg = pIMMsgs.im_Msg[i];
				if (msg != null) {

					// Type 31 is excluded from the download check.
					if (msg.iType != 31) {
						switch (msg.iType) {

						// 文件 图片 录音 视频
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:

							// Sender is taken from the first message of the group.
							if (msgComeToOthers(mcu.getServerParam().szServerAddr,
									pIMMsgs.im_Msg[0].szJavaSourceName)) {
								// 不超过 512000 字节时自动下载
								if (msg.stFile.iFileSize <= 512000) {
									// The local path is derived from the server path.
									String filePath = IMControl
											.getLocalPath(msg.stFile.szFilePath);

									try {
										File file = new File(filePath);
										if (!file.exists()
												|| file.length() < msg.stFile.iFileSize) {
											// Downloads when the file is missing or shorter than
											// the server's size.
											token = IMControl.downloadManually(msg,
													filePath);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// A failed check still starts the download.
										token = IMControl.downloadManually(msg,
												filePath);
									}

								}
							}
							break;
						default:
							break;
						}
					}

					// Row building follows the first non-null message.
					if (!bUnpacked) {
						UnpackMsg(token, pIMMsgs, tools);
						bUnpacked = true;
					}
				}
			}

			tools.closeDatabase();
		}
	}

	/**
	 * 解析历史消息
	 * 
	 * @param token
	 * @param pIMMsgs
	 * @param tool
	 */
	private void UnpackMsg(int token, BVCU_IM_Msgs pIMMsgs, ChatListDBTools tool) {
		// Builds one row from a combined group. Texts of type 1 are joined, and type 2 becomes an
		// inline #[name.png]# marker without its first character, for example "/smile" gives
		// "#[smile.png]#". The first message supplies time, sender, ID and type.
		BVCU_IM_Msg imMsg = pIMMsgs.im_Msg[0];
		// The first message's source ID.
		String imConfId = imMsg.szSourceID;

		// 单聊时查询联系人信息
		if (bSingleChat) {
			// Single chats also query the contact's info.
			mcu.getChatHandler().queryUserInfo(imConfId);
		}

		BVCU_IM_Msg[] msg = pIMMsgs.im_Msg;

		// All text parts are joined in order.
		String textMsg = ""; // 文字消息
		for (BVCU_IM_Msg pMsg : msg) {
			if (pMsg.iType == 1) {
				textMsg += pMsg.szTextMsg;
			} else if (pMsg.iType == 2) {
				// 表情
				textMsg += "#[" + pMsg.szTextMsg.substring(1) + ".png]#";
			}
		}

		// Server time gives the row's date and sort key.
		String sBVTime = ChatHandler.getMsgDataFromServer(imMsg.stSendTime);
		ChatMsgEntity mData = new ChatMsgEntity();

		mData.setDate(sBVTime);// 发送时间
		mData.setServerIp(mcu.getServerParam().szServerAddr);// 服务ip地址
		mData.setUserName(imMsg.szJavaSourceName);
		mData.setSourceUserName(imMsg.szJavaSourceName);// sourceUserName
		// Naming follows getChatType as in the handler's received rows.
		if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 1) {
			mData.setName(mcu.getChatHandler().getNamePU(confID,
					imMsg.szSourceID, mData));
		} else if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 0) {
			mData.setName(mcu.getChatHandler().getNameCU(imMsg.szSourceID,
					confID, imMsg, mData));
		}

		// Rows from my own server and user name show as sent, others as received.
		if (msgComeToOthers(mData.getServerIp(), mData.getUserName())) {
			mData.setMsgType(true);// 消息类型 接收
		} else {
			mData.setMsgType(false);// 消息类型 发送
		}

		mData.setText(textMsg);// 文字消息
		mData.setMsgID(imMsg.iMsgID); // 消息唯一ID
		mData.setSzTargetID(imMsg.szTargetID);
		mData.setSzSourceID(imMsg.szSourceID);

		// File fields are copied when present, for every type.
		if (imMsg.stFile != null) {
			mData.setNruPath(imMsg.stFile.szFilePath); // 服务端文件路径
			mData.setNruID(imMsg.stFile.szID);
		}
		if (imMsg.iType == 3) {
			// 位置消息，经纬度以 1E7 为单位
			BDLocation bdLocation = new BDLocation();
			// Scaled integers divided by 10^7, then converted to GCJ02 for display.
			bdLocation.setLatitude((double) imMsg.stGPSData.iLatitude
					/ 1E07);
			bdLocation.setLongitude((double) imMsg.stGPSData.iLongitude
					/ 1E07);
			BDLocation bdLocation2 = GlobalTool.WGS84_to_GCJ02(bdLocation);

			// Rounded to six decimals so the path matches the reverse-geocoding text.
			String altitude = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(bdLocation2
					.getLatitude());
			String longitude = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(bdLocation2
					.getLongitude());
			// The "lat,lng" path updateLocationAddr matches on.
			String localPath = Double.parseDouble(altitude) + ","
					+ Double.parseDouble(longitude);

			mData.setFilePath(localPath);
			mData.setFileType(3);
			mData.setText(getString(R.string.ObtainLocationInfo));
			mData.setLatitude((double) imMsg.stGPSData.iLatitude
					/ 1E07);
			mData.setLongitude((double) imMsg.stGPSData.iLongitude
					/ 1E07);
		} else if (imMsg.iType == 5) {
			mData.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
			mData.setFileType(1);
		} else if (imMsg.iType == 6) {
			mData.setText("[" + getString(R.string.BwDispatch_sound_recording)
					+ "]");
			mData.setFileType(2);
			mData.setFileTime(imMsg.stFile.iDuration / 1000);
		} else if (imMsg.iType == 7) {
			mData.setText("[" + getString(R.string.BwVideo) + "]");
			mData.setFileType(10);
		} else if (imMsg.iType == 8) {
			mData.setText("[" + getString(R.string.BwDispatch_sound_recording)
					+ "]");
			mData.setFileType(4);
			mData.setFileTime(imMsg.stFile.iDuration / 1000);
		} else if (imMsg.iType == 4) {
			mData.setText("[" + getString(R.string.ChatMsgFile) + "]");
			mData.setFileType(9);
		} else if (imMsg.iType == 9) {
			// Call rows keep the call ID in the path, plus duration and answer state.
			mData.setText("Audio Call");
			mData.setFileType(5);
			mData.setFilePath(imMsg.stCall.szCallID);
			mData.setFileTime(imMsg.stCall.iDuration);
			mData.setAnswer(imMsg.stCall.iState);
		} else if (imMsg.iType == 10) {
			mData.setText("Video Call");
			mData.setFileType(6);
			mData.setFilePath(imMsg.stCall.szCallID);
			mData.setFileTime(imMsg.stCall.iDuration);
			mData.setAnswer(imMsg.stCall.iState);
		} else if (imMsg.iType == 11) {
			mData.setFileType(7);
		} else if (imMsg.iType == 12) {
			mData.setFileType(8);
			mData.setiOperate(imMsg.stCtrl.iOperate);
		} else {
			mData.setFilePath("");
			mData.setFileType(0);
		}
		// The download token from historyProcessConfMsg, or -1.
		mData.setToken(token);// 记录token
		mData.setState(0); // 消息发送状态，1、0
		mData.setBelongUser(mcu.getServerParam().szUserName);// 消息归属用户名
		// History rows start unread.
		mData.setRead(0);

		// 图片、录音、视频、文件类消息设置本地文件路径和下载状态
		if (mData.getFileType() == 1
				|| mData.getFileType() == 2
				|| mData.getFileType() == 4
				|| mData.getFileType() == 10
				|| mData.getFileType() == 9) {

			// File rows get a local path and a download state; any exception is logged and the row
			// keeps what it has.
			try {
				// Received files use the path derived from the server path.
				if (msgComeToOthers(mData.getServerIp(), mData.getUserName())) {
					// Derived from the server path.
					mData.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));
					File file = new File(mData.getFilePath());
					if (!file.exists()
							|| file.length() < imMsg.stFile.iFileSize) {
						// Missing or short files are manual (1), or auto (2) at 512000 bytes or
						// less.
						mData.setDownloadState(1);
						// The auto flag only marks the row; historyProcessConfMsg started the
						// download.
						if(imMsg.stFile.iFileSize <= 512000) {
							mData.setDownloadState(2); 
						}
					} else {
						mData.setDownloadState(0);
					}
				} else {
					// 优先取数据库中的路径
					String path = tool.fileUploadMsgSuccessExist(confID, mData);
					// My own files prefer the path stored for a successful upload, falling back to
					// the derived path.
					if (TextUtils.isEmpty(path)) {
						mData.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));
					} else {
						mData.setFilePath(path);
					}

					File file = new File(mData.getFilePath());
					// A missing or short own file of 512000 bytes or less is downloaded here and
					// the row takes its token.
					if (!file.exists() || file.length() < imMsg.stFile.iFileSize) {
						mData.setDownloadState(1);
						
						if(imMsg.stFile.iFileSize <= 512000) {
							mData.setDownloadState(2); 
							// historyDownloadFile registers the token under key 102 so progress
							// reaches the row.
							mData.setToken(historyDownloadFile(imMsg.stFile.szFilePath, mData.getFilePath(), imMsg.stFile.szID));
						}
					} else {
						mData.setDownloadState(0);
					}
				}
			} catch (Exception e) {
				// Logs the failure; the row is still added below.
				Log.d("NewMessageActivityTAG", e.getMessage());
			}
		}

		// Merges into the list or queues for prepending.
		updateHistoryEntity(mData);
	}

	/**
	 * 判断消息是否来自对方
	 * 
	 * @param ServerAddr
	 * @param UserName
	 * @return
	 */
	private boolean msgComeToOthers(String ServerAddr, String UserName) {
		// Treated as from others unless both server and user name match my login; null arguments
		// also count as others.
		boolean bOther = true;
		// 对比当前的登录信息
		if (ServerAddr != null && UserName != null) {
			// Either field differing counts as another sender.
			bOther = !ServerAddr.equals(mcu.getServerParam().szServerAddr)
					|| !UserName.equals(mcu.getServerParam().szUserName);
		} else {
			Log.w("MsgActivity",
					"ChatMsgViewAdapter.msgComeToOthers something wrong !");
		}
		return bOther;
	}

	/**
	 * 历史下载服务器文件
	 * 
	 * @param pRemoteFilePathName
	 * @param pLocalFilePathName
	 * @param szTargetID
	 * @return
	 */
	private int historyDownloadFile(String pRemoteFilePathName,
			String pLocalFilePathName, String szTargetID) {

		// Starts a download and registers its token under key 102, so onFileTransferListener gets
		// its progress. Tokens of 0 or less are returned without registering.
		BVCU_File_TransferParam stTransParam = new BVCU_File_TransferParam();
		// 0 marks a download.
		stTransParam.bUpload = 0;
		stTransParam.pRemoteFilePathName = pRemoteFilePathName;
		stTransParam.pLocalFilePathName = pLocalFilePathName;
		stTransParam.szTargetID = szTargetID;

		// The transfer engine returns the token.
		int token = fileSync2.startFileTransfer(stTransParam);

		// Only positive tokens are registered.
		if (token > 0) {
			fileSync2.addToken(token, 102);
		}

		return token;
	}

	/**
	 * 更新从服务器请求的历史消息
	 * 
	 * @param entity
	 */
	private void updateHistoryEntity(ChatMsgEntity entity) {
		// A row with the same message ID is replaced in place, keeping its token and download
		// state. New rows go to refreshMsgList, except text rows for a full-call receiver.
		ListIterator<ChatMsgEntity> it = mDataArrays.listIterator();
		while (it.hasNext()) {
			ChatMsgEntity chatMsgEntity = it.next();
			// Matched by message ID, which is unique per message.
			if (chatMsgEntity.getMsgID() == entity.getMsgID()) {
				// 保留已有消息的token和下载状态
				entity.setToken(chatMsgEntity.getToken());
				entity.setDownloadState(chatMsgEntity.getDownloadState());
				it.set(entity);
				return;
			}
		}

		// 大喇叭模式下 fullCallUser 为 2 时过滤文字消息
		if (isFullCall && fullCallUser == 2) {
			// A full-call receiver drops plain text rows.
			if (entity.getFileType() == 0) {
				return;
			}
		}
		// Collected here and prepended by the 890 handler.
		refreshMsgList.add(entity);
	}

	public void updateLocationAddr(double latitude, double longitude,
			String address) {

		// Matches by the exact text latitude + "," + longitude that the path holds. Both sides use
		// values parsed from six-decimal strings, so Double's text form agrees.
		Iterator<ChatMsgEntity> iterator = mDataArrays.iterator();
		while (iterator.hasNext()) {
			ChatMsgEntity entity = iterator.next();
			// Every matching row gets the address.
			if (entity.getFilePath().equals(latitude + "," + longitude)) {
				entity.setText(address);
			}
		}
		// 刷新聊天 列表
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新定位消息
	 */
	private void updateGpsMsgLocation() {
		// Does nothing when the list is null or empty.
		if (mDataArrays == null) {
			return;
		}
		if (mDataArrays.isEmpty()) {
			return;
		}

		// Each location row (type 3) asks for its address; the results come back through
		// onBVAddressCallback.
		Iterator<ChatMsgEntity> iterator = mDataArrays.iterator();
		while (iterator.hasNext()) {
			ChatMsgEntity entity = iterator.next();
			// Only location rows are looked up.
			if (entity.getFileType() == 3) {
				// Longitude first, then latitude.
				BVAddressHelper.getInstance().getAddress(
						entity.getLongitude(), entity.getLatitude(),
						onBVAddressCallback);
			}
		}
	}

	/**
	 * 添加 通知类或者控制类消息
	 * 
	 * @param token
	 * @param iType
	 * @param iOperate
	 */
	private void addNotifyOrCtrlMsgEntity(int token, int iType, int iOperate) {

		// Adds a local NOTIFY row that looks like my own message, using the given type and
		// operation.
		ChatMsgEntity entity = new ChatMsgEntity();
		String sBVTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		entity.setDate(sBVTime);
		updateChatMsgName(entity);
		entity.setMsgType(false);
		entity.setText("NOTIFY");
		entity.setFilePath("");
		// iType is the row's file type, which picks how the notice is drawn.
		entity.setFileType(iType);
		entity.setState(0);
		// The token parameter is stored as given.
		entity.setToken(token);
		entity.setiOperate(iOperate);

		entity.setServerIp(mcu.getServerParam().szServerAddr);
		entity.setUserName(mcu.getServerParam().szUserName);
		entity.setBelongUser(mcu.getServerParam().szUserName);
		entity.setSourceUserName(sourceUserName);

		// Same cap as elsewhere before adding.
		if (mDataArrays.size() > 10) {
			mDataArrays.remove(0);
		}
		mDataArrays.add(entity);
		newMessageChatWindow.mAdapter.notifyDataSetChanged();
		newMessageChatWindow.mListView
				.setSelection(newMessageChatWindow.mListView.getCount() - 1);
	}

	/** end: 处理消息相关 **/

	/** start: 发言与禁言时处理 **/

	protected boolean startTalk() {
		if (mcu.getMcuShareDate().isLogin() == false) {
			ToastUtils.showToastInCenter(this, getString(R.string.deviceDisconnection));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		// 大喇叭模式下 fullCallUser 为 2 时不允许发言
		if (isFullCall && fullCallUser == 2) {
			// A full-call receiver may not speak.
			return false;
		}

		// Conference info must be loaded.
		if (PrimaryActivity.getConfInfoForID(confID) == null) {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_getting_group_information));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		// My record must be known.
		BVCU_Conf_Participator_Info pInfo = ConfUtils
				.getMeParticipatorInfo(confID);

		// No toast or prompt when my record is missing.
		if (pInfo == null) {
			return false;
		}

		// 用户 若被禁言
		if (pInfo.iAllowedMediaDir == 0) {
			// Direction 0 is treated as banned.
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_you_have_been_banned));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
			return false;
		}

		// Requires a started conference with me at status 2 or 3; confBaseInfo must be non-null.
		if (confBaseInfo.iConfStatus == 1
				&& (pInfo.iStatus == 2 || pInfo.iStatus == 3)) {
			// With the standalone PTT button, direction 0 is set before posting.
			if (standalonePOC) {
				// Set before the post.
				Utils.setPttDir(0);
			}

			Log.i("NewMessageActivityTAG", "startTalk:" + bSpeak);

			// Already speaking returns false without posting again.
			if (!bSpeak) {
				// The start post decides success.
				if (ConfSpeakPost.getConfSpeakPostInstance()
						.postStartSpeak()) {
					// Cancels a pending delayed end, so a quick re-press keeps the floor.
					chatMsgHandler.removeMessages(CHAT_MSG_SPEAK_END_DELAY);
					bSpeak = true;
					return true;
				}
				Log.i("NewMessageActivityTAG", "postStartSpeak false");
			}
		} else {
			// Conference not started or not joined: a toast and the failure prompt.
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_call_not_started_or_not_joined));
			ConfStatusPromptManage.speakFailedTohesControl(this, true);
		}
		return false;
	}

	protected void endTalk() {
		Log.i("NewMessageActivityTAG", "endTalk:" + bSpeak);
		// The false argument clears the prompt rather than raising it.
		ConfStatusPromptManage.speakFailedTohesControl(this, false);

		// Without bSpeak no end is queued.
		if (bSpeak) {
			// CHAT_MSG_SPEAK_END_DELAY sends the end and clears bSpeak when the post succeeds.
			chatMsgHandler.sendEmptyMessageDelayed(
					CHAT_MSG_SPEAK_END_DELAY, endSpeakDelay);
		}

		// With the standalone PTT button and isPttHDXEnable on, the PTT state is reset to the
		// device's media direction.
		if (standalonePOC && mcu.getMPUApplication().getMpuShareDate().isPttHDXEnable()) {
			Utils.changePttState(mcu.getPUDeviceinfo().getMediaDir());
		}
	}

	/**
	 * Centered success or failure toast for a command reply.
	 */
	private void commandToast(boolean isOK) {
		if (isOK) {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_successful_operation));
		} else {
			ToastUtils.showToastInCenter(this, getString(R.string.Dispatch_operation_failed));
		}
	}

	/** end: 发言与禁言时处理 **/

	/** start: Group info change **/

	private void changeGroupInfo() {
		// Handles changed base info. In discussion mode of a started conference it ends speech; in
		// mode 1 it clears the speaker state. Then it updates the title and the stored chat row's
		// name.
		confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);

		Log.i("NewMessageActivityTAG", "changeGroupInfo:" + gson.toJson(confBaseInfo));

		if (confBaseInfo == null) {
			Log.e("NewMessageActivityTAG",
					"changeGroupInfo --> confBaseInfo == null !!");
			return;
		}

		// Discussion mode in a started conference.
		if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0
				&& confBaseInfo.iConfStatus == 1) {
			Utils.setPttDir(12);
			// bSpeak stays true, so that the delayed end posted by endTalk finds it set; case
			// 1100 clears it once the end is posted.
			endTalk();
		} else if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 1) {
			// Host mode resets PTT and drops speaker state at once.
			Utils.setPttDir(12);
			talkDescribeText.setText("");
			speakingPInfo = null;
			bSpeak = false;
		}

		// The title follows the server name.
		titleName = confBaseInfo.szName;

		titleTextView.setText(titleName);

		// The stored chat row is updated only when it exists.
		ChatListDBTools tools = ChatListDBTools.getInstance();
		tools.openDatabase();
		GroupEntity mGroupEntity = new GroupEntity();
		mGroupEntity.setName(titleName);
		// Matched by ID, server, user and source name.
		if (tools.getChatForID(confID, mcu.getServerParam().szServerAddr,
				mcu.getServerParam().szUserName,
				sourceUserName)) {
			tools.update(mGroupEntity, mcu.getServerParam().szServerAddr,
					mcu.getServerParam().szUserName,
					sourceUserName);
		}
		tools.closeDatabase();
	}

	/** end: Group info change **/





    /**
     * Handles two broadcasts. "com.mivibex.Screen" carries a status: -2 means the extra is
     * missing, -1 is a size change, 0 is video opened, and any other value is a failure.
     * "deviceinfo-result" applies the device info fetched after a video opens.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is dereferenced directly, so a broadcast without an action would throw.
            if (intent.getAction().equals("com.mivibex.Screen")) {
                // A missing status extra reads -2 and is ignored.
                int status = intent.getIntExtra("status", -2);
                if (status == -2) { // 没有status参数
                    return;
                }
                if (status == -1) { // 更新sufaceview尺寸
                    Log.i("NewMessageActivityTAG", "更新视频尺寸");
                    // Size change: the surface for this token is resized 200 ms later on the
                    // handler.
                    final int iToken = intent.getIntExtra("token", -1);
                    final int width = intent.getIntExtra("width", -1);
                    final int height = intent.getIntExtra("height", -1);
                    Log.i("NewMessageActivityTAG", "iToken=" + iToken + ", width=" + width + ", height="
                            + height);
                    Log.i("ConfStartView", "更新视频尺寸 iToken=" + iToken + ", width=" + width + ", height="
                            + height);

                    // The delay lets the size change take effect first.
                    chatMsgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confStartView.updateSurfaceSize(iToken, "", width, height,true); // 更新ui
                        }
                    }, 200);

                    return;
                }
                // Video opened: take a wake lock once, record the device ID on the entity and ask
                // for its device info.
                if (status == 0) { // 视频开启成功
                    Log.i("NewMessageActivityTAG", "视频开启成功");
                    final int iToken = intent.getIntExtra("token", -1);
                    int width = intent.getIntExtra("width", -1);
                    int height = intent.getIntExtra("height", -1);
                    String deviceID = intent.getStringExtra("deviceID");
                    Log.i("NewMessageActivityTAG", "iToken=" + iToken + ", width=" + width + ", height="
                            + height+", deviceId="+deviceID);
                    // 获取电源锁，保持屏幕常亮
                    if (mWakeLock == null) {
                        // FULL_WAKE_LOCK keeps the screen on; taken once and released in
                        // releaseWakeLock.
                        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        mWakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mcu lock");
                        mWakeLock.acquire();
                        Log.i("NewMessageActivityTAG", "acquire WakeLock");
                    }

                    // Opens with no entity for this token are ignored.
                    VideoPreviewEntity tempEntity = mcu.getConnection().getVideoPreviewManager().getEntityByToken(iToken);
                    if(tempEntity==null){
                        Log.i("NewMessageActivityTAG", "未开启视频");
                        return;
                    }

                    // Created on the first successful video open.
                    if(cmdManager==null){
                        cmdManager=new CmdManager(mcu);
                    }
                    // The device ID is stored so the device info reply can find this entity.
                    tempEntity.setDeviceID(deviceID);
                    // The reply arrives as the deviceinfo-result broadcast.
                    cmdManager.QueryDeviceInfo(deviceID);

                    return;
                }
                // 失败
                Log.i("NewMessageActivityTAG", "视频开启失败");
                // Any other status is a failure for this token.
                final int iToken = intent.getIntExtra("token", -1);
                Toast.makeText(mcu, getString(R.string.VideoFailing), Toast.LENGTH_SHORT).show();
                // The video view marks this token's video as failed.
                confStartView.openVideoFailed(iToken);

            }else if("deviceinfo-result".equals(intent.getAction())){
                // The info comes from the application, not from the intent.
                BVCU_PUCFG_DeviceInfo deviceInfo = mcu.getDeviceInfo();
                if(deviceInfo == null) {
                    Log.d("NewMessageActivityTAG", "device info is null");
                    return;
                }
                Log.d("NewMessageActivityTAG", "get device info: " + gson.toJson(deviceInfo));
                // The result is applied to each shown entity whose device ID is the one queried.
                for (VideoPreviewEntity entity : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().values()) {
                    // Entities without a device ID are skipped.
                    if(entity.getDeviceID() != null && entity.getDeviceID().equals(deviceInfo.szID)){
                        // Any PTZ count above zero enables PTZ, which showPTZ checks.
                        entity.setSupportPTZ(deviceInfo.iPTZCount > 0 ? true : false);
                    }
                }
            }
        }
    }
    // 向服务器查询消息
    protected void queryFromServer() {
        // Builds and sends one history search. Group chats filter by conference ID with an empty
        // receiver. Single chats filter with me as receiver and the other side as sender, in the
        // device ID field for CU_, UA_ or PU_ names and the user ID field otherwise.
        Log.i("NewMessageActivityTAG", "sourceUserName=" + sourceUserName + ", onePageCount=" + onePageCount
                + ",currentIndex=" + currentIndex);

        // A new filter every time.
        imMsgFilter = new BVCU_Search_IMMsgFilter();

        // A null source name means a group search.
        if (sourceUserName == null) { // 查询所有消息
            imMsgFilter.szRecvUserID = "";// 设置接收端账号为空

            imMsgFilter.szConfID = confID;
        } else {
            // Single chat: the receiver is me.
            imMsgFilter.szRecvUserID = mcu.getServerParam().szUserName; // 接收端为自己
            // Device-style names go in the device field.
            if (sourceUserName.startsWith("CU_") || sourceUserName.startsWith("UA_") || sourceUserName.startsWith("PU_")) {
                imMsgFilter.szSendDevID = sourceUserName; // 发送端为对方
            } else {
                imMsgFilter.szSendUserID = sourceUserName; // 发送端为对方
            }
        }
        // Fixed filter values for every search.
        imMsgFilter.iHasBeenRecv = -1;
        imMsgFilter.iMsgType = 0;
        imMsgFilter.iOption = 0;
        // The range runs from endTime at 000000 to currentShowTime at 235959, in seconds since the
        // epoch.
        imMsgFilter.iEndTime = BVTimeUtils.getMilliseconds(currentShowTime + "235959", "yyyyMMddHHmmss")
                / 1000;// 结束时间
        // Seconds, from milliseconds divided by 1000.
        imMsgFilter.iStartTime = BVTimeUtils.getMilliseconds(endTime + "000000", "yyyyMMddHHmmss") / 1000;// 开始时间
        searchInfo = new BVCU_SearchInfo();
        // Type 9 search of onePageCount items starting at currentIndex.
        searchInfo.iType = 9;
        searchInfo.iCount = onePageCount;// 搜索个数
        // The offset moves forward as pages arrive.
        searchInfo.iPostition = currentIndex;// 搜索开始位置

        // The option depends on whether a conference ID was set.
        setMsgFilterOption(imMsgFilter);
        // Cleared so only this page's rows are collected.
        refreshMsgList.clear();
        // The token is kept so only this search's response is used.
        queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);
        Log.i("NewMessageActivityTAG", "查询服务器消息 : " + queryHistoryMsgToken + " currentIndex :"
                + currentIndex);
    }

    // 查找历史消息时设置过滤标记
    private void setMsgFilterOption(BVCU_Search_IMMsgFilter msgFilter) {
        // Option 17 without a conference ID, 32 with one, following the notes in this method.
        if (TextUtils.isEmpty(msgFilter.szConfID)) { // 没有设置会议ID
            // Used when no conference ID is set.
            msgFilter.iOption = 17; // 同时也要填写接收端以及发送端
        } else {
            // 设置会议ID后,过滤中不能再设置接收端
            msgFilter.iOption = 32;
        }
    }

    /**
     * 处理选取图片、位置、文件和视频后的返回结果
     * <p>
     * RESULT_OK = -1 表示返回成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 images, 1 location, 2 file, 3 video.
        super.onActivityResult(requestCode, resultCode, data);
        // Images use Matisse's result list.
        if (requestCode == 0) {
            // 选取图片
            if (resultCode == RESULT_OK) {
                // Several picks go to addUploadFileList as one batch. A single pick must exist, be
                // non-empty and be at most 10 * 1024 * 1024 = 10485760 bytes.
                if (data != null && null != Matisse.obtainPathResult(data).get(0)) {

                    // A batch skips the size checks.
                    if (Matisse.obtainPathResult(data).size() > 1) {
                        IMControl.addUploadFileList(Matisse.obtainPathResult(data), confID, sourceUserName);
                    } else {
                        // Single picks are checked and sent on their own.
                        String path = Matisse.obtainPathResult(data).get(0);
                        try {
                            File file = new File(path);
                            // Missing or empty files show an error toast.
                            if (!file.exists() || file.length() == 0) {
                                ToastUtils.showToast(NewMessageActivity.this,
                                        getString(R.string.ErrorFile));
                                return;
                            }

                            // getFileSize reads available(), so sizes above the int range cannot
                            // be seen.
                            if (getFileSize(file) > 10 * 1024 * 1024) {
                                ToastUtils.showToast(NewMessageActivity.this,
                                        getString(R.string.ChatMsgPhotoOverSize));
                                return;
                            }
                        } catch (Exception e) {
                            Log.d("NewMessageActivityTAG", e.getMessage());
                            ToastUtils.showToast(NewMessageActivity.this,
                                    getString(R.string.ErrorFile));
                            return;
                        }
                        // Images are sent as photos, anything else as files.
                        if (FileUtils.getFileType(path) == 1) {
                            sendPhoto(path);
                        } else {
                            sendFile(path);
                        }
                    }
                }
            }
        } else if (requestCode == 1) {
            // 位置
            if (data != null) {
                // Location extras default to 0 when missing.
                double la = data.getDoubleExtra("la", 0);
                double lo = data.getDoubleExtra("lo", 0);
                String addr = data.getStringExtra("addr");

                // The location result is not checked for RESULT_OK.
                sendLocation(la, lo, addr);
            }
        } else if (requestCode == 2) {
            // 文件
            if (resultCode == RESULT_OK) {
                // Only a result with a data URI is handled.
                if (data.getData() != null) {
                    final Uri uri = data.getData();
                    try {
                        // Paths containing /storage/emulated/0 are trimmed to start there.
                        String path = GetPathFromUri4kitkat.getPath(this.getApplicationContext(), uri);
                        // Trimmed to the shared storage root.
                        if (path != null && path.contains("/storage/emulated/0")) {
                            sendFile(path.substring(path.indexOf("/storage/emulated/0")));
                        } else {
                            sendFile(path);
                        }

                    } catch (Exception e) {
                        // When resolving throws, the URI path is trimmed the same way.
                        if (uri.getPath().contains("/storage/emulated/0")) {
                            int start = uri.getPath().indexOf("/storage/emulated/0");
                            sendFile(uri.getPath().substring(start));
                        } else {
                            Log.d("NewMessageActivityTAG", "uri.getPath() : " + uri.getPath());
                            // Otherwise the first five characters of the URI path are dropped.
                            sendFile(uri.getPath().substring(5));
                        }
                        Log.d("NewMessageActivityTAG", "get file path error : " + e.getMessage());
                    }

                }
            }
        } else if (requestCode == 3) {
            // 视频
            if (resultCode == RESULT_OK) {
                // Video results carry the path in the fileUrl extra.
                Bundle bundle = data.getExtras();
                String vPath = (String) bundle.get("fileUrl");
                // Images are sent as photos, anything else as files.
                if (FileUtils.getFileType(vPath) == 1) {
                    sendPhoto(vPath);
                } else {
                    sendFile(vPath);
                }

            }
        }
    }

    /**
     * Returns the byte count from FileInputStream.available(), 0 for a missing or unreadable file.
     */
    private long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() gives the remaining bytes as an int.
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 逐个邀请所有 先判断是否在线
     */
    protected void inviteEveryone() {
        // A conference whose base info shows it not started gets a toast; missing base info still
        // invites.
        if (confBaseInfo != null && confBaseInfo.iConfStatus != 1) {
            ToastUtils.showToast(NewMessageActivity.this,
                    getString(R.string.Dispatch_call_not_started_or_not_joined));

        } else {
            // 逐个邀请, from a copy: the main thread clears and refills userList on conference events
            final ArrayList<UserEntity> members = new ArrayList<>(userList);
            // A background thread invites members one at a time, 200 ms apart, skipping me,
            // pending responders and anyone whose status is not 1.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < members.size(); i++) {
                        // My own entry is skipped.
                        if (mcu.getServerParam().szUserName
                                .equals(members.get(i).getpInfo().szUserName)) {
                            continue;
                        }

                        // Pending responders are skipped.
                        if (members.get(i).isPendingResponse()) {
                            continue;
                        }

                        // Only status 1 is invited.
                        if (members.get(i).getpInfo().iStatus != 1)
                            continue;

                        inviteJoin(members.get(i).getpInfo());

                        Log.d("NewMessageActivityTAG", "邀请 ："
                                + members.get(i).getpInfo().szUserName);
                        try {
                            // 200 ms between invites.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }



    protected boolean isConfStart() {
        // 判断会议是否已经开始
        confBaseInfo =PrimaryActivity.getBaseInfoForID(confID);
        // Re-reads base info as a side effect; missing or unstarted conferences show a toast and
        // return false.
        if (confBaseInfo == null || confBaseInfo.iConfStatus != 1) {
            Toast.makeText(this, R.string.MeetinNotStarted, Toast.LENGTH_SHORT).show();
            Log.i("NewMessageActivityTAG", "会议未开始:"+confID);
            return false;
        }

        return true;
    }



    /**
     * Toggles my own video with a JSON command. An empty video ID applies for video with ID "UA_"
     * plus the upper-case device ID at index 0; any other value ends it.
     */
    protected void openMeVideo() {
        if (mcu.getMcuShareDate().isLogin() == false) {
            // A length of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, getString(R.string.NotLogin), 0).show();
            return;
        }

        // isConfStart shows its own toast.
        if(!isConfStart()){
            return;
        }

        BVCU_Conf_Participator_Info me = null;
        for (UserEntity tempUser : onLineUserInMeetingList) {
            if (IMControl.isMe(tempUser.getpInfo())) {
                me = tempUser.getpInfo();
                break;
            }
        }
        // Not in the meeting: a toast instead.
        if (me == null
                || (me.iStatus != 2 && me.iStatus != 3)) {
            Toast.makeText(this, R.string.NotJoinedMeeting, Toast.LENGTH_SHORT).show();
            return;
        }

        // The data object is serialized to a JSON string nested inside the command entity.
        IMControl.JsonCmdEntity entity = new IMControl.JsonCmdEntity();
        IMControl.JsonCmdDataEntity data = new IMControl.JsonCmdDataEntity();
        data.memberID = "";
        // An empty video ID means my video is off, so video is applied for.
        if ("".equals(me.szVideoID)) {
            // 申请视频
            entity.url = "/imgroup/conference/video/apply/" + confID;
            data.video = new IMControl.JsonCmdDataVideoEntity();
            // The device ID is upper-cased after the UA_ prefix.
            data.video.id = "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase();
            data.video.index = 0;
        } else {
            // 结束视频
            entity.url = "/imgroup/conference/video/end/" + confID;
        }
        // data is itself JSON text inside the outer JSON.
        entity.data = gson.toJson(data);

        String jsonStr = gson.toJson(entity);

        Log.i("NewMessageActivityTAG", "me video:" + jsonStr);

        // Sent through this conference's control channel.
        IMControl.jsonCmdForControl(confID, jsonStr);
    }



    /**
     * The creator confirms in a dialog before the screen finishes. The receiver may leave only
     * when the creator's status is not 2 or 3.
     */
    private void finishFullCall() {
        // Creator: ask first.
        if (fullCallUser == 1) {
            AlertDialog.Builder build = new AlertDialog.Builder(NewMessageActivity.this);
            build.setTitle(getString(R.string.Remind));
            build.setMessage(getString(R.string.SureEndAllCall));
            // On confirm, DispatchActivity is reopened if gone, then finish() ends the call.
            build.setPositiveButton(getString(R.string.BW_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Reopened only when the dispatch screen is gone.
                    if (mcu.getDispatchActivity() == null) { // 调度活动已销毁
                        Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
                        startActivity(intent);
                    }

                    // finish() deletes the full call.
                    NewMessageActivity.this.finish();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            build.setNegativeButton(getString(R.string.BwCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            build.create().show();
        } else if (fullCallUser == 2) {
            // Receiver: blocked while the creator is still in.
            BVCU_Conf_Info info = PrimaryActivity.getConfInfoForID(confID);
            if (info != null && info.pCreator != null) {
                // The creator's record is looked up by user name and used without a null check.
                BVCU_Conf_Participator_Info pInfo = ConfUtils.getParticipatorInfoForName(confID,
                        info.pCreator.szUserName);
                // Creator at status 2 or 3 blocks leaving.
                if (pInfo.iStatus == 2 || pInfo.iStatus == 3) {
                    ToastUtils.showToastInCenter(NewMessageActivity.this, getString(R.string.FullCallInProgressUnableToExit));
                    return;
                }
            }

            // Reopened only when the dispatch screen is gone.
            if (mcu.getDispatchActivity() == null) { // 调度活动已销毁
                Intent intent = new Intent(NewMessageActivity.this, DispatchActivity.class);
                startActivity(intent);
            }

            NewMessageActivity.this.finish();
        }
    }


    // 消息是不是过滤条件
    private boolean isCurrentSingleChat() {
        // Group chats accept every message.
        if (!bSingleChat) { // 是会议聊天
            return true;
        }

        // Single chats accept only when the conference ID equals the source user name.
        if (!confID.equals(sourceUserName)) {
            return false;
        }

        return true;
    }




    /**
     * Opens the PTZ panel for a user whose video is open and whose device supports PTZ, set by the
     * deviceinfo-result broadcast. Asking again for the same user while it shows is ignored;
     * another user replaces it.
     */
    public void showPTZ(String targetUserName) {
        // Same user while showing: nothing.
        if(ptzPopupWindow!=null&&ptzPopupWindow.isShowing()){
            if(currentPtzUserName.equals(targetUserName)){ // 不在显示
                return;
            }
            ptzPopupWindow.dismiss();
        }

        // Recorded before the checks.
        currentPtzUserName=targetUserName;
        Log.i("NewMessageActivityTAG", "target userName="+targetUserName);
        // Keyed by user name, or ID when the name is empty.
        VideoPreviewEntity tempEntity=mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(targetUserName);
        if(tempEntity==null){
            Log.i("NewMessageActivityTAG", "tempEntity is null");
            Toast.makeText(mcu, R.string.pleaseOpenVideo, Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceId=tempEntity.getDeviceID();
        // Set from the device info reply.
        boolean supportPTZ=tempEntity.isSupportPTZ();

        Log.i("NewMessageActivityTAG", "ptz,deviceId="+deviceId);

        // No PTZ support: a toast.
        if(!supportPTZ){
            ToastUtils.showToast(mcu, mcu.getString(R.string.NotSupportPTZ));
            return;
        }

        // The member popup closes first so the PTZ panel is visible.
        if (newMessageMemberPopupWindow != null) {
            newMessageMemberPopupWindow.dismiss();
        }

        // The last argument 2 is passed through unchanged, as for the map popup.
        ptzPopupWindow=new ShowPTZPopupWindow(this,deviceId,2);
        ptzPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }
}
