/*
 * Shows one contact's profile and lets the signed-in user message, call or view video from that
 * contact, where the contact is either a user account or a device whose ID starts with "PU_".
 * onCreate builds the views, fills labels from the intent extras and cached lookups, and sends
 * profile requests whose replies arrive as EventBus messages 703 and 705. The department path is
 * filled in stepwise as those replies come. Online checks set `id`, which both the call buttons
 * and the video button use, and they are repeated on presence and conference events. Text sent
 * through sendCallMessage is tracked by token until `handler` gets the send result.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupPU;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_UserGroupInfo;
import com.mivibex.adapter.BVCU_UCFG_UserInfo;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserRequest;
import com.mivibex.view.CircleIconViews;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于展示用户信息的界面。
 */

public class UserInfoActivity extends MainBaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {
    private Toolbar userInfoToolbar;
    private TextView userNameTextView;
    private TextView nameTextView;
    private TextView positionalTitlesTextView;
    private TextView departmentTextView;
    private HorizontalScrollView departmentScrollView;
    private TextView phoneTextView;
    private TextView emailTextView;
    private TextView videoCallText;
    private TextView audioCallText;
    private ImageView imageView;
    private CircleIconViews headIcon;
    private View callChooseView;

    private Button sendMsgBtn;
    private Button callBtn;
    private Button openVideoBtn;

    private MCUApplication mcu;
    /**
     * Cached by getSourceApplierID when an online record exists for userName.
     */
    private BVCU_UCFG_User_Online sourceUserOnline;//用户对应的UA
    private String userName = "";
    private String name;

    /**
     * Target ID for calls and video: the online record's szDevID or the conference participant's
     * szID. It is cleared when the contact cannot be reached, and an empty value makes the call
     * path show the not-online toast.
     */
    private String id;//用户偏联的id

    /**
     * Set in initData from the user cache, or created there as a stub holding only sId. The 703
     * reply copies the group ID and name into it.
     */
    private BVCU_UCFG_User user;
    private BVCU_UCFG_UserInfo userInfo;

    public static final int CHAT_MSG_SEND_RESPONSE = 10001;

    private final String TAG="UserInfoActivity";

