package com.mivibex.dispatch;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.CmdManager;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.entity.ChatDownloadMsgProgressEntity;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatMsgsEditEntity;
import com.mivibex.dispatch.entity.ChatUploadFileEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.ConfStartView;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sync.FileSync2;
import com.mivibex.view.ShowMapPopupWindow;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen for a conference or a single chat. Server events arrive as numbered messages on
 * chatMsgHandler and update the message list, the user list and the speaking state.
 */
public class NewMessageActivity extends MainBaseActivity
        implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

    // 日志名称
    protected final String TAG = "NewMessageActivityTAG";

    /**
     * Empty until set; handlers compare incoming IDs against it with equals, so it must not be
     * null.
     */
    public String confID = "";                                      // 会议ID、临时会议ID
    public BVCU_Conf_BaseInfo confBaseInfo;

    private int sourceApplierID = -1;
    public NewMessageChatWindow newMessageChatWindow;//默认聊天窗口
    private NewMessageMoreWindow newMessageMoreWindow;//更多窗口
    private ConfStartView confStartView;
    protected boolean FCspeak = false;
    protected boolean canSpeak = false;
    public TextView talkDescribeText;
    private PopupWindow mapPopupWindow;
    protected Gson gson;
    private BVCU_Conf_Participator_Info speakingPInfo;                //当前正在说话人
    private int videoToken = -1;
    private boolean bSpeak = false;
    protected int queryHistoryMsgToken = -1;
    private boolean isFirstCombineMsg = true;
    private int currentIndex = 0;
    private boolean isEventSource = false;

    protected boolean isFullCall = false;
    protected int fullCallUser = 0;

    private boolean bCallReturn = true;
    private HashMap<String, Integer> userStateList = new HashMap<String, Integer>();
    // 最近一次的临时会议ID
    private String tempLastConfID = "";

    /*
     * 图片尺寸
     */
    private int screenWidth = 200;
    private int screenHeight = 200;
    /**
     * Messages currently shown by the chat adapter; adapter positions are indexes into this list.
     */
    public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private MCUApplication mcu;
    private ArrayList<ChatMsgEntity> refreshMsgList = new ArrayList<ChatMsgEntity>();

    private ArrayList<UserEntity> onLineUserInMeetingList;
    protected boolean bSingleChat = false;

    private UserEntity meEntity = null;
    public String speakname = "";
    private BVCU_Conf_Participator_Info kickParticipatorInfo;

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views directly.
     */
    public Handler chatMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returning here for the user's own speak-start when bSpeak is false skips setting
            // speakingPInfo and the mic icon update below; only the user list has been refreshed
            // by then.
            super.handleMessage(msg);
            BVCU_Conf_Participator_Info myPInfo;
            boolean speakOk = false;
            switch (msg.what) {
                case 1300:
                case 1400:
                    if (!bSingleChat) {
                        String updatedConfID = (String) msg.obj;
                        // A null conference ID applies to every conference; otherwise only updates
                        // for this conference refresh the view.
                        if (updatedConfID == null || NewMessageActivity.this.confID.equals(updatedConfID)) {
                            Log.i(TAG, "CHAT_MSG_PENDING_RESPONSE_UPDATE or CHAT_MSG_USER_LIST_UPDATE");
                            refreshUserList();
                            updateConfInfoState();
                        }
                    }
                    break;
                case 1500:
                    String id = (String) msg.obj;
                    if (id.equals(confID)) {
                        // The prompt depends on the shared headset count: zero or less asks the
                        // user to press PTT.
                        if (mcu.getMcuShareDate().getiTotalHeadsetCount() <= 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.pressPTTSpeak), Toast.LENGTH_LONG).show();
                            talkDescribeText.setText(getString(R.string.pressPTTSpeak));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.EveryoneIsSpeaking), Toast.LENGTH_LONG).show();
                            talkDescribeText.setText(getString(R.string.EveryoneIsSpeaking));
                        }
                    }
                    break;
                case 1200:
                    initConfState();        // 来电时初始化当前会议状态
                    break;
                case 1101:
                    BVCU_Conf_Participator_Info meParticipatorInfo = ConfUtils.getMeParticipatorInfo(confID);
                    if (meParticipatorInfo == null) {
                        // 自己的成员信息还未获取到，稍后重试
                        chatMsgHandler.sendEmptyMessageDelayed(1101, 300);
                    } else {
                        initMoreState();
                        // The invite entry is hidden when bit 0 of the low-order part of iPower is
                        // clear.
                        if ((Utils.lowOrder(meParticipatorInfo.iPower) & 1) != 1) {
                            newMessageMoreWindow.inviteNewUser.setVisibility(View.GONE);
                        }
                        // When the conference status is 1, the app requests to return to it and
                        // replays the current speaker through case 114, so the speaker text is
                        // restored.
                        if (PrimaryActivity.getBaseInfoForID(confID).iConfStatus == 1) {
                            Log.i(TAG, "returnToken:" + IMControl.requestReturnConf(confID, meParticipatorInfo));
                            BVCU_Conf_Participator_Info confSpeakPInfo = PrimaryActivity.getConfSpeakPinfoForConfID(confID);
                            if (confSpeakPInfo != null) {
                                BVHandlerUtils.sendMessage(chatMsgHandler, 114, confSpeakPInfo);
                            }
                        }
                    }
                    break;
                case 1999:
                    ChatMsgEntity toSendMsg = getChatMsgForToken(msg.arg1);
                    if (toSendMsg != null) {
                        newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, mDataArrays.indexOf(toSendMsg));
                    }
                    break;
                case 2300:
                    if (isFullCall) {
                        BVCU_Conf_Participator_Info participatorInfo;
                        String msgContent;
                        if (fullCallUser == 1) {
                            participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;

                            // Name precedence is alias, then member name, then "[userName] ", then
                            // "[szID] ". Example: alias empty and member name "Team A" gives "Team
                            // A"; all three empty gives "[" + szID + "] ".
                            msgContent = "[" + participatorInfo.szID + "] ";
                            if (!TextUtils.isEmpty(participatorInfo.szAliasName)) {
                                msgContent = participatorInfo.szAliasName;
                            } else if (!TextUtils.isEmpty(participatorInfo.szMemberName)) {
                                msgContent = participatorInfo.szMemberName;
                            } else if (!TextUtils.isEmpty(participatorInfo.szUserName)) {
                                msgContent = "[" + participatorInfo.szUserName + "] ";
                            }

                            // The first report for a user only records the status and announces a
                            // join if it is 2; later reports announce only a change to 2 (join) or
                            // to 0/1 (leave). Any other status is neither stored nor announced.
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
                            participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                            BVCU_Conf_Info confInfo = PrimaryActivity.getConfInfoForID(confID);
                            // When fullCallUser is 2, the user leaves and closes the screen once
                            // the creator's status is neither 2 nor 3.
                            if (confInfo != null && confInfo.pCreator != null && confInfo.pCreator.szUserName.equals(participatorInfo.szUserName)) {
                                if ((participatorInfo.iStatus != 2) && (participatorInfo.iStatus != 3)) {
                                    IMControl.requestLeaveConf(confID);
                                    finish();
                                }
                            }
                        }
                    }
                    break;
                case 2301:
                    if (isFullCall && fullCallUser == 1) {
                        BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                        // A participator with status 1 is invited back automatically.
                        if (participatorInfo.iStatus == 1) {
                            inviteJoin(participatorInfo);
                        }
                    }
                    break;
                case 2302:
                    if (isFullCall && fullCallUser == 1) {
                        String userName = (String) msg.obj;
                        send(userName + getString(R.string.CalledByAdmin));
                    }
                    break;
                case 1900:
                    if (isCurrentSingleChat()) {
                        //单人聊天
                        ChatMsgsEditEntity gpsMsgEditEntity = (ChatMsgsEditEntity) msg.obj;
                        BVCU_IM_Msg gpsMsg = gpsMsgEditEntity.getMsg();
                        String gpsStr = gpsMsgEditEntity.getData();
                        showLocation(gpsStr, gpsMsg);
                    }
                    break;
                case 1901:
                    // 单人聊天时把收到的消息加入聊天列表
                    if (isCurrentSingleChat()) {
                        ChatMsgsEditEntity editEntity = (ChatMsgsEditEntity) msg.obj;
                        BVCU_IM_Msg imMsg = editEntity.getMsg();
                        ChatMsgEntity received = new ChatMsgEntity();
                        received.setDate(ChatHandler.getMsgDataFromServer(imMsg.stSendTime));
                        received.setMsgID(imMsg.iMsgID);
                        received.setSzTargetID(imMsg.szTargetID);
                        received.setSzSourceID(imMsg.szSourceID);
                        // The sender name comes from the PU lookup for chat type 1 and from the CU
                        // lookup for chat type 0; any other type leaves the name unset.
                        if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 1) {
                            received.setName(mcu.getChatHandler().getNamePU(confID, imMsg.szSourceID, received));
                        } else if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 0) {
                            received.setName(mcu.getChatHandler().getNameCU(imMsg.szSourceID, confID, imMsg, received));
                        }
                        received.setMsgType(true);
                        received.setText(editEntity.getText());
                        received.setFilePath("");
                        received.setState(0);
                        // Trims before adding, so the list never grows past 11 through this path:
                        // 11 entries lose one and gain one, while 10 entries keep all and grow to
                        // 11. Index 0 is the oldest only if the previous sort put it first.
                        if (mDataArrays.size() > 10) {
                            mDataArrays.remove(0);
                        }
                        // Call messages (types 9 and 10) keep the call ID in the file path field
                        // and carry duration and answer state. Type 12 also keeps the control
                        // operation.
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
                        // Sorting runs after the add, so the new message takes its place by order
                        // rather than simply being appended at the end.
                        mDataArrays.add(received);
                        sortDataArrays();
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                        newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
                        updateNotReadView();
                    }
                    break;
                case 112:
                    if (bSingleChat) {
                        break;
                    }
                    // Case 112 does nothing in single chat. In a full call where fullCallUser is
                    // 1, it starts polling through 2200 until the user may speak.
                    IMControl.requestInviteConf(confID);
                    mcu.setLastGroupConfID(confID);
                    initDiscussMode(confBaseInfo);
                    if (isFullCall && fullCallUser == 1) {
                        chatMsgHandler.sendEmptyMessage(2200);
                    }
                    Log.i(TAG, "CHANGE_CONF_START");
                    refreshUserList();
                    break;
                case 113:
                    Log.i(TAG, "CHANGE_CONF_STOP");
                    refreshUserList();
                    speakingPInfo = null;
                    talkDescribeText.setText("");
                    speakname = "";
                    bSpeak = false;
                    break;
                case 114:
                    Log.i(TAG, "CHANGE_CONF_SPEAK_START");
                    BVCU_Conf_Participator_Info speakStartpInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    speakname = speakStartpInfo.szUserName;
                    /**刷新发言人**/
                    refreshUserList();
                    boolean alreadySpeak = false;
                    if (confBaseInfo == null) {
                    } else {
                        // When the speak mode is 0, any speaker produces the generic speaking
                        // text, and bSpeak becomes true if the speaker is the user.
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
                case 115:
                    Log.i(TAG, "CHANGE_CONF_SPEAK_STOP");
                    speakname = "";
                    speakingPInfo = null;
                    endTalk();
                    // bSpeak is cleared here only in speak mode 0; in other modes it is left for
                    // case 1100 to reset.
                    if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                        bSpeak = false;
                    }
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
                    // Status 3 marks a participant who is speaking; the generic text stays if
                    // anyone else still has it.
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
                case 1601:
                    BVCU_Conf_Participator_Info bvcu = (BVCU_Conf_Participator_Info) msg.obj;
                    IMControl.confParticipatorInviteSpeak(confID, bvcu);
                    break;
                /*停止某个与会用户发言*/
                case 1602:
                    BVCU_Conf_Participator_Info stoppInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    IMControl.confParticipatorTerminateSpeak(confID, stoppInfo);
                    break;
                /*禁言*/
                case 1603:
                    BVCU_Conf_Participator_Info pInfoForStopSpeker = (BVCU_Conf_Participator_Info) msg.obj;
                    // A participant who is speaking is stopped first, then muted by setting
                    // iAllowedMediaDir to 8. This changes the object passed in msg.obj.
                    if (pInfoForStopSpeker.iStatus == 3) {//停止发言
                        IMControl.confParticipatorTerminateSpeak(confID, pInfoForStopSpeker);//先让停止发言
                    }
                    pInfoForStopSpeker.iAllowedMediaDir = 8;//禁言
                    Log.i(TAG, "禁言：" + gson.toJson(pInfoForStopSpeker));
                    IMControl.confParticipatorModify(confID, pInfoForStopSpeker);
                    break;
                case 1604:
                    BVCU_Conf_Participator_Info pInfoForRecoverSpeker = (BVCU_Conf_Participator_Info) msg.obj;
                    // The value 12 restores speaking, the reverse of the 8 set in 1603.
                    pInfoForRecoverSpeker.iAllowedMediaDir = 12;//恢复发言
                    IMControl.confParticipatorModify(confID, pInfoForRecoverSpeker);
                    break;
                case 1605:
                    // The target is kept in a field; a negative result from the remove call is
                    // shown raw as "error" followed by the code.
                    kickParticipatorInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    int removeResult = IMControl.confParticipatorRemove(confID, kickParticipatorInfo);
                    if (removeResult < 0) {
                        ToastUtils.showToast(NewMessageActivity.this, "error" + removeResult);
                    }
                    break;
                case 2200:
                    myPInfo = ConfUtils.getMeParticipatorInfo(confID);
                    if (myPInfo == null) {
                        Log.d(TAG, "myPInfo is null!");
                    } else if (myPInfo.iStatus != 2) {
                        Log.d(TAG, "speak not ok!");
                    } else {
                        speakOk = true;
                    }
                    if (!speakOk) {
                        // Polls every 200 ms with no upper limit until the user's own participator
                        // status is 2, then sets canSpeak. removeMessages drops any extra 2200
                        // messages already queued, so several polls started together stop at once.
                        chatMsgHandler.sendEmptyMessageDelayed(2200, 200);
                    } else {
                        canSpeak = true;
                        chatMsgHandler.removeMessages(2200);
                    }
                    break;
                case 2502:
                    openMeVideo();
                    break;
                case 1991:
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    //获取剪贴板管理服务
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("copy", entity.getText()));
                    break;
                case 1992:
                    if (msg.obj instanceof ChatMsgEntity) {
                        ChatMsgEntity entity1 = (ChatMsgEntity) msg.obj;
                        ChatListDBTools helper = ChatListDBTools.getInstance();
                        helper.openDatabase();
                        // The message is deleted from the database by its id and then removed from
                        // the list by equality.
                        helper.deleteMsgByID(entity1.getId());
                        helper.closeDatabase();
                        mDataArrays.remove(entity1);
                        newMessageChatWindow.mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1905:
                    ChatUploadFileEntity uploadFile = (ChatUploadFileEntity) msg.obj;
                    ChatMsgEntity chatMsgSendingEntity = getChatMsgForToken(uploadFile.getToken());
                    if (chatMsgSendingEntity != null) {
                        boolean pass = uploadFile.getState() == 0;
                        Log.i(TAG, "CHAT_MSG_SEND_RESPONSE_UPLOAD - success: " + pass);
                        if (pass) {
                            int token = -1;
                            BVCU_IM_File fileInfo = new BVCU_IM_File();
                            fileInfo.szID = uploadFile.getID();
                            fileInfo.szFilePath = uploadFile.getPath();
                            chatMsgSendingEntity.setNruPath(uploadFile.getPath());
                            chatMsgSendingEntity.setNruID(uploadFile.getID());

                            String localPath = uploadFile.getLocalPath();
                            File tempFile = new File(localPath);
                            if (tempFile.exists())
                                fileInfo.iFileSize = (int) tempFile.length();
                            if (chatMsgSendingEntity.getFileType() == 1) {
                                token = IMControl.sendPicMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 2) {
                                // The file time is multiplied by 1000 for iDuration, e.g. 5
                                // becomes 5000.
                                fileInfo.iDuration = chatMsgSendingEntity.getFileTime() * 1000;
                                token = IMControl.sendAudioMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 4) {
                                fileInfo.iDuration = chatMsgSendingEntity.getFileTime() * 1000;
                                token = IMControl.sendConfAudioMsg(confID, fileInfo, getSourceApplierID());
                            } else if (chatMsgSendingEntity.getFileType() == 9) {
                                token = IMControl.sendFileMsg(confID, 4, fileInfo, getSourceApplierID());
                            }
                            // The token is written back by identity (==) to both the displayed
                            // list and the global sending list, so a later response carrying the
                            // token (1999) finds this same object. A file type other than 1, 2, 4
                            // or 9 leaves the token at -1.
                            for (ChatMsgEntity msgEntity : mDataArrays) {
                                if (msgEntity == chatMsgSendingEntity) {
                                    msgEntity.setToken(token);
                                    break;
                                }
                            }
                            for (ChatMsgEntity chatMsgEntity : mcu.getChatMsgSendingList()) {
                                if (chatMsgEntity == chatMsgSendingEntity) {
                                    chatMsgEntity.setToken(token);
                                    break;
                                }
                            }
                        } else {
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
                            // The whole displayed list is replaced by the result for this token,
                            // so entity references taken from the old list no longer point into
                            // mDataArrays.
                            mDataArrays = getChatMsgListForToken(uploadFile.getToken());
                            sortDataArrays();

                            newMessageChatWindow.mAdapter.notifyDataSetChanged();

                            dbHelper.closeDatabase();
                            // The entry leaves the global sending list only on failure and only
                            // after the database is closed; on success it stays there with its new
                            // token.
                            PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), uploadFile.getToken());
                        }
                    }

                    break;
                case 2100:
                    long msgTime = (Long) msg.obj;
                    // The row is found by msgID; when no message matches, indexOf gives -1.
                    int index = mDataArrays.indexOf(getChatMsgForMsgID(msgTime));
                    newMessageChatWindow.mAdapter.notifyDataSetChanged(newMessageChatWindow.mListView, index);

                    newMessageChatWindow.scheduleUpdateScrollToBottomButtonVisibility();
                    break;
                case 1100:
                    if (!bSingleChat) {
                        BVLog.d(TAG, "CHAT_MSG_SPEAK_END_DELAY bSpeak : " + bSpeak);
                        if (bSpeak) {
                            //播放结束发言声音
                            PlayConfBell.playBell(NewMessageActivity.this, R.raw.end);
                            // bSpeak is cleared only when posting the end of speech reports
                            // success, so a failed post leaves it set.
                            if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
                                bSpeak = false;
                            }
                            if (mcu.getMcuShareDate().isVoiceFragment()) {
                                // With voice fragments enabled, the recording is finalized and
                                // sent 150 ms later by case 2000.
                                chatMsgHandler.sendEmptyMessageDelayed(2000, 150);
                                Log.d(TAG, "结束发言");
                            }
                        }
                    }
                    break;
                case 2000:
                    if (mcu.getMcuShareDate().isVoiceFragment()) {
                        AudioHelper.GetAudioHelper().voiceFragmentEnd();//停止语音流的录制
                    }
                    Log.d(TAG, "文件路径 ： " + mcu.getConfAudioFileEntity().getFilePath());
                    Log.d(TAG, "文件时间 ： " + mcu.getConfAudioFileEntity().getFileLength());
                    BVLog.d(TAG, "语音片段路径 = " + mcu.getConfAudioFileEntity().getFilePath());
                    if (mcu.getConfAudioFileEntity().getFilePath() != null) {
                        String filePath = mcu.getConfAudioFileEntity().getFilePath();
                        File audioFile = new File(filePath);
                        if (audioFile.exists() && audioFile.length() > 0 && mcu.getConfAudioFileEntity().getFileLength() > 0) {

                            // Only fragments with a non-empty file and a length of at least 2 are
                            // sent; a length of 1 shows the too-short toast.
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
                        // The shared audio entity is reset whenever a path was present, whether or
                        // not anything was sent, so the same fragment is never sent twice.
                        mcu.getConfAudioFileEntity().setFileLength(0);
                        mcu.getConfAudioFileEntity().setFilePath(null);
                    }
                    break;
                case 1701:
                    BVCU_Conf_Participator_Info pinfo = (BVCU_Conf_Participator_Info) msg.obj;
                    //invite join conf
                    inviteJoin(pinfo);
                    break;
                case 1702:
                    // Speaker, video and other control requests are dropped while the conference
                    // is not started.
                    if (!isConfStart()) return;
                    BVCU_Conf_Participator_Info pInfo = (BVCU_Conf_Participator_Info) msg.obj;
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
                case 1703:
                    Log.i(TAG, "CANCEL_SPEAKER");
                    confStartView.exitSpeakerMode();
                    break;
                case 1704:
                    //打开视频预览
                    if (!isConfStart()) return;
                    boolean isLow = Utils.isMemorySufficient(mcu);
                    Log.i(TAG, "isLow=" + isLow);
                    // A false result from isMemorySufficient blocks opening the preview.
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
                case 1705:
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
                case 1706:
                    //查看用户信息
                    if (isFullCall()) {
                        return;
                    }

                    if (getUserType() == 1) {
                        return;
                    }
                    BVCU_Conf_Participator_Info termPInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    Intent intent = new Intent(NewMessageActivity.this, UserInfoActivity.class);
                    String showInfoName = termPInfo.szUserName;
                    // For IDs starting with "PU_", the ID is passed as userName and the member
                    // name travels separately as pu_name.
                    if (termPInfo.szID.startsWith("PU_")) {
                        showInfoName = termPInfo.szID;
                        intent.putExtra("pu_name", termPInfo.szMemberName);
                    }
                    intent.putExtra("userName", showInfoName);
                    startActivity(intent);
                    break;
                case 1708:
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
                        // Each request turns the view by a quarter: 270 becomes 0. Reopening the
                        // preview applies the new angle.
                        int newRotation = (videoAngle + 90) % 360;
                        Log.i(TAG, "newRotation=" + newRotation);
                        videoPreviewEntity.setVideoAngle(newRotation);
                        confStartView.controlDeviceVideo(rotationName, true);
                    } else {
                        Log.i(TAG, "`screen rotation`videoPreviewEntity is null");
                        Toast.makeText(mcu, R.string.pleaseOpenVideo, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1707:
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
                case 1709:
                    BVCU_Conf_Participator_Info locatePInfo = (BVCU_Conf_Participator_Info) msg.obj;
                    if (locatePInfo.iStatus != 2 && locatePInfo.iStatus != 3) {
                        Toast.makeText(NewMessageActivity.this, getString(R.string.device_offline), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mapPopupWindow != null && mapPopupWindow.isShowing()) {
                        return;
                    }
                    // The checks show the map only for an online participant (status 2 or 3), one
                    // popup at a time, and never for an ID containing "CU_" or for the user's own
                    // applier ID.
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
                    // The member name, when present, is preferred over the user name as the title
                    // on the map.
                    if (!TextUtils.isEmpty(locatePInfo.szMemberName)) {
                        puName = locatePInfo.szMemberName;
                    }

                    mapPopupWindow = new ShowMapPopupWindow(NewMessageActivity.this, puID, puName, 2);
                    mapPopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the shared download progress map and the state of chat message files in step with
     * transfer callbacks.
     */
    FileSync2.OnFileTransferListener onFileTransferListener = new FileSync2.OnFileTransferListener() {
        @Override
        public void onFileTransfer(int state, int progress, String description, BVCU_File_TransferInfos infos) {
            int token = infos.token;
            // 只处理下载
            if (mDataArrays != null && infos.info.stParam.bUpload != 1) {
                Map<Integer, ChatDownloadMsgProgressEntity> downloadingMsgList = mcu.getChatHandler().downloadingMsgList;
                // Only state 1 adds or updates the progress entry; states 0 and -1 remove it, and
                // any other state leaves the map as it is.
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
                    downloadingMsgList.remove(token);
                }
                // Transfer state maps to message file state as follows: 0 gives 0, 1 gives 2 and
                // -1 gives 1.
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
    private boolean alreadyRead = false;
    private CmdManager cmdManager = null;
    private ArrayList<BVCU_IM_Msg> msgsEditList = new ArrayList<BVCU_IM_Msg>();
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
        @Override
        public void onAddress(BVAddressHelper.AddressInfo info) {
            try {
                String address = info.address;
                double longitude = info.longitude;
                // The coordinates from the helper are converted from WGS84 to GCJ02 before
                // display.
                double[] gcj02 = GlobalTool.WGS84_to_GCJ02(info.latitude, longitude);
                // 保留六位小数
                String latitudeText = new DecimalFormat("#.000000").format(gcj02[0]);
                String longitudeText = new DecimalFormat("#.000000").format(gcj02[1]);
                double gcjLatitude = Double.parseDouble(latitudeText);
                double gcjLongitude = Double.parseDouble(longitudeText);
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
    private int endSpeakDelay = 100;
    private int onePageCount = 10;
    private String currentPtzUserName = "";
}
