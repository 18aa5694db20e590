/*
 * Lists the users online from other UA devices, sorted by pinyin, on the single page of a
 * ViewPager, with a letter side bar and a floating section header. initData builds the list once
 * from UserObserver. Type 501 EventBus messages then add or remove one user; each such change is
 * followed by a re-sort and notifyDataSetChanged, because the adapter reads onlineUserDataList
 * directly. A type 401 message finishes the screen. Tapping a row looks up that user's online
 * record and opens OpenVideoActivity with its device ID.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.common.EventBusMessage;
import com.mivibex.dispatch.view.sortlist.CharacterParser;
import com.mivibex.dispatch.view.sortlist.PinyinComparator;
import com.mivibex.dispatch.view.sortlist.SideBar;
import com.mivibex.dispatch.view.sortlist.SortAdapter;
import com.mivibex.dispatch.view.sortlist.SortModel;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 要打开视频的个人列表
 */
public class OpenVideoListActivity extends MainBaseActivity implements SortAdapter.OnSortAdapterCheckedChangeListener {
    private Toolbar openVideoListToolbar;
    //翻页组件
    private ViewPager mViewPager;
    /**
     * Holds only viewOnlineUser, so the pager has exactly one page.
     */
    private ArrayList<View> views;
    private ViewPagerAdapter mAdapter;

    //返回按钮
    private LinearLayout backLayout;

