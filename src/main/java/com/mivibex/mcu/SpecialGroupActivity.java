/*
 * Hosts the group screen: a tabbed ViewPager of fragments from SpecialGroupPagerAdapter, under a
 * title that names the current group. A menu button opens a popup whose contacts entry starts
 * DispatchUserActivity with a slide-in transition. setUserFragment stores the user fragment so
 * that getUserCheckedList can forward to it. The title is rebuilt in onResume from the group id
 * that PrimaryActivity reads through the application object.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.specialGroupView.SpecialGroupPagerAdapter;
import com.mivibex.view.specialGroupView.SpecialGroupUserEntity;
import com.mivibex.view.specialGroupView.SpecialGroupUserFragment;

import java.util.ArrayList;

public class SpecialGroupActivity extends MainBaseActivity implements PopupMenu.OnMenuItemClickListener {

    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private TextView titleTV;
    private ImageButton menuBtn;

    private MCUApplication mcu;

    private SpecialGroupPagerAdapter pagerAdapter;
    private SpecialGroupUserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_group);
        // Kept for changeTitle, which passes it to PrimaryActivity to find the current group id.
        mcu = (MCUApplication) getApplicationContext();
        initView();
        initData();
        initAction();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.activity_special_group_toolbar_tab);
        mViewPager = (ViewPager) findViewById(R.id.activity_special_group_view_pager);
        titleTV = (TextView) findViewById(R.id.activity_special_group_title_text);
        menuBtn = (ImageButton) findViewById(R.id.activity_special_group_title_menu_btn);
    }

    private void initData() {
        pagerAdapter = new SpecialGroupPagerAdapter(this, getSupportFragmentManager());
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // Pager swipes move the tab indicator, and setupWithViewPager below builds the tabs from
        // the adapter's pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initAction() {
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each press, anchored to the pressed button.
                PopupMenu popup = new PopupMenu(SpecialGroupActivity.this, view);
                popup.inflate(R.menu.special_group_menu);
                //绑定菜单项点击事件
                popup.setOnMenuItemClickListener(SpecialGroupActivity.this);
                //显示弹出菜单
                popup.show();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.special_group_menu_contacts) {
            startActivity(new Intent(this, DispatchUserActivity.class));
            overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
        }

        return false;
    }

    /**
     * Looks up the base info for the current conference id. With no match, the title is just the
     * "current group" label; otherwise it is that label, a space and the group's name.
     */
    private void changeTitle() {
        BVCU_Conf_BaseInfo conf_baseInfo_for_id = PrimaryActivity.getBaseInfoForID(PrimaryActivity.getConfID(mcu));
        if (conf_baseInfo_for_id != null) {
            titleTV.setText(getString(R.string.CurrentGroup) + " " + conf_baseInfo_for_id.szName);
        } else {
            titleTV.setText(getString(R.string.CurrentGroup));
        }
    }

    /**
     * Switches to the pager page at index with a scroll animation.
     */
    public void changePager(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    public void setUserFragment(SpecialGroupUserFragment userFragment) {
        this.userFragment = userFragment;
    }

    public SpecialGroupUserFragment getUserFragment() {
        return userFragment;
    }

    /**
     * Requires setUserFragment to have been called first; the list comes straight from that
     * fragment.
     */
    public ArrayList<SpecialGroupUserEntity> getUserCheckedList() {
        return userFragment.getUserCheckedList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title shows the current group each time the screen comes
        // back to the foreground.
        changeTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
