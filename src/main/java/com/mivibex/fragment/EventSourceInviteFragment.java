/*
 * Shows the online users as a list the user can tick and, on OK, creates a conference for the
 * event source. When that conference is ready, it invites the chosen users and the event-source
 * device, then opens the chat screen. onClick calls IMControl.confCreate, and onEvent receives the
 * create response on the main thread and posts message 799 to the handler. The handler keeps the
 * conference, asks for its info, shows a progress dialog the user cannot cancel, and polls every
 * second until both the local and the admin participator are known. It then dismisses the dialog,
 * whose listener sends the invitations. The clickEnable flag stays false while a create is
 * pending, and the selected names pass through the static DispatchUserActivity.addUserList.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.EventSourceInviteAdapter;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.entity.AddUserEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity's application context must be an MCUApplication, because onActivityCreated
 * casts it.
 */
public class EventSourceInviteFragment extends Fragment implements View.OnClickListener {

    private Button okBtn;
    private Button cancelBtn;
    private ListView listView;
    private EventSourceInviteAdapter adapter;
    private MCUApplication mcu;

    /**
     * Holds one entry per distinct online user id, in the order UserObserver returns them. The
     * adapter shows this same list object, so a change to isSelect appears after
     * notifyDataSetChanged.
     */
    private ArrayList<UserEntity> list = new ArrayList<>();

    /**
     * True when idle. OK sets it false. A failed create, an error return, Cancel, or the handler
     * finding the conference ready each set it true again.
     */
    private boolean clickEnable = true;

    private ProgressDialog dialogGroupCreating;
    /**
     * Stays null until message 799 stores the created conference. The dismiss listener reads its
     * baseInfo id and name.
     */
    private BVCU_Conf_Info dialogGroupCreatingConfInfo = null;

