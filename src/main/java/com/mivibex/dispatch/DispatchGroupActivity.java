/*
 * Shows the dispatch group list in three tabs, chosen by groupPage: groups the user is in (0),
 * groups the user is not in (1) and deleted or history groups (2). All tabs share one groupList
 * and one GroupAdapter, and each builder method clears and refills that list in place from the
 * static lists in ConfObserver before the caller calls notifyDataSetChanged. A refresh, from a
 * swipe or from onResume, clears the cached list for the current tab and asks IMControl to fetch
 * it again. Results come back as EventBus events handled on the main thread; these rebuild the
 * current tab and stop the spinner. The activity registers itself with MCUApplication in onCreate
 * and clears that link in finish, and it holds its EventBus subscription from onCreate to
 * onDestroy.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.GroupAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.framework.bvcu.BVCU_SessionEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispatchGroupActivity extends MainBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{
    private final String TAG="DispatchGroupActivity";
    private GroupAdapter groupAdapter;
    private ListView groupListView;
    private MCUApplication mcu;
    private Button insideGroupBtn;
    private Button outsideGroupBtn;
    private Button deletedGroupBtn;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same instance is given to the adapter in initData, so the builders must clear and refill
     * it rather than assign a new list, or the adapter would keep showing stale rows.
     */
    private ArrayList<GroupEntity> groupList;
    /**
     * Current tab: 0 for groups the user is in, 1 for groups the user is not in, 2 for deleted
     * groups; it picks which list is fetched, rebuilt and acted on by clicks and events.
     */
    private int groupPage=0;
    private Toolbar dispatchGroupToolbar;
    private RelativeLayout disConnectedLayout;
    private TextView disConnectText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_group_view);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bw_main_title_bg), 0);
        dispatchGroupToolbar = (Toolbar) findViewById(R.id.dispatch_group_activity_back_layout1);
        setSupportActionBar(dispatchGroupToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = ((MCUApplication) getApplicationContext());
        // The application keeps a reference to this activity until finish sets it back to null.
        mcu.setDispatchGroupActivity(this);
        // Registered before the views exist, so a main-thread event delivered at once during
        // onCreate would run before the views and groupList are set.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /***
     * 初始化View
     */
    private void initView() {
        groupListView = (ListView) findViewById(R.id.dispatch_group_view_listview);
        insideGroupBtn = (Button) findViewById(R.id.dispatch_group_view_inside_btn);
        outsideGroupBtn = (Button) findViewById(R.id.dispatch_group_view_outside_btn);
        deletedGroupBtn = (Button) findViewById(R.id.dispatch_group_view_deleted_btn);
        disConnectedLayout = (RelativeLayout)findViewById(R.id.disConnected_layout_id);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.dispatch_group_view_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bw_main_button_bg));
        disConnectText = (TextView)findViewById(R.id.dispatch_group_disconnect_text);
        // -1 is the default returned when no override is configured, and in that case the layout's
        // text size is kept.
        int disConnectedTextSize = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchGroupActivity_disConnectText_setTextSize, -1);
        if (disConnectedTextSize != -1) {
            disConnectText.setTextSize(disConnectedTextSize);
        }


    }

    /***
     * 加载数据
     */
    private void initData() {
        //加载集团列表
        groupList = new ArrayList<GroupEntity>();
        // groupList was created just above, so this only fills it from whatever ConfObserver
        // already holds; fresh data comes from the refresh started in onResume.
        getDispatchGroupList();
        groupAdapter = new GroupAdapter(this, groupList);
        groupListView.setAdapter(groupAdapter);
    }

    /***
     * 初始化onclick()
     */
    private void initAction() {
        groupListView.setOnItemClickListener(this);
        groupListView.setOnItemLongClickListener(this);
        // The spinner started by the swipe is stopped by the 603, 604 or 606 event for the current
        // tab, or at once in refreshConfList when not logged in.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshConfList();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false for every item, including home after finish has been called.
        return false;
    }

    /**
     * Clears the cached list for the current tab before requesting it, so rows removed on the
     * server don't survive the reload. Type 1 is requested for tab 0 and type 3 for tab 1, which
     * are the confType values the ConfEventBean handler matches. A groupPage outside 0 to 2 sends
     * no request.
     */
    public void refreshConfList(){
        //当账号没有登录到平台则不显示群组信息
        if (!mcu.getMcuShareDate().isLogin()) {
            Toast.makeText(this, getString(R.string.deviceNotConnect), Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
            return;
        }

        if (groupPage == 0) {
            //刷新基于我的群列表
            ConfObserver.getBaseInfosWithinMe().clear();
            IMControl.getConfList(1);
        } else if (groupPage == 1) {
            ConfObserver.getBaseInfosWithoutMe().clear();
            IMControl.getConfList(3);
        } else if (groupPage == 2) {
            ConfObserver.getDeletedBaseList().clear();
            IMControl.getConfDeletedList();
        }
    }

    /**
     * Rebuilds tab 0 and skips public groups. When details for a group are loaded, its name gets
     * "(online/total)": for example, participator statuses 1, 0 and 2 with iParticipatorCount 3
     * give "Ops (2/3)". Without details, only the plain name is shown.
     */
    private void getDispatchGroupList() {
        //过滤掉公共群组
        if (groupList == null) {
            groupList = new ArrayList<GroupEntity>();
        }
        groupList.clear();
        for (BVCU_Conf_BaseInfo baseInfo : ConfObserver.getBaseInfosWithinMe()) {
            if (ConfUtils.isPublicConf(baseInfo)){
                continue;
            }
            GroupEntity entity = new GroupEntity();
            entity.setID(baseInfo.szID);
            BVCU_Conf_Info info = PrimaryActivity.getConfInfoForID(baseInfo.szID);
            //在线人数
            int onlineCount = 0;
            // Only non-zero statuses count as online; the loop walks the whole pParticipators
            // array, but the total shown is iParticipatorCount.
            if (info != null && info.iParticipatorCount > 0) {
                for (BVCU_Conf_Participator_Info user : info.pParticipators) {
                    if (user.iStatus != 0) {
                        onlineCount++;
                    }
                }
            }
            if (info == null) {
                entity.setName(baseInfo.szName);
            } else {
                entity.setName(baseInfo.szName + " (" + onlineCount + "/" + info.iParticipatorCount + ")");
            }
            entity.setInside(true);
            entity.setBaseInfo(baseInfo);
            //默认组从第一条记录加载
            if (mcu.getDefaultConfList().size() > 0 && mcu.getDefaultConfList().get(0).szID.equals(baseInfo.szID)) {
                // The group whose ID matches the first entry of the default list is put at the
                // top; every other group keeps ConfObserver's order.
                groupList.add(0, entity);
            } else {
                groupList.add(entity);
            }
        }
    }

    /**
     * Same as getDispatchGroupList but for groups the user is not in: rows are marked not inside
     * and no default group is moved to the top.
     */
    private void getDispathchOtherGroupList() {
        //过滤掉公共群组
        if (groupList == null) {
            groupList = new ArrayList<GroupEntity>();
        }
        groupList.clear();
        for (int i = 0; i < ConfObserver.getBaseInfosWithoutMe().size(); i++) {
            if (ConfUtils.isPublicConf(ConfObserver.getBaseInfosWithoutMe().get(i))) {
                continue;
            }
            GroupEntity entity = new GroupEntity();
            entity.setID(ConfObserver.getBaseInfosWithoutMe().get(i).szID);
            BVCU_Conf_Info info = PrimaryActivity.getConfInfoForID(ConfObserver.getBaseInfosWithoutMe().get(i).szID);
            //在线人数
            int onlineCount = 0;
            if (info != null && info.iParticipatorCount > 0) {
                // Counts non-zero statuses across the whole array, as in the tab 0 builder.
                for (int j = 0; j < info.pParticipators.length; j++) {
                    if (info.pParticipators[j].iStatus != 0) {
                        onlineCount++;
                    }
                }
            }
            if (info == null) {
                entity.setName(ConfObserver.getBaseInfosWithoutMe().get(i).szName);
            } else {
                entity.setName(ConfObserver.getBaseInfosWithoutMe().get(i).szName + " (" + onlineCount + "/" + info.iParticipatorCount + ")");
            }
            entity.setInside(false);
            entity.setBaseInfo(ConfObserver.getBaseInfosWithoutMe().get(i));
            groupList.add(entity);
        }
    }


    /**
     * Deleted groups keep public groups and show only the plain name, with no online count,
     * because no conference details are looked up here.
     */
    private void getDispatchDeletedGroupList() {
        if (groupList == null) {
            groupList = new ArrayList<GroupEntity>();
        }
        groupList.clear();
        for (int i = 0; i < ConfObserver.getDeletedBaseList().size(); i++) {
            GroupEntity entity = new GroupEntity();
            entity.setID(ConfObserver.getDeletedBaseList().get(i).szID);
            entity.setName(ConfObserver.getDeletedBaseList().get(i).szName);
            entity.setInside(false);
            entity.setBaseInfo(ConfObserver.getDeletedBaseList().get(i));
            groupList.add(entity);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == insideGroupBtn.getId()) {
            if (refreshLayout.isRefreshing()) {
                return;
            }
            groupPage = 0;
            getDispatchGroupList();
            groupAdapter.notifyDataSetChanged();
            changeColorTop(0);
        } else if (v.getId() == outsideGroupBtn.getId()) {
            if (refreshLayout.isRefreshing()) {
                return;
            }
            groupPage = 1;
            getDispathchOtherGroupList();
            groupAdapter.notifyDataSetChanged();
            changeColorTop(1);
        } else if (v.getId() == deletedGroupBtn.getId()) {
            if (refreshLayout.isRefreshing()) {
                return;
            }
            refreshLayout.setRefreshing(false);
            groupPage = 2;

            changeColorTop(2);
            // Until event 606 arrives, groupList still holds the rows of the previous tab.
            IMControl.getConfDeletedList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == groupListView.getId()) {//群组列表
            if (PrimaryActivity.getConfInfoForID(groupList.get(position).getID()) == null) {
                Toast.makeText(this,getString(R.string.Dispatch_getting_group_information),Toast.LENGTH_SHORT).show();
                return;
            }
            if (groupPage == 0) {
                Intent intent = new Intent();
                intent.putExtra("titleName", groupList.get(position).getName());
                intent.putExtra("confID", groupList.get(position).getID());
                intent.setClass(this, NewMessageActivity.class);
                startActivity(intent);
            } else if (groupPage == 1) {
                DispatchActivity.joinOtherConfID = groupList.get(position).getID();
                Intent intent = new Intent(DispatchGroupActivity.this, GroupSettingActivity.class);
                intent.putExtra("titleName", groupList.get(position).getName());
                intent.putExtra("externalJumpConID", groupList.get(position).getID());
                startActivity(intent);
            } else if (groupPage == 2) {
                Intent intent = new Intent(DispatchGroupActivity.this, HistoryMsgActivity.class);
                intent.putExtra("confID", groupList.get(position).getID());
                startActivity(intent);
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == groupListView.getId()) {
            if (groupPage == 2) {
                return true;
            }
            new ChatListDialog(this, groupList.get(position).getBaseInfo(), "dispatch_group_list").show();
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event){
        switch (event.getMessageType()){
            case 601:
                //刷新当前页的群列表
                if (groupPage == 0) {
                    getDispatchGroupList();
                } else if (groupPage == 1) {
                    getDispathchOtherGroupList();
                }
                // Also runs on the deleted tab, where groupList hasn't changed.
                groupAdapter.notifyDataSetChanged();
                break;
            case 603:
                //加载集团列表成功
                if (groupPage == 0) {
                    getDispatchGroupList();
                    groupAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
                break;
            case 604:
                if (groupPage == 1) {
                    getDispathchOtherGroupList();
                    groupAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }

                break;
            case 901:
                // 0 shows the disconnected banner, 1 hides it, and 2 shows it with the
                // repeat-login text; any other value leaves the banner unchanged.
                int status = (int)event.getObjectArray()[0];
                if (status == 0){
                    disConnectedLayout.setVisibility(View.VISIBLE);
                    disConnectText.setText(getString(R.string.Disconnection));
                }else if (status == 1){
                    disConnectedLayout.setVisibility(View.GONE);
                }else if (status ==2){
                    disConnectedLayout.setVisibility(View.VISIBLE);
                    disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
                }
                break;
            case 606:
                //历史集团会话列表
                if (groupPage == 2) {
                    getDispatchDeletedGroupList();
                    groupAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean event){
        switch (event.getSubMethod()){
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST:
                int eventType = (Integer) event.getDataObjects()[0];
                int confType = (Integer) event.getDataObjects()[1];
                if (groupPage == 0) {
                    if (confType == 1&&eventType == 100) {
                        //重新获取群列表刷新
                        EventBus.getDefault().post(new EventBusMessage(601));
                    }
                } else if (groupPage == 1) {
                    if (confType == 3&&eventType == 100) {
                        //重新获取群列表刷新
                        EventBus.getDefault().post(new EventBusMessage(601));
                    }
                }
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
                EventBus.getDefault().post(new EventBusMessage(601));
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
                String deleteConfID = (String) event.getDataObjects()[0];
                Log.i(TAG, "deleteConfID:" + deleteConfID);
                // Events that aren't command responses skip the toasts and go straight to
                // rebuilding the list.
                if (event.getType() == ConfManager.CmdResponse) {
                    if (!ConfObserver.isSuccess(event.getResult())) {
                        ToastUtils.showToast(mcu, getString(R.string.Dispatch_delete_group_failed));
                        return;
                    } else {
                        ToastUtils.showToast(mcu, getString(R.string.Dispatch_delete_successfully));
                    }
                }
                if (groupPage == 0) {
                    getDispatchGroupList();
                } else if (groupPage == 1) {
                    getDispathchOtherGroupList();
                }
                groupAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Gives tab i the main button colour with white text and the other two tabs white with black
     * text; a value outside 0 to 2 changes nothing.
     */
    private void changeColorTop(int i) {
        if (i == 0) {
            insideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_main_button_bg));
            insideGroupBtn.setTextColor(getResources().getColor(R.color.bw_white));

            outsideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            outsideGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));

            deletedGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            deletedGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));
        } else if (i == 1) {
            insideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            insideGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));

            outsideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_main_button_bg));
            outsideGroupBtn.setTextColor(getResources().getColor(R.color.bw_white));

            deletedGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            deletedGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));
        } else if (i == 2) {
            insideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            insideGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));

            outsideGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_primary_white));
            outsideGroupBtn.setTextColor(getResources().getColor(R.color.bw_black));

            deletedGroupBtn.setBackgroundColor(getResources().getColor(R.color.bw_main_button_bg));
            deletedGroupBtn.setTextColor(getResources().getColor(R.color.bw_white));
        }
    }

    @Override
    public void finish() {
        super.finish();
        refreshLayout.setRefreshing(false);
        mcu.setDispatchGroupActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新获取群列表刷新
        refreshConfList();
        if (mcu.getMcuShareDate().isLogin()){
            disConnectedLayout.setVisibility(View.GONE);
        }else {
            disConnectedLayout.setVisibility(View.VISIBLE);
            if(BVCU_SessionEvent.iOfflineResult==-0xF000){
                disConnectText.setText(getString(R.string.repeatLoginToDisconnect));
            }else{
                disConnectText.setText(getString(R.string.Disconnection));

            }
        }
    }


}
