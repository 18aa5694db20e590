/*
 * Shows every conference as a group row holding its non-PU participators, and lets the user select
 * participators and act on them from a toolbar: video preview, GPS location, single chat or
 * creating a new group, and a video call. The list is built from ConfObserver into mDatas, which
 * the adapter shares. userCheckedList is the shared selection that the buttons read and reSet
 * clears. Creating a group runs in steps: msgBtn calls IMControl.confCreate, onEvent receives the
 * response, the handler shows a progress dialog and polls each second, and the dialog's dismiss
 * listener invites the users and opens the chat.
 */
package com.mivibex.view.specialGroupView;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.AddUserActivity;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.AddUserEntity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SpecialGroupActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;
import com.mivibex.view.recyclerViewLevelTwo.RecyclerViewData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定用户列表页面
 */

public class SpecialGroupUserFragment extends SpecialGroupBaseFragment {
    /**
     * Built in onCreate, before any view exists, and attached to the RecyclerView in onCreateView.
     */
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerview;
    /**
     * One RecyclerViewData per conference, pairing the group entity with its participator
     * entities. The adapter is built on this same list, so callers clear and refill it in place
     * and then call adapter.notifyRecyclerViewData.
     */
    private List<RecyclerViewData> mDatas = new ArrayList<>();
    private SpecialGroupUserAdapter adapter;
    public static SpecialGroupUserFragment newInstance() {
        return new SpecialGroupUserFragment();
    }

    /**
     * Participators currently selected. Single-user actions read only element 0. reSet and
     * pull-to-refresh empty it, and getUserCheckedList hands out this same list rather than a
     * copy.
     */
    private ArrayList<SpecialGroupUserEntity> userCheckedList = new ArrayList<>();
    private LinearLayout toolBarLayout;
    private Button videoBtn;
    private Button gpsBtn;
    private Button msgBtn;
    private Button videoCallBtn;
    private Button cancelBtn;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cast from getActivity(), so the fragment must be hosted by SpecialGroupActivity; the video
     * and GPS buttons call its changePager.
     */
    private SpecialGroupActivity activity;
    private MCUApplication mcu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        activity = (SpecialGroupActivity) getActivity();
        mcu = (MCUApplication) getActivity().getApplicationContext();
        EventBus.getDefault().register(this);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Inflated with a null parent, so the root's layout_ attributes are not applied from the
        // container.
        View view = inflater.inflate(R.layout.special_group_user_view,null);