    /**
     * The what code of the one-second readiness poll. Its obj carries the conference id.
     */
    private static final int DIALOG_GROUP_CREATING_DISMISS = 599;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used by initData and initAction, which onActivityCreated runs
        // after this.
        View view = inflater.inflate(R.layout.event_source_invite_fragment, null);
        okBtn = (Button) view.findViewById(R.id.event_source_inviting_ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.event_source_inviting_cancel_btn);
        listView = (ListView) view.findViewById(R.id.event_source_inviting_list_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mcu = (MCUApplication) getActivity().getApplicationContext();

        initData();

        initAction();

        // Registration comes after the list, listeners and dialog exist, and onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Dropping queued messages stops a pending poll from touching the dialog after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (dialogGroupCreating != null) {
            // The listener is removed first, so this dismiss does not run the invite-and-navigate
            // code, which needs getActivity() and the conference info.
            dialogGroupCreating.setOnDismissListener(null);
            dialogGroupCreating.dismiss();
        }
    }

    /**
     * Builds the list from UserObserver's online entries. If a user id appears in several entries,
     * only the first is kept, together with that entry's online record.
     */
    private void initData() {
        /**
         * add online user list
         */
        for (BVCU_UCFG_User_Online items : UserObserver.getAllUserOnlines()) {
            if (existThisUser(items.sUserId)) {
                continue;
            }

            UserEntity entity = new UserEntity();
            entity.setName(items.sUserId);
            String displayName = UserObserver.getUserNameForID(items.sUserId);
            if (displayName != null && !displayName.equals("")) {
                entity.setDisplayName(displayName);
            } else {
                // A user with no display name is shown by bracketed id, so id u1 appears as
                // "[u1]".
                entity.setDisplayName("[" + items.sUserId + "]");
            }
            entity.setLevel(1);
            entity.setAdmin(false);
            entity.setSelect(false);
            entity.setUserOnline(items);

            list.add(entity);
        }

        adapter = new EventSourceInviteAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    private void initAction() {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the tapped row's selection flips, so a second tap on the same row clears it
                // again.
                for (int i = 0; i < list.size(); i++) {
                    if (position == i) {
                        list.get(i).setSelect(!list.get(i).isSelect());
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        // One dialog is created here and reused. Its dismiss listener carries out the invitations.
        dialogGroupCreating = new ProgressDialog(getActivity());
        dialogGroupCreating.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.Dispatch_create_success));

                ArrayList<BVCU_Conf_Participator_Info> pendingList = new ArrayList<BVCU_Conf_Participator_Info>();

                ArrayList<PendingResponseUserStateEntity> newlist = new ArrayList<PendingResponseUserStateEntity>();

                // Each selected user becomes one participator per online entry that UserObserver
                // lists under that name. The entry whose applier id and user name match the
                // current login is skipped, so the caller does not invite itself.
                for (UserEntity userEntity : DispatchUserActivity.addUserList) {
                    for (BVCU_UCFG_User_Online onlineItem : UserObserver
                            .getUserOnlineListForUserName(userEntity.getName())) {
                        if ((onlineItem.iApplierID == mcu.getApplierID())
                                && userEntity.getName().equals(mcu.getServerParam().szUserName)) {
                            continue;
                        }

                        BVCU_Conf_Participator_Info newInfo = new BVCU_Conf_Participator_Info();
                        newInfo.szID = onlineItem.szDevID;
                        newInfo.szUserName = userEntity.getName();
                        newInfo.szAddr = onlineItem.szAddr;
                        newInfo.iApplierID = onlineItem.iApplierID;
                        pendingList.add(newInfo);

                        // 待响应
                        PendingResponseUserStateEntity entity = new PendingResponseUserStateEntity();
                        entity.setpInfo(newInfo);
                        // Every invitee is recorded in state 0, which the code labels as awaiting
                        // a response.
                        entity.setState(0);
                        newlist.add(entity);
                    }
                }
                // The static list is cleared so a later create does not reuse these selections.
                DispatchUserActivity.addUserList.clear();

                // The pending list is stored under the conference id before the chat screen is
                // told to refresh it.
                PrimaryActivity.updatePendingResponseList(dialogGroupCreatingConfInfo.baseInfo.szID, newlist);

                if (mcu.getNewMsgActivity() != null) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_PENDING_RESPONSE_UPDATE,
                            dialogGroupCreatingConfInfo.baseInfo.szID);
                }

                // The event-source device is added first, by id alone, and then each pending user.
                // Each add's token is kept with its participator in
                // AddUserActivity.addUserListForResult.
                BVCU_Conf_Participator_Info newInfo = new BVCU_Conf_Participator_Info();
                newInfo.szID = PrimaryActivity.getEventSourceEntity(mcu).getId();
                int token = IMControl.confParticipatorAdd(dialogGroupCreatingConfInfo.baseInfo.szID, newInfo);
                AddUserEntity addUserEntity = new AddUserEntity();
                addUserEntity.setpInfo(newInfo);
                addUserEntity.setToken(token);
                AddUserActivity.addUserListForResult.add(addUserEntity);

                for (BVCU_Conf_Participator_Info bvcu_conf_participator_info : pendingList) {
                    int token1 = IMControl.confParticipatorAdd(dialogGroupCreatingConfInfo.baseInfo.szID,
                            bvcu_conf_participator_info);
                    AddUserEntity addUserEntity1 = new AddUserEntity();
                    addUserEntity1.setpInfo(bvcu_conf_participator_info);
                    addUserEntity1.setToken(token1);
                    AddUserActivity.addUserListForResult.add(addUserEntity1);
                }

                Intent intent = new Intent();
                intent.putExtra("titleName", dialogGroupCreatingConfInfo.baseInfo.szName);
                intent.putExtra("confID", dialogGroupCreatingConfInfo.baseInfo.szID);
                // isCall was set true by onClick just before confCreate, so a normal create passes
                // "AutoStart".
                if (mcu.isCall()) {
                    intent.putExtra("state", "AutoStart");
                }
                intent.putExtra("eventSource", true);
                intent.putExtra("eventSourceDeviceID", PrimaryActivity.getEventSourceEntity(mcu).getId());

                intent.setClass(getActivity(), NewMessageActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
                // The hosting activity closes once the chat screen has started.
                getActivity().finish();
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It handles the poll and the
     * create result posted by onEvent.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIALOG_GROUP_CREATING_DISMISS: {
                    String id = (String) msg.obj;
                    BVCU_Conf_Participator_Info bvcu_conf_participator = ConfUtils.getMeParticipatorInfo(id);
                    BVCU_Conf_Participator_Info bvcu_conf_participator_admin = PrimaryActivity.getLowAdminPinfo(id);
                    // Until both participators are found, the same id is re-posted every 1000 ms,
                    // with no limit on retries.
                    if ((bvcu_conf_participator == null) || (bvcu_conf_participator_admin == null)) {
                        BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, id, 1000L);
                    } else {
                        // The flag is restored before dismiss, because dismiss triggers the
                        // listener, which finishes the activity.
                        clickEnable = true;
                        dialogGroupCreating.dismiss();
                    }
                }
                break;
                // Posted by onEvent with a BVCU_Conf_Info that wraps the new conference and its
                // single participator.
                case 799: {
                    BVCU_Conf_Info confInfo = (BVCU_Conf_Info) msg.obj;

                    dialogGroupCreatingConfInfo = confInfo;
                    IMControl.getConfInfo(confInfo.baseInfo.szID);

                    dialogGroupCreating.setTitle("");
                    dialogGroupCreating.setMessage(getString(R.string.Dispatch_being_processed));
                    dialogGroupCreating.setCancelable(false);
                    dialogGroupCreating.show();

                    // The first readiness check runs one second after the info request.
                    BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, confInfo.baseInfo.szID,
                            1000L);
                }
                break;
                default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only one create may be pending at a time, so further OK presses return until clickEnable
        // is true again.
        if (v.getId() == okBtn.getId()) {
            if (!clickEnable) {
                return;
            }
            clickEnable = false;
            // Only the names of the selected entries are copied into the shared static list that
            // the dismiss listener reads.
            DispatchUserActivity.addUserList.clear();
            for (UserEntity userEntity : list) {
                if (userEntity.isSelect()) {
                    UserEntity addUser = new UserEntity();
                    addUser.setName(userEntity.getName());
                    DispatchUserActivity.addUserList.add(addUser);
                }
            }

            BVCU_Conf_BaseInfo info = new BVCU_Conf_BaseInfo();

            // The name joins the event-source name, the alarm string and a 14-digit timestamp in
            // yyyyMMddHHmmss form, separated by hyphens.
            info.szName = PrimaryActivity.getEventSourceEntity(mcu).getName() + "-" +
                    getActivity().getString(R.string.Equipment_alarm) + "-" + BVTimeUtils.getCurrentTime(
                    "yyyyMMddHHmmss");
            info.iMode = 128;
            info.szPassword = "";
            info.iConfStatus = 0;// 不锁定会议
            info.iTimeOut = mcu.getMcuShareDate().getEventSourceConfTimeOut();
            // Set before the create so the dismiss listener adds the auto-start extra. The failure
            // branch clears it again.
            mcu.setCall(true);
            int ret = IMControl.confCreate(info);
            // A negative return is treated as a failed create. The call flag is cleared, the error
            // code is shown and OK is enabled again.
            if (ret < 0) {
                mcu.setCall(false);
                ToastUtils.showToast(getActivity(), "error" + ret);
                clickEnable = true;
            }
        } else if (v.getId() == cancelBtn.getId()) {
            // Making clickEnable true here also makes onEvent ignore a create response that is
            // still on its way.
            clickEnable = true;
            Intent intent = new Intent();
            intent.setAction("mcu.event.source.invite.hide");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Runs on the main thread, so it may touch the UI and post to the handler directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean eventBean) {
        // Only events with sub-method 140800 and type 0 are handled, and only while this
        // fragment's own create is pending. All other conference events are ignored.
        if (eventBean.getSubMethod() == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE && !clickEnable) {
            if (eventBean.getType() == ConfManager.CmdResponse) {
                if (ConfObserver.isSuccess(eventBean.getResult())) {
                    Intent intent = new Intent();
                    intent.setAction("mcu.destroy.display");
                    getActivity().sendBroadcast(intent);
                    // A successful response carries the base info at index 0 and a participator at
                    // index 1. Both are wrapped into one BVCU_Conf_Info for the handler.
                    BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) eventBean.getDataObjects()[0];
                    BVCU_Conf_Participator_Info participatorInfo = (BVCU_Conf_Participator_Info) eventBean
                            .getDataObjects()[1];

                    BVCU_Conf_Info confInfo = new BVCU_Conf_Info();
                    confInfo.baseInfo = baseInfo;
                    confInfo.pParticipators = new BVCU_Conf_Participator_Info[]{participatorInfo};

                    BVHandlerUtils.sendMessage(handler, 799, confInfo);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Dispatch_failed_to_create_group));
                    clickEnable = true;
                }
            }
        }
    }

    /**
     * Compares by user id with equals, in a linear scan over the current list.
     */
    private boolean existThisUser(String userName) {
        for (UserEntity entity : list) {
            if (entity.getName().equals(userName)) {
                return true;
            }
        }

        return false;
    }
}