    /**
     * Starts empty because the 703 branch uses emptiness to decide whether a group request is
     * still needed. It holds the path as "parent / child" names.
     */
    private String departmentNameAll = "";
    private String pu_name;//pu的名称
    private ArrayList<BVCU_IM_Msg> msgsEditList = new ArrayList<>();
    /**
     * Stays -1 until getSourceApplierID finds an online record, and is then overwritten on each
     * send.
     */
    private int sourceApplierID = -1;
    private CommonPopupWindow popupWindow;
    /**
     * Text messages sent from this screen, matched later by token in `handler`.
     */
    public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData writes into the views it looks up.
        setContentView(R.layout.activity_user_info);
        userInfoToolbar = (Toolbar) findViewById(R.id.activity_user_info_layout);
        setSupportActionBar(userInfoToolbar);
        //去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        mcu = (MCUApplication) this.getApplicationContext();
        // Registers this instance with the application so other code can reach the open profile
        // screen. finish and onDestroy both clear it.
        mcu.setUserInfoActivity(this);
        // Registered before initData so the replies to the profile requests sent there can be
        // received.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();
    }

    //返回主界面
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow simply closes the screen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void finish() {
        // Unregistering here stops events reaching a finishing activity. onDestroy checks
        // isRegistered so the same cleanup also happens when the activity is destroyed without
        // finish().
        EventBus.getDefault().unregister(this);
        mcu.setUserInfoActivity(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Guards against a second unregister after finish() has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            mcu.setUserInfoActivity(null);
        }
        super.onDestroy();
    }

    private void initView() {
        userNameTextView = findViewById(R.id.activity_user_info_userName_text);
        nameTextView = findViewById(R.id.activity_user_info_name_text);
        positionalTitlesTextView = findViewById(R.id.activity_user_info_positional_titles_text);
        departmentTextView = findViewById(R.id.activity_user_info_department_titles_text);
        departmentScrollView = findViewById(R.id.activity_user_info_department_scroll_view);
        phoneTextView = findViewById(R.id.activity_user_info_phone_titles_text);
        emailTextView = findViewById(R.id.activity_user_info_email_titles_text);

        sendMsgBtn = findViewById(R.id.activity_user_info_send_msg_btn);
        callBtn = findViewById(R.id.activity_user_info_call_btn);
        openVideoBtn = findViewById(R.id.activity_user_info_open_video_btn);

        // The call choice sheet is inflated once, with no parent, and reused by every showPopup
        // call. Its two text views become the video and audio options.
        callChooseView = LayoutInflater.from(this).inflate(R.layout.view_video_audio_call_choose, null);
        videoCallText = callChooseView.findViewById(R.id.view_video_audio_choose_video_text);
        audioCallText = callChooseView.findViewById(R.id.view_video_audio_choose_audio_text);

        headIcon = findViewById(R.id.activity_user_info_head_icon);
    }

    private void initData() {

        // The "userName" extra must be present, since the later startsWith checks dereference it.
        // A non-empty "pu_name" marks a device and supplies its display name directly.
        userName = getIntent().getStringExtra("userName");
        pu_name = getIntent().getStringExtra("pu_name");
        if (TextUtils.isEmpty(pu_name)) {
            // For a user, the display name comes from the cached user list by ID and may come back
            // empty. The head icon then falls back to userName.
            name = UserObserver.getUserNameForID(userName);//用户才可通过id跟userobserver里该用户的name信息里查找
        } else {
            name = pu_name;//终端
        }

        checkUserOnlineState();

        // UI feature switch that defaults to true. Only an explicit false hides the open-video
        // button.
        Boolean enable = DeviceManager.getUIGlobalFeature(IUIFeature.UserInfoActivity_openVideoLayout_setVisibility,true);
        if (!enable) {
            openVideoBtn.setVisibility(View.GONE);
        }

        // The "PU_" prefix picks the device ID and device name labels instead of the account
        // labels. The third colour entry, #9e9e9e, lines up with the value piece.
        userNameTextView.setText(
                Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, userName.startsWith("PU_") ? getString(R.string.device_id) : getString(R.string.LoginEditNameHint), " : ", userName));
        nameTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, userName.startsWith("PU_") ? getString(R.string.Device_name) : getString(R.string.FullName), " : ", name));
        positionalTitlesTextView.setText(getString(R.string.userInfoPost) + " : ");
        departmentTextView.setText(getString(R.string.Department) + " : ");
        phoneTextView.setText(getString(R.string.Telephone) + " : ");
        emailTextView.setText(getString(R.string.Email) + " : ");

        //User data init
        user = UserObserver.getUserForUserName(userName);
        if (user != null) {
            UserRequest.getUserInfo(mcu.getConnection(), user);
            getDepartmentNameAll(user.sGroupId);
            departmentTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.Department), " : ", departmentNameAll));
        } else {//如果这个用户是PU
            if(userName.startsWith("PU_")) {
                // 1) 确保拿到最新的 PU 组树（若已有就不重复请求）
                int delayMs = 0;
                // When no PU group list is cached yet, the list is requested and the lookup waits
                // 3000 ms. Otherwise the delay is 0, but the lookup still runs only after the
                // current message has been handled.
                if (BVCU_QueryCmdEvent.getPuGroupList().isEmpty()) {
                    delayMs = 3000;              // 给一点网络时间
                    IMControl.getPuGroupList();
                }

                // 2) 在缓存里查找这个 PU 属于哪个组（非终端返回）
                handler.postDelayed(() -> {
                    departmentNameAll = findGroupStructure(userName, BVCU_QueryCmdEvent.getPuGroupInfos());
                    departmentTextView.setText(
                            Utils.changeTextColor(
                                    new String[]{"", "", "#9e9e9e"},
                                    getString(R.string.Department), " : ",
                                    departmentNameAll
                            )
                    );
                }, delayMs);
            } else {
                Log.d(TAG, "user info is null");
                // A stub holding only the ID is enough for the profile request. The 703 reply then
                // fills in its group and name.
                user = new BVCU_UCFG_User();
                user.sId = userName;
                UserRequest.getUserInfo(mcu.getConnection(), user);
            }
        }
    }

    /**
     * Checks two sources in order. First is an online UA record; if there is none,
     * checkConfInfoUser looks in the conference participants, which also covers devices.
     */
    private void checkUserOnlineState() {
        //OnlineLogin data init
        //是UA？用户有UA到线！
        BVCU_UCFG_User_Online userOnline = UserObserver.getOtherUaUserOnlineForUserName(userName, mcu);
        if (userOnline != null){
            // When the online record has this client's own applier ID, the contact is this session
            // itself, so calling and video are disabled.
            if (userOnline.iApplierID == mcu.getApplierID()){
                callBtn.setEnabled(false);
            } else {
                id = userOnline.szDevID;
                callBtn.setEnabled(true);
            }
            if (userOnline.iApplierID == mcu.getApplierID()){
                openVideoBtn.setEnabled(false);
            } else {
                openVideoBtn.setEnabled(true);
            }
            //如果这个用户的名称已经空，直接给用户的ID
            if (TextUtils.isEmpty(name)) {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_online)).setText_S(userName).updateUI();
            } else {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_online)).setText_S(name).updateUI();
            }
        } else {//是否 CU。
            checkConfInfoUser();
        }
    }

    /**
     * Falls back to conference membership. A participant found this way is callable only if its ID
     * contains "UA_" or "CU_" and its applier ID differs from this client's. Anyone not found is
     * shown offline, with a different head colour.
     */
    private void checkConfInfoUser() {
        //是CU？
        BVCU_Conf_Participator_Info userInfo;
        // With no pu_name the lookup goes by user name; otherwise userName is treated as a device
        // ID.
        if (TextUtils.isEmpty(pu_name)){//人或者终端
            userInfo = ConfUtils.getOneOnlinePInfoWithMe(userName);
        } else {
            userInfo = ConfUtils.getOneOnlinePInfoWithMeForDeviceID(userName);
        }
        if (userInfo != null){//会议中有人
            if ((!userInfo.szID.contains("UA_") && !userInfo.szID.contains("CU_")) || (userInfo.iApplierID == mcu.getApplierID())){
                id = null;
                callBtn.setEnabled(false);
                openVideoBtn.setEnabled(false);
            } else {
                id = userInfo.szID;
                callBtn.setEnabled(true);
                openVideoBtn.setEnabled(true);
            }
            if (TextUtils.isEmpty(name)) {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_online)).setText_S(userName).updateUI();
            } else {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_online)).setText_S(name).updateUI();
            }
        } else {//普通用户 不在线！包括 NVR
            id = null;
            callBtn.setEnabled(false);
            openVideoBtn.setEnabled(false);
            if (TextUtils.isEmpty(name)) {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_offline)).setText_S(userName).updateUI();
            } else {
                headIcon.setBgColor_S(getResources().getColor(R.color.bw_head_offline)).setText_S(name).updateUI();
            }
        }
    }

    /**
     * The video and audio options in the popup and the open-video button share this activity's
     * onClick. The send and call buttons use their own listeners, which first require a login.
     */
    private void initAction() {
        videoCallText.setOnClickListener(this);
        audioCallText.setOnClickListener(this);
        openVideoBtn.setOnClickListener(this);

        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mcu.getMcuShareDate().isLogin()) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.Please_login_first));
                    return;
                }
                // Any open chat screen is closed before starting a new one, so only one
                // conversation screen stays open. The contact's userName is used both as the chat
                // ID and as the source user.
                if (mcu.getNewMsgActivity() != null) {
                    mcu.getNewMsgActivity().finish();
                }
                Intent chatIntent = new Intent(UserInfoActivity.this, NewMessageActivity.class);
                chatIntent.putExtra("titleName", name + "("+userName+")");
                chatIntent.putExtra("confID", userName);
                chatIntent.putExtra("sourceUserName", userName);
                startActivity(chatIntent);
                // The profile closes once the chat screen is opened.
                finish();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mcu.getMcuShareDate().isLogin()) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.Please_login_first));
                    return;
                }
                // Shows the video/audio choice sheet. The actual call starts in onClick.
                showPopup(callChooseView);
            }
        });
    }



    private void showPopup(View parentView) {

        // A second tap while the sheet is visible does nothing, which prevents stacked popups.
        if (popupWindow != null && popupWindow.isShowing()) return;
        // The view is measured first because its measured height becomes the popup height. The
        // width matches the parent.
        Utils.measureWidthAndHeight(parentView);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(parentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, parentView.getMeasuredHeight())//设置弹窗的宽度和高度
                .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越大,背景越暗
                .setAnimationStyle(R.style.BwAnimUp)//设置动画
                .setViewOnclickListener(this)//设置占位布局的点击事件
                .create();
        popupWindow.setFocusable(true);
        // Anchored to the content root at the bottom with zero offsets, so the sheet slides up
        // from the screen's lower edge.
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }
    /**
     * Required by CommonPopupWindow.ViewInterface. The sheet's views are wired in initAction
     * instead.
     */
    @Override
    public void getChildView(View view, int layoutResId) {}

    @Override
    public void onClick(View v) {
        if ((v.getId() == videoCallText.getId()) || ( v.getId()  == audioCallText.getId())) {
            // Closes an open chat screen only when its confID contains "CONF_". A one-to-one chat
            // screen is left open.
            if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().confID.contains("CONF_")) {
                mcu.getNewMsgActivity().finish();
            }
            // The sheet stays open on this path. Only a successful call dismisses it further down.
            if (TextUtils.isEmpty(id)) {
                Log.e(TAG, "id == null!");
                Toast.makeText(this, getString(R.string.NotOnline), Toast.LENGTH_SHORT).show();
                return;
            }

            String callNum = id;
            HandleCmdEntity bean = new HandleCmdEntity();
            // Video picks stream direction 15 with popup type 106; audio picks 12 with 108. Both
            // values are passed unchanged to the call command and to the popup entity.
            int diraction = 0;
            if (v.getId() == videoCallText.getId()) {
                diraction = 15;
                bean.setPopupType(106);

            } else if (v.getId() == audioCallText.getId()) {
                diraction = 12;
                bean.setPopupType(108);
            }
            String titileStr = TextUtils.isEmpty(name) ? userName : name;
            BVCU_IM_AVCall avCall =  new BVCU_IM_AVCall();
            // The call ID joins "callId", this device's ID and the current milliseconds. For
            // example, device "D1" at 1700000000000 gives "callId" + "D1" + "1700000000000". The
            // popup entity carries the same ID so replies can be matched to it.
            avCall.szCallID = "callId" + mcu.getMcuShareDate().getDeviceID() + System.currentTimeMillis();
            avCall.szID ="";
            avCall.szUser = userName;
            avCall.iChannelIndex = 0;
            avCall.iStreamDir = diraction;
            avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Call;
            IMControl.sendAVCallCmd(avCall);

            bean.setCallID(avCall.szCallID);//发呼的callid
            bean.setNewAVCall(true);//是否新建立的连接。
            bean.setMediaDir(diraction);//呼叫功能: 视频呼叫 音频呼叫
            bean.setID(callNum);//呼叫对象的设备id
            bean.setTitleStr(titileStr);//呼叫对象的名字
            // setID receives the resolved target ID (`id`), while setObject receives the contact's
            // userName.
            bean.setObject(userName);//呼叫对象的id
            Intent intent = new Intent(this, PopupGroupActivity.class);

            // The call screen starts as a new task. Its data goes across as JSON under
            // "PopupGroupAcvitity_data_key", and that key spelling must match whatever reads it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Gson gson = new Gson();
            bean.setDetailStr(getString(R.string.Connecting));
            intent.putExtra("PopupGroupAcvitity_data_key", gson.toJson(bean));
            startActivity(intent);
            popupWindow.dismiss();
            // Adds the contact to the conversation list after a call attempt.
            mcu.getChatHandler().checkAddToConversationList(userName);
        } else if (v.getId() == openVideoBtn.getId()) {
            // The profile closes whether or not a video target exists. Without `id` the screen
            // just closes without opening video.
            if(!TextUtils.isEmpty(id)){
                Intent intent = new Intent(this, OpenVideoActivity.class);
                intent.putExtra("deviceID", id);
                startActivity(intent);
            }

            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean bean){
        switch (bean.getSubMethod()){
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY:
                if (bean.getType() == ConfManager.SessionNotify){
                    BVCU_Conf_Participator_Info userInfo = (BVCU_Conf_Participator_Info) bean.getDataObjects()[1];
                    if (userInfo.szUserName.equals(userName)){
                        checkUserOnlineState();
                    }
                }
                break;
            default:
        }
    }


    /**
     * 监听
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getMessageType()) {


            // Event 501 carries a BVCU_UCFG_User_Online in slot 0. Online state is re-evaluated
            // only when it is about this contact.
            case 501:
                BVCU_UCFG_User_Online bvcu_ucfg_user_online = (BVCU_UCFG_User_Online)event.getObjectArray()[0];
                if (bvcu_ucfg_user_online.sUserId.equals(userName)) {
                    checkUserOnlineState();
                }

                break;
            case 703:


                // Event 703 carries the profile reply in slot 0. Replies for other users are
                // skipped, since other screens' requests can produce them too.
                BVCU_UCFG_UserInfo info = (BVCU_UCFG_UserInfo) event.getObjectArray()[0];
                if(!info.sId.equals(userName))
                {
                    break;
                }
                userInfo = info;
                if (userInfo != null) {
                    // Copying the group ID into `user` lets a later 705 reply rebuild the
                    // department path from it.
                    user.sGroupId = userInfo.sGroupId;
                    user.sName=userInfo.sName;
                    Gson gson = new Gson();
                    Log.d("UserInfoActivity", "user info: "+gson.toJson(event.getObjectArray()[0]));
                    if (!TextUtils.isEmpty(userInfo.sName))
                    nameTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.FullName), " : ", userInfo.sName));
                    if (!TextUtils.isEmpty(userInfo.sGroupId)) {
                        // A group request goes out only if no path has been built yet. Until its
                        // 705 reply arrives, the label shows the current, possibly empty, path.
                        if (departmentNameAll.isEmpty()) {
                            BVCU_UCFG_UserGroup userGroup = new BVCU_UCFG_UserGroup();
                            userGroup.sId = userInfo.sGroupId;
                            UserRequest.getUserGroupInfo(mcu.getConnection(), userGroup);
                        }

                        departmentTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.Department), " : ", departmentNameAll));
                    }
                    // Position, phone and email rows are made visible only when the reply has a
                    // non-empty value, so an empty field keeps the bare label.
                    if (!TextUtils.isEmpty(userInfo.sPosition)) {
                        positionalTitlesTextView.setVisibility(View.VISIBLE);
                        positionalTitlesTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.userInfoPost), " : ", userInfo.sPosition));
                    }
                    if (!TextUtils.isEmpty(userInfo.sPhone)) {
                        phoneTextView.setVisibility(View.VISIBLE);
                        phoneTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.Telephone), " : ", userInfo.sPhone));
                    }
                    if (!TextUtils.isEmpty(userInfo.sEmail)) {
                        emailTextView.setVisibility(View.VISIBLE);
                        emailTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.Email), " : ", userInfo.sEmail));
                    }
                }
                break;
            case 705:

                // Event 705 carries a group reply in slot 0. Each reply rebuilds the path from the
                // cached group info for user.sGroupId.
                BVCU_UCFG_UserGroupInfo userGroupInfoInfo = (BVCU_UCFG_UserGroupInfo) event.getObjectArray()[0];
                if (userGroupInfoInfo != null && user != null) {
                    getDepartmentNameAll2(user.sGroupId);
                    departmentTextView.setText(Utils.changeTextColor(new String[]{"", "", "#9e9e9e"}, getString(R.string.Department), " : ", departmentNameAll));
                    // If the received group has a parent, that parent is requested too. Each
                    // further 705 reply can then add one more level to the rebuilt path.
                    if(!userGroupInfoInfo.sParentId.isEmpty()){
                        BVCU_UCFG_UserGroup bvcu_ucfg_userGroup = new BVCU_UCFG_UserGroup();
                        bvcu_ucfg_userGroup.sId = userGroupInfoInfo.sParentId;
                        UserRequest.getUserGroupInfo(mcu.getConnection(), bvcu_ucfg_userGroup);
                    }
                }
                break;
            // Event 401 closes the profile.
            case 401:
                finish();
                break;
            default:

        }
    }



    /**
     * 查询当前通知获取上级组名称
     * @param parentID
     */
    private void getDepartmentNameAll(String parentID){
        // Devices get their path from findGroupStructure instead, so for them this leaves
        // departmentNameAll unchanged.
        if(userName.startsWith("PU_") )
            return;
        BVCU_UCFG_UserGroup userGroup = UserObserver.getUserGroupNameForID(parentID);
        // When the starting group is not cached, departmentNameAll keeps its earlier value rather
        // than being cleared.
        if (userGroup == null) {
            Log.e(TAG, "Can't find group");
            return;
        }
        departmentNameAll = "";
        // Climbs from the user's group to the root, putting each name in front. For example,
        // "Sales" under "East" (which has no parent) gives "Sales", then "East / Sales". The walk
        // stops at an empty parent ID or at a parent that is not found.
        do {
            if (!TextUtils.isEmpty(departmentNameAll)) {
                departmentNameAll = " / " + departmentNameAll;
            }
            departmentNameAll = userGroup.sName + departmentNameAll;
            if (TextUtils.isEmpty(userGroup.sParentId)) {
                break;
            }
            userGroup = UserObserver.getUserGroupNameForID(userGroup.sParentId);
        } while (userGroup != null);

    }

    /**
     * Same climb as getDepartmentNameAll, but over the group-info cache that 705 replies fill. The
     * walk also stops at the first ancestor that getUserGroupInfoForID does not return.
     */
    private void getDepartmentNameAll2(String parentID){
        if(userName.startsWith("PU_") )
            return;
        BVCU_UCFG_UserGroupInfo userGroup = UserObserver.getUserGroupInfoForID(parentID);
        if(userGroup==null) {
            Log.e(TAG, "Can't find group2");
            return;
        }
        departmentNameAll = "";
        do {
            if (!TextUtils.isEmpty(departmentNameAll)) {
                departmentNameAll = " / " + departmentNameAll;
            }
            departmentNameAll = userGroup.sName + departmentNameAll;
            if (userGroup.sParentId.isEmpty()) {
                break;
            }
            userGroup = UserObserver.getUserGroupInfoForID(userGroup.sParentId);
        } while (userGroup != null);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG,"·····onRestart");
    }

    /**
     * Sends text to this contact and tracks it by the token that IMControl.sendMsgs returns. An
     * empty string adds nothing and sends nothing, because the string check and the array length
     * check agree.
     */
    public void sendCallMessage(String data){
        char[] charData = data.toCharArray();
        if (!data.equals("")) {
            BVCU_IM_Msg bvcu_im_msg = new BVCU_IM_Msg();
            bvcu_im_msg.iType = 1;
            bvcu_im_msg.szTextMsg=data;
            msgsEditList.add(bvcu_im_msg);
        }
        if (charData.length > 0) {
            BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
            // Sends every pending message at once, with iCount matching the array size. The
            // pending list is cleared afterwards, so each text goes out only once.
            msgs.iCount = msgsEditList.size();
            msgs.im_Msg = msgsEditList.toArray(new BVCU_IM_Msg[msgsEditList.size()]);
            int token = IMControl.sendMsgs(userName, msgs, getSourceApplierID());
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            entity.setName(mcu.getServerParam().szUserName);
            entity.setMsgType(false);
            entity.setText(data);
            entity.setFilePath("");
            entity.setFileType(0);//0为文本
            // State 0 marks the message as sending. `handler` later stores it on success or sets
            // state 1 on failure, matching it by this token.
            entity.setState(0);//为0正在发送或者未发送成功
            entity.setToken(token);

            entity.setServerIp(mcu.getServerParam().szServerAddr);
            entity.setUserName(mcu.getServerParam().szUserName);
            entity.setBelongUser(mcu.getServerParam().szUserName);
            entity.setSourceUserName(userName);
            entity.setConfID(userName);
            mDataArrays.add(entity);

            // Also placed in the application's sending list. `handler` removes it from there by
            // token once the result arrives.
            mcu.getChatMsgSendingList().add(entity);
            msgsEditList.clear();
            refreshChatList();
        }

    }
    /**
     * Prefers the applier ID of the contact's online record and caches it in sourceApplierID.
     * Otherwise it uses the conference participant's applier ID, and returns 0 when neither is
     * found.
     */
    private int getSourceApplierID(){
        sourceUserOnline = UserObserver.getUserOnlineForUserName(userName);
        if (sourceUserOnline != null){
            sourceApplierID = sourceUserOnline.iApplierID;
            return sourceApplierID;
        } else {
            BVCU_Conf_Participator_Info userInfo = ConfUtils.getOneOnlinePInfoWithMe(userName);
            if (userInfo != null){
                return userInfo.iApplierID;
            }
        }
        return 0;
    }

    /**
     * Records the conversation in the chat list database after a send, keyed by the contact, the
     * server address and the logged-in user. An existing row is updated and a new row is inserted
     * with message sound set to 0.
     */
    private void refreshChatList() {
        try {
            if (mDataArrays.size() > 0) {

                ChatListDBTools db = ChatListDBTools.getInstance();
                db.openDatabase();
                GroupEntity entity = new GroupEntity();
                entity.setID(userName);
                entity.setName(name + "("+userName+")");
                entity.setTargetUserName(mcu.getServerParam().szUserName);
                entity.setSourceUserName(userName);
                // The count is fixed at 2 for both update and insert.
                entity.setCount(2);
                if (db.getChatForID(userName, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, userName)) {
                    db.update(entity, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, userName);
                } else {
                    entity.setUseMessageSound(0);
                    db.insert(entity, mcu.getServerParam().szServerAddr);
                }
                db.closeDatabase();

                // Notifies the dispatch screen's handler with 701 when it exists, then posts
                // EventBusMessage 101 to other subscribers.
                if (mcu.getDispatchActivity() != null) {
                    BVHandlerUtils.sendMessage(mcu.getDispatchActivity().handler, 701);
                }

                EventBus.getDefault().post(new EventBusMessage(101));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ====================== Handler 处理 ======================
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg2 holds the message token and arg1 the result. Tokens not sent from this screen
            // return early, so no database is opened for them.
            if (msg.what == CHAT_MSG_SEND_RESPONSE) {  // 每个token监听
                ChatMsgEntity entity = getChatMsgForToken(msg.arg2);
                if (entity == null) {
                    return;
                }
                ChatListDBTools db = ChatListDBTools.getInstance();
                db.openDatabase();
                // Result 0 stores the message with the current server and user fields. Any other
                // value marks it failed (state 1) and keeps it out of the database.
                if (msg.arg1 == 0) {
                    entity.setServerIp(mcu.getServerParam().szServerAddr);
                    entity.setUserName(mcu.getServerParam().szUserName);
                    entity.setBelongUser(mcu.getServerParam().szUserName);
                    entity.setSourceUserName(userName);
                    db.insertMsg(entity, userName);
                }else{
                    entity.setState(1);
                    mDataArrays = getChatMsgListForToken(msg.arg2);
                }

                db.closeDatabase();

                // The token is removed from the application's sending list whatever the result.
                PrimaryActivity.removeChatMsgForToken(mcu.getChatMsgSendingList(), msg.arg2);
            }
        }
    };

    /**
     * 按token查找已发送的消息
     * @param token
     * @return
     */
    private ChatMsgEntity getChatMsgForToken(int token) {
        // Linear search that returns the first message with the token, or null.
        for (ChatMsgEntity entity: mDataArrays){
            if (entity.getToken() == token){
                return entity;
            }
        }
        return null;
    }

    /**
     * 将该token对应消息的状态置为1
     * @param token
     * @return
     */
    private List<ChatMsgEntity> getChatMsgListForToken(int token) {
        // Marks every message with the token, then returns the same list object. The caller's
        // reassignment therefore keeps mDataArrays unchanged as a reference.
        for (ChatMsgEntity entity: mDataArrays){
            if (entity.getToken() == token){
                entity.setState(1);
            }
        }
        return mDataArrays;
    }

    /**
     * 遍历查找 puID 属于哪个 PU 分组
     * @param puId  要找的 PU ID
     * @param puGroupInfos 所有组信息（BVCU_QueryCmdEvent.getPuGroupInfos()）
     * @return 该 PU 所在“父链路径” 或 ""（未找到，含非终端情况）
     */
    private String findGroupStructure(
            String puId,
            java.util.HashMap<String, BVCU_PUCFG_GroupInfo> puGroupInfos) {
        if (puId == null || puGroupInfos == null || puGroupInfos.isEmpty()) {
            Log.w(TAG, "puGroupInfos empty.");
            return "";
        }

        // 1) 先只按 PU 归属分组（而不是名字）：返回该 PU 的直属组 id
        String groupId = null;
        outer:
        for (BVCU_PUCFG_GroupInfo gi : puGroupInfos.values()) {
            if (gi.pPU == null) continue;
            for (BVCU_PUCFG_GroupPU pu : gi.pPU) {
                if (pu != null && puId.equals(pu.szPUID)) {
                    groupId = gi.szID;
                    break outer;
                }
            }
        }
        if (groupId == null) {
            Log.w(TAG, puId + " 没找到对应的组");
            return "";
        }

        // 2) 自底向上拼路径（防环）
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.Set<String> visited = new java.util.HashSet<>();

        // Climbs through szParentID until the ID is blank, a parent is missing, or an ID repeats.
        // The visited set is what stops a parent cycle from looping forever.
        while (groupId != null && !groupId.trim().isEmpty()) {
            BVCU_PUCFG_GroupInfo gi = puGroupInfos.get(groupId);
            if (gi == null) break;              // 父引用断了，直接结束
            if (!visited.add(groupId)) break;   // 成环，停止
            // Inserting at the front puts the root first. For example, a PU in "Cam", whose parent
            // is "Site" with a blank parent, gives ["Site", "Cam"]. A null name adds an empty
            // entry.
            names.add(0, gi.szName != null ? gi.szName : ""); // 插到最前面
            groupId = gi.szParentID;            // 上升到父
        }

        // 3) 组装成 "A / B / C"
        StringBuilder sb = new StringBuilder();
        // Joins the names with " / " between them. One group gives just its name, and ["Site",
        // "Cam"] gives "Site / Cam".
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i < names.size() - 1) sb.append(" / ");
        }
        return sb.toString();
    }




}
