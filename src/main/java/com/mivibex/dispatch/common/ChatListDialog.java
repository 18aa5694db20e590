/*
 * Shows a pop-up menu of actions for one chat, message, conference participant or dispatch group,
 * and runs the action the user taps. The menu mode is set by the type string and the target by the
 * object handed to the constructor. onCreate builds the option labels for that mode, and the click
 * listener from initAction maps each tap back to an action, by list position or by matching the
 * label text against localized strings. So the order and wording of the labels in onCreate must
 * stay in step with the click handler. Actions go out as Handler messages to the new-message or
 * dispatch activity, as EventBus posts, as IMControl calls, or as a file re-download, and the
 * dialog then dismisses itself.
 */
package com.mivibex.dispatch.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.GroupSettingActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.adapter.ChatDialogListViewAdapter;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatParticipatorEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChatListDialog extends Dialog {

    /**
     * Mode keys passed as the type argument. Each one selects which options onCreate lists and how
     * a tap is read. A type matching none of them yields a menu holding only the cancel entry.
     */
    public static final String CHATLIST = "chatList";
    public static final String CHATMSGLIST = "chatMsgList";
    public static final String DISPATCH_GROUP_LIST = "dispatch_group_list";
    public static final String DISPATCH_GROUP_INFO_USER_LIST = "dispatch_group_info_user_list";
    public static final String CHATMSGUSERLIST = "chatMsgUserList";
    public static final String CONFSTARTUSERLIST = "confStartUserList";
    public static final String CHATMSGIMAGE = "chatMsgImage";
    public static final String CHATMSGFILE = "chatMsgFile";

    /**
     * Written in DISPATCH_GROUP_LIST mode, both when the menu is built and again on a tap. Being
     * public static, it keeps the last group acted on after this dialog is gone and can be read by
     * any class.
     */
    public static BVCU_Conf_BaseInfo bvcu_conf_baseInfo;
    /**
     * Starts empty and is overwritten with the group's ID on every tap in group-list mode, before
     * the branch runs. This happens even for the details, default-group and cancel entries, not
     * only for delete.
     */
    public static String delConfID = "";

    private Context context;

    private MCUApplication mcu;
    private String type;
    /**
     * Target of the menu, whose runtime type must match the mode. It is a GroupEntity for
     * CHATLIST, a BVCU_Conf_Participator_Info for CHATMSGUSERLIST, a UserEntity for
     * CONFSTARTUSERLIST, a BVCU_Conf_BaseInfo for DISPATCH_GROUP_LIST and a ChatParticipatorEntity
     * for DISPATCH_GROUP_INFO_USER_LIST. A ChatMsgEntity is cast for CHATMSGIMAGE re-download. Any
     * other type throws ClassCastException at the cast.
     */
    private Object object;
    private ChatDialogListViewAdapter mAdapter;

    private ListView listView;
    /**
     * Labels in display order. The click handler indexes this list by position and compares
     * entries to localized strings, so an entry added here needs a matching branch in initAction.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Enables the delete entry in message, image and file modes. For images it replaces the
     * re-download entry instead of being added next to it.
     */
    private boolean deleteMsg = false;

    /**
     * The application context is cast to MCUApplication, so the app's Application class must be
     * that type or construction throws.
     */
    public ChatListDialog(Context context, Object object, String type) {
        super(context, R.style.bw_dialog);
        this.context = context;
        this.object = object;
        this.type = type;
        mcu = (MCUApplication) context.getApplicationContext();
    }

    /**
     * Same as the three-argument constructor, plus the delete switch, which stays false otherwise.
     */
    public ChatListDialog(Context context, Object object, String type, boolean deleteMsg) {
        this(context, object, type);
        this.deleteMsg = deleteMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_msg_dialog);
        listView = findViewById(R.id.chat_msg_dialog_listview);

        // Branches test type with equals on the field, so type must not be null.
        if (type.equals(CHATMSGLIST)) {
            list.add(context.getString(R.string.ChatMsgListCopy));
            if (deleteMsg)
                list.add(context.getString(R.string.ChatListDelete));
        } else if (type.equals(CHATLIST)) {
            // The label shows the opposite of the current pin state. Tapping position 0 flips that
            // state, so the next menu shows the other label.
            if (((GroupEntity) object).isPinned()) {
                list.add(context.getString(R.string.Unpin));
            } else {
                list.add(context.getString(R.string.PinToTop));
            }
            list.add(context.getString(R.string.ChatListDelete));
        } else if (type.equals(CHATMSGUSERLIST)) {
            BVCU_Conf_Participator_Info bvcu_conf_participator_info = (BVCU_Conf_Participator_Info) object;
            // A participant with iStatus 3 (speaker) gets end-speak and gag, except that an ID
            // containing "PU_" drops end-speak. Example: a speaker without "PU_" gets [end speak,
            // gag, kick out, cancel]. A participant with iStatus 1 and iAllowedMediaDir 8 gets
            // [remove gag, kick out, invite, cancel].
            if (bvcu_conf_participator_info.iStatus == 3) {//发言人
                if (!bvcu_conf_participator_info.szID.contains("PU_"))
                    list.add(context.getString(R.string.Dispatch_end_speak));
                list.add(context.getString(R.string.Dispatch_gag));
            } else if (bvcu_conf_participator_info.iAllowedMediaDir == 8) {
                list.add(context.getString(R.string.Dispatch_remove_the_gag));
            } else if (bvcu_conf_participator_info.iAllowedMediaDir == 12) {
                list.add(context.getString(R.string.Dispatch_gag));
            }
            list.add(context.getString(R.string.Dispatch_kick_out));
            // Invite sits after kick out and appears only for iStatus 1, so its position varies.
            // The click handler therefore finds it by text.
            if (bvcu_conf_participator_info.iStatus == 1) {
                list.add(context.getString(R.string.InviteJoin));
            }
        } else if (type.equals(CONFSTARTUSERLIST)) {
            UserEntity userEntity = (UserEntity) object;
            // For the current user's own entry the message, rotation and PTZ options are left out,
            // giving [speaker toggle, view location, cancel].
            if (!IMControl.isMe(userEntity.getpInfo())) {
                list.add(context.getString(R.string.SendMessage)); //发送消息
                list.add(context.getString(R.string.ScreenRotation));//屏幕翻转
                list.add(context.getString(R.string.ptzControl));//云台控制
            }
            if (userEntity.isSpeaker()) {
                // Fetched through the application object rather than the dialog context; both
                // resolve the same string resources.
                list.add(mcu.getString(R.string.CancelSpeaker));//取消发言人
            } else {
                list.add(context.getString(R.string.SetSpeaker));//设置发言人
            }
            list.add(context.getString(R.string.ViewLocation));//查看该人员实时位置
        } else if (type.equals(DISPATCH_GROUP_LIST)) {
            list.add(context.getString(R.string.ChatListDelete));
            list.add(context.getString(R.string.detailedInformation));
            bvcu_conf_baseInfo = (BVCU_Conf_BaseInfo) object;
            // Only the first entry of the default conference list is compared. An empty list
            // always yields the set-default label, and the click handler tells the two labels
            // apart by text at position 2.
            if (mcu.getDefaultConfList().size() > 0 && bvcu_conf_baseInfo.szID.equals(mcu.getDefaultConfList().get(0).szID)) {
                list.add(context.getString(R.string.CancelDefaultGroupSetting));
            } else {
                list.add(context.getString(R.string.SetDefaultGroup));
            }
        } else if(type.equals(DISPATCH_GROUP_INFO_USER_LIST)) {
            list.add(context.getString(R.string.Dispatch_kick_out));
        } else if (type.equals(CHATMSGIMAGE)) {
            if (deleteMsg) {
                list.add(context.getString(R.string.ChatListDelete));
            } else {
                list.add(context.getString(R.string.Redownload));
            }
        } else if (type.equals(CHATMSGFILE)) {
            if (deleteMsg) {
                list.add(context.getString(R.string.ChatListDelete));
            }
        }
        // Cancel is always appended last. No branch in the click handler matches it, so tapping it
        // only reaches the final dismiss.
        list.add(context.getString(R.string.BwCancel));

        mAdapter = new ChatDialogListViewAdapter(context, list);
        listView.setAdapter(mAdapter);
        // Called only after the adapter holds the finished list, since the listener reads list by
        // position.
        initAction();
    }

    private void initAction() {
        // Any tap runs exactly one mode branch and then dismisses. The one exception is the
        // not-logged-in re-download case, which returns early and leaves the dialog open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is copy and 1 is delete. When deleteMsg is false, position 1 is the
                // cancel entry and the inner guard keeps that tap from deleting.
                if (type.equals(CHATMSGLIST)) {
                    if (position == 0) {
                        // Needs a live new-message activity from the application. The target
                        // object goes through unchanged to its chatMsgHandler.
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_TEXT_COPY, object);
                    } else if (position == 1) {
                        if (deleteMsg) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_TEXT_DELETE, object);
                        }
                    }
                } else if (type.equals(CHATLIST)) {
                    if (position == 0) {
                        GroupEntity entity = (GroupEntity) object;
                        // The entity's flag is flipped in place before posting, so event 102
                        // carries the new state. Example: an unpinned group shows "pin to top",
                        // and the tap sets it pinned and posts [id, true].
                        entity.setPinned(!entity.isPinned());
                        EventBus.getDefault().post(new EventBusMessage(102, new Object[]{entity.getID(), entity.isPinned()}));
                    } else if (position == 1) {
                        // The dispatch activity gets message 702 only when it exists, while event
                        // 100 carrying the same object is posted either way.
                        if (mcu.getDispatchActivity() != null) {
                            BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 702, object);
                        }
                        EventBus.getDefault().post(new EventBusMessage(100, new Object[]{object}));
                    }
                } else if (type.equals(CHATMSGUSERLIST)) {
                    BVCU_Conf_Participator_Info bvcu_conf_participator_info = (BVCU_Conf_Participator_Info) object;
                    // Stays false unless the current user has a participant record in the
                    // new-message activity's conference. Admin status is the low bit 0x01 of
                    // Utils.lowOrder(iPower). An admin may always invite, and may act on a
                    // non-admin target. An admin target is allowed only when the comparison
                    // reports ABOVE. Example: own low bit 1 and target low bit 0 gives true; own
                    // low bit 0 gives false for every option.
                    boolean hasRight = false;
                    BVCU_Conf_Participator_Info conf_self_info = ConfUtils.getMeParticipatorInfo(mcu.getNewMsgActivity().confID);
                    if (conf_self_info != null) {
                        if((Utils.lowOrder(conf_self_info.iPower) & 0x01) == 0x01) {
                            //是管理员
                            if(list.get(position).equals(context.getString(R.string.InviteJoin))) {
                                //是邀请选项
                                hasRight = true;
                            } else {
                                //不是邀请选项
                                if((Utils.lowOrder(bvcu_conf_participator_info.iPower) & 0x01) == 0x01) {
                                    //被操作的对象是管理员
                                    if(new UserPermission(UserObserver.getUserInfoTree()).compareUserPermission
                                            (mcu.getServerParam().szUserName, bvcu_conf_participator_info.szUserName) == UserPermission.Permission.ABOVE) {
                                        //被操作对象是自己的下级时
                                        hasRight = true;
                                    }
                                } else {
                                    //被操作的对象不是管理员
                                    hasRight = true;
                                }
                            }
                        } else {
                            //不是管理员
                            hasRight = false;
                        }
                    }
                    // Options differ per participant, so each branch matches the tapped label text
                    // instead of a position. Every action here is sent only when hasRight is true;
                    // otherwise a no-permission toast is shown.
                    if (list.get(position).equals(context.getString(R.string.Dispatch_designated_speak))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_APPOINT_SPEAK, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_end_speak))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_APPOINT_SPEAK_END, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_gag))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_BAN_SPEAK, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_remove_the_gag))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_NOT_BAN_SPEAK, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_kick_out))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_KICK, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.InviteJoin))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_INVITE_JOIN, object);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    }
                } else if (type.equals(CONFSTARTUSERLIST)) {
                    UserEntity userEntity = (UserEntity) object;
                    BVCU_Conf_Participator_Info bvcu_conf_participator_info = userEntity.getpInfo();
                    // Same admin rules as the participant-list mode above, with one difference: an
                    // admin target is also allowed when the comparison reports EQUAL.
                    boolean hasRight = false;
                    BVCU_Conf_Participator_Info conf_self_info = ConfUtils.getMeParticipatorInfo(mcu.getNewMsgActivity().confID);
                    if (conf_self_info != null) {
                        if((Utils.lowOrder(conf_self_info.iPower) & 0x01) == 0x01) {
                            //是管理员
                            if(list.get(position).equals(context.getString(R.string.InviteJoin))) {
                                //是邀请选项
                                hasRight = true;
                            } else {
                                //不是邀请选项
                                if((Utils.lowOrder(bvcu_conf_participator_info.iPower) & 0x01) == 0x01) {
                                    //被操作的对象是管理员
                                    UserPermission.Permission permission = new UserPermission(UserObserver.getUserInfoTree()).compareUserPermission
                                            (mcu.getServerParam().szUserName, bvcu_conf_participator_info.szUserName);
                                    // ABOVE or EQUAL both pass here, whereas the participant-list
                                    // mode accepts only ABOVE for admin targets.
                                    if(permission == UserPermission.Permission.ABOVE ||
                                            permission == UserPermission.Permission.EQUAL) {
                                        //被操作对象是自己的下级或同级时
                                        hasRight = true;
                                    }
                                } else {
                                    //被操作的对象不是管理员
                                    hasRight = true;
                                }
                            }
                        } else {
                            //不是管理员
                            hasRight = false;
                        }
                    }
                    // PTZ, rotation, speaker, video and send-message taps are sent without
                    // checking hasRight. Only end speak, gag, remove gag and view location require
                    // it.
                    if (list.get(position).equals(context.getString(R.string.ptzControl))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_PTZ_CONTROL, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.ScreenRotation))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_SCREEN_ROTATION, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.SetSpeaker))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_SET_SPEAKER, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.CancelSpeaker))) {
                        // Cancel-speaker is sent with no payload, unlike the other options in this
                        // mode, which pass the participant info.
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_CANCEL_SPEAKER);
                    } else if (list.get(position).equals(context.getString(R.string.OpenVideo))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_OPEN_VIDEO, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.CloseVideo))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_CLOSE_VIDEO, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.SendMessage))) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_SEND_MESSAGE, bvcu_conf_participator_info);
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_end_speak))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_APPOINT_SPEAK_END, bvcu_conf_participator_info);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_gag))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_BAN_SPEAK, bvcu_conf_participator_info);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.Dispatch_remove_the_gag))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_NOT_BAN_SPEAK, bvcu_conf_participator_info);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    } else if (list.get(position).equals(context.getString(R.string.ViewLocation))) {
                        if (hasRight) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_OPEN_LOCATION, bvcu_conf_participator_info);
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    }

                } else if (type.equals(DISPATCH_GROUP_LIST)) {
                    // The static fields are refreshed from the tapped group before the position is
                    // checked.
                    bvcu_conf_baseInfo = (BVCU_Conf_BaseInfo) object;
                    delConfID = bvcu_conf_baseInfo.szID;
                    if (position == 0) {
                        // Delete asks IMControl to remove the conference by ID. A negative return
                        // is shown raw as "error" followed by the code, e.g. -3 gives "error-3".
                        int ret = IMControl.confDelete(delConfID);
                        if (ret < 0) {
                            ToastUtils.showToastInCenter(context, "error" + ret);
                        }
                    } else if (position == 1) {
                        // Details opens GroupSettingActivity for this group, passing the ID under
                        // the extra key "externalJumpConID".
                        Intent intent = new Intent(context, GroupSettingActivity.class);
                        intent.putExtra("externalJumpConID", delConfID);
                        context.startActivity(intent);
                    } else if (position == 2) {
                        // Setting the default needs the server parameters for the user name;
                        // without them the failure toast is shown. An empty array is sent to clear
                        // the default, and a one-element array holding this group to set it.
                        if (mcu != null && mcu.getServerParam() != null) {
                            if (list.get(position).equals(context.getString(R.string.CancelDefaultGroupSetting))) {
                                BVCU_Conf_BaseInfo[] confInfos = new BVCU_Conf_BaseInfo[]{};
                                IMControl.confDefault(mcu.getServerParam().szUserName, confInfos);
                            } else if (list.get(position).equals(context.getString(R.string.SetDefaultGroup))) {
                                BVCU_Conf_BaseInfo[] confInfos = new BVCU_Conf_BaseInfo[]{bvcu_conf_baseInfo};
                                IMControl.confDefault(mcu.getServerParam().szUserName, confInfos);
                            }
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_operation_failed));
                        }
                    }
                } else if (type.equals(DISPATCH_GROUP_INFO_USER_LIST)) {
                    ChatParticipatorEntity entity = (ChatParticipatorEntity) object;
                    if (position == 0) {
                        // Starts true, so device entries (ID containing "PU_") skip the permission
                        // check entirely.
                        boolean hasRight = true;
                        BVCU_Conf_Participator_Info info = entity.getpInfo();
                        //设备可直接踢出,用户仅当是自己的下级时可踢出
                        if(!info.szID.contains("PU_")) {
                            if (new UserPermission(UserObserver.getUserInfoTree()).compareUserPermission
                                    (mcu.getServerParam().szUserName, info.szUserName) != UserPermission.Permission.ABOVE) {
                                hasRight = false;
                            }
                        }
                        if (hasRight) {
                            // Removal uses the conference ID stored on the entity. A negative
                            // result is shown raw in a toast, like conference delete.
                            int ret = IMControl.confParticipatorRemove(entity.getConfID(), entity.getpInfo());
                            if (ret < 0) {
                                ToastUtils.showToastInCenter(context, "error" + ret);
                            }
                        } else {
                            ToastUtils.showToastInCenter(context, context.getString(R.string.Dispatch_have_no_right_to_limit_this_operation));
                        }
                    }
                } else if (type.equals(CHATMSGIMAGE)) {
                    // Position 0 either deletes the message, when deleteMsg is set, or
                    // re-downloads the file.
                    if (position == 0) {
                        if (deleteMsg) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_TEXT_DELETE, object);
                        } else {
                            // Returning here skips the dismiss at the end of onItemClick, so the
                            // dialog stays open after the not-logged-in toast.
                            if (!mcu.getMcuShareDate().isLogin()) {
                                ToastUtils.showToast(context, context.getString(R.string.NotLogin));
                                return;
                            }
                            ChatMsgEntity chatMsgEntity = (ChatMsgEntity) object;
                            try {
                                // Any existing local copy is removed first so the download writes
                                // a fresh file. The delete result is ignored, and an exception is
                                // printed while the download still proceeds.
                                File file = new File(chatMsgEntity.getFilePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            downloadFile(chatMsgEntity);
                        }
                    }
                } else if (type.equals(CHATMSGFILE)) {
                    if (position == 0) {
                        if (deleteMsg) {
                            BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_TEXT_DELETE, object);
                        }
                    }
                }
                // Reached for every mode and position, including cancel and positions with no
                // matching branch.
                dismiss();
            }
        });
    }

    /**
     * Chooses one of two download paths by getMsgType(). When true, it rebuilds an IM message from
     * the entity and calls IMControl.downloadManually. When false, it starts a generic FileSync2
     * transfer. A negative ret shows a failure toast; any other value registers the download with
     * the chat handler under ret. Event 1701 is posted in both cases.
     */
    private void downloadFile(ChatMsgEntity entity) {
        int ret = -1;
        if (entity.getMsgType()) {
            BVCU_IM_Msg bvcu_im_msg = new BVCU_IM_Msg();
            BVCU_IM_File stFile = new BVCU_IM_File();
            stFile.szFilePath = entity.getNruPath();
            stFile.szID = entity.getNruID();
            // Maps the entity's file type to the IM message type. Example: file type 9 sets iType
            // 4 and file type 1 sets iType 5. A file type outside 1, 2, 4, 9 and 10 leaves iType
            // at its initial value.
            if (entity.getFileType() == 1) {
                bvcu_im_msg.iType = 5;
            } else if (entity.getFileType() == 9) {
                bvcu_im_msg.iType = 4;
            } else if (entity.getFileType() == 2) {
                bvcu_im_msg.iType = 6;
            } else if (entity.getFileType() == 4) {
                bvcu_im_msg.iType = 8;
            } else if (entity.getFileType() == 10) {
                bvcu_im_msg.iType = 7;
            }
            bvcu_im_msg.stFile = stFile;
            bvcu_im_msg.iMsgID = entity.getMsgID();
            bvcu_im_msg.szTargetID = entity.getSzTargetID();
            bvcu_im_msg.szSourceID = entity.getSzSourceID();
            // The message's send time is rebuilt from the entity's date through ChatHandler's
            // conversion helper.
            bvcu_im_msg.stSendTime = ChatHandler.getServerTimeFromMsgDate(entity.getDate());
            ret = IMControl.downloadManually(bvcu_im_msg, entity.getFilePath());
        } else {
            BVCU_File_TransferParam param = new BVCU_File_TransferParam();
            // The remote path and target ID come from the entity's NRU fields, and the local path
            // from its file path, with bUpload set to 0.
            param.bUpload = 0;
            param.pRemoteFilePathName = entity.getNruPath();
            param.pLocalFilePathName = entity.getFilePath();
            param.szTargetID = entity.getNruID();
            ret = FileSync2.getInstance(context).startFileTransfer(param);
            // A token of type 102 is registered only for a positive handle. A ret of 0 skips that,
            // but since it is not negative it is still recorded as downloading below.
            if (ret > 0) {
                FileSync2.getInstance(context).addToken(ret, 102);
            }
        }
        // ret is -1 by default and is overwritten by either path, so this check reflects the call
        // that actually ran.
        if (ret < 0) {
            ToastUtils.showToast(context, context.getString(R.string.DownloadFailed));
        } else {
            mcu.getChatHandler().putDownloadingMsg(ret, entity.getFilePath(), entity.getNruPath(), entity);
        }

        // Posted on success and failure alike, carrying ret and the remote path, so listeners must
        // check the sign of ret themselves.
        EventBus.getDefault().post(new EventBusMessage(1701, new Object[]{ret, entity.getNruPath()}));
    }
}