        initView(view);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        mRecyclerview.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        // The adapter gets the same mDatas instance that initData and the refresh paths rewrite.
        adapter = new SpecialGroupUserAdapter(getActivity(),mDatas);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerview.setAdapter(adapter);
        adapter.setOnEnterGroupClickListener(enterGroupClickListener);
        // Must run after initView, because it attaches listeners to the views found there; it also
        // creates dialogGroupCreating, which the handler later shows.
        initAction();
        return view;
    }

    private void initView(View view) {
        toolBarLayout = (LinearLayout) view.findViewById(R.id.activity_special_group_toolbar_layout);
        msgBtn = (Button) view.findViewById(R.id.activity_special_group_toolbar_msg_btn);
        videoBtn = (Button) view.findViewById(R.id.activity_special_group_toolbar_video_btn);
        videoCallBtn = (Button) view.findViewById(R.id.activity_special_group_toolbar_video_call_btn);
        gpsBtn = (Button) view.findViewById(R.id.activity_special_group_toolbar_gps_btn);
        cancelBtn = (Button) view.findViewById(R.id.activity_special_group_toolbar_cancel_btn);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.special_group_user_view_SwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.bw_main_button_bg));
        mRecyclerview = (RecyclerView) view.findViewById(R.id.special_group_user_view_RecyclerView);
    }

    /**
     * Locks on the collection returned by ConfObserver.getAllConfInfos while iterating it.
     * Participators whose ID contains "PU_" are skipped. A group holding the local user is
     * inserted at index 0, so with conferences A(me), B, C(me) the order becomes C, A, B. This
     * method does not clear mDatas; every caller clears it first.
     */
    private void initData(){
        synchronized (ConfObserver.getAllConfInfos()){
            for(BVCU_Conf_Info conf:ConfObserver.getAllConfInfos()){//从所有会议中筛选出所有成员
                SpecialGroupEntity entity = new SpecialGroupEntity();
                entity.setBaseInfo(conf.baseInfo);
                List<SpecialGroupUserEntity> mSubData = new ArrayList<>();
                for(BVCU_Conf_Participator_Info participator:conf.pParticipators){
                    if(participator.szID.contains("PU_"))
                        continue;
                    if(IMControl.isMe(participator))
                        entity.setWithMe(true);
                    SpecialGroupUserEntity e = new SpecialGroupUserEntity();
                    e.setpInfo(participator);
                    mSubData.add(e);
                }
                if(entity.isWithMe())//若包含自己则置于所有群组之首
                    mDatas.add(0,new RecyclerViewData(entity,mSubData,false));
                else
                    mDatas.add(new RecyclerViewData(entity,mSubData,false));
            }
            // An empty result schedules GROUP_USER_LIST_UPDATE_DELAY after 3000 ms, and that case
            // calls initData again, so reloading repeats every 3 s while no conference is known.
            if(mDatas.size()<=0){
                BVHandlerUtils.sendMessageDelayed(handler,
                        GROUP_USER_LIST_UPDATE_DELAY,null,3000);
            }
        }
    }

    /**
     * Opens the group chat only once PrimaryActivity has conference info for the group ID;
     * otherwise it shows a "getting group information" toast and does nothing.
     */
    SpecialGroupUserAdapter.OnEnterGroupClickListener enterGroupClickListener = new SpecialGroupUserAdapter.OnEnterGroupClickListener() {
        @Override
        public void onClick(int position, SpecialGroupEntity entity) {
            if(PrimaryActivity.getConfInfoForID(entity.getBaseInfo().szID)==null){
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.Dispatch_getting_group_information));
                return;
            }
            Intent intent = new Intent();
            String confName = entity.getBaseInfo().szName;
            String confID = entity.getBaseInfo().szID;
            intent.putExtra("titleName",confName);
            intent.putExtra("confID", confID);
            intent.putExtra("state","conversation");
            intent.setClass(getActivity(), NewMessageActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
        }
    };

    private void initAction() {
        videoCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//对单个用户发起视频通话
                String confId = userCheckedList.get(0).getpInfo().szID;
                IMControl.sendOpenDialogAvCallCmd(confId, 0XF, userCheckedList.get(0).getpInfo().szUserName);

                HandleCmdEntity handleCmdEntity = new HandleCmdEntity();
                handleCmdEntity.setID(confId);
                handleCmdEntity.setPopupType(106);
                handleCmdEntity.setTitleStr(confId);
                handleCmdEntity.setObject(userCheckedList.get(0).getpInfo().szUserName);
                Intent intent = new Intent(getActivity(), PopupGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Gson gson = new Gson();
                handleCmdEntity.setDetailStr(getActivity().getString(R.string.Connecting));
                intent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(handleCmdEntity));
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toolBarLayout.setVisibility(View.GONE);
                videoBtn.setVisibility(View.VISIBLE);
                userCheckedList.clear();
                mDatas.clear();
                initData();
                adapter.notifyRecyclerViewData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iStatus 0 is treated as offline: the user gets a toast, the selection is reset
                // and no page change happens.
                if(userCheckedList.get(0).getpInfo().iStatus==0){
                    Toast.makeText(getActivity(),getString(R.string.NotOnline),Toast.LENGTH_SHORT).show(); // 用户不在线
                    reSet();
                    return;
                }
                // Switches to page 2 before handing the first selected entity to the preview
                // listener, if one is set.
                activity.changePager(2);
                if(videoPreviewClickListener!=null){
                    videoPreviewClickListener.onVideoClick(userCheckedList.get(0));
                }
                reSet();
            }
        });

        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one selection that PrimaryActivity reports as a single chat opens a
                // direct chat. Every other case falls to the else branch and creates a new group.
                if(userCheckedList.size()==1
                        &&PrimaryActivity.isSingleChat(userCheckedList.get(0).getpInfo().szID)){//单用户聊天
                    SpecialGroupUserEntity specialGroupUserEntity = userCheckedList.get(0);
                    if(IMControl.isMe(specialGroupUserEntity.getpInfo())){//不能向自己发消息
                        Toast.makeText(getActivity(),getString(R.string.UnableToSendMessagesToYourself),Toast.LENGTH_SHORT).show();
                        reSet();
                        return;
                    }
                    if(specialGroupUserEntity.getpInfo().iStatus==0){
                        Toast.makeText(getActivity(),getString(R.string.NotOnline),Toast.LENGTH_SHORT).show(); // 用户不在线
                        reSet();
                        return;
                    }
                    Intent intent = new Intent();
                    // Maps the participator ID from its "UA_" form to "PU_" to look up a PU
                    // channel. The title defaults to "userName [ID]", for example "name [UA_1]",
                    // and is replaced by the PU name when one is found.
                    BVCU_PUChannelInfo pi = mcu.getSession().findPUChannelInfo(specialGroupUserEntity.getpInfo().szID.replace("UA_", "PU_"));
                    String confName = specialGroupUserEntity.getpInfo().szUserName+" ["+specialGroupUserEntity.getpInfo().szID+"]";
                    if(pi!=null)//单聊时，若查询到该ID的PU所对应的PU name时，选择PU name作为title
                        confName = pi.szPUName;
                    String confID = specialGroupUserEntity.getpInfo().szID;
                    intent.putExtra("titleName",confName);
                    intent.putExtra("confID", confID);
                    intent.putExtra("sourceUserName",specialGroupUserEntity.getpInfo().szUserName);
                    intent.setClass(getActivity(), NewMessageActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
                    reSet();
                    return;
                }else{
                    //创建群组，创建成功后进入聊天详情界面
                    BVCU_Conf_BaseInfo confBaseInfo = new BVCU_Conf_BaseInfo();
                    // The group is named by the current time in yyyyMMddHHmmss form, a 14-digit
                    // string.
                    confBaseInfo.szName = BVTimeUtils.getCurrentTime("yyyyMMddHHmmss");

                    confBaseInfo.iMode = 129;
                    confBaseInfo.szPassword = "";

                    confBaseInfo.iConfStatus = 0;
                    // 2592000 = 30 × 86400, which is 30 days counted in seconds.
                    confBaseInfo.iTimeOut = 2592000;//30天

                    // Only submits the request. A negative return is shown as "error" followed by
                    // the code, and success arrives later through onEvent. The selection is
                    // deliberately not reset here, because the dismiss listener still needs
                    // userCheckedList to invite those users.
                    int ret = IMControl.confCreate(confBaseInfo);
                    if(ret<0)
                        Toast.makeText(getActivity(),"error"+ret,Toast.LENGTH_SHORT).show();
                }

            }
        });

        gpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when exactly one user is selected. It records the device ID and a
                // display name (the PU name if found, else the user name) for
                // getLocationDeviceID/getLocationDeviceName, opens the location dialog, and
                // switches to page 3.
                if(userCheckedList.size()==1){//对单个用户请求GPS
                    if(userCheckedList.get(0).getpInfo().iStatus==0){
                        Toast.makeText(getActivity(),getString(R.string.NotOnline),Toast.LENGTH_SHORT).show(); // 用户不在线
                        reSet();
                        return;
                    }
                    locationDeviceID = userCheckedList.get(0).getpInfo().szID;
                    BVCU_PUChannelInfo pi = mcu.getSession().findPUChannelInfo(locationDeviceID.replace("UA_", "PU_"));
                    if(pi==null)
                        locationDeviceName = userCheckedList.get(0).getpInfo().szUserName;
                    else
                        locationDeviceName = pi.szPUName;
                    InviteGPS(locationDeviceID);
                    activity.changePager(3);
                    reSet();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSet();
            }
        });
        // 创建群成功
        dialogGroupCreating = new ProgressDialog(getActivity());
        // Runs the post-creation work once the DIALOG_GROUP_CREATING_DISMISS poll dismisses the
        // dialog. Users in DispatchUserActivity.addUserList are invited first, then the selected
        // users. userCheckedList must be read before reSet clears it. The pending-response list is
        // registered before the participators are added.
        dialogGroupCreating.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // 创建群组成功--重置选项 邀请用户
                Toast.makeText(getActivity(), getString(R.string.Dispatch_create_success), Toast.LENGTH_SHORT).show(); // 创建群成功
                ArrayList<BVCU_Conf_Participator_Info> participators = new ArrayList<>();
                ArrayList<PendingResponseUserStateEntity> pendingResponseUserStates = new ArrayList<>();
                if (DispatchUserActivity.addUserList != null && DispatchUserActivity.addUserList.size() > 0) {
                    for (UserEntity user : DispatchUserActivity.addUserList) {
                        inviteUserList(participators, pendingResponseUserStates, user.getName());
                    }
                    DispatchUserActivity.addUserList.clear();//清空选中用户列表
                }
                for (SpecialGroupUserEntity user : userCheckedList) {
                    inviteUserList(participators, pendingResponseUserStates, user.getpInfo().szUserName);
                }
                reSet();
                // dialogGroupCreatingConfInfo was set in the CONF_CREATE case, which always runs
                // before this dialog is shown.
                PrimaryActivity.updatePendingResponseList(dialogGroupCreatingConfInfo.baseInfo.szID,pendingResponseUserStates);
                if (mcu.getNewMsgActivity() != null)//会议创建成功后，再次更新消息界面
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_PENDING_RESPONSE_UPDATE, dialogGroupCreatingConfInfo.baseInfo.szID);
                int  token ;
                // Adds each participator to the new conference and records the returned token with
                // the participator in AddUserActivity.addUserListForResult.
                for (BVCU_Conf_Participator_Info part : participators) {
                    token = IMControl.confParticipatorAdd(dialogGroupCreatingConfInfo.baseInfo.szID,part);
                    AddUserEntity addUserEntity = new AddUserEntity();
                    addUserEntity.setpInfo(part);
                    addUserEntity.setToken(token);
                    AddUserActivity.addUserListForResult.add(addUserEntity);
                }
                Intent intent = new Intent();
                String confName = dialogGroupCreatingConfInfo.baseInfo.szName;
                String confID = dialogGroupCreatingConfInfo.baseInfo.szID;
                intent.putExtra("titleName",confName);
                intent.putExtra("confID", confID);
                // When mcu.isCall() is true, the chat is opened with state "AutoStart"; otherwise
                // no state extra is passed.
                if(mcu.isCall())//为来电转群聊
                    intent.putExtra("state","AutoStart");
                intent.setClass(getActivity(), NewMessageActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
            }
        });
    }
    /**
     * Runs on the thread that created the fragment. It serialises the create flow and the delayed
     * list reloads.
     */
    private Handler handler = new Handler(){//处理群组创建及用户列表的更新
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CONF_CREATE:
                    // Kept for the dismiss listener. pParticipators[0] is the creator's own entry,
                    // the only one onEvent puts in the array.
                    BVCU_Conf_Info conf = (BVCU_Conf_Info) msg.obj;
                    dialogGroupCreatingConfInfo = conf;
                    IMControl.getConfInfo(conf.baseInfo.szID);
                    // 创建成功后设置自己在群组中的成员信息
                    String selfUserName = conf.pParticipators[0].szUserName;
                    UserPermission userPermission = new UserPermission(UserObserver.getUserInfoTree());
                    // iPower is built from the creator's permission level through Utils.fillOrder
                    // with 1, then sent with confParticipatorInfo along with any non-empty alias.
                    conf.pParticipators[0].iPower = Utils.fillOrder(userPermission.getUserPermissionLevel(selfUserName),
                            1);
                    String aliasName = UserObserver.getUserNameForID(selfUserName);
                    if(aliasName!=null&&!aliasName.equals("")){
                        conf.pParticipators[0].szAliasName = aliasName;
                    }
                    IMControl.confParticipatorInfo(conf.baseInfo.szID, conf.pParticipators[0]);

                    dialogGroupCreating.setTitle("");
                    dialogGroupCreating.setMessage(getString(R.string.Dispatch_being_processed));
                    // Not cancelable, so only the polling case below dismisses it, and dismissing
                    // it triggers the invite listener.
                    dialogGroupCreating.setCancelable(false);
                    dialogGroupCreating.show();
                    BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, conf.baseInfo.szID, 1000);
                    break;
                case DIALOG_GROUP_CREATING_DISMISS:
                    String confID = (String) msg.obj;
                    // Dismisses only when both the local participator info and the low-admin info
                    // exist for the conference. Otherwise it checks again every 1000 ms with no
                    // limit until the messages are removed in onDestroy.
                    if (ConfUtils.getMeParticipatorInfo(confID) != null && PrimaryActivity.getLowAdminPinfo(confID) != null) {
                        dialogGroupCreating.dismiss();
                    } else {
                        BVHandlerUtils.sendMessageDelayed(handler, DIALOG_GROUP_CREATING_DISMISS, confID, 1000);
                    }
                    break;
                // The retry scheduled by initData when no conference was found. It clears and
                // reloads just as pull-to-refresh does.
                case GROUP_USER_LIST_UPDATE_DELAY:
                    mDatas.clear();
                    initData();
                    adapter.notifyRecyclerViewData();

                    break;
                default:
                    break;
            }
        }
    };

    private ProgressDialog dialogGroupCreating;
    /**
     * Set in the CONF_CREATE case and read by the dialog's dismiss listener.
     */
    private BVCU_Conf_Info dialogGroupCreatingConfInfo = null;
    /**
     * Message codes used by handler. They only need to differ from each other.
     */
    private static final int DIALOG_GROUP_CREATING_DISMISS = 599;
    private static final int CONF_CREATE = 600;//会议创建成功
    private static final int GROUP_USER_LIST_UPDATE_DELAY = 601;
    /**
     * 邀请用户
     */
    private void inviteUserList(ArrayList<BVCU_Conf_Participator_Info> participators,
                                ArrayList<PendingResponseUserStateEntity> pendingResponseUserStates, String userName) {
        List<BVCU_UCFG_User_Online> onlines = UserObserver.getUserOnlineListForUserName(userName);
        for (BVCU_UCFG_User_Online online : onlines) {
            // 除自己之外的所有用户
            if (!(online.iApplierID==mcu.getApplierID()&&userName.equals(mcu.getServerParam().szUserName))){
                BVCU_Conf_Participator_Info participator = new BVCU_Conf_Participator_Info();// 新建一个对象，对于单个用户，可以多端
                participator.szID = online.szDevID;
                participator.szUserName = userName;

                participator.szAddr = online.szAddr;
                participator.iApplierID = online.iApplierID;
                participators.add(participator);
                PendingResponseUserStateEntity pendingResponseUserState = new PendingResponseUserStateEntity();
                pendingResponseUserState.setpInfo(participator);
                pendingResponseUserState.setState(0);
                pendingResponseUserStates.add(pendingResponseUserState);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //主线程
    public void onEvent(ConfEventBean event){
        switch (event.getSubMethod()){
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:
                if (event.getType() != ConfManager.CmdResponse) {
                    break;
                }
                if (ConfObserver.isSuccess(event.getResult())) {// 创建成功
                    BVCU_Conf_BaseInfo confBaseInfo = (BVCU_Conf_BaseInfo) event.getDataObjects()[0];
                    BVCU_Conf_Participator_Info pinfo = (BVCU_Conf_Participator_Info)event.getDataObjects()[1];
                    BVCU_Conf_Info confinfo = new BVCU_Conf_Info();
                    confinfo.baseInfo = confBaseInfo;
                    BVCU_Conf_Participator_Info[] pInfos = new BVCU_Conf_Participator_Info[1];
                    pInfos[0] = pinfo;
                    confinfo.pParticipators = pInfos;
                    BVHandlerUtils.sendMessage(handler, CONF_CREATE, confinfo);
                } else {// 创建失败
                    Toast.makeText(getActivity(), getString(R.string.Dispatch_failed_to_create_group), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live field, so a caller that adds or removes entries changes the selection the
     * toolbar buttons act on.
     */
    public ArrayList<SpecialGroupUserEntity> getUserCheckedList(){
        return userCheckedList;
    }

    /**
     * Entities are unchecked before the list is cleared; clearing first would leave them marked as
     * checked in the adapter. The toolbar is hidden and videoBtn is shown again for the next
     * selection.
     */
    private void reSet(){
        toolBarLayout.setVisibility(View.GONE);
        videoBtn.setVisibility(View.VISIBLE);
        for(SpecialGroupUserEntity sg:userCheckedList){
            sg.setChecked(false);
        }
        adapter.notifyDataSetChanged();
        userCheckedList.clear();
    }

    /**
     * Rules by selection count. With zero selected, the toolbar is hidden and both buttons are
     * restored. With two or more, video and GPS are hidden. With one, they are hidden if the ID
     * lacks "UA_" or is the local user, and shown otherwise; for example, one "UA_" user other
     * than yourself shows both.
     */
    public void showToolBarLayout(){
        if(userCheckedList.size()>0){
            if(toolBarLayout.getVisibility()==View.GONE){
                toolBarLayout.setVisibility(View.VISIBLE);
            }
            if(userCheckedList.size()>1){//选中多个
                videoBtn.setVisibility(View.INVISIBLE);
                gpsBtn.setVisibility(View.INVISIBLE);
            }else if(!userCheckedList.get(0).getpInfo().szID.contains("UA_")||IMControl.isMe(userCheckedList.get(0).getpInfo())){//选中非UA用户或自己
                videoBtn.setVisibility(View.INVISIBLE);
                gpsBtn.setVisibility(View.INVISIBLE);
            }else{
                videoBtn.setVisibility(View.VISIBLE);
                gpsBtn.setVisibility(View.VISIBLE);
            }
        }else{
            if(toolBarLayout.getVisibility()==View.VISIBLE)
                toolBarLayout.setVisibility(View.GONE);
            videoBtn.setVisibility(View.VISIBLE);
            gpsBtn.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if(locationDeviceToken!=-1)
            mcu.getConnection().bye(locationDeviceToken);
    }

    /**
     * Optional. The video button skips the callback while it is null but still switches the page.
     */
    private OnVideoPreviewClickListener videoPreviewClickListener;

    public void setOnVideoPreviewClickListener(OnVideoPreviewClickListener listener){
        this.videoPreviewClickListener = listener;
    }

    public interface OnVideoPreviewClickListener{
        void onVideoClick(SpecialGroupUserEntity userEntity);
    }
    //-----------------------GPS--------------------
    private String locationDeviceID;
    private String locationDeviceName;
    /**
     * -1 means no GPS dialog is open. Otherwise it holds the token from invite, which InviteGPS
     * and onDestroy close with bye.
     */
    private int locationDeviceToken = -1;
    /**
     * 查询选中用户的GPS信息
     */
    public void InviteGPS(String ID){
        if(locationDeviceToken!=-1)
            mcu.getConnection().bye(locationDeviceToken);
        BVCU_DialogInfo dialogInfo = new BVCU_DialogInfo();
        dialogInfo.stParam = new BVCU_DialogParam();
        dialogInfo.stParam.iTargetCount = 1;
        dialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        dialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
        dialogInfo.stParam.pTarget[0].iIndexMajor = 65536;
        dialogInfo.stParam.pTarget[0].iIndexMinor = -1;
        dialogInfo.stParam.pTarget[0].szID = ID;

        dialogInfo.stParam.iAVStreamDir = 32;
        dialogInfo.stControlParam = new BVCU_DialogControlParam();
        dialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        dialogInfo.stControlParam.stRender.hWnd = null;
        locationDeviceToken = mcu.getConnection().invite(dialogInfo);
        // The fixes of this dialog reach the map page with the device ID it was mapped to here.
        DeviceOnlineFragment.GpsInviteMap.put(locationDeviceToken, ID);
    }

    /**
     * ID recorded by the last single-user GPS click; null before any such click.
     */
    public String getLocationDeviceID() {
        return locationDeviceID;
    }

    /**
     * Display name chosen at the last GPS click: the PU name when a PU channel was found, else the
     * user name.
     */
    public String getLocationDeviceName() {
        return locationDeviceName;
    }
}