    //在线用户
    private View viewOnlineUser;
    //在线用户列表
    private ListView onlineUserListView;
    //悬浮LinearLayout
    private LinearLayout xuanfuLayout;
    //悬浮TextView
    private TextView xuanfaText;
    //上次滑动时列表第一个可见项的位置
    private int lastFirstVisibleItem = -1;
    //汉字转换成拼音的类
    private CharacterParser characterParser;
    //侧边栏
    private SideBar sideBar;
    //滑动时显示当前列表中的按字母分组情况
    private TextView dialog;
    //排序规则
    private PinyinComparator pinyinComparator;
    //在线用户显示列表数据
    private ArrayList<SortModel> onlineUserDataList;
    //在线用户列表适配器
    private SortAdapter sortAdapter;
    private MCUApplication mcu;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_video_list_for_group);
        openVideoListToolbar = (Toolbar) findViewById(R.id.dispatch_open_video_activity_toolbar);
        setSupportActionBar(openVideoListToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The status bar takes the title background color with alpha 0, so no extra darkening is
        // added.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        mcu = (MCUApplication) getApplicationContext();
        // Unregistered in finish and again in onDestroy, where an isRegistered guard avoids a
        // second unregister.
        EventBus.getDefault().register(this);

        initView();
        initData();
        initAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return false;
    }

    @Override
    public void finish() {
        // Unregisters here as well as in onDestroy, so events stop as soon as finishing starts.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish usually unregistered already, so this only acts when the screen is destroyed
        // without finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        mViewPager = (ViewPager) findViewById(R.id.dispatch_open_video_activity_pager);
        // Inflated with no parent; it becomes a pager page only after initData adds it to views.
        viewOnlineUser = mInflater.inflate(R.layout.dispatch_user_activity_page_online_user, null);

        onlineUserListView = (ListView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_country_lvcountry);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        xuanfuLayout = (LinearLayout) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_top_layout);
        xuanfaText = (TextView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_top_char);
        sideBar = (SideBar) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_sidrbar);
        dialog = (TextView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_dialog);
        // The side bar uses this TextView to show the letter under the finger.
        sideBar.setTextView(dialog);
        titleTV = (TextView) findViewById(R.id.dispatch_open_video_activity_title);
    }

    private void initData() {
        views = new ArrayList<>();
        mAdapter = new ViewPagerAdapter(views);
        views.add(viewOnlineUser);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Built once here. Later changes arrive only through the 501 messages in onEvent.
        onlineUserDataList = getUserOnlineList(UserObserver.getAllUserOnlines());
        Collections.sort(onlineUserDataList, pinyinComparator);
        sortAdapter = new SortAdapter(this, onlineUserDataList);
        // The checkbox is hidden. A row tap opens video instead of toggling the checked state.
        sortAdapter.setShowCheckBox(false);
        onlineUserListView.setAdapter(sortAdapter);
    }

    private void initAction() {
        sortAdapter.setOnSortAdapterCheckedChangeListener(this);
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        //该字母首次出现的位置
                        int position = sortAdapter.getPositionForSection(s.charAt(0));
                        // -1 means no entry starts with that letter, so the list keeps its
                        // position.
                        if (position != -1) {
                            onlineUserListView.setSelection(position);
                        }
                    }
                });
        onlineUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // section is the character code of the first visible row's letter, and nextSection
                // is where the next code's rows begin. For example, 'A' (65) looks up 'B' (66).
                // When that letter is absent, nextSection is -1 and no push happens.
                int section = sortAdapter.getSectionForPosition(firstVisibleItem);
                int nextSection = sortAdapter.getPositionForSection(section + 1);
                // The header margin and letter are reset only when the first visible row changes,
                // not on every scroll pixel.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    xuanfuLayout.setLayoutParams(params);
                    xuanfaText.setText(String.valueOf((char) section));
                }
                if (nextSection == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = xuanfuLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout
                                .getLayoutParams();
                        // The next section's first row is pushing the header up. For example, a
                        // header 40 px high over a child ending at 25 px gives topMargin -15,
                        // sliding it up 15 px.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            xuanfuLayout.setLayoutParams(params);
                        } else {
                            // The margin is written back only when it is not already 0, which
                            // avoids needless layout requests.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                xuanfuLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // The -1 starting value makes the first onScroll always set the header text.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        onlineUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OpenVideoListActivity.this, OpenVideoActivity.class);
                BVCU_UCFG_User_Online onlineUser = UserObserver.getOtherUaUserOnlineForUserName(onlineUserDataList.get(position).getUserName(), mcu);
                // If the user is no longer online, the tap does nothing.
                if (onlineUser != null) {
                    intent.putExtra("deviceID", onlineUser.szDevID);
                    startActivity(intent);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage busMessage) {
        switch (busMessage.getMessageType()) {
            case 401:
                finish();
                break;
            case 501:
                // The first element of the object array is taken as the user record. Status 1
                // means came online; any other value means went offline.
                BVCU_UCFG_User_Online bvcu_ucfg_user_online = (BVCU_UCFG_User_Online) busMessage.getObjectArray()[0];
                if (bvcu_ucfg_user_online.iStatus == 1) {
                    addUser(bvcu_ucfg_user_online, onlineUserDataList);
                } else {
                    removeUser(bvcu_ucfg_user_online.sUserId, onlineUserDataList);
                }
                // Sorting after each change keeps the section lookups in onScroll and the side bar
                // consistent with row order.
                Collections.sort(onlineUserDataList, pinyinComparator);
                sortAdapter.notifyDataSetChanged();
                break;
        }
    }

    private ArrayList<SortModel> getUserOnlineList(ArrayList<BVCU_UCFG_User_Online> onlineList) {
        ArrayList<SortModel> userOnlineLists = new ArrayList<>();
        SortModel sortModel;
        for (BVCU_UCFG_User_Online bvcu_ucfg_user_online : onlineList) {
            // A user is kept only when all four checks pass: target index 0, a user ID not already
            // listed, a device ID containing "UA_", and an applier ID different from this
            // client's.
            if (bvcu_ucfg_user_online.iTargetIndex == 0 && !existForOnlieList(bvcu_ucfg_user_online.sUserId, userOnlineLists) && bvcu_ucfg_user_online.szDevID.contains("UA_") && bvcu_ucfg_user_online.iApplierID != mcu.getApplierID()) {
                sortModel = new SortModel();
                String name = UserObserver.getUserNameForID(bvcu_ucfg_user_online.sUserId);
                if (name == null || name.equals("")) {
                    // With no known name, the ID is shown in brackets and its pinyin is taken from
                    // the raw ID.
                    sortModel.setName("[" + bvcu_ucfg_user_online.sUserId + "]");
                    name = bvcu_ucfg_user_online.sUserId;
                } else {
                    sortModel.setName(name);
                }
                String pinyin = characterParser.getSelling(name);
                sortModel.setUserName(bvcu_ucfg_user_online.sUserId);
                // Only the first pinyin character decides the group. A name starting with a digit,
                // such as "3x", becomes "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                userOnlineLists.add(sortModel);
            }
        }
        return userOnlineLists;
    }

    private void addUser(BVCU_UCFG_User_Online bvcu_ucfg_user_online, ArrayList<SortModel> userOnlineLists) {
        SortModel sortModel;
        // Here only the duplicate and "UA_" checks apply; target index and applier ID are not
        // tested.
        if (!existForOnlieList(bvcu_ucfg_user_online.sUserId, userOnlineLists) && bvcu_ucfg_user_online.szDevID.contains("UA_")) {
            sortModel = new SortModel();
            String name = UserObserver.getUserNameForID(bvcu_ucfg_user_online.sUserId);
            if (name == null || name.equals("")) {
                sortModel.setName("[" + bvcu_ucfg_user_online.sUserId + "]");
                name = bvcu_ucfg_user_online.sUserId;
            } else {
                sortModel.setName(name);
            }
            String pinyin = characterParser.getSelling(name);
            sortModel.setUserName(bvcu_ucfg_user_online.sUserId);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            userOnlineLists.add(sortModel);
        }
    }

    private void removeUser(String userName, ArrayList<SortModel> userOnlineLists) {
        // Removes the entry only when exactly one row has this user ID and that ID differs from
        // the server login user name. Two or more matches return at once, and zero matches change
        // nothing.
        int count = 0;
        SortModel sortModel = null;
        for (SortModel tempSortModel : userOnlineLists) {
            if (tempSortModel.getUserName().equals(userName)) {
                count += 1;
                if (count == 2) {
                    return;
                }
                sortModel = tempSortModel;
            }
        }
        // count 1 guarantees sortModel was set in the loop above.
        if (count == 1 && !sortModel.getUserName().equals(mcu.getServerParam().szUserName)) {
            userOnlineLists.remove(sortModel);
        }
    }

    private boolean existForOnlieList(String userName, ArrayList<SortModel> userOnlineLists) {
        // A linear scan by user ID, used to keep each user ID listed once.
        for (SortModel sortModel : userOnlineLists) {
            if (sortModel.getUserName().equals(userName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(int index) {
        // The index is taken as a position in onlineUserDataList, the same list the adapter was
        // built on, so the row's checked flag flips and the view is redrawn.
        onlineUserDataList.get(index).setChecked(!onlineUserDataList.get(index).isChecked());
        sortAdapter.notifyDataSetChanged();
    }
}
