package com.mivibex.dispatch;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.conf.ApplierIDManger;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.dispatch.common.ConfStatusPromptManage;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conference dispatch screen driven by conference events. Most changes are not drawn here but
 * forwarded to chatMsgHandler as message codes (112 to 115, 1300, 2000), so those codes must stay
 * matched with that handler.
 */
public class NewMessageActivity extends MainBaseActivity
        implements View.OnClickListener, RecordButton.OnFinishedRecordListener {

    // 全呼状态
    protected boolean isFullCall = false;
    // 全呼状态 谁被全呼
    protected int fullCallUser = 0;

    public TextView talkDescribeText;
    //是否在发言
    private boolean bSpeak;

    public BVCU_Conf_BaseInfo confBaseInfo;

    public String titleName;

    public String confID;

    public String speakname;

    public Handler chatMsgHandler;

    private MCUApplication mcu;

    private NewMessageMoreWindow newMessageMoreWindow;

    protected Gson gson;

    private ArrayList<UserEntity> onLineUserInMeetingList;
    private BVCU_Conf_Participator_Info speakingPInfo;

    /**
     * Runs on the main thread, so the TextView and more-window updates below are made directly.
     * Events for every conference arrive here, so most branches first compare the event's
     * conference ID with confID.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean confEventBean){
        // Sub-methods 5632 and 5633 are not logged here. Every other sub-method is.
        if(confEventBean.getSubMethod() != 5632 && confEventBean.getSubMethod() != 5633) {
            Log.i("NewMessageActivityTAG","bean.getSubMethod():" + confEventBean.getSubMethod());
        }
        switch (confEventBean.getSubMethod()){
            case 5633:
                // 会议信息
                BVCU_Conf_Info confInfo = (BVCU_Conf_Info) confEventBean.getDataObjects()[0];
                if(confInfo.baseInfo.szID.equals(confID)){
                    BVHandlerUtils.sendMessage(chatMsgHandler,1300,confID);
                }
                break;
            case 70145:
                // BVCU_SUBMETHOD_CONF_BASEINFO
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_BASEINFO:");
                IMControl.getConfInfo(confID);
                break;
            case 140802:
                // BVCU_SUBMETHOD_CONF_START
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_START,bean.getType():" + confEventBean.getType());
                // Stored for every start event, whatever its type and conference ID.
                mcu.setBVCU_Conf_BaseInfo(confBaseInfo);
                if(confEventBean.getType() == 0){
                    //配置
                    commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                    if(ConfObserver.isSuccess(confEventBean.getResult())) {
                        //成功
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        ConfSpeakPost.getConfSpeakPostInstance().setConfStart(true);
                        ConfSpeakPost.getConfSpeakPostInstance().postEndSpeakDirect();
                        MCUBroadCast.sendConfBroadCast("mcu_action_conf", "mcu_conf_start", this);
                        initDiscussMode(confBaseInfo);
                        chatMsgHandler.sendEmptyMessage(112);
                    }
                } else if(confEventBean.getType() == 1){
                    //被通告
                    BVCU_Conf_BaseInfo bvcu_conf_baseInfo = (BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0];
                    // Another conference's start notice is ignored. For this conference, 112 is
                    // sent only during a full call with fullCallUser 1.
                    if(bvcu_conf_baseInfo.szID.equals(confID) && isFullCall && fullCallUser == 1){
                        chatMsgHandler.sendEmptyMessage(112);
                    }
                }else if(confEventBean.getType() == 2){
                    String confStartConfID = ((BVCU_Conf_BaseInfo) confEventBean.getDataObjects()[0]).szID;
                    Log.i("NewMessageActivityTAG", "confStartConfID:" + confStartConfID);
                    if(confStartConfID.equals(confID)){
                        Log.i("NewMessageActivityTAG", "sendEmptyMessage,CHANGE_CONF_START");
                        chatMsgHandler.sendEmptyMessage(112);
                    }
                }
                break;
            case 140803:
                // BVCU_SUBMETHOD_CONF_STOP
                Log.i("NewMessageActivityTAG", "NewMessageActivity BVCU_SUBMETHOD_CONF_STOP");
                String confStopConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "confStopConfID:" + confStopConfID);
                // This is a return, not a break. It ends the whole handler, which matters only if
                // code is ever added after the switch.
                if(!confStopConfID.equals(confID)){
                    return;
                }
                // Stopping clears the speaking flag and the proactive-return ID that a successful
                // return (140814) sets.
                bSpeak = false;
                mcu.setProactiveReturnConfID("");
                chatMsgHandler.sendEmptyMessage(113);
                BVHandlerUtils.sendMessage(chatMsgHandler,1300,confStopConfID);
                break;
            case 140801:
                // 会议被删除
                String delConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "delConfID:" + delConfID);
                if(delConfID.equals(confID)){
                    // Only the notified deletion (type 2) closes the screen, after asking the
                    // connection to refetch the list. The toast wording depends on isFullCall.
                    if(confEventBean.getType() == 2){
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
            case 140804:
                // BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD,bean.getType():" + confEventBean.getType());
                // The refresh uses the conference ID from the event and is not checked against
                // confID.
                if(confEventBean.getType() == 0){//配置
                    if(ConfObserver.isSuccess(confEventBean.getResult())) {//成功
                        String addConfID = (String) confEventBean.getDataObjects()[0];
                        BVHandlerUtils.sendMessage(chatMsgHandler,1300,addConfID);
                    }
                }
                break;
            case 140805:
                // 参会人被移除
                String removeConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "removeConfID:" + removeConfID);
                if(!removeConfID.equals(confID)){
                    return;
                }
                // The list must be refreshed before the scan below, or the scan sees statuses from
                // before the removal.
                refreshUserList();
                UserEntity speakUser = null;
                if(confEventBean.getType() == 2){//被通告
                    BVCU_Conf_Participator_Info removeP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG", "remove Participator:" + gson.toJson(removeP));
                    if (IMControl.isMe(removeP)) {
                        //自己被移除
                        NewMessageActivity.this.finish();
                    } else {
                        // 查找正在发言的人
                        for (UserEntity user : onLineUserInMeetingList) {
                            // The first participant with iStatus 3 is taken as the speaker. Any
                            // others are ignored.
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
                                speakingPInfo = speakUser.getpInfo();
                                String speakName = "[" + speakingPInfo.szID + "] ";
                                // Display name fallback: alias, then member name, then "[userName]
                                // ", then "[szID] ". For example, with empty alias and member name
                                // and user name "u1", the label starts with "[u1] ".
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
                            // Only this removal path refetches the conference list when no speaker
                            // is found. The 140806 and 140812 paths just clear the label.
                            BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(),2000,confID);//重新获取会议列表
                            speakingPInfo = null;
                            speakname = "";
                        }
                        // Same fallback as the speaker label, but the brackets carry no trailing
                        // space.
                        String removeName = "[" + removeP.szID + "]";
                        if (!TextUtils.isEmpty(removeP.szAliasName)) {
                            removeName = removeP.szAliasName;
                        } else if (!TextUtils.isEmpty(removeP.szMemberName)) {
                            removeName = removeP.szMemberName;
                        } else if (!TextUtils.isEmpty(removeP.szUserName)) {
                            removeName = "[" + removeP.szUserName + "]";
                        }
                        ToastUtils.showToast(NewMessageActivity.this, removeName + getString(R.string.Dispatch_removed));

                    }
                }
                break;
            case 140806:
                // 参会人媒体权限变化（禁言）
                String audioForbiddenConfID = (String) confEventBean.getDataObjects()[0];
                // confID is the receiver here, unlike the other comparisons in this handler.
                if(confID.equals(audioForbiddenConfID)) {
                    BVHandlerUtils.sendMessage(chatMsgHandler,1300,audioForbiddenConfID);
                    BVCU_Conf_Participator_Info bvcu_conf_p_i = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    // Only reacts when the changed participant is this client and bit value 4 is
                    // cleared. Other participants' changes only refresh the list and the speaker
                    // label.
                    if((bvcu_conf_p_i.iAllowedMediaDir & 4) != 4
                            && IMControl.isMe(bvcu_conf_p_i)){
                        Log.i("NewMessageActivityTAG", "我被禁言，更新UI");
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                        newMessageMoreWindow.micText.setText(R.string.OpenMic);
                        endTalk();
                        Toast.makeText(mcu,R.string.Dispatch_you_have_been_banned, Toast.LENGTH_SHORT).show();
                    }
                    refreshUserList();
                    UserEntity Speakerhe = null;//此人有权利发言，派遣模式下
                    for (UserEntity user:onLineUserInMeetingList) {
                        // Unlike the other speaker scans, a speaker here must also still have bit
                        // value 4 set in iAllowedMediaDir. A participant whose audio was just
                        // removed is therefore not shown as speaking.
                        if (user.getpInfo().iStatus == 3 && (user.getpInfo().iAllowedMediaDir & 4) == 4){
                            Speakerhe = user;break;
                        }
                    }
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
            case 140807:
                String publicConfID = (String) confEventBean.getDataObjects()[0];
                if(confEventBean.getType() == 0){
                    commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                } else if(confEventBean.getType() == 2){
                    BVCU_Conf_Participator_Info selfP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    // Message 114 is sent only for this conference and a non-null participant.
                    if(publicConfID.equals(confID) && selfP != null) {
                        BVHandlerUtils.sendMessage(chatMsgHandler,114, selfP);
                    }
                }
                Log.i("NewMessageActivityTAG", "publicConfID:" + publicConfID);
                // The refresh is sent for any conference ID, whether or not it matches, and for
                // every event type.
                BVHandlerUtils.sendMessage(chatMsgHandler,1300,publicConfID);
                break;
            case 140808:
                if(confEventBean.getType() == 0) {//配置
                    // On a successful reply, 115 is sent only while speakname is non-empty. An
                    // empty speakname means no speaker is being shown.
                    if (ConfObserver.isSuccess(confEventBean.getResult()) && !speakname.equals("")) {
                        chatMsgHandler.sendEmptyMessage(115);
                    }
                } else if(confEventBean.getType() == 2){
                    String speakSuccessConfID = (String) confEventBean.getDataObjects()[0];
                    if (speakSuccessConfID.equals(confID)) {
                        chatMsgHandler.sendEmptyMessage(115);
                    }
                }
                break;
            case 140809:
                String cancelConfID = (String) confEventBean.getDataObjects()[0];
                // Refreshes whichever conference the event names, with no type or ID check.
                BVHandlerUtils.sendMessage(chatMsgHandler,1300,cancelConfID);
                break;
            case 140810:
                String otherExitConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG", "otherExitConfID:" + otherExitConfID + ",confID:" + confID);
                // Only notices (type 2) for this conference refresh the view.
                if(confEventBean.getType() == 2 && otherExitConfID.equals(confID)) {
                    BVHandlerUtils.sendMessage(chatMsgHandler,1300,otherExitConfID);
                }
                break;
            case 140811:
                // BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK
                Log.i("NewMessageActivityTAG", "BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK，type：" + confEventBean.getType() + ", result=" + confEventBean.getResult());
                if(confEventBean.getType() == 0) {//配置
                    if(!ConfObserver.isSuccess(confEventBean.getResult())){//返回码错误
                        bSpeak = false;
                        ConfStatusPromptManage.operationFailedTohesControl(this);
                        // Result -65522 gets the lack-of-authority text. Every other failure shows
                        // the generic text. Both append the numeric result.
                        if (confEventBean.getResult() == -65522) {
                            ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_lack_of_authority_to_speak) + ":" + confEventBean.getResult());
                        } else {
                            ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_operation_failed) + ":" + confEventBean.getResult());
                        }
                        // On failure, voice fragments, the success toast and discuss mode are all
                        // skipped.
                        return;
                    }
                    bSpeak = true;
                    if(mcu.getMcuShareDate().isVoiceFragment()) {
                        AudioHelper.GetAudioHelper().voiceFragmentStart();
                    }
                    ToastUtils.showToastInCenter(NewMessageActivity.this,getString(R.string.Dispatch_successful_operation));
                    // Only mode 0 switches the mic button immediately. Other modes wait for the
                    // notices.
                    if(confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                        //如果是按钮模式马上生效
                        newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.video_preview_audio));
                        newMessageMoreWindow.micText.setText(R.string.CloseMic);
                    }
                    initDiscussMode(confBaseInfo);
                } else if(confEventBean.getType() == 2){
                    // For this type, index 0 holds the participant and index 1 holds the
                    // conference ID. That is the reverse of the other sub-methods, so swapping the
                    // indices breaks the casts.
                    String confSpeakStartConfID = (String) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG", "confSpeakStartConfID:" + confSpeakStartConfID + ",bean.getType():" + confEventBean.getType());
                    if(confSpeakStartConfID.equals(confID)) {
                        if (confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            initDiscussMode(confBaseInfo);
                            BVCU_Conf_Participator_Info speakP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                            BVHandlerUtils.sendMessage(chatMsgHandler,114, speakP);
                        } else {
                            BVCU_Conf_Participator_Info selfP = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                            // Another user took the floor while this client was speaking. bSpeak
                            // is cleared, a failure bell plays 300 ms later, and in voice-fragment
                            // mode the pending fragment is sent at once. The comparison is by
                            // szUserName against the server login name.
                            if(bSpeak && !selfP.szUserName.equals(mcu.getServerParam().szUserName)) {
                                BVLog.d("NewMessageActivityTAG","被抢断发言 bSpeak = false");
                                bSpeak = false;
                                chatMsgHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("NewMessageActivityTAG", "被抢断发言提示音");
                                        PlayConfBell.playBell(NewMessageActivity.this, R.raw.speak_failed);
                                    }
                                },300);
                                if(mcu.getMcuShareDate().isVoiceFragment()) {
                                    //即刻发送语音片段
                                    chatMsgHandler.sendEmptyMessageDelayed(2000,0);
                                    Log.i("NewMessageActivityTAG", "被抢断发言,即刻发送语音片段");
                                }
                            }
                            BVHandlerUtils.sendMessage(chatMsgHandler,114, selfP);
                        }
                        BVHandlerUtils.sendMessage(chatMsgHandler,1300,confSpeakStartConfID);
                    }
                }
                break;
            case 140812:
                // 结束发言
                if(confEventBean.getType() == 0){//配置
                    if(ConfObserver.isSuccess(confEventBean.getResult())){//成功
                        BVLog.d("NewMessageActivityTAG", "发送结束发言命令回复 <--> 成功");
                        // Same immediate mic-button change as a successful speak start, reversed.
                        if(confBaseInfo != null && BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0) {
                            //如果是按钮模式马上生效
                            newMessageMoreWindow.micImage.setImageDrawable(getDrawable(R.drawable.meeting_mic_close));
                            newMessageMoreWindow.micText.setText(R.string.OpenMic);
                        }
                        UserEntity SpeakerhE = null;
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
                } else if(confEventBean.getType() == 2) {
                    // Same reversed layout as the speak-start notice: index 0 is the participant
                    // and index 1 is the conference ID.
                    BVCU_Conf_Participator_Info confSpeakEndParticipator = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[0];
                    String confSpeakEndConfID = (String) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG","confSpeakEndConfID:" + confSpeakEndConfID);
                    if(confSpeakEndConfID.equals(confID)) {
                        // Button mode. Another user ending only rescans the list, and the label
                        // shows the generic speaking text without a name.
                        if(BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode) == 0){
                            if (confSpeakEndParticipator.szUserName.equals(mcu.getServerParam().szUserName)) {
                                chatMsgHandler.sendEmptyMessage(115);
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
                            // In non-button modes, if ApplierIDManger reports nobody speaking,
                            // only this client's own end triggers 115. Otherwise every end notice
                            // does.
                            if(!ApplierIDManger.getPIDMangerInstance().speakState()) {
                                //没有人发言
                                if (confSpeakEndParticipator.szUserName.equals(mcu.getServerParam().szUserName)) {
                                    chatMsgHandler.sendEmptyMessage(115);
                                }
                            } else {
                                chatMsgHandler.sendEmptyMessage(115);
                            }
                        }
                    }
                }
                break;
            case 140813:
                // 参会人离开
                String leaveConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG","leaveConfID:" + leaveConfID + ",bean.getType():" + confEventBean.getType());
                if(confEventBean.getType() == 2) {
                    BVCU_Conf_Participator_Info leave = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                    Log.i("NewMessageActivityTAG","confID=" + confID + ", speakname=" + speakname + ", szUserName=" + leave.szUserName);
                    // speakname is compared with the leaver's szUserName. It must therefore hold a
                    // user name, not a display name, for 115 to fire when the current speaker
                    // leaves.
                    if (leaveConfID.equals(confID) && speakname.equals(leave.szUserName)) {
                        BVHandlerUtils.sendMessage(chatMsgHandler, 115);
                    }
                    if (leaveConfID.equals(confID)) {
                        // During a full call with fullCallUser 1, a participant who leaves with
                        // iStatus 1 is removed from the conference.
                        if(isFullCall && fullCallUser == 1) {
                            if (leave.iStatus == 1) {
                                // 被全呼的用户离开以后移除
                                IMControl.confParticipatorRemove(confID, leave);
                            }
                        }
                    }
                } else if(confEventBean.getType() == 0) {
                    if (leaveConfID.equals(confID)) {
                        commandToast(ConfObserver.isSuccess(confEventBean.getResult()));
                    }
                }
                // Sent for every type and conference ID, including replies for other conferences.
                BVHandlerUtils.sendMessage(chatMsgHandler, 1300, leaveConfID);
                break;
            case 140814:
                // 参会人返回会议
                String returnConfID = (String) confEventBean.getDataObjects()[0];
                Log.i("NewMessageActivityTAG","returnConfID:" + returnConfID + ",bean.getType():" + confEventBean.getType());
                if(confEventBean.getType() == 0 && returnConfID.equals(confID)) {
                    if(ConfObserver.isSuccess(confEventBean.getResult())){
                        //成功，主动返回
                        mcu.setProactiveReturnConfID(returnConfID);
                    }
                } else if(confEventBean.getType() == 2) {
                    BVCU_Conf_Participator_Info returnParticipator = (BVCU_Conf_Participator_Info) confEventBean.getDataObjects()[1];
                }
                BVHandlerUtils.sendMessage(chatMsgHandler, 1300, returnConfID);
                break;
            default:break;
        }
    }

}
