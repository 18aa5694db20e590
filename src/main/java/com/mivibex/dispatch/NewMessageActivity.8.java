package com.mivibex.dispatch;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.common.NotifyUtil;
import com.mivibex.dispatch.dragpointview.view.DragPointView;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//chat msg activity
public
class NewMessageActivity extends MainBaseActivity implements
        View.OnClickListener, RecordButton.OnFinishedRecordListener {

    public String confID;

    public Handler chatMsgHandler;

    private boolean alreadyRead;

    private int notReadCount;

    private NewMessageMoreWindow newMessageMoreWindow;

    public NewMessageChatWindow newMessageChatWindow;

    private DragPointView notReadView;

    public BVCU_Conf_BaseInfo confBaseInfo;

    protected String password;

    protected boolean bSingleChat;

    public String sourceUserName;

    public String titleName;

    protected BVCU_UCFG_User myUser;

    private Receiver mReceiver;

    private PowerManager.WakeLock mWakeLock;

    private MCUApplication mcu;

    private long alertingNotifyMsgID;

    private String state;

    protected BVCU_Conf_Info conf;

    protected Gson gson;

    public List<ChatMsgEntity> mDataArrays;

    public TextView talkDescribeText;

    private ArrayList<BVCU_IM_Msg> msgsEditList;

    public void openInvite(String szID, int iIndexMajor,
                           int iAVStreamDir, boolean bIsTalkRemote,
                           VideoPreviewEntity entity, SurfaceHolder holder) {
        Log.i("NewMessageActivityTAG", "openInvite szID = " + szID
                + ", iIndexMajor = " + iIndexMajor + ", iAVStreamDir = "
                + iAVStreamDir);
        if (entity == null)
            return;
        BVCU_DialogInfo stDialogInfo = new BVCU_DialogInfo();

        /** 5.1 设置基本参数 **/
        stDialogInfo.stParam = new BVCU_DialogParam();

        stDialogInfo.stParam.iTargetCount = 1;

        stDialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        stDialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();

        stDialogInfo.stParam.pTarget[0].iIndexMajor = iIndexMajor;

        stDialogInfo.stParam.pTarget[0].iIndexMinor = -1;

        stDialogInfo.stParam.pTarget[0].szID = szID;

        stDialogInfo.stParam.iAVStreamDir = iAVStreamDir;
        stDialogInfo.stParam.szCallID = "callId"
                + mcu.getMcuShareDate().getDeviceID()
                + System.currentTimeMillis();

        /** 5.2 设置本地渲染窗口 **/
        stDialogInfo.stControlParam = new BVCU_DialogControlParam();

        stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        stDialogInfo.stControlParam.stRender.hWnd = holder.getSurface();

        // 展示参数
        BVCU_Display_Param stDisplayParam = new BVCU_Display_Param();
        stDisplayParam.fMulZoom = 1;
        stDisplayParam.iAngle = 0;
        stDialogInfo.stControlParam.stRender.stDisplayParam = stDisplayParam;

        entity.setDeviceID(szID);

        entity.setDeviceChannel(iIndexMajor);

        entity.setTokenVideo(mcu.getConnection().invite(stDialogInfo));


        if (!bIsTalkRemote) {
            entity.setTokenVoice(entity.getTokenVideo());
        } else
            // 如果是对讲注册
        {
            mcu.setTalkToken(entity.getTokenVideo());
            mcu.setTalkDir(iAVStreamDir);
        }

        entity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
        Log.d("NewMessageActivityTAG", "vtoken----->" + entity.getTokenVideo());
    }

    private void updateChatMsgFileState(int token, int state, String path) {
        for (int i = 0; i < mDataArrays.size(); i++) {
            if (mDataArrays.get(i).getToken() == token) {
                mDataArrays.get(i).setDownloadState(state);
                mDataArrays.get(i).setFilePath(path);
                newMessageChatWindow.notifyChatListView(i);
            }
        }
    }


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
        state = getIntent().getStringExtra("state");
        if (state != null && !state.equals("")) {
            if (state.equals("ConfStart")) {
                chatMsgHandler.sendEmptyMessage(112);
            } else if (state.equals("conversation")) {
                String id = mcu.getChatHandler()
                        .getGroupIDofCurrentNotification();
                if (confID.equals(id)) {
                    NotifyUtil notifyUtil = new NotifyUtil(this, 110);
                    notifyUtil.clear();
                }
            } else if (state.equals("AutoStart")) {
                Log.i("NewMessageActivityTAG", "AutoStart");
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
                int unRead = chatListDBTools.getUnreadCountByID(
                        confID, ChatListDBTools.getDate(),
                        mcu.getServerParam().szServerAddr,
                        mcu.getServerParam().szUserName,
                        sourceUserName);
                Log.i("NewMessageActivityTAG", "unRead msg count:" + unRead);
                if (unRead > 0) {
                    notReadCount = unRead;
                    notReadView.setVisibility(View.VISIBLE);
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

        long id = UserObserver.getAlertMsgId(confID);
        if (id != -1) {
            alertingNotifyMsgID = id;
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
            if (confBaseInfo == null) {
                Log.e("NewMessageActivityTAG", "initConfState --> confBaseInfo == null !!");
                return;
            }
            int modeSpeak = BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode);
            int modeStart = BVCU_CONF_MODE.getModeStart(confBaseInfo.iMode);
            // 更改音视频图标状态
            if (confBaseInfo.iConfStatus == 1) {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.hang_up));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.EndConference));
            } else {

                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // 依据会议模式判断按钮状态
            if (modeSpeak == 1 && modeStart == 256) {
                newMessageMoreWindow.videoAudioCallImage.setImageDrawable(getDrawable(R.drawable.meeting_video_audio));
                newMessageMoreWindow.videoAudioCallText.setText(getString(R.string.StartConference));
            }
            // 根据自己的参会者状态设置窗口状态
            BVCU_Conf_Participator_Info me = ConfUtils.getMeParticipatorInfo(confID);
            Log.i("NewMessageActivityTAG", "me info:" + gson.toJson(me));
            if (me != null) {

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

            ChatListDBTools listDBTools = ChatListDBTools.getInstance();
            listDBTools.openDatabase();
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setID(confBaseInfo.szID);
            groupEntity.setServerIp(mcu.getServerParam().szServerAddr);
            groupEntity
                    .setTargetUserName(mcu.getServerParam().szUserName);
            groupEntity.setCount(conf.iParticipatorCount);
            groupEntity.setName(titleName);
            if (!listDBTools.getChatForID(groupEntity.getID(),
                    groupEntity.getServerIp(), groupEntity.getTargetUserName(),
                    groupEntity.getSourceUserName())) {
                groupEntity.setUseMessageSound(0);
                listDBTools.insert(
                        groupEntity,
                        mcu.getServerParam().szServerAddr);
            }
            boolean isUseMessageSound = listDBTools
                    .isUseMessageSound(confBaseInfo.szID, mcu.getServerParam().szServerAddr,
                            mcu.getServerParam().szUserName);
            listDBTools.closeDatabase();
            newMessageMoreWindow.messageSoundItem.setChecked(isUseMessageSound);


            newMessageMoreWindow.titleEditText.setText(confBaseInfo.szName);
            newMessageMoreWindow.passwordEdit.setText(password);
            newMessageMoreWindow.againPasswordEdit.setText(password);
        }

    }

    /**
     * 更新会议设置状态
     */
    private void updateConfInfoState() {
        Log.i("NewMessageActivityTAG", "updateConfInfoState before, confBaseInfo=" + gson.toJson(confBaseInfo));
        confBaseInfo = PrimaryActivity.getBaseInfoForID(confID);
        if (confBaseInfo == null) {
            Log.e("NewMessageActivityTAG", "updateConfInfoState --> confBaseInfo == null !!");
            return;
        }
        Log.i("NewMessageActivityTAG", "updateConfInfoState after, confBaseInfo=" + gson.toJson(confBaseInfo));

        int modeSpeak = BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode);
        int modeJoin = BVCU_CONF_MODE.getModeJoin(confBaseInfo.iMode);
        int modeApply = BVCU_CONF_MODE.getModeApply(confBaseInfo.iMode);
        int modeStart = BVCU_CONF_MODE.getModeStart(confBaseInfo.iMode);
        // 主持和讨论一定要显示

        if (modeSpeak == 0) {
            newMessageMoreWindow.meetingTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.meeting_discuss));
            newMessageMoreWindow.meetingTypeText.setText(getString(R.string.Dispatch_discussion_group_mode));
        } else if (modeSpeak == 1) {
            newMessageMoreWindow.meetingTypeImage.setImageDrawable(getDrawable(R.drawable.meeting_host));
            newMessageMoreWindow.meetingTypeText.setText(getString(R.string.Dispatch_host_mode));
        }
        if (modeStart == 256) {
            newMessageMoreWindow.autoStart.setChecked(true);
        }
        if (modeApply == 128) {
            newMessageMoreWindow.autoAgree.setChecked(true);
        }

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

    private void initDiscussMode(BVCU_Conf_BaseInfo conf) {
        if (conf == null) {
            return;
        }

        int modeSpeak = BVCU_CONF_MODE
                .getModeSpeak(conf.iMode);

        if (modeSpeak == 0) {
            Utils.setPttDir(12);
            int applierID = ApplierIDManger.getPIDMangerInstance().getSpeakApplierID();
            if (applierID != -99) {
                talkDescribeText.setText(getString(R.string.Dispatch_speaking));
            }
        }
    }




    @Override
    public void onFinishedRecord(String str, int length) {

        File audioFile = new File(str);
        if (TextUtils.isEmpty(str) || !audioFile.exists()
                || audioFile.length() == 0) {
            // display a toast message here
            ToastUtils.showToast(this, getString(R.string.ErrorFile));

        } else {
            sendAudio(str, length, 2, true);
            mcu.getConfAudioFileEntity().setFileLength(0);
            mcu.getConfAudioFileEntity().setFilePath(null);
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock != null) {
            Log.i("NewMessageActivityTAG", "releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void registerReceiver()
    {
        mReceiver = new Receiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mivibex.Screen");
        mFilter.addAction("deviceinfo-result");

        registerReceiver(mReceiver, mFilter);
    }

    private boolean groupExist() {

        boolean isExist = false;
        if (bSingleChat) {
            isExist = true;
            return isExist;
        }

        List<BVCU_Conf_BaseInfo> confMes = ConfObserver.getBaseInfosWithinMe();
        for (BVCU_Conf_BaseInfo conf : confMes) {
            if (conf.szID.equals(confID)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    public void send(String msg) {

        if (!msg.equals("")) {
            BVCU_IM_Msg smsg = new BVCU_IM_Msg();
            smsg.iType = 1;
            smsg.szTextMsg = msg;
            msgsEditList.add(smsg);
        }
        String content = msg;
        if (content.length() > 0) {
            // 发送所有文本
            BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
            msgs.iCount = msgsEditList.size();
            msgs.im_Msg = msgsEditList
                    .toArray(new BVCU_IM_Msg[msgsEditList.size()]);
            int msgToken = IMControl.sendMsgs(confID,
                    msgs, getSourceApplierID());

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
            if (msgToken <= 0) {
                entity.setState(1);
                ChatListDBTools chatListDBTools = ChatListDBTools
                        .getInstance();
                chatListDBTools.openDatabase();
                entity.setId(chatListDBTools.insertMsg(entity, confID));
                chatListDBTools.closeDatabase();
            } else {
                entity.setState(0);
            }
            if (mDataArrays.size() > 10) {
                mDataArrays.remove(0);
            }
            mDataArrays.add(entity);

            newMessageChatWindow.mAdapter.notifyDataSetChanged();

            newMessageChatWindow.mEditTextContent.setText("");

            newMessageChatWindow.mListView.setSelection(newMessageChatWindow.mListView.getCount() - 1);
            msgsEditList.clear();
        }

    }

}
