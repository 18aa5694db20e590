/*
 * Shows and edits the settings of one group: its name, speaking mode, join mode with optional
 * password, auto-talk and auto-agree flags, a member grid and a per-group message-sound switch.
 * onCreate registers the activity with the application object and EventBus, then runs initView,
 * initData and initAction in that order. initData fills the views that initView looked up, and
 * initAction attaches listeners only after the initial checked states are set, so setup never
 * reaches the change handlers. The packed iMode is split into separate fields on load, each
 * control change rebuilds tempMode, and the OK button writes it into the shared baseInfo and sends
 * it with IMControl.setConfBaseInfo. EventBus type 701 for the same group ID rebuilds the member
 * list.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_CONF_MODE;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.GroupInfoUserAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.ChatParticipatorEntity;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.SwitchItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群设置界面
 */
public class GroupSettingActivity extends MainBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
        , PopupMenu.OnMenuItemClickListener, SwitchItem.OnSwitchItemCheckedChange {
    private static final String TAG = "GroupSettingActivity";
    private String titleText;                   // 原来的群名称
    private LinearLayout groupNameLayout;       // 设置群名称的layout
    private LinearLayout groupTypeSettingsLayout;       // 设置群类型的layout
    private LinearLayout groupJoinSettingsLayout;       // 群设置加入方式的layout
    private Button btnOK;               // 确认设置按钮
    private EditText titleEditText;     // 群名称编辑框
    private RadioGroup modeRadioGroup;  // 群类型设置按钮
    private RadioGroup joinRadioGroup;  // 群加入方式设置按钮
    private RadioButton modeDiscussRadioBtn;    // 讨论组模式
    private RadioButton modeHostRadioBtn;       // 主持人模式
    private RadioButton joinInviteRadioBtn;     // 邀请加入
    private RadioButton joinNoPasswordRadioBtn; // 无需密码加入
    private RadioButton joinPasswordRadioBtn;   // 需要密码认证加入
    private CheckBox autoStart;         // 开启自动讲话权限
    private CheckBox autoAgree;         // 自动同意申请讲话
    private EditText passwordEdit;      // 群密码编辑框
    private EditText againPasswordEdit; // 群再次确认密码编辑框
    private GridView gridView;          // 展示群成员
    private RelativeLayout allListLayout;   // 查看全部人员的layout
    private ImageView settingImage;     // 加号设置按钮
    private LinearLayout histroyLayout; // 历史记录
    private SwitchItem messageSoundItem;    // 选择接收此组信息时声音提示

    private String externalJumpConID;   // 外部传入的组ID
    /**
     * Static and public, so other classes can read it. initData replaces it each time the screen
     * opens, and the OK button changes its fields in place before sending it.
     */
    public static BVCU_Conf_BaseInfo baseInfo;      // 当前群的基本信息
    /**
     * Full group record, looked up only when a group ID arrives in the intent. It stays null on
     * the new-message path, and the member grid, the membership check and the participant count
     * all depend on it.
     */
    private BVCU_Conf_Info conf;
    private GroupInfoUserAdapter userAdapter;
    private ArrayList<BVCU_Conf_Participator_Info> userList;

    /**
     * Intent value that defaults to 0. With 2 the member grid and the settings button stay hidden.
     * With 1 the grid shows, but the full-list link is hidden, taps on members are ignored and the
     * create-group menu entry is dropped.
     */
    private int fullCallUser;
    /**
     * Set only when a group ID arrives in the intent; it decides whether initData builds userList
     * and the grid adapter.
     */
    private boolean showUserList;
    private boolean canManagerGroup;    // 是否有管理员权限
    private boolean inGroup;    // 是否在这个群中

    /**
     * Pending packed mode value sent on OK. It starts equal to baseInfo.iMode, and each
     * checked-change handler recomputes it as baseInfo.iMode with one field replaced.
     */
    private int tempMode;
    /**
     * Unpacked iMode fields mirrored from the controls: groupMode is 0 or 1, groupJoin is 0, 32 or
     * 16, groupStart is 0 or 256, and groupApply is 0 or 128, matching the values the handlers
     * assign.
     */
    private int groupMode;
    private int groupJoin;
    private int groupStart;
    private int groupApply;
    private String password;

    private MCUApplication mcu;
    private Toolbar groupSetToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_group_setting);

        groupSetToolbar = (Toolbar) findViewById(R.id.dispatch_group_setting_activity_back_layout1);
        setSupportActionBar(groupSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);

        mcu = (MCUApplication) getApplicationContext();
        // Lets the application object reach this screen; finish or onDestroy clears the reference
        // again.
        mcu.setGroupSettingActivity(this);
        EventBus.getDefault().register(this);

        initView();
        initData();
        initAction();
    }


    /**
     * 清除Application中对本界面的引用并注销EventBus
     */
    @Override
    public void finish() {
        // Cleanup also runs in finish(), so it happens when initData leaves early because the
        // group ID is unknown.
        mcu.setGroupSettingActivity(null);
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check skips cleanup that finish has already done, so unregister is not
        // called a second time after the screen was closed through finish.
        if (EventBus.getDefault().isRegistered(this)) {
            mcu.setGroupSettingActivity(null);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView() {
        groupNameLayout = findViewById(R.id.dispatch_group_setting_group_name_layout);
        groupTypeSettingsLayout = findViewById(R.id.dispatch_group_type_setting_layout);
        groupJoinSettingsLayout = findViewById(R.id.dispatch_group_join_setting_layout);
        btnOK = findViewById(R.id.dispatch_group_setting_btn_ok);
        titleEditText = findViewById(R.id.dispatch_group_setting_name_edit);
        modeRadioGroup = findViewById(R.id.dispatch_group_setting_radio_group);
        joinRadioGroup = findViewById(R.id.dispatch_group_setting_radio_group2);
        modeDiscussRadioBtn = findViewById(R.id.dispatch_group_setting_radio_btn_discuss_mode);
        modeHostRadioBtn = findViewById(R.id.dispatch_group_setting_radio_btn_compere_mode);
        joinInviteRadioBtn = findViewById(R.id.dispatch_group_setting_radio_btn_invite_to_join);
        joinNoPasswordRadioBtn = findViewById(R.id.dispatch_group_setting_radio_btn_no_password_join);
        joinPasswordRadioBtn = findViewById(R.id.dispatch_group_setting_radio_btn_password_join);
        autoStart = findViewById(R.id.dispatch_group_setting_check_box_auto_talk);
        autoAgree = findViewById(R.id.dispatch_group_setting_check_box_auto_agree);
        passwordEdit = findViewById(R.id.dispatch_group_setting_password_edit);
        againPasswordEdit = findViewById(R.id.dispatch_group_setting_password_again_edit);
        gridView = findViewById(R.id.dispatch_group_setting_activity_grid_view);
        allListLayout = findViewById(R.id.dispatch_group_setting_activity_user_list_layout);
        // sizeTV is declared further down next to initUserList, which writes the member count into
        // it.
        sizeTV = findViewById(R.id.dispatch_group_setting_activity_user_size_text_view);
        settingImage = findViewById(R.id.dispatch_group_setting_activity_image_setting);
        histroyLayout = findViewById(R.id.dispatch_group_setting_activity_history_layout);
        messageSoundItem = findViewById(R.id.dispatch_group_setting_activity_messageSound_item);

        // The name, join-mode and auto-talk/auto-agree controls start hidden, yet initData still
        // sets their values and the OK button still reads the name and join state.
        groupNameLayout.setVisibility(View.GONE);
        groupJoinSettingsLayout.setVisibility(View.GONE);
        autoStart.setVisibility(View.GONE);
        autoAgree.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        titleText = intent.getStringExtra("titleName");
        externalJumpConID = intent.getStringExtra("externalJumpConID");
        fullCallUser = intent.getIntExtra("fullCallUser", 0);

        // Without a group ID, the base info comes from the new-message screen held by the
        // application, conf stays null and no member grid is built.
        if (TextUtils.isEmpty(externalJumpConID)) {

            baseInfo = mcu.getNewMsgActivity().confBaseInfo;
        } else {

            showUserList = true;
            // A group ID that PrimaryActivity cannot resolve closes the screen at once; the return
            // keeps the rest of initData from dereferencing a null conf.
            conf = PrimaryActivity.getConfInfoForID(externalJumpConID);
            if (conf == null) {
                finish();
                return;
            }

            baseInfo = conf.baseInfo;
            // Grid visibility by fullCallUser: 0 shows the grid and the full-list link, 1 shows
            // only the grid, and 2 shows neither.
            if ( fullCallUser != 2) {
                gridView.setVisibility(View.VISIBLE);

                if (fullCallUser != 1) {
                    allListLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Applies on both paths, so fullCallUser 2 hides the settings button even without a group
        // ID.
        if (fullCallUser == 2) {
            settingImage.setVisibility(View.GONE);
        }

        titleEditText.setText(baseInfo.szName);
        tempMode = baseInfo.iMode;
        password = baseInfo.szPassword;
        passwordEdit.setText(password);
        againPasswordEdit.setText(password);

        // Splits the packed mode into speak, join, apply and start fields through BVCU_CONF_MODE.
        // The checks below map these values onto the controls, and any value not listed leaves its
        // control unchecked.
        groupMode = BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode);
        groupJoin = BVCU_CONF_MODE.getModeJoin(baseInfo.iMode);
        groupApply = BVCU_CONF_MODE.getModeApply(baseInfo.iMode);
        groupStart = BVCU_CONF_MODE.getModeStart(baseInfo.iMode);

        if (groupMode == 0) {
            modeDiscussRadioBtn.setChecked(true);
        } else if (groupMode == 1) {
            modeHostRadioBtn.setChecked(true);
        }

        if (groupStart == 256) {
            autoStart.setChecked(true);
        }

        if (groupApply == 128) {
            autoAgree.setChecked(true);
        }

        // Only password join (16) enables the two password fields; invite (0) and no-password (32)
        // lock them.
        if (groupJoin == 0) {
            joinInviteRadioBtn.setChecked(true);
            setPasswordEditEnable(false);
        } else if (groupJoin == 32) {
            joinNoPasswordRadioBtn.setChecked(true);
            setPasswordEditEnable(false);
        } else if (groupJoin == 16) {
            joinPasswordRadioBtn.setChecked(true);
            setPasswordEditEnable(true);
        }

        // The adapter gets the same userList object that initUserList refills, so later rebuilds
        // only need notifyDataSetChanged.
        if (showUserList) {
            initUserList();
            userAdapter = new GroupInfoUserAdapter(this, userList);
            gridView.setAdapter(userAdapter);
        }

        // Marks membership when any participant in conf is this user; on the path without a group
        // ID, inGroup stays false.
        if (conf != null) {
            for (BVCU_Conf_Participator_Info pInfo : conf.pParticipators) {
                if (IMControl.isMe(pInfo)) {
                    inGroup = true;
                    break;
                }
            }
        }

        // Members without manager rights get an invisible settings button, which keeps its layout
        // space. Non-members keep the button so they can reach the join entry, and managers keep
        // it for inviting.
        canManagerGroup = ConfUtils.canManagerConf(externalJumpConID);
        if (inGroup && !canManagerGroup) {
            settingImage.setVisibility(View.INVISIBLE);
        }

        // 获取数据库中的消息声音提示设置状态
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        chatListDBTools.openDatabase();

        // Builds the chat row key from group ID, server address and user name. If no row exists
        // yet, one is inserted with message sound 0 before the flag is read back.
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setID(baseInfo.szID);
        groupEntity.setServerIp(mcu.getServerParam().szServerAddr);
        groupEntity.setTargetUserName(mcu.getServerParam().szUserName);
        if (conf != null) {
            groupEntity.setCount(conf.iParticipatorCount);
        }
        // The row name comes from the titleName intent extra, not from baseInfo.szName.
        groupEntity.setName(titleText);

        if (!chatListDBTools.getChatForID(groupEntity.getID(), groupEntity.getServerIp(), groupEntity.getTargetUserName(), groupEntity.getSourceUserName())) {
            groupEntity.setUseMessageSound(0);
            chatListDBTools.insert(groupEntity, mcu.getServerParam().szServerAddr);
        }

        boolean isUseVoice = chatListDBTools.isUseMessageSound(baseInfo.szID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
        chatListDBTools.closeDatabase();

        messageSoundItem.setChecked(isUseVoice);
    }

    /**
     * By the time these listeners are attached, initData's setChecked calls are done, so they did
     * not reach the handlers and tempMode still equals baseInfo.iMode.
     */
    private void initAction() {
        btnOK.setOnClickListener(this);
        modeRadioGroup.setOnCheckedChangeListener(this);
        joinRadioGroup.setOnCheckedChangeListener(this);
        autoStart.setOnCheckedChangeListener(this);
        autoAgree.setOnCheckedChangeListener(this);
        allListLayout.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        histroyLayout.setOnClickListener(this);
        gridViewAction();

        messageSoundItem.setOnSwitchItemCheckedChangeListener(this);
    }

    /**
     * 当前群的参与者信息更新时刷新用户列表
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        int type = message.getMessageType();
        switch (type) {
            // Type 701 carries a group ID in the first array slot. Only a match with this screen's
            // ID refills userList in place and refreshes the grid.
            case 701:
                if (((String) message.getObjectArray()[0]).equals(externalJumpConID)) {
                    initUserList();
                    userAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * grid view的Item点击和长按事件
     */
    private void gridViewAction() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With fullCallUser 1, taps on members do nothing.
                if (fullCallUser == 1) {
                    return;
                }

                Intent intent = new Intent(GroupSettingActivity.this, com.mivibex.dispatch.UserInfoActivity.class);
                // The grid position indexes userList directly, which relies on the adapter showing
                // userList in the same order.
                intent.putExtra("userName", userList.get(i).szUserName);
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press opens the participant dialog for that member and returns true, so
                // the press is not also handled as a click.
                ChatParticipatorEntity participatorEntity = new ChatParticipatorEntity();
                participatorEntity.setConfID(externalJumpConID);
                participatorEntity.setpInfo(userList.get(i));

                ChatListDialog dialog = new ChatListDialog(GroupSettingActivity.this, participatorEntity, "dispatch_group_info_user_list");
                dialog.show();

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The home arrow closes the screen through finish, which runs its cleanup; false is
        // returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnOK.getId()) {
            // 判断设置群名称按钮是否需要权限
            BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(baseInfo.szID);
            // Checks low-order bit 0x1 of this user's power in the group. When no participator
            // record is found, pInfo is null and the check passes.
            if (pInfo != null && (Utils.lowOrder(pInfo.iPower) & 0x1) != 0x1) {                // 没有权限
                ToastUtils.showToastView(GroupSettingActivity.this, getString(R.string.Dispatch_no_administrators_of_this_group_have_no_access_to_this_operation), 1000);
                return;
            }

            // Validated only for password join: both fields must be non-empty and equal. For
            // example, abc and abd show the mismatch toast and stop the save.
            if (joinPasswordRadioBtn.isChecked()) {
                if (passwordEdit.getText() == null || againPasswordEdit.getText() == null
                        || passwordEdit.getText().toString().equals("")
                        || againPasswordEdit.getText().toString().equals("")) {
                    ToastUtils.showToastView(GroupSettingActivity.this, getString(R.string.Dispatch_password_cannot_be_empty), 1000);
                    return;
                } else if (!passwordEdit.getText().toString().equals(againPasswordEdit.getText().toString())) {
                    ToastUtils.showToastView(GroupSettingActivity.this, getString(R.string.Dispatch_two_password_is_inconsistent), 1000);
                    return;
                } else {
                    baseInfo.szPassword = passwordEdit.getText().toString();
                }
            }

            // A changed name is rejected when PrimaryActivity already has a group by that name. An
            // unchanged name skips the lookup, so other settings can still be saved.
            if (!titleEditText.getText().toString().equals(baseInfo.szName) && PrimaryActivity.isConfCreated(titleEditText.getText().toString())) {    // 名称重复，不符合规定，退出
                ToastUtils.showToastView(GroupSettingActivity.this, getString(R.string.Dispatch_group_name_already_exists), 1000);
                return;
            } else {    // 群名称可用，可设置
                baseInfo.szName = titleEditText.getText().toString();
            }

            // The pending mode from the handlers replaces the stored mode; the logs below only
            // record which speak mode is being sent.
            baseInfo.iMode = tempMode;

            if (BVCU_CONF_MODE.getModeSpeak(baseInfo.iMode) == 1) {
                Log.e(TAG, "主动设置为主持人模式");
            } else if (BVCU_CONF_MODE.getModeSpeak(tempMode) == 0) {
                Log.e(TAG, "主动设置为讨论组模式");
            }

            // A negative result from setConfBaseInfo is shown as a short toast containing the
            // code.
            int code = IMControl.setConfBaseInfo(baseInfo.szID, baseInfo);
            if (code < 0) {
                Toast.makeText(GroupSettingActivity.this, "error" + code, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == allListLayout.getId()) {
            Intent intent = new Intent(GroupSettingActivity.this, GroupInfoUserListActivity.class);
            intent.putExtra("confID", externalJumpConID);
            startActivity(intent);
        } else if (v.getId() == settingImage.getId()) {
            // Menu items depend on state: join (1) only for non-members, invite (2) only for
            // managers, and create group (3) unless fullCallUser is 1. When none of these
            // conditions hold, the popup shows empty.
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            if (!inGroup) {
                menu.add(Menu.NONE, 1, 0, getString(R.string.Dispatch_join));
            }

            if (canManagerGroup) {
                menu.add(Menu.NONE, 2, 0, getString(R.string.conf_list_join_mode_invite));
            }

            if (fullCallUser != 1) {
                menu.add(Menu.NONE, 3, 0, getString(R.string.createNewGroup));
            }

            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        } else if (v.getId() == histroyLayout.getId()) {        // 历史记录
            Intent intent = new Intent(GroupSettingActivity.this, HistoryMsgActivity.class);
            intent.putExtra("confID", externalJumpConID);
            startActivity(intent);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                //加入
                DispatchActivity.joinOtherConfID = externalJumpConID;
                // Looks up this device's online record by user name and an applier key built as
                // UA_ plus the upper-cased device ID. It then copies the record's device ID, user
                // ID, address and applier ID into a new participator added to this group.
                BVCU_UCFG_User_Online onlineInfo = UserObserver.getUserOnlineForApplierID(mcu.getServerParam().szUserName,
                        "UA_" + mcu.getMcuShareDate().getDeviceID().toUpperCase());
                BVCU_Conf_Participator_Info pInfo = new BVCU_Conf_Participator_Info();
                pInfo.szID = onlineInfo.szDevID;
                pInfo.szUserName = onlineInfo.sUserId;
                pInfo.szAddr = onlineInfo.szAddr;
                pInfo.iApplierID = onlineInfo.iApplierID;

                IMControl.confParticipatorAdd(externalJumpConID, pInfo);
                break;
            case 2:
                //增员
                Intent intent = new Intent(GroupSettingActivity.this, AddUserActivity.class);
                intent.putExtra("confID", externalJumpConID);
                startActivity(intent);
                break;
            case 3:
                // 选择创建群
                Intent intent3 = new Intent(GroupSettingActivity.this, GroupInfoUserListActivity.class);
                intent3.putExtra("confID", externalJumpConID);
                intent3.putExtra("showSelect", true);
                startActivity(intent3);
                break;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each change rebuilds tempMode from baseInfo.iMode with only the touched field replaced.
        // For example, choosing host mode sets groupMode to 1 and tempMode to
        // setModeSpeak(baseInfo.iMode, 1).
        if (radioGroup.getId() == modeRadioGroup.getId()) {
            if (checkedId == modeDiscussRadioBtn.getId()) {
                groupMode = 0;
            } else if (checkedId == modeHostRadioBtn.getId()) {
                groupMode = 1;
            }
            tempMode = BVCU_CONF_MODE.setModeSpeak(baseInfo.iMode, groupMode);
        } else if (radioGroup.getId() == joinRadioGroup.getId()) {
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
            tempMode = BVCU_CONF_MODE.setModeJoin(baseInfo.iMode, groupJoin);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // When checked, auto-talk maps to 256 and auto-agree to 128; unchecked, both map to 0.
        // tempMode is again derived from baseInfo.iMode.
        if (compoundButton.getId() == autoStart.getId()) {
            if (b) {
                groupStart = 256;
            } else {
                groupStart = 0;
            }
            tempMode = BVCU_CONF_MODE.setModeStart(baseInfo.iMode, groupStart);
        } else if (compoundButton.getId() == autoAgree.getId()) {
            if (b) {
                groupApply = 128;
            } else {
                groupApply = 0;
            }
            tempMode = BVCU_CONF_MODE.setModeApply(baseInfo.iMode, groupApply);
        }
    }

    /**
     * Enables or disables both password fields together, so they always share one state.
     */
    private void setPasswordEditEnable(boolean bl) {
        passwordEdit.setEnabled(bl);
        againPasswordEdit.setEnabled(bl);
    }

    private TextView sizeTV;

    private void initUserList() {
        // One list object is reused because the adapter holds it, and it is cleared before
        // regrouping. conf must be non-null here.
        if (userList == null) {
            userList = new ArrayList<>();
        }
        userList.clear();

        ArrayList<BVCU_Conf_Participator_Info> managerList = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> adminOnline = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> adminUnOnline = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> puOnline = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> puUnOnline = new ArrayList<>();
        BVCU_Conf_Participator_Info myInfo = null;

        // Each participant goes into exactly one bucket, checked in this order: this user first,
        // then anyone with power bit 0x1 whatever their status, then IDs containing PU_ split by
        // iStatus 0 as offline, then everyone else split the same way.
        for (int i = 0; i < conf.pParticipators.length; i++) {
            if (IMControl.isMe(conf.pParticipators[i])) {
                myInfo = conf.pParticipators[i];
            } else if ((Utils.lowOrder(conf.pParticipators[i].iPower) & 0x1) == 0x1) {
                managerList.add(conf.pParticipators[i]);
            } else if (conf.pParticipators[i].szID.contains("PU_")) {
                if (conf.pParticipators[i].iStatus == 0) {
                    puUnOnline.add(conf.pParticipators[i]);
                } else {
                    puOnline.add(conf.pParticipators[i]);
                }
            } else {
                if(conf.pParticipators[i].iStatus == 0){
                    adminUnOnline.add(conf.pParticipators[i]);
                }else
                {
                    adminOnline.add(conf.pParticipators[i]);
                }
            }
        }

        // 排序：自己、管理员、在线用户、在线设备、离线用户、离线设备
        if (myInfo != null) {
            userList.add(myInfo);
        }
        userList.addAll(managerList);
        userList.addAll(adminOnline);
        userList.addAll(puOnline);
        userList.addAll(adminUnOnline);
        userList.addAll(puUnOnline);

        // Grid height steps with member count: up to 4 gives 100dp, 5 to 8 gives 200dp, and more
        // gives 300dp, so 6 members get 200dp.
        if (userList.size() <= 4) {
            Utils.changeViewSize(gridView, BVCommonUtils.dip2px(this, 100), -1);
        } else if (userList.size() <= 8) {
            Utils.changeViewSize(gridView, BVCommonUtils.dip2px(this, 200), -1);
        } else {
            Utils.changeViewSize(gridView, BVCommonUtils.dip2px(this, 300), -1);
        }

        // The total includes this user when present, since it counts the whole rebuilt list.
        sizeTV.setText(getString(R.string.TotalTotal) + " " + userList.size() + " " + getString(R.string.People));
    }

    @Override
    public void onSwitchItemCheckedChange(View compoundButton, boolean b) {
        // Stores 0 when the switch is on and 1 when it is off, for this group, server and user.
        // The database is opened and closed around this single update, matching the 0 that
        // initData gives new rows.
        if (compoundButton.getId() == messageSoundItem.getId()) {
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            chatListDBTools.openDatabase();

            chatListDBTools.updateUseMessageSound(baseInfo.szID, mcu.getServerParam().szServerAddr,
                    mcu.getServerParam().szUserName, b ? 0 : 1);

            chatListDBTools.closeDatabase();
        }
    }
}
