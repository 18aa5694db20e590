/*
 * Shows the participants of one conference, chosen by the "confID" intent extra, in a grid. From
 * the grid the user can open a participant's info, send an instant message by long press, filter
 * by name, or pick participants to create a new group. userList is the single list given to the
 * adapter: initUserList rebuilds it in a fixed order from the conference, and search, the refresh
 * event and group creation all refill or read it. Selection mode, started by the select button or
 * the "showSelect" extra, makes taps toggle names in selectUserNameList, which the adapter can
 * read back through getSelectUserNameList. An EventBus message of type 701 reloads the list while
 * the activity is registered.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.GroupInfoUserAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.ChatParticipatorEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.NoScrollGridView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 集群通道信息列表Activity
 */

public class GroupInfoUserListActivity extends MainBaseActivity {

    private Toolbar groupInfoUserListToolbar; //顶级栏
    private NoScrollGridView gridView; //信息列表
    private EditText searchEdit; //搜索框
    private Button selectBtn; //选择按钮
    private RelativeLayout selectLayout;
    private Button selectCancelBtn; //选择取消按钮
    private Button selectCreateGroupBtn; //选择创建通道按钮
    private EditText selectGroupNameEditText; //通道名称
    private TextView selectShowNameTextView; //选择的联系人列表

    /**
     * Filled in place by initUserList and by search. After the first call the same object is kept,
     * so the reference handed to the adapter is never replaced.
     */
    private ArrayList<BVCU_Conf_Participator_Info> userList; //通道用户列表
    private GroupInfoUserAdapter userAdapter;
    private BVCU_Conf_Info conf;
    private String confID;
    private MCUApplication mcu;
    /**
     * Holds participant user names, each at most once, because a tap toggles membership.
     */
    private ArrayList<String> selectUserNameList = new ArrayList<>(); //选中用户ID列表
    /**
     * Decides whether a grid tap toggles selection or opens user info, and whether a long press
     * does anything.
     */
    private boolean selectMode = false; //选择模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_user_list);

        groupInfoUserListToolbar = (Toolbar)findViewById(R.id.activity_group_info_user_list_top_layout);
        setSupportActionBar(groupInfoUserListToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //去掉标题栏
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //显示返回键

        StatusBarUtil.setColor(GroupInfoUserListActivity.this, getResources().getColor(R.color.bw_main_title_bg), 0);

        mcu = (MCUApplication)getApplicationContext();

        // Paired with the unregister in finish() and onDestroy(), so events stop arriving once the
        // activity is finishing or destroyed.
        EventBus.getDefault().register(this);

        initView();
        initData();
        // initData needs the views from initView and builds the adapter that initAction's
        // listeners notify, so the three must run in this order.
        initAction();
    }

