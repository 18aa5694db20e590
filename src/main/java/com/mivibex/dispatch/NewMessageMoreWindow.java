/*
 * Builds a panel of conference settings and actions. The constructor inflates a layout, looks up
 * its views and registers this object as the click, radio-group and switch listener. Each callback
 * then dispatches on the id of the view that fired. Switch and radio choices only fill three
 * pending mode fields, where -1 means unchanged; the OK handler validates these, folds them into
 * the activity's confBaseInfo, sends the result through IMControl and resets them. The other
 * buttons read and change state held on NewMessageActivity, such as confBaseInfo, confID, FCspeak
 * and chatMsgHandler, and issue conference, speak or navigation requests.
 */
package com.mivibex.dispatch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.view.SwitchItem;

/**
 * Implements all three listener interfaces itself, so one instance serves every control in
 * rootView, which it hands out through getRootView.
 */
public class NewMessageMoreWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwitchItem.OnSwitchItemCheckedChange {
    protected Context context;
    protected NewMessageActivity newMessageActivity;
    public LinearLayout meetingTypeLayout, videoAudioCallLayout, leaveLayout, videoLayout, micLayout, adminLayout;
    protected LinearLayout histroyLayout, inviteNewUser, groupNameLayout, groupJoinSettingsLayout;
    protected RadioButton joinInviteRadioBtn, joinNoPasswordRadioBtn, joinPasswordRadioBtn;
    protected Button btnOK;
    protected SwitchItem messageSoundItem, autoStart, autoAgree;
    protected EditText titleEditText, passwordEdit, againPasswordEdit;
    protected ImageView closeWindowsImage;
    protected RadioGroup joinRadioGroup;
    /**
     * Of these public views, only micImage and micText are changed inside this class, after mic
     * toggles outside full-call mode.
     */
    public ImageView micImage,videoImage,leaveImage,videoAudioCallImage,meetingTypeImage;
    public TextView micText,videoText,leaveText,videoAudioCallText,meetingTypeText;
    protected View rootView;
    protected MCUApplication mcu;

    public View getRootView() {
        return rootView;
    }

    /**
     * 构造函数，传过来context
     */
    public NewMessageMoreWindow(Context context, NewMessageActivity newMessageActivity) {
        this.context = context;
        // The application context must be an MCUApplication or this cast throws
        // ClassCastException. mcu supplies the server parameters, shared data and last-group
        // setting used by the handlers.
        mcu = (MCUApplication) context.getApplicationContext();
        this.newMessageActivity = newMessageActivity;

        // Inflated without a parent, so the layout's root params are not bound to any container.
        // Every findViewById in initView searches this tree.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.window_new_message_more,null);

        // initView must run before the object is handed out, because every callback compares ids
        // against the fields it assigns and would hit null otherwise.
        initView();

        initData();

    }