    //点击返回按钮时,直接关闭Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        // Returns false for every item, including home after finish() has been called.
        return false;
    }

    @Override
    public void finish() {
        // Unregisters before the base finish so no more events reach an activity that is closing.
        EventBus.getDefault().unregister(this); //解绑
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish() may already have unregistered, so the check keeps this from unregistering a
        // second time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView(){
        gridView = (NoScrollGridView)findViewById(R.id.activity_group_info_user_list_grid_view);
        searchEdit = (EditText)findViewById(R.id.activity_group_info_user_list_search_edit);

        selectBtn = (Button)findViewById(R.id.activity_group_info_user_list_select_imageBtn);
        selectLayout = (RelativeLayout)findViewById(R.id.activity_group_info_user_list_select_layout);
        selectCancelBtn = (Button)findViewById(R.id.activity_group_info_user_list_select_cancelBtn);
        selectCreateGroupBtn = (Button)findViewById(R.id.activity_group_info_user_list_select_create_group_btn);
        selectGroupNameEditText = (EditText) findViewById(R.id.activity_group_info_user_list_select_new_group_name_editText);
        selectShowNameTextView = (TextView) findViewById(R.id.activity_group_info_user_list_select_userName_show_text);
    }

    private void initData(){
        confID = getIntent().getStringExtra("confID");
        // initUserList and getPinfoForUserName both read conf.pParticipators, so conf has to be
        // resolved here before either runs.
        conf = PrimaryActivity.getConfInfoForID(confID);

        initUserList();

        userAdapter = new GroupInfoUserAdapter(this, userList);
        userAdapter.setGroupInfoUserListActivity(this);

        // Opening with "showSelect" true starts in selection mode, the same state the select
        // button sets.
        if(getIntent().getBooleanExtra("showSelect", false)){
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            userAdapter.setShowCheckBox(true);
        }

        gridView.setAdapter(userAdapter);
    }

    private void initAction(){
        //设置选择模式
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode = true; //设置选择模式
                selectLayout.setVisibility(View.VISIBLE); //显示选择界面
                userAdapter.setShowCheckBox(true); //显示checkBox框
                // Redraws existing rows so the check boxes appear.
                userAdapter.notifyDataSetChanged();
            }
        });

        selectCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLayout.setVisibility(View.GONE); //隐藏选择界面
                selectShowNameTextView.setVisibility(View.GONE); //隐藏已选联系人
                selectShowNameTextView.setText(""); //清空文本显示
                selectMode = false; //取消选择模式
                userAdapter.setShowCheckBox(false); //隐藏checkBox框
                // Clearing drops every earlier pick, so entering selection mode again starts with
                // nothing selected.
                selectUserNameList.clear(); //清空集合
                userAdapter.notifyDataSetChanged();
            }
        });

        //用选中的联系人创建通道
        selectCreateGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: at least one participant picked, a non-empty name, then
                // a name no existing group uses. Only the first failing check shows a toast.
                if(selectUserNameList.size() < 1){
                    ToastUtils.showToastInCenter(GroupInfoUserListActivity.this, getString(R.string.Dispatch_contacts_have_not_been_checked));
                }
                else if(TextUtils.isEmpty(selectGroupNameEditText.getText().toString())){
                    ToastUtils.showToastInCenter(GroupInfoUserListActivity.this, getString(R.string.Dispatch_please_enter_a_group_name));
                }
                else if(PrimaryActivity.containsGroupForName(selectGroupNameEditText.getText().toString())){
                    ToastUtils.showToastInCenter(GroupInfoUserListActivity.this, getString(R.string.Dispatch_group_name_already_exists));
                }
                else{
                    //把选中的用户添加到调度用户列表
                    DispatchUserActivity.addUserList.clear();
                    for(String userName : selectUserNameList){
                        UserEntity entity = new UserEntity();
                        entity.setName(userName);
                        // Looks in all participators of the conference, which returns the first
                        // match or null.
                        entity.setpInfo(getPinfoForUserName(userName));
                        DispatchUserActivity.addUserList.add(entity);
                    }
                    //建立通道
                    BVCU_Conf_BaseInfo pBaseInfo = new BVCU_Conf_BaseInfo();
                    // The group name comes from the text box; the remaining fields are fixed
                    // values passed to IMControl.confCreate.
                    pBaseInfo.szName = selectGroupNameEditText.getText().toString();
                    pBaseInfo.iMode = 129;
                    pBaseInfo.szPassword = "";
                    pBaseInfo.iConfStatus = 0;

                    // The call flag is raised before the create request. It is lowered again if
                    // confCreate returns a negative code, which is shown in a toast as "error"
                    // followed by the code.
                    mcu.setCall(true);
                    int ret=IMControl.confCreate(pBaseInfo);
                    if(ret<0)
                    {
                        mcu.setCall(false);
                        Toast.makeText(GroupInfoUserListActivity.this,"error"+ret,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent  =new Intent(GroupInfoUserListActivity.this,DispatchActivity.class);
                    startActivity(intent);
                }
            }
        });

        //通道信息列表Item事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectMode){ //选择模式下,记录选择项
                    // The user name is the selection key, so tapping the same participant twice
                    // leaves the selection as it was.
                    String userID = userList.get(position).szUserName;
                    if(selectUserNameList.contains(userID)){ //如果已经添加则删除
                        selectUserNameList.remove(userID);
                    }
                    else{ //如果没有添加,则添加
                        selectUserNameList.add(userID);
                    }
                    userAdapter.notifyDataSetChanged(); //更新视图
                    //如果设备名称显示不可见,则设置可见
                    if(selectShowNameTextView.getVisibility() == View.GONE){
                        selectShowNameTextView.setVisibility(View.VISIBLE);
                    }
                    // The label is rebuilt from scratch on every tap. Picking "1001" then "1002"
                    // gives "Nick1[1001], Nick2[1002], ", with each nickname taken from
                    // UserObserver.
                    selectShowNameTextView.setText(""); //清空文本显示
                    for(String userName : selectUserNameList){ //显示已经选择的名称
                        String userNickName = UserObserver.getUserNameForID(userName);
                        selectShowNameTextView.setText(selectShowNameTextView.getText() + userNickName + "[" + userName +"]" +  ", ");
                    }
                }
                else{ //选择默认事件
                    Intent intent = new Intent(GroupInfoUserListActivity.this, UserInfoActivity.class);
                    intent.putExtra("userName", userList.get(position).szUserName);
                    startActivity(intent);
                }
            }
        });

        //集群通道页面长按事件
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectMode){ //选择模式下长按无效果
                    // Returning true consumes the long press, so in selection mode it neither
                    // opens the dialog nor leads to an item click.
                    return true;
                }
                ChatParticipatorEntity entity = new ChatParticipatorEntity();
                entity.setConfID(confID);
                entity.setpInfo(userList.get(position));
                //给会议成员发送即时消息
                ChatListDialog chatListDialog = new ChatListDialog(GroupInfoUserListActivity.this, entity, "dispatch_group_info_user_list");
                chatListDialog.show();
                return true;
            }
        });

        //动态显示搜索内容
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the list from the conference before filtering, so deleting
                // characters widens the results again.
                String searchName = searchEdit.getText().toString(); //获取文键内容
                if (TextUtils.isEmpty(searchName)) { //如果文本框为空,设置默认数据
                    initUserList();
                } else {
                    // getSearchList leaves userList empty, so after adding its result userList
                    // holds only the matches.
                    userList.addAll(getSearchList(searchName)); //设置搜索数据
                }
                userAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event){
        // 701 is the refresh message; every other type is ignored.
        if(event.getMessageType() == 701){ //刷新用户列表
            initUserList();
            userAdapter.notifyDataSetChanged();
            // Setting empty text fires afterTextChanged, which rebuilds the full list once more,
            // so any active filter is dropped.
            searchEdit.setText(""); //清空编辑框
        }
    }

    //初始化用户
    private void initUserList(){
        //初始化列表
        if(userList == null){
            userList = new ArrayList<>();
        }
        // Clearing rather than reallocating keeps the same list object the adapter was given.
        userList.clear();
        //初始化会议成员列表
        ArrayList<BVCU_Conf_Participator_Info> powerList = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> onlineAdList = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> offlineAdList = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> onlinePuList = new ArrayList<>();
        ArrayList<BVCU_Conf_Participator_Info> offlinePuList = new ArrayList<>();
        BVCU_Conf_Participator_Info myselfUser = null; //登陆用户
        //用户分类
        for (int i = 0; i < conf.pParticipators.length; i++) {
            if (IMControl.isMe(conf.pParticipators[i])) { //判断是否为登陆用户
                myselfUser = conf.pParticipators[i];
            } else {
                if ((Utils.lowOrder(conf.pParticipators[i].iPower) & 1) == 1) { //判断是否为调度模块
                    powerList.add(conf.pParticipators[i]);
                } else {
                    if (conf.pParticipators[i].szID.contains("PU_")) { //判断是否为视频源
                        if(conf.pParticipators[i].iStatus == 0){
                            offlinePuList.add(conf.pParticipators[i]);
                        }
                        else{
                            onlinePuList.add(conf.pParticipators[i]);
                        }
                    } else {
                        if(conf.pParticipators[i].iStatus == 0) {
                            offlineAdList.add(conf.pParticipators[i]);
                        }
                        else{
                            onlineAdList.add(conf.pParticipators[i]);
                        }
                    }
                }
            }
        }

        //设置显示列表
        if(myselfUser != null)
            userList.add(myselfUser);
        // The final order is the logged-in user, then power, online non-PU, online PU, offline
        // non-PU and offline PU participants. For example, self A, power B, offline non-PU D,
        // online PU C and online non-PU E come out as A, B, E, C, D, with order inside each bucket
        // following conf.pParticipators.
        userList.addAll(powerList);
        userList.addAll(onlineAdList);
        userList.addAll(onlinePuList);
        userList.addAll(offlineAdList);
        userList.addAll(offlinePuList);
    }

    //获取搜索结果
    private ArrayList<BVCU_Conf_Participator_Info> getSearchList(String searchName){
        // Starts from the full ordered list, so a match depends only on the current text and not
        // on an earlier filter.
        initUserList(); //重新加载用户列表

        ArrayList<BVCU_Conf_Participator_Info> searchList = new ArrayList<>();
        for(BVCU_Conf_Participator_Info info : userList){
            String userNickName = UserObserver.getUserNameForID(info.szUserName); //用户昵称
            // A case-sensitive substring match on either the user name or the nickname from
            // UserObserver.
            if(info.szUserName.contains(searchName) || userNickName.contains(searchName)){
                searchList.add(info);
            }
        }
        // Emptied so the caller can append the matches without repeating the full list.
        userList.clear();

        return searchList;
    }

    //根据用户名称获取,用户基本信息
    private BVCU_Conf_Participator_Info getPinfoForUserName(String userName){
        BVCU_Conf_Participator_Info pInfo = null;
        for(BVCU_Conf_Participator_Info info : conf.pParticipators){
            if(info.szUserName.equals(userName)){
                pInfo = info;
                break;
            }
        }
        return pInfo;
    }

    /**
     * Returns the live selection list itself, so callers see later toggles, and any change they
     * make affects this activity.
     */
    public ArrayList<String> getSelectUserNameList() {
        return selectUserNameList;
    }
}