    private void initView() {
        closeWindowsImage = (ImageView) rootView.findViewById(R.id.window_new_message_more_title_image);
        groupNameLayout = (LinearLayout) rootView.findViewById(R.id.dispatch_group_setting_group_name_layout);
        titleEditText = (EditText) rootView.findViewById(R.id.dispatch_group_setting_name_edit);

        histroyLayout = (LinearLayout) rootView.findViewById(R.id.dispatch_group_setting_activity_history_layout);
        inviteNewUser = (LinearLayout) rootView.findViewById(R.id.dispatch_group_setting_activity_invite_new_user_layout);

        messageSoundItem = (SwitchItem) rootView.findViewById(R.id.dispatch_group_setting_activity_messageSound_item);
        autoStart = (SwitchItem) rootView.findViewById(R.id.dispatch_group_setting_check_box_auto_talk);
        autoAgree = (SwitchItem) rootView.findViewById(R.id.dispatch_group_setting_check_box_auto_agree);


        groupJoinSettingsLayout = (LinearLayout) rootView.findViewById(R.id.dispatch_group_join_setting_layout);
        joinRadioGroup = (RadioGroup) rootView.findViewById(R.id.dispatch_group_setting_radio_group2);
        joinInviteRadioBtn = (RadioButton) rootView.findViewById(R.id.dispatch_group_setting_radio_btn_invite_to_join);
        joinNoPasswordRadioBtn = (RadioButton) rootView.findViewById(R.id.dispatch_group_setting_radio_btn_no_password_join);
        joinPasswordRadioBtn = (RadioButton) rootView.findViewById(R.id.dispatch_group_setting_radio_btn_password_join);
        passwordEdit = (EditText) rootView.findViewById(R.id.dispatch_group_setting_password_edit);
        againPasswordEdit = (EditText) rootView.findViewById(R.id.dispatch_group_setting_password_again_edit);
        btnOK = (Button) rootView.findViewById(R.id.dispatch_group_setting_btn_ok);


        micLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_mic_layout);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_video_layout);
        leaveLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_leave_layout);
        videoAudioCallLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_video_audio_call_layout);
        meetingTypeLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_type_layout);
        adminLayout = (LinearLayout) rootView.findViewById(R.id.window_new_message_meeting_admin_layout);

        micImage = (ImageView) rootView.findViewById(R.id.window_new_message_meeting_mic);
        videoImage = (ImageView) rootView.findViewById(R.id.window_new_message_meeting_video);
        leaveImage = (ImageView) rootView.findViewById(R.id.window_new_message_meeting_leave);
        videoAudioCallImage = (ImageView) rootView.findViewById(R.id.window_new_message_meeting_video_audio_call);
        meetingTypeImage = (ImageView) rootView.findViewById(R.id.window_new_message_meeting_type);

        micText = (TextView) rootView.findViewById(R.id.window_new_message_meeting_mic_text);
        videoText = (TextView) rootView.findViewById(R.id.window_new_message_meeting_video_text);
        leaveText = (TextView) rootView.findViewById(R.id.window_new_message_meeting_leave_text);
        videoAudioCallText = (TextView) rootView.findViewById(R.id.window_new_message_meeting_video_audio_call_text);
        meetingTypeText = (TextView) rootView.findViewById(R.id.window_new_message_meeting_type_text);

        // The name and join-settings sections, the auto switches and the OK button start hidden.
        // Their listeners are still registered below, so the pending-mode fields and the OK path
        // only act once these views are made visible.
        groupNameLayout.setVisibility(View.GONE);
        groupJoinSettingsLayout.setVisibility(View.GONE);
        autoStart.setVisibility(View.GONE);
        autoAgree.setVisibility(View.GONE);
        btnOK.setVisibility(View.GONE);

        closeWindowsImage.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        joinRadioGroup.setOnCheckedChangeListener(this);
        autoStart.setOnSwitchItemCheckedChangeListener(this);
        autoAgree.setOnSwitchItemCheckedChangeListener(this);
        histroyLayout.setOnClickListener(this);
        inviteNewUser.setOnClickListener(this);
        messageSoundItem.setOnSwitchItemCheckedChangeListener(this);

        micLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        videoAudioCallLayout.setOnClickListener(this);
        meetingTypeLayout.setOnClickListener(this);
    }

    private void initData() {
    }

    /**
     * 输入密码控件设置可用性
     *
     * @param enable true:可用
     */
    public void setPasswordEditEnable(boolean enable) {
        // Both password fields are toggled together, so the confirm field is never editable while
        // the first one is locked.
        passwordEdit.setEnabled(enable);
        againPasswordEdit.setEnabled(enable);
    }

    /**
     * Pending mode values for the OK handler, where -1 means the control has not been touched
     * since the last reset. The OK handler resets all three only after its permission, password
     * and name checks pass, even when it then sends nothing.
     */
    private int groupStart = -1;
    private int groupApply = -1;
    private int groupJoin = -1;

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        if (view.getId() == messageSoundItem.getId()) {
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            // The database is opened for this single update and closed right after it.
            chatListDBTools.openDatabase();
            // Stores the inverse of the switch: checked writes 0 and unchecked writes 1. The row
            // is keyed by conference id together with the current server address and user name.
            chatListDBTools.updateUseMessageSound(
                    newMessageActivity.confBaseInfo.szID,
                    mcu.getServerParam().szServerAddr,
                    mcu.getServerParam().szUserName,
                    isChecked ? 0 : 1
            );

            chatListDBTools.closeDatabase();
        } else if (view.getId() == autoStart.getId()) {
            // Only records the value. Nothing reaches iMode until OK is clicked, where 256 or 0 is
            // passed to setModeStart.
            if (isChecked) {
                groupStart = 256;
            } else {
                groupStart = 0;
            }
        } else if (view.getId() == autoAgree.getId()) {
            // As with autoStart, 128 or 0 is kept here until OK passes it to setModeApply.
            if (isChecked) {
                groupApply = 128;
            } else {
                groupApply = 0;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeWindowsImage.getId()) {
            // The popup reference lives on the activity; when it is null there is nothing to
            // dismiss.
            if (newMessageActivity.newMessageMorePopupWindow != null) {
                newMessageActivity.newMessageMorePopupWindow.dismiss();
            }
        } else if (view.getId() == btnOK.getId()) {
            BVCU_Conf_Participator_Info meParticipatorInfo = ConfUtils.getMeParticipatorInfo(newMessageActivity.confBaseInfo.szID);
            // When no participant record is found, the rights check is skipped and the update goes
            // ahead. With a record, bit 0x01 of lowOrder(iPower) must be set, or a toast is shown
            // and nothing changes.
            if (meParticipatorInfo != null) {
                if ((Utils.lowOrder(meParticipatorInfo.iPower) & 0x01) != 0x01) {
                    ToastUtils.showToastView(
                            newMessageActivity,
                            context.getString(R.string.Dispatch_no_administrators_of_this_group_have_no_access_to_this_operation),
                            1000
                    );
                    return;
                }
            }
            if (joinPasswordRadioBtn.isChecked()) {
                // Both fields must be non-null, non-empty and equal. For example, "abc" and "abd"
                // give the inconsistency toast, and an empty confirm field gives the
                // empty-password toast. The other join options leave szPassword as it was.
                if (passwordEdit.getText() != null && againPasswordEdit.getText() != null
                        && (!passwordEdit.getText().toString().equals("")) && (!againPasswordEdit.getText().toString().equals(""))) {
                    if (passwordEdit.getText().toString().equals(againPasswordEdit.getText().toString())) {
                        // The password is written into the activity's confBaseInfo here, ahead of
                        // the name check and the mode step. It therefore stays on that object even
                        // when a later step returns early.
                        newMessageActivity.confBaseInfo.szPassword = passwordEdit.getText().toString();
                    } else {
                        ToastUtils.showToastView(
                                newMessageActivity,
                                context.getString(R.string.Dispatch_two_password_is_inconsistent),
                                1000
                        );
                        return;
                    }
                } else {
                    ToastUtils.showToastView(
                            newMessageActivity,
                            context.getString(R.string.Dispatch_password_cannot_be_empty),
                            1000
                    );
                    return;
                }
            }

            // The duplicate-name lookup only runs when the title differs from the current name, so
            // keeping the old name never collides with this conference itself.
            if (!titleEditText.getText().toString().equals(newMessageActivity.confBaseInfo.szName)) {
                if (PrimaryActivity.isConfCreated(titleEditText.getText().toString())) {
                    ToastUtils.showToastView(
                            newMessageActivity,
                            context.getString(R.string.Dispatch_group_name_already_exists),
                            1000
                    );
                    return;
                }
            }

            // Each setter below starts from confBaseInfo.iMode rather than from tempMode. So when
            // several values are pending, only the one handled last shapes tempMode: join wins
            // over apply, and apply over start.
            int tempMode = -1;

            if (groupStart != -1) {
                tempMode = BVCU_CONF_MODE.setModeStart(newMessageActivity.confBaseInfo.iMode, groupStart);
            }

            if (groupApply != -1) {
                tempMode = BVCU_CONF_MODE.setModeApply(newMessageActivity.confBaseInfo.iMode, groupApply);
            }

            if (groupJoin != -1) {
                tempMode = BVCU_CONF_MODE.setModeJoin(newMessageActivity.confBaseInfo.iMode, groupJoin);
            }

            groupJoin = -1;
            groupApply = -1;
            groupStart = -1;

            // If no switch or radio choice was changed, tempMode stays -1. The title is then not
            // sent, and only a log line is written.
            if (tempMode == -1) {
                Log.i(newMessageActivity.TAG, "tempMode is error");
                return;
            }

            // Name and mode are written into the activity's object before the call. A negative
            // result therefore only shows an error toast, while the local object keeps the new
            // values.
            newMessageActivity.confBaseInfo.szName = titleEditText.getText().toString();
            newMessageActivity.confBaseInfo.iMode = tempMode;
            int result = IMControl.setConfBaseInfo(newMessageActivity.confBaseInfo.szID, newMessageActivity.confBaseInfo);
            if (result < 0) {
                Toast.makeText(newMessageActivity, "error" + result, Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == histroyLayout.getId()) {
            Intent intent = new Intent(newMessageActivity, HistoryMsgActivity.class);
            // The history screen receives the conference id under the extra key "confID".
            intent.putExtra("confID", newMessageActivity.confID);
            newMessageActivity.startActivity(intent);
        } else if (view.getId() == inviteNewUser.getId()) {
            // Inviting is allowed only once conference info for confID is known to
            // PrimaryActivity; until then a centred toast is shown instead.
            if (PrimaryActivity.getConfInfoForID(newMessageActivity.confID) != null) {
                Intent intent = new Intent(context, AddUserActivity.class);
                intent.putExtra("confID", newMessageActivity.confID);
                newMessageActivity.startActivity(intent);
            } else {
                ToastUtils.showToastInCenter(context,
                        context.getString(R.string.Dispatch_getting_group_information));
            }
        }else if (view.getId() == micLayout.getId()){
            // Mic clicks are ignored while the activity reports the conference as not started.
            if(!newMessageActivity.isConfStart()){
                return;
            }
            if (newMessageActivity.isFullCall) {
                //全呼情况下
                if(!newMessageActivity.canSpeak){
                    ToastUtils.showToastInCenter(newMessageActivity,context.getString(R.string.waiting));
                    return;
                }
                // Debounce: a click within 1000 ms of the last accepted one is dropped. For
                // example, if a click is accepted at 5000 ms, a click at 5800 gives 800 <= 1000
                // and is ignored. clickTime only moves on accepted clicks, after the canSpeak
                // check.
                if (System.currentTimeMillis() - clickTime <= 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // FCspeak is cleared only when the end-speak post succeeds. The start path here
                // does not set it.
                if (newMessageActivity.FCspeak) {
                    if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
                        newMessageActivity.FCspeak = false;
                        // When voice fragments are enabled in the shared data, ending speech also
                        // posts CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY to the activity's handler.
                        if(mcu.getMcuShareDate().isVoiceFragment()){
                            newMessageActivity.chatMsgHandler.sendEmptyMessage(NewMessageActivity.CHAT_MSG_SPEAK_END_SEND_AUDIO_DELAY);
                        }
                    }
                } else {
                    boolean result = ConfSpeakPost.getConfSpeakPostInstance().postStartSpeak();
                    if (result){
                        // A successful start cancels any CHAT_MSG_SPEAK_END_DELAY still queued on
                        // the handler.
                        newMessageActivity.chatMsgHandler.removeMessages(NewMessageActivity.CHAT_MSG_SPEAK_END_DELAY);
                    }
                }

            }else {
                // Outside full-call mode, the mic follows this user's participant record; if there
                // is no record, the click does nothing.
                BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(newMessageActivity.confID);
                if (pInfo == null) {
                    return;
                }

                // The 4 bit of iAllowedMediaDir must be set to toggle the mic. Without it, a toast
                // is shown and nothing is requested.
                if((pInfo.iAllowedMediaDir & 4) != 4){//请求麦位权限
                    Toast.makeText(mcu,R.string.Dispatch_you_have_been_banned,Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(newMessageActivity.TAG,"mic="+newMessageActivity.gson.toJson(pInfo));
                Log.i(newMessageActivity.TAG, "iStatus=" + pInfo.iStatus);
                // Status 3 takes the end-talk path, and any other status tries to start talking.
                // The icon and label only change when getModeSpeak(iMode) is 0; otherwise the
                // request is made and the display is left alone.
                if (pInfo.iStatus == 3) {
                    newMessageActivity.endTalk();

                    if (newMessageActivity.confBaseInfo != null) {
                        if (BVCU_CONF_MODE.getModeSpeak(newMessageActivity.confBaseInfo.iMode) == 0){
                            micImage.setImageDrawable(context.getDrawable(R.drawable.meeting_mic_close));
                            micText.setText(R.string.OpenMic);
                        }
                    }
                } else {
                    // A failed start only shows a toast when the speak mode is 0. In other modes
                    // the return value is not used.
                    boolean startTalk = newMessageActivity.startTalk();
                    if (newMessageActivity.confBaseInfo != null) {
                        if (BVCU_CONF_MODE.getModeSpeak(newMessageActivity.confBaseInfo.iMode) == 0){
                            if (startTalk){
                                micImage.setImageDrawable(context.getDrawable(R.drawable.video_preview_audio));
                                micText.setText(R.string.CloseMic);
                            } else {
                                ToastUtils.showToastInCenter(newMessageActivity, context.getString(R.string.Dispatch_operation_failed));
                            }
                        }
                    }
                }
            }
        }else if (view.getId() == videoLayout.getId()){
            //设置视频状态
            newMessageActivity.chatMsgHandler.sendEmptyMessage(NewMessageActivity.OPEN_ME_DIALOG);
        }else if (view.getId() == leaveLayout.getId()){
            // As with the mic, leave or return is ignored until the conference has started.
            if(!newMessageActivity.isConfStart()){
                return;
            }
            BVCU_Conf_Participator_Info requestReturnConf=ConfUtils.getMeParticipatorInfo(newMessageActivity.confID);
            Log.i(newMessageActivity.TAG,"requestReturnConf="+newMessageActivity.gson.toJson(requestReturnConf));
            // Status 3 or 2 leaves the conference and clears the last-group id. Any other status,
            // or no record at all, requests a return instead, passing the record (which may be
            // null) and storing confID as the last group.
            if (requestReturnConf != null && (requestReturnConf.iStatus == 3
                    || requestReturnConf.iStatus == 2)) {
                IMControl.requestLeaveConf(newMessageActivity.confID);
                mcu.setLastGroupConfID("");
                // If the conference being left matches the waiting-for-join id in the shared data,
                // both waiting values there are reset to empty strings.
                if (newMessageActivity.confID.equals(mcu.getMcuShareDate().getWaitForJoinConfID())) {
                    Log.i("NewMessageActivity", "me leave conf, WaitForJoinConfID set null");
                    mcu.getMcuShareDate().setWaitForJoinConfID("");
                    mcu.getMcuShareDate().setWaitJoinConfIDForUserName("");
                }
            }else{
                IMControl.requestReturnConf(newMessageActivity.confID,requestReturnConf);
                mcu.setLastGroupConfID(newMessageActivity.confID);
            }
        }else if (view.getId() == videoAudioCallLayout.getId()){
            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(newMessageActivity.confID);
            if (pInfo == null) {
                Log.w(newMessageActivity.TAG, "confStateBtn click, but pInfo is null...");
                return;
            }

            // Starting or stopping needs bit 0x01 of lowOrder(iPower), the same test the OK
            // handler applies.
            if ((Utils.lowOrder(pInfo.iPower) & 0x01) == 0x01) {
                // Status is read from the base info PrimaryActivity holds for confID, not from the
                // activity's own confBaseInfo.
                BVCU_Conf_BaseInfo confBaseInfo = PrimaryActivity.getBaseInfoForID(newMessageActivity.confID);
                Log.i(newMessageActivity.TAG,"confBaseInfo="+newMessageActivity.gson.toJson(confBaseInfo));

                if (confBaseInfo == null) {
                    return;
                }
                // iConfStatus 1 leads to a stop request; any other value leads to a start request.
                if (confBaseInfo.iConfStatus == 1) {
                    IMControl.confStop(newMessageActivity.confID);
                } else {
                    IMControl.confStart(newMessageActivity.confID);
                }

            } else {
                ToastUtils.showToast(newMessageActivity,
                        context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
            }
        }else if (view.getId() == meetingTypeLayout.getId()){
            // Switching the speak mode needs a loaded confBaseInfo with iConfStatus 1; otherwise a
            // short toast is shown.
            if (newMessageActivity.confBaseInfo==null||newMessageActivity.confBaseInfo.iConfStatus!=1){
                Toast.makeText(newMessageActivity,"会议未开启",Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i(newMessageActivity.TAG,"meetingTypeLayout onClick");
            // The fields are copied into a new object, so this click does not modify the
            // activity's confBaseInfo.
            BVCU_Conf_BaseInfo confBaseInfo=new BVCU_Conf_BaseInfo();
            confBaseInfo.szName=newMessageActivity.confBaseInfo.szName;
            confBaseInfo.szID=newMessageActivity.confBaseInfo.szID;
            confBaseInfo.iMode=newMessageActivity.confBaseInfo.iMode;
            confBaseInfo.szPassword=newMessageActivity.confBaseInfo.szPassword;
            confBaseInfo.iConfStatus=newMessageActivity.confBaseInfo.iConfStatus;
            confBaseInfo.iTimeOut=newMessageActivity.confBaseInfo.iTimeOut;
            confBaseInfo.iRecordStatus=newMessageActivity.confBaseInfo.iRecordStatus;
            confBaseInfo.szRecordNRUID=newMessageActivity.confBaseInfo.szRecordNRUID;
            // Only the speak part of iMode is switched between 0 and 1; the other mode fields are
            // kept. Any other getModeSpeak value leaves iMode as it was.
            if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode)==0){
                confBaseInfo.iMode=BVCU_CONF_MODE.setModeSpeak(confBaseInfo.iMode,1);
                Log.e(newMessageActivity.TAG,"主动设置为主持人模式");
            }else if (BVCU_CONF_MODE.getModeSpeak(confBaseInfo.iMode)==1){
                confBaseInfo.iMode=BVCU_CONF_MODE.setModeSpeak(confBaseInfo.iMode,0);
                Log.e(newMessageActivity.TAG,"主动设置为讨论组模式");
            }
            // The return value is ignored here, unlike in the OK handler, which shows a toast on a
            // negative result.
            IMControl.setConfBaseInfo(confBaseInfo.szID,confBaseInfo);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each option only records the pending join value (0, 32 or 16) for the OK handler. The
        // password fields are enabled for the password option alone, and an id matching none of
        // the three options leaves both unchanged.
        if (radioGroup.getId() == joinRadioGroup.getId()) {
            if (checkedId == joinInviteRadioBtn.getId()) {
                groupJoin = 0;
                setPasswordEditEnable(false);
            } else if (checkedId == joinNoPasswordRadioBtn.getId()) {
                groupJoin = 32;
                setPasswordEditEnable(false);
            } else if (checkedId == joinPasswordRadioBtn.getId()) {
                groupJoin = 16;
                setPasswordEditEnable(true);
            }
        }

    }

    /**
     * Time in milliseconds of the last accepted full-call mic click. It starts at 0, so the first
     * click always passes the 1000 ms debounce.
     */
    private long clickTime = 0;
}
